/*
 * Feeds a list whose row 0 is a theme header and whose later rows are feed entries from a linked
 * list, so adapter position p shows items[p - 1]. The header shows the current ThemeDetailInfo's
 * images, name, intro and counts, and its two radio buttons report check changes to the activity.
 * setHeader swaps that info and redraws the header in place if it is on screen. Feed rows hand
 * each item its position and a generation number, and onPicLoaded and onCoverLoaded apply results
 * only while that generation is current and the row is visible. notifyDataSetChanged starts a new
 * generation and disables pull-to-load after a short page.
 */
package com.fenvotro.discovery;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yuezan.NetImageView;

import java.util.LinkedList;

public class ThemeDetailAdapter extends BaseAdapter implements PicLoadListener {
	private ThemeDetailActivity activity = null;

	public int pageSize = 20;
	/**
	 * Position at which getView last bound the header. isEnabled uses it so the header row cannot
	 * be tapped or selected.
	 */
	private int headerPosition = 0;
	/**
	 * Bumped by every notifyDataSetChanged; picture callbacks carrying an older value are ignored.
	 */
	public int generation = 0;
	public ScrollViewListView listView = null;
	/**
	 * setHeader and getView call length() on its titleImageUrl, infoImageUrl, name and intro, so
	 * those fields must not be null.
	 */
	private ThemeDetailInfo headerInfo = new ThemeDetailInfo();
	private LinkedList<FeedsDetailInfo> items;
	/**
	 * Point at the header's radio buttons once the header has been inflated, and stay null before
	 * that.
	 */
	public RadioButton newRadio = null;
	public RadioButton hotRadio = null;
	private boolean loaded = false;

	public ThemeDetailAdapter(ThemeDetailActivity activity, ScrollViewListView lv) {
		this.activity = activity;
		listView = lv;
		items = new LinkedList<FeedsDetailInfo>();
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Makes this adapter the item's listener for picture results; addItemFirst does the same at
	 * the front of the list.
	 */
	public void addItem(FeedsDetailInfo newInfo) {
		newInfo.listener = this;
		items.addLast(newInfo);
	}

	public void addItemFirst(FeedsDetailInfo newInfo) {
		newInfo.listener = this;
		items.addFirst(newInfo);
	}

	/**
	 * An empty feed list still gives a count of one.
	 */
	@Override
	public int getCount() {
		// one extra row for the theme header
		return items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 a feed row. With getViewTypeCount at 2, the list
		// recycles each kind only into its own kind, so a reused view's tag matches the branch
		// taken in getView.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return position != headerPosition;
	}

	public void setHeader(ThemeDetailInfo info) {
		headerInfo = info;
		if (listView !=null) {

			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();

			Log.i("ThemeDetailListAdapter", "update itemindex:"
					+ headerPosition);
			Log.i("ThemeDetailListAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("ThemeDetailListAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);

			// The header is adapter position 0, shown at list position 1 after the list's leading
			// row; with first visible 0 it is child 1. If it is off screen, nothing is redrawn
			// here, and getView uses headerInfo when it binds the header again.
			if (headerPosition + 1 >= visibleFirstPosition
					&& headerPosition + 1 <= visibleLastPosition) {
				View convertView = listView.getChildAt(headerPosition
						- visibleFirstPosition + 1);

				if (convertView != null && convertView.getTag() != null) {
					ThemeHeaderHolder holder = (ThemeHeaderHolder) convertView
							.getTag();
					
					// Empty fields leave whatever the header view already shows.
					if (headerInfo.titleImageUrl.length()>0){
						holder.titleImage.setImageNetResource(headerInfo.titleImageUrl);
					}
					if (headerInfo.infoImageUrl.length()>0){
						holder.infoImage.setImageNetResource(headerInfo.infoImageUrl);	
					}
					if (headerInfo.name.length()>0){
						holder.titleText.setText("#"+headerInfo.name+"#");
					}
					if (headerInfo.intro.length()>0){
						holder.introText.setText(headerInfo.intro);
				
					}
					
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedsViewHolder2 feedsholder = null;
		ThemeHeaderHolder holder = null;
		Log.i("ThemeDetailListAdapter", "getView :" + position);

		int type = getItemViewType(position);

		if (type == 0) {
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.theme_detail_item_layout, null);
				holder = new ThemeHeaderHolder();

				holder.infosLayout = (RelativeLayout) convertView
						.findViewById(R.id.themedetail_infos);
				holder.titleImage = (NetImageView) convertView
						.findViewById(R.id.themedetail_title);
				holder.infoImage = (NetImageView) convertView
						.findViewById(R.id.themedetail_infoimage);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.themedetail_tittletext);
				holder.introText = (TextView) convertView
						.findViewById(R.id.themedetail_intro);
				holder.newRadio = (RadioButton) convertView
						.findViewById(R.id.radio_button_new);
				holder.eventsCountText = (TextView) convertView
						.findViewById(R.id.events_count);
				newRadio = holder.newRadio;
				holder.hotRadio = (RadioButton) convertView
						.findViewById(R.id.radio_button_hot);
				hotRadio = holder.hotRadio;

				holder.feedsCountText = (TextView) convertView
						.findViewById(R.id.feeds_count);
				holder.peopleCountText = (TextView) convertView
						.findViewById(R.id.people_count);

				holder.newRadio
						.setOnCheckedChangeListener(activity);
				holder.hotRadio.setOnCheckedChangeListener(activity);

				convertView.setTag(holder);
			} else {
				holder = (ThemeHeaderHolder) convertView.getTag();
			}

			// Builds the feed count as large coloured text followed by small and large labels,
			// parsed from HTML into styled text.
			String countResult = "<font color='#1caacd'><big>"
					+ headerInfo.feedsCount + "</big></font>";
			countResult += "<small> 条 </small>";
			countResult += "<big>动态</big>";
			Spanned resultText = Html.fromHtml(countResult);
			holder.feedsCountText.setText(resultText);

			// The anchor marks the count's range. The parsed text is copied, every span is
			// cleared, and a 14 dp size span is set on each former link range, leaving the number
			// enlarged but not clickable.
			String text = "<a href=\"1\"><b>" + headerInfo.feedsCount
					+ "</b></a>";
			text += "动态";
			CharSequence html = Html.fromHtml(text);
			int end = html.length();
			Spannable sp = (Spannable) html;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(html);
			style.clearSpans();// should clear old spans
			for (URLSpan urlSpan : urls) {
				AbsoluteSizeSpan wordSpan = new AbsoluteSizeSpan(
						 DisplayUtils.dip2px(activity, 14.0F));
				style.setSpan(wordSpan, sp.getSpanStart(urlSpan),
						sp.getSpanEnd(urlSpan),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.eventsCountText.setText(style);

			countResult = "<font color='#1caacd'><big>" + headerInfo.peopleCount
					+ "</big></font>";
			countResult += "<small> 人 </small>";
			countResult += "<big>参与</big>";
			Spanned result = Html.fromHtml(countResult);
			holder.peopleCountText.setText(result);

			int screenWidth = DisplayUtils.getScreenWidth(activity);
			
			ViewGroup.LayoutParams title = holder.titleImage.getLayoutParams();
			// The title image is half the screen width tall, e.g. 540 px on a 1080 px wide screen.
			title.height = screenWidth * 1 / 2;
			holder.titleImage.setLayoutParams(title);

			if (headerInfo.titleImageUrl.length() > 0)
				holder.titleImage.setImageNetResource(headerInfo.titleImageUrl);

			if (headerInfo.infoImageUrl.length() > 0)
				holder.infoImage.setImageNetResource(headerInfo.infoImageUrl);

			if (headerInfo.name.length() > 0)
				holder.titleText.setText("#" + headerInfo.name + "#");
			if (headerInfo.intro.length() > 0)
				holder.introText.setText(headerInfo.intro);
			// Records where the header was bound; since only position 0 has type 0, this stays 0.
			headerPosition = position;
		} else if (type == 1) {

			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.feedslistitem_layout, null);
				feedsholder = new FeedsViewHolder2();
				feedsholder.avatarView = (ImageView) convertView
						.findViewById(R.id.feedsuserimage);
				feedsholder.nameView = (TextView) convertView
						.findViewById(R.id.feedsusername);
				feedsholder.likeCountView = (TextView) convertView
						.findViewById(R.id.feedsgreatcount);

				feedsholder.picView = (ImageView) convertView
						.findViewById(R.id.feedsgreat);
				feedsholder.commentView = (TextView) convertView
						.findViewById(R.id.feedsrelaycount);
				feedsholder.heartView = (ImageView) convertView
						.findViewById(R.id.feedsrelay);
				feedsholder.timeView = (TextView) convertView
						.findViewById(R.id.feedstimetext);
				feedsholder.shareView = (TextView) convertView
						.findViewById(R.id.feedslocationtext);

				feedsholder.contentView = (TextView) convertView
						.findViewById(R.id.feedsinfotext);

				feedsholder.moreView = (ImageView) convertView
						.findViewById(R.id.feedsinfoimage);
				
				// Set only when the row is inflated: the picture is three quarters of the screen
				// width tall, 810 px on a 1080 px screen.
				ViewGroup.LayoutParams params = feedsholder.moreView
								.getLayoutParams();
						params.height = DisplayUtils
								.getScreenWidth(activity) * 3/4;
						feedsholder.moreView.setLayoutParams(params);

				convertView.setTag(feedsholder);
			} else
				feedsholder = (FeedsViewHolder2) convertView.getTag();

			FeedsDetailInfo item = items.get(position - 1); // adadpter中有一个头项

			feedsholder.nameView.setText(item.thumbUrl);

			feedsholder.likeCountView.setText(String.valueOf(item.type));

			ImageLoader.getInstance().displayImage(
					"drawable://2130838218",
					feedsholder.picView);

			feedsholder.commentView.setText(String.valueOf(item.count));
			ImageLoader.getInstance().displayImage(
					"drawable://2130838217",
					feedsholder.heartView);

			feedsholder.timeView.setText(item.getRelativeTime());
			feedsholder.shareView.setText(item.getDisplayName());
			StringBuffer displaytext = new StringBuffer();
			StringBuffer otherText = new StringBuffer();
			// A null result means the title has no hashtag and is shown as is. Otherwise the part
			// split into displaytext is coloured and otherText follows unchanged.
			String hashTag = CommonFunction.splitHashtag(item.title,
					displaytext, otherText);
			if (hashTag == null)
				feedsholder.contentView.setText(item.title);
			else {
				String text = "<font color='#1caacd'>" + displaytext
						+ "</font>";

				text += otherText;
				Spanned result = Html.fromHtml(text);
				feedsholder.contentView.setText(result);
			}
			// Marks rows whose content equals the avatar URL, so onPicLoaded also puts the avatar
			// image into the large picture. item.content must not be null.
			feedsholder.selected = item.content.equals(item.picUrl);

			// Content equal to coverUrl is cropped to fill the view; anything else is stretched to
			// fit.
			if (!item.content.equals(item.coverUrl))
				feedsholder.moreView.setScaleType(ImageView.ScaleType.FIT_XY);
			else
				feedsholder.moreView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The position and current generation go to the item so its results can be checked in
			// onPicLoaded and onCoverLoaded. A null URL shows a fixed drawable resource instead.
			String url = item.loadPic(position, generation);

			if (url != null)
				ImageLoader.getInstance().displayImage(url, feedsholder.avatarView);
			else
				ImageLoader.getInstance().displayImage(
						"drawable://2130838117",
						feedsholder.avatarView);

			String url2 = item.loadCoverPic(position, generation);
			if (url2 != null)
				ImageLoader.getInstance()
						.displayImage(url2, feedsholder.moreView);
			else
				ImageLoader.getInstance()
						.displayImage(
								"drawable://2130838117",
								feedsholder.moreView);

		} else {
			convertView = null;
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// getCount() - 1 is the number of feed items; for example, 15 items against a page size of
		// 20 turns pull-to-load off. Nothing here turns it back on.
		if (getCount() - 1 < activity.pageSize)
			listView.setPullLoadEnable(false);

		// The generation moves on before the redraw, so rebound rows hand the new value to their
		// items.
		generation++;
		super.notifyDataSetChanged();
	}

	@Override
	public void onPicLoaded(int position, int index, String path) {
		if (index == generation) {
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("ThemeDetailListAdapter", "update itemindex:" + position);
			Log.i("ThemeDetailListAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("ThemeDetailListAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			// Same mapping as setHeader: adapter position p is list position p + 1, and the child
			// index is p minus the first visible position plus one. For example, p = 3 with first
			// visible 2 is child 2.
			if (position + 1 >= visibleFirstPosition
					&& position + 1 <= visibleLastPosition) {
				View v = listView.getChildAt(position
						- visibleFirstPosition + 1);

				if (v != null && v.getTag() != null) {
					FeedsViewHolder2 holder = (FeedsViewHolder2) v.getTag();

					ImageLoader.getInstance().displayImage(path, holder.avatarView);

					// A selected row shows the avatar picture in its large image as well.
					if (holder.selected) {
						ImageLoader.getInstance().displayImage(path, holder.moreView);
					}
				}
			}
		}
	}

	@Override
	public void onCoverLoaded(int position, int index, String path) {
		Log.i("imagedebug", "update itemindex:" + position);
		if (index == generation) {
			int visibleFirstPosition = listView.getFirstVisiblePosition();
			int visibleLastPosition = listView.getLastVisiblePosition();
			Log.i("ThemeDetailListAdapter", "update itemindex:" + position);
			Log.i("ThemeDetailListAdapter", "update visibleFirstPosition:"
					+ visibleFirstPosition);
			Log.i("ThemeDetailListAdapter", "update visibleLastPosition:"
					+ visibleLastPosition);
			if (position + 1 >= visibleFirstPosition
					&& position + 1 <= visibleLastPosition) {

				View v = listView.getChildAt(position
						- visibleFirstPosition + 1);
				if (v != null && v.getTag() != null) {
					FeedsViewHolder2 holder = (FeedsViewHolder2) v.getTag();

					// Cover results only ever go to the large image.
					ImageLoader.getInstance().displayImage(path, holder.moreView);
				}
			}
		}

	}

	/**
	 * Takes a list position counting the list's leading row, so position 1 maps to items[0]; the
	 * two getters below do the same.
	 */
	public long getIdAt(int position) {
		return items.get(position-1).newsId;
	}

	public String getUserName(int position) {
		return items.get(position-1).thumbUrl;
	}
	public String getUserImage(int position) {
		return items.get(position-1).picUrl;
	}

}
