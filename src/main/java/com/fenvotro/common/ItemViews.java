/*
 * Builds the views of the discovery page's sections in code from their item lists. Each item is
 * passed as the click listener of its cell or row, so a tap goes to the item itself. The shuffle
 * helpers return shuffled copies and leave the given list in its order. Two builders keep state in
 * the returned view's tag: the banner keeps its BannerController and the shows grid keeps its
 * ShowsHolder. When the old view is passed back, its auto scroll is stopped or its items are
 * cleared before the new view is built.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotro.discovery.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendafen.yuezan.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the views of the discovery page's sections. Every template name of a section is shown in
 * the one look written here. A section's old view, when given, is let go first.
 */
public class ItemViews {

    /**
     * Shuffling a copy keeps the caller's list in its order; an empty list gives an empty copy.
     */
    private static <T> ArrayList<T> shuffled(ArrayList<T> items) {
        ArrayList<T> copy = new ArrayList<T>(items);
        Collections.shuffle(copy);
        return copy;
    }

    public static ArrayList<FocusViewItemInfo> shuffleFocusItems(ArrayList<FocusViewItemInfo> items) {
        return shuffled(items);
    }

    public static ArrayList<ButtonItem2> shuffleIconItems(ArrayList<ButtonItem2> items) {
        return shuffled(items);
    }

    public static ArrayList<RollItem> shuffleRollItems(ArrayList<RollItem> items) {
        return shuffled(items);
    }

    public static ArrayList<ShowItem> shuffleShowItems(ArrayList<ShowItem> items) {
        return shuffled(items);
    }

    /**
     * The size is a fixed pixel size in LinearLayout params, so the picture belongs in a
     * LinearLayout. The shared ImageLoader loads the image asynchronously and center-crops it to
     * that box.
     */
    private static ImageView image(Activity activity, String url, int width, int height) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        ImageLoader.getInstance().displayImage(url, view);
        return view;
    }

    private static TextView text(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    /**
     * The cell is vertical and centered horizontally, and it forwards its taps to the given
     * listener.
     */
    private static LinearLayout column(Activity activity, View.OnClickListener click) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setOnClickListener(click);
        return cell;
    }

    /**
     * The banner: a pager of the items' pictures with a dot per page, scrolling by itself. The
     * view's tag is its BannerController.
     */
    public static View createFocusView(Activity activity, View old, ArrayList<FocusViewItemInfo> items, String template) {
        // The old banner's auto scroll is stopped first, so a rebuilt section does not leave it
        // running.
        if (old != null && old.getTag() instanceof BannerController) {
            ((BannerController) old.getTag()).stopAutoScroll();
        }
        int width = DisplayUtils.getScreenWidth(activity);
        RelativeLayout root = new RelativeLayout(activity);
        BannerController controller = new BannerController();
        controller.items = items;
        controller.viewPager = new ViewPager(activity);
        controller.adapter = new BannerPagerAdapter(activity);
        controller.adapter.setItems(items);
        controller.viewPager.setAdapter(controller.adapter);
        controller.viewPager.addOnPageChangeListener(controller.pageListener);
        // The pager's height is 9/20 of the screen width; for example, a screen 1080 px wide gives
        // a pager 486 px tall.
        root.addView(controller.viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 20));
        controller.dotContainer = new LinearLayout(activity);
        // Each dot is a 6 dp square with 3 dp margins on every side. There is one dot per item,
        // kept in controller.dots in item order.
        int dot = DisplayUtils.dip2px(activity, 6);
        for (int i = 0; i < items.size(); i++) {
            View d = new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
            lp.setMargins(dot / 2, dot / 2, dot / 2, dot / 2);
            controller.dotContainer.addView(d, lp);
            controller.dots.add(d);
        }
        RelativeLayout.LayoutParams dotsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(controller.dotContainer, dotsParams);
        // The tag lets the next rebuild find this controller and stop its scrolling.
        root.setTag(controller);
        controller.startAutoScroll();
        return root;
    }

    /** A row of icons, each with its text under it. */
    public static View createIconsView(Activity activity, View old, ArrayList<ButtonItem2> items, String template) {
        LinearLayout row = new LinearLayout(activity);
        int size = DisplayUtils.dip2px(activity, 48);
        for (ButtonItem2 item : items) {
            LinearLayout cell = column(activity, item);
            cell.addView(image(activity, item.imageUrl, size, size));
            cell.addView(text(activity, item.text));
            // Zero width with weight 1 splits the row's width equally among the icons; for
            // example, four icons get a quarter each.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** A divider of the given height, below a gap of the given margin, both in dp. */
    public static View createLineView(Activity activity, View old, float margin, float height) {
        View line = new View(activity);
        // Both sizes are converted from dp to pixels, and the margin is the gap above the line.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, height));
        lp.topMargin = DisplayUtils.dip2px(activity, margin);
        line.setLayoutParams(lp);
        line.setBackgroundResource(R.color.listDivider_color);
        return line;
    }

    /** A section title with its link text on the right; a tap on the link follows it. */
    public static View createLinkTitleView(Activity activity, View old, TitledItem item) {
        LinearLayout row = new LinearLayout(activity);
        TextView title = text(activity, item.title);
        // Weight 1 lets the title take the remaining width, which pushes the link text to the
        // right edge.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView link = text(activity, item.linkText);
        link.setOnClickListener(item);
        row.addView(link);
        return row;
    }

    /** One row per item: picture, title and introduction. */
    public static View createButtonsView(Activity activity, View old, ArrayList<ButtonItem> items, String template) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int size = DisplayUtils.dip2px(activity, 56);
        for (ButtonItem item : items) {
            LinearLayout row = new LinearLayout(activity);
            // The whole row is the tap target, and the item handles the tap.
            row.setOnClickListener(item);
            row.addView(image(activity, item.imageUrl, size, size));
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(activity, item.title));
            texts.addView(text(activity, item.intro));
            row.addView(texts);
            list.addView(row);
        }
        return list;
    }

    /** Pictures side by side that scroll sideways, each with its caption. */
    public static View createRollsView(Activity activity, View old, ArrayList<RollItem> items, String template) {
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout row = new LinearLayout(activity);
        int width = DisplayUtils.dip2px(activity, 120);
        for (RollItem item : items) {
            LinearLayout cell = column(activity, item);
            // Each picture is 120 dp wide and three quarters as tall, 90 dp, and the row scrolls
            // when the cells are wider than the screen.
            cell.addView(image(activity, item.imageUrl, width, width * 3 / 4));
            cell.addView(text(activity, item.caption));
            row.addView(cell);
        }
        scroll.addView(row);
        return scroll;
    }

    /**
     * The photo posts two by two, each with its text and counts. The view's tag is a ShowsHolder
     * whose firstView is the first post.
     */
    public static View createShowsView(Activity activity, View old, ArrayList<ShowItem> items, String template) {
        // The old holder's list is cleared. The new holder copies the items, so later changes to
        // the given list do not reach it.
        if (old != null && old.getTag() instanceof ShowsHolder) {
            ((ShowsHolder) old.getTag()).items.clear();
        }
        ShowsHolder holder = new ShowsHolder();
        holder.items.addAll(items);
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        // Each column is half the screen width, in pixels.
        int width = DisplayUtils.getScreenWidth(activity) / 2;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            ShowItem item = items.get(i);
            // A new row starts at each even index, so items 0 and 1 share a row and items 2 and 3
            // share the next. With an odd count, the last row holds one cell that spans the row,
            // with its half-width picture centered.
            if (i % 2 == 0) {
                row = new LinearLayout(activity);
                grid.addView(row);
            }
            LinearLayout cell = column(activity, item);
            // The height keeps the picture's aspect ratio: at width 540, an 800 by 600 image gives
            // 540 * 600 / 800 = 405. An imageWidth of 0 or less gives a square.
            int height = item.imageWidth > 0 ? width * item.imageHeight / item.imageWidth : width;
            cell.addView(image(activity, item.imageUrl, width, height));
            cell.addView(text(activity, item.content));
            // This line shows the praise count and the follow count.
            cell.addView(text(activity, "赞 " + item.praiseCount + "  跟帖 " + item.followCount));
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (i == 0) {
                holder.firstView = cell;
            }
        }
        // The tag lets the next rebuild reach this holder.
        grid.setTag(holder);
        return grid;
    }
}
