/*
 * Drives an auto-advancing banner. startAutoScroll focuses the first dot, shows page 0 and
 * registers this object with the app's LocationHelper for 5000. Each evict() callback then moves
 * viewPager on one page, wrapping to 0. PageChangeListener, once attached to the pager, keeps the
 * focused dot and currentPage in step with the shown page.
 */
package com.fenvotro.common;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerController implements LocationHelper.EvictionCallback {
    public ArrayList<FocusViewItemInfo> items;
    public int position = 0;
    public ViewPager viewPager = null;

    public BannerPagerAdapter adapter = null;

    public LinearLayout dotContainer = null;
    public List<View> dots = new ArrayList<>();

    public PageChangeListener pageListener = new PageChangeListener();

    /**
     * Id returned by addEntry. -1 means nothing is registered, which makes stopAutoScroll do
     * nothing.
     */
    private long timerId = -1;

    private int currentPage = 0;
    private int lastPage = 0;

    @Override
    protected void finalize() {
        stopAutoScroll();
    }

    public void stopAutoScroll() {
        if (timerId != -1) {
            AppManager.getInstance().getLocationHelper().removeEntry(timerId);
            timerId = -1;
        }
    }

    public void startAutoScroll() {
        for (int i = 0; i < dots.size(); i ++) {
            if (i == 0) {
                dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
        }
        viewPager.setCurrentItem(0);

        timerId = AppManager.getInstance().getLocationHelper().addEntry(5000, this);

        currentPage = 0;
        lastPage = 0;
    }

    @Override
    public void evict() {
        // Wraps by the dot count: with 3 dots, page 2 moves to 3, which resets to 0.
        currentPage ++;
        if (currentPage >= dots.size()) {
            currentPage = 0;
        }

        viewPager.setCurrentItem(currentPage);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener, View.OnClickListener {
        private PageChangeListener() {}

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Log.i("MyPageChangeListener", "onPageSelected position:" + arg0);
            // Clears the previously focused dot before focusing the new one. Syncing currentPage
            // lets the next evict() continue from a page the user swiped to.
            dots.get(lastPage).setBackgroundResource(R.drawable.dot_normal);
            dots.get(arg0).setBackgroundResource(R.drawable.dot_focused);

            lastPage = arg0;
            currentPage = arg0;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
