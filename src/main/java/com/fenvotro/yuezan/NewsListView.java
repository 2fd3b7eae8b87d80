/*
 * Contract for a news list screen: loading and refreshing pages by brand id, binding an XListView,
 * opening URLs, reporting results and messages addressed by an id pair, and looking items up by
 * position or id pair.
 */
package com.fenvotro.yuezan;

import com.maxwin.xlistview.XListView;

public interface NewsListView {

	public abstract void refresh();

	public abstract void loadPage(int brandId);

	public abstract void updateTitle(int brandId, String brandTitle);

	public abstract void bindListView(XListView listView);

	public abstract void openUrl(String url);

	public abstract void reportResult(int id1, int id2, int score,
			String userUrlPiece);

	public abstract void showMessage(int id1, int id2, String message);

	public abstract NewsListItem getItem2(int position);

	public abstract NewsListItem findItem(int id1, int id2);

}
