/*
 * Binds gift groups to a ListView, one row per group, each row holding four fixed slots filled by
 * gift index. setGroups registers every gift that needs a score with a ScoreManager. That manager
 * handles clicks on each shown slot and calls updateItemView back as countdowns tick and claims
 * change state. Images come from GiftItemInfo.loadImage: cached files are shown in getView at
 * once, and finished downloads return through updateItemImage, which patches only a visible row.
 * dataVersion, raised on every notifyDataSetChanged, lets updateItemImage drop downloads that
 * began for an older data set.
 */
package com.fenvotro.common;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendafen.yuezan.R;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter implements ScoreManager.ItemStateListener {

    /**
     * Row position equals the group's index in this list, which is also the groupIndex handed to
     * ScoreManager.
     */
    public ArrayList<GiftGroup> groups = new ArrayList<GiftGroup>();
    private Activity context = null;
    /**
     * Counter of data-set changes. It is passed with each image request and compared when the
     * download returns.
     */
    private int dataVersion = 0;
    /**
     * Must be set by the owner; updateItemImage and updateItemView map row positions to its
     * children.
     */
    public ListView listView = null;
    /**
     * One manager per adapter; it tracks the claimable gifts of all groups in a single list.
     */
    private ScoreManager scoreManager = null;

    public GiftAdapter(Activity context) {
        super();
        this.context = context;
        scoreManager = new ScoreManager(context);
    }

    /**
     * Rebuilds the score items from scratch. clearItems resets ScoreManager's list and current
     * index, then each gift with scoreRequired equal to 1 gets the next index in row-then-slot
     * order. Example: groups A with two scored gifts and B with one get scoreIndex 0, 1 and 2.
     * Gifts whose scoreRequired is not 1 keep their existing scoreIndex.
     */
    public void setGroups(ArrayList<GiftGroup> groups) {
        this.groups = groups;
        boolean registerNeeded = false;

        scoreManager.clearItems();
        // groups must not be null, because its size is read without a check.
        for (int i = 0; i < this.groups.size(); i++) {
            GiftGroup group = this.groups.get(i);
            // These are reassigned for every group; each item added below keeps its group's
            // listener and type, and its claim is reported with them.
            scoreManager.obtainListener = group.taskInfo;
            scoreManager.groupType = group.groupType;
            for (int j = 0; j < group.gifts.size(); j++) {

                GiftItemInfo giftInfo = group.gifts.get(j);
                if (giftInfo.scoreRequired == 1) {
                    registerNeeded = true;
                    giftInfo.scoreIndex = scoreManager.addItem(
                            i,
                            j,
                            giftInfo.remainingTime);
                    Log.i("dialog_debug", "items getscore index:" + giftInfo.scoreIndex);
                }
            }
        }

        // The timer is started only when at least one gift needs a score.
        if (registerNeeded) {
            scoreManager.registerListener(this);
        }

    }

    /**
     * One list row per group.
     */
    @Override
    public int getCount() {
        return groups.size();
    }

    /**
     * Returns the position itself; getView reads the row's data straight from groups.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows themselves are not selectable; clicks are handled by the slot buttons inside each row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        GiftItemViewHolder holder = null;

        // A recycled view is reused only if it carries a holder tag. Otherwise the row layout is
        // inflated, and its 24 slot views are looked up once and cached in the tag.
        if (arg1 == null || arg1.getTag() == null) {
            arg1 = View.inflate(context, R.layout.gift_item_one_layout, null);
            holder = new GiftItemViewHolder();
            holder.firstButton = (RelativeLayout) arg1.findViewById(R.id.first_button);
            holder.firstImage = (ImageView) arg1.findViewById(R.id.first_image);
            holder.firstImageMask = (ImageView) arg1.findViewById(R.id.first_image_mask);
            holder.firstImageGot = (ImageView) arg1.findViewById(R.id.first_image_got);
            holder.firstText = (TextView) arg1.findViewById(R.id.first_text);
            holder.firstTimeText = (TextView) arg1.findViewById(R.id.first_text_time);

            holder.secondButton = (RelativeLayout) arg1.findViewById(R.id.second_button);
            holder.secondImage = (ImageView) arg1.findViewById(R.id.second_image);
            holder.secondImageMask = (ImageView) arg1.findViewById(R.id.second_image_mask);
            holder.secondImageGot = (ImageView) arg1.findViewById(R.id.second_image_got);
            holder.secondText = (TextView) arg1.findViewById(R.id.second_text);
            holder.secondTimeText = (TextView) arg1.findViewById(R.id.second_text_time);

            holder.thirdButton = (RelativeLayout) arg1.findViewById(R.id.third_button);
            holder.thirdImage = (ImageView) arg1.findViewById(R.id.third_image);
            holder.thirdImageMask = (ImageView) arg1.findViewById(R.id.third_image_mask);
            holder.thirdImageGot = (ImageView) arg1.findViewById(R.id.third_image_got);
            holder.thirdText = (TextView) arg1.findViewById(R.id.third_text);
            holder.thirdTimeText = (TextView) arg1.findViewById(R.id.third_text_time);

            holder.fourthButton = (RelativeLayout) arg1.findViewById(R.id.fourth_button);
            holder.fourthImage = (ImageView) arg1.findViewById(R.id.fourth_image);
            holder.fourthImageMask = (ImageView) arg1.findViewById(R.id.fourth_image_mask);
            holder.fourthImageGot = (ImageView) arg1.findViewById(R.id.fourth_image_got);
            holder.fourthText = (TextView) arg1.findViewById(R.id.fourth_text);
            holder.fourthTimeText = (TextView) arg1.findViewById(R.id.fourth_text_time);

            arg1.setTag(holder);
        } else {
            holder = (GiftItemViewHolder) arg1.getTag();
        }

        RelativeLayout button = null;
        ImageView image = null;
        ImageView maskImage = null;
        ImageView gotImage = null;
        TextView text = null;
        TextView textTime = null;

        // All four slots start hidden, so a recycled row does not keep showing slots the current
        // group has no gift for. Each slot that has a gift is made visible again below.
        holder.firstButton.setVisibility(View.INVISIBLE);
        holder.secondButton.setVisibility(View.INVISIBLE);
        holder.thirdButton.setVisibility(View.INVISIBLE);
        holder.fourthButton.setVisibility(View.INVISIBLE);

        GiftGroup group = this.groups.get(arg0);
        Log.i("dialog_debug", "mGiftItems size:" + group.gifts.size());
        for (int i = 0; i < group.gifts.size(); i++) {
            GiftItemInfo giftInfo = group.gifts.get(i);
            image = null;
            maskImage = null;
            gotImage = null;
            button = null;
            textTime = null;
            text = null;
            // Gift i goes to slot i; the holder has four slots, indexes 0 to 3.
            if (i == 0) {
                image = holder.firstImage;
                maskImage = holder.firstImageMask;
                gotImage = holder.firstImageGot;
                textTime = holder.firstTimeText;
                text = holder.firstText;
                button = holder.firstButton;
            } else if (i == 1) {
                image = holder.secondImage;
                maskImage = holder.secondImageMask;
                gotImage = holder.secondImageGot;
                textTime = holder.secondTimeText;
                text = holder.secondText;
                button = holder.secondButton;
            } else if (i == 2) {
                image = holder.thirdImage;
                maskImage = holder.thirdImageMask;
                gotImage = holder.thirdImageGot;
                textTime = holder.thirdTimeText;
                text = holder.thirdText;
                button = holder.thirdButton;
            } else if (i == 3) {
                image = holder.fourthImage;
                maskImage = holder.fourthImageMask;
                gotImage = holder.fourthImageGot;
                textTime = holder.fourthTimeText;
                text = holder.fourthText;
                button = holder.fourthButton;
            }

            // Passes row, slot and data version. GiftItemInfo stores them and returns them in this
            // order to updateItemImage when a download finishes. A null result means the file is
            // not cached yet, so a fixed drawable is shown until it arrives.
            String localPath = giftInfo.loadImage(arg0, i, dataVersion, this);
            if (localPath != null) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(localPath, image);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        "drawable://2130838117", image);
            }
            // The mask and got overlays are always loaded, then shown or hidden by remainingTime
            // below.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                    "drawable://2130838062", maskImage);


            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                    "drawable://2130838061", gotImage);

            // A remainingTime of 0 shows the plain image. A positive value shows the mask with a
            // countdown, and a negative value shows the mask plus the got overlay.
            if (giftInfo.remainingTime == 0) {
                maskImage.setVisibility(View.GONE);
                gotImage.setVisibility(View.GONE);
                textTime.setVisibility(View.GONE);
            } else if (giftInfo.remainingTime > 0) {
                maskImage.setVisibility(View.VISIBLE);
                gotImage.setVisibility(View.GONE);
                textTime.setVisibility(View.VISIBLE);
                // Always formatted with a colon here; only ScoreManager ticks alternate the
                // separator.
                String time = formatTime(giftInfo.remainingTime, true);
                textTime.setText(time);
            } else {
                maskImage.setVisibility(View.VISIBLE);
                gotImage.setVisibility(View.VISIBLE);
                textTime.setVisibility(View.GONE);
            }

            button.setVisibility(View.VISIBLE);
            // The same ScoreManager handles every slot, and it acts on its current item rather
            // than on the clicked view.
            button.setOnClickListener(scoreManager);

            // Only scored gifts show a button text. Text and clickability come from the
            // ScoreManager item at scoreIndex, so only the current item at time 0 is clickable.
            if (giftInfo.scoreIndex >= 0) {
                Log.i("dialog_debug", "itemindex in listitem:" + i);
                Log.i("dialog_debug", "scoreMgrIndex:" + giftInfo.scoreIndex);
                String btnText = scoreManager.getItemButtonText(giftInfo.scoreIndex);
                text.setVisibility(View.VISIBLE);
                text.setText(btnText);
                button.setClickable(scoreManager.isItemClickable(giftInfo.scoreIndex));
            } else {
                text.setVisibility(View.INVISIBLE);
            }

        }

        return arg1;
    }

    /**
     * Called from GiftItemInfo.onDownloadComplete. Rows outside the visible range are skipped,
     * because getView requests the image again when the row is next bound.
     */
    public void updateItemImage(int row, int slotIndex, int dataVersion, String localPath) {
        // ignore downloads started before the data set last changed
        if (dataVersion != this.dataVersion) {
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (row >= firstVisiblePosition && row <= lastVisiblePosition) {
            // ListView children are counted from the first visible row: with first visible
            // position 3, row 5 is child 2.
            View view = listView.getChildAt(row - firstVisiblePosition);
            if (view != null && view.getTag() != null) {
                GiftItemViewHolder holder = (GiftItemViewHolder) view.getTag();
                // Slot indexes outside 0 to 3 change nothing.
                if (slotIndex == 0) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(localPath, holder.firstImage);
                } else if (slotIndex == 1) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(localPath, holder.secondImage);
                } else if (slotIndex == 2) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(localPath, holder.thirdImage);
                } else if (slotIndex == 3) {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(localPath, holder.fourthImage);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        this.dataVersion++;
        super.notifyDataSetChanged();
    }

    /**
     * Values up to 60 are shown as a bare number. Larger values show hours and minutes, each
     * padded to two digits, and drop the seconds. For example, 3725 gives hours 1 and minutes 2,
     * so "01:02" with the colon or "01 02" without it, and 125 gives "00:02". addSemicolon chooses
     * the colon over a space.
     */
    private String formatTime(int time, boolean addSemicolon) {
        String strTime = "";
        if (time <= 60) {
            strTime = String.valueOf(time);
        } else {
            int hours = time / 3600;
            int minutes = time % 3600 / 60;
            String strHours = "";
            if (addSemicolon) {
                if (hours < 10) {
                    strHours = "0" + String.valueOf(hours);
                } else {
                    strHours = String.valueOf(hours);
                }
                if (minutes < 10) {
                    strHours = strHours + ":0" + String.valueOf(minutes);
                } else {
                    strHours = strHours + ":" + String.valueOf(minutes);
                }
            } else {
                if (hours < 10) {
                    strHours = "0" + String.valueOf(hours);
                } else {
                    strHours = String.valueOf(hours);
                }
                if (minutes < 10) {
                    strHours = strHours + " 0" + String.valueOf(minutes);
                } else {
                    strHours = strHours + " " + String.valueOf(minutes);
                }
            }
            strTime = strHours;
        }

        return strTime;
    }

    @Override
    public void updateItemView(int groupIndex, int itemIndex, String text, boolean clickable, int time, boolean autoReduce) {
        int firstVisiblePosition = this.listView.getFirstVisiblePosition();
        int lastVisiblePosition = this.listView.getLastVisiblePosition();

        if (groupIndex >= firstVisiblePosition && groupIndex <= lastVisiblePosition) {
            View view = this.listView.getChildAt(groupIndex - firstVisiblePosition);
            if (view != null && view.getTag() != null) {
                GiftItemViewHolder holder = (GiftItemViewHolder) view.getTag();

                TextView textView;
                TextView textTime = null;
                ImageView maskImage = null;
                ImageView gotImage = null;
                if (itemIndex == 0) {
                    holder.firstText.setText(text);
                    holder.firstButton.setClickable(clickable);
                    maskImage = holder.firstImageMask;
                    gotImage = holder.firstImageGot;
                    textTime = holder.firstTimeText;
                    textView = holder.firstText;
                } else if (itemIndex == 1) {
                    holder.secondText.setText(text);
                    holder.secondButton.setClickable(clickable);
                    maskImage = holder.secondImageMask;
                    gotImage = holder.secondImageGot;
                    textTime = holder.secondTimeText;
                    textView = holder.secondText;
                } else if (itemIndex == 2) {
                    holder.thirdText.setText(text);
                    holder.thirdButton.setClickable(clickable);
                    maskImage = holder.thirdImageMask;
                    gotImage = holder.thirdImageGot;
                    textTime = holder.thirdTimeText;
                    textView = holder.thirdText;
                } else if (itemIndex == 3) {
                    holder.fourthText.setText(text);
                    holder.fourthButton.setClickable(clickable);
                    maskImage = holder.fourthImageMask;
                    gotImage = holder.fourthImageGot;
                    textTime = holder.fourthTimeText;
                    textView = holder.fourthText;
                }

                // Only 0, -1 and positive times change the overlays, and ScoreManager writes -1
                // once a gift is claimed. Other negative values leave the overlays as they were.
                if (time == 0) {
                    maskImage.setVisibility(View.GONE);
                    gotImage.setVisibility(View.GONE);
                    textTime.setVisibility(View.GONE);
                } else if (time == -1) {
                    maskImage.setVisibility(View.VISIBLE);
                    gotImage.setVisibility(View.VISIBLE);
                    textTime.setVisibility(View.GONE);
                } else if (time > 0) {
                    maskImage.setVisibility(View.VISIBLE);
                    gotImage.setVisibility(View.GONE);
                    textTime.setVisibility(View.VISIBLE);
                    String timeStr = "";
                    // Countdown ticks alternate the separator with the parity of the remaining
                    // seconds. All other updates always use the colon.
                    if(autoReduce) {
                        timeStr = formatTime(time, time % 2 == 0);
                    } else {
                        timeStr = formatTime(time, true);
                    }
                    textTime.setText(timeStr);
                }

            }
        }

    }

}
