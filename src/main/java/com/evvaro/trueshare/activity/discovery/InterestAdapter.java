/*
 * Builds an interest-picking grid: a full-width header row followed by server-loaded tags, three
 * per row. Tapping a tag toggles its checked state and updates adapter-wide state shared by every
 * holder: the selected list and a countdown of how many more picks are needed. That countdown
 * drives the text and background of an external follow button. Once the button shows the follow
 * text, tapping it sends the selected tag ids to the server as one comma-separated string and
 * opens the main screen. Row 0 must stay the header, because item type, span and binding are all
 * chosen by position.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.model.InterestTag;
import com.evvaro.trueshare.service.InterestTagApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterestAdapter extends ListDelegate {

    private Context context;
    /**
     * How many more tags must be picked before the button switches to its follow state. It starts
     * at 5 and stays within 0..5, because it is decremented only while above 0 and incremented
     * only while below 5.
     */
    private int remainingCount = 5;
    /**
     * Tags checked through clicks, in click order. Every tag holder reads and writes this one
     * list, and a refresh does not clear it.
     */
    private List<InterestTag> selectedTags = new ArrayList<>(5);
    /**
     * Every bound tag holder registers itself as this button's click listener, so the most
     * recently bound holder handles follow taps. That works because the state it reads lives in
     * the adapter, not in the holder.
     */
    private TextView followButton;

    public InterestAdapter(Context context, TextView followButton) {
        this.context = context;
        this.followButton = followButton;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    /**
     * The header takes all three columns of its row; each tag takes one, so tags sit three to a
     * row.
     */
    @Override
    public int getItemSpan(int position) {
        return position == 0 ? 3 : 1;
    }

    /**
     * 8801 marks the header and 8802 marks a tag; createViewHolder and bindViewHolder branch on
     * these same two values.
     */
    @Override
    public int getItemType(int position, List items) {
        return position == 0 ? 8801 : 8802;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        if (itemType == 8801) {
            View v = LayoutInflater.from(context).inflate(R.layout.interest_view_header, parent, false);
            return new InterestHeaderHolder(context, v);
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.interest_item, parent, false);
            return new InterestTagHolder(context, v);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        // The header holder has nothing to bind, so only tag rows are bound.
        if (holder.getItemViewType() == 8802) {
            ((InterestTagHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        final List<InterestTag> results = new ArrayList<>();

        InterestTagApi.getAllInterestTags(new ResponseCallback<List<InterestTag>>() {
            @Override
            public void onSuccess(List<InterestTag> interestTagList) {
                // Row 0 is the header, so it gets an empty item ahead of the tags.
                results.add(null);
                results.addAll(interestTagList);
                callback.onSuccess(results);
            }

            // After the base callback handles the error, the list is told the refresh failed, and
            // no items are delivered.
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.onFailure();
            }
        });
    }

    /**
     * Reports an empty page at once, so the list gets no more tags after the first load.
     */
    @Override
    public void loadMore(Object param, RecycleAdapter.LoadMoreCallback callback) {
        callback.onLoaded(Collections.emptyList());
    }

    class InterestHeaderHolder extends BaseViewHolder {
        private Context context;
        private View itemView;

        public InterestHeaderHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }
    }

    /**
     * One tag cell. Its checked flag is copied from the tag at bind time, and clicks toggle it on
     * both the holder and the tag, with the icon.
     */
    class InterestTagHolder extends BaseViewHolder implements View.OnClickListener {

        private Context context;
        private View itemView;
        ImageView checkIcon;
        private InterestTag tag;
        private boolean checked;

        public InterestTagHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        /**
         * The header's empty item, or any non-tag data, is ignored, so the holder keeps whatever
         * it showed before.
         */
        public void bind(Object itemData, int position) {
            if (itemData instanceof InterestTag) {
                InterestTag tagData = (InterestTag) itemData;
                tag = tagData;

                RoundedImageView tagIcon = (RoundedImageView) itemView.findViewById(R.id.rounded_image_view);
                // The tag's image name is appended to a server-relative folder path, and
                // ImageLoader resolves and loads it.
                String imagePath = "/static/interesttag/" + tagData.image;
                ImageLoader.display(context, imagePath, tagIcon);

                TextView tagTitle = findTextView(R.id.tv_title);
                tagTitle.setText(tagData.name);

                checkIcon = findImageView(R.id.iv_checked);

                // The flag is copied from the tag on every bind, so a recycled holder shows the
                // state of the tag it now holds, not the state of the one it held before.
                checked = tagData.checked;
                if (tagData.checked) {
                    checkIcon.setImageResource(R.drawable.checked);
                }
                else {
                    checkIcon.setImageResource(R.drawable.unchecked);
                }

                itemView.setOnClickListener(this);

                followButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A tap on a tag row flips its checked state and makes the follow button visible,
                // whatever its state was.
                case R.id.row_interest:
                    followButton.setVisibility(View.VISIBLE);
                    if (checked) {
                        checkIcon.setImageResource(R.drawable.unchecked);
                        checked = false;
                        tag.checked = false;

                        // List.remove matches by equals, so this drops the first equal entry. If
                        // the tag is not in the list, nothing is removed.
                        selectedTags.remove(tag);

                        // Counts up only once fewer than five tags stay selected; with five or
                        // more the button keeps its follow state.
                        if (remainingCount < 5 && selectedTags.size() < 5) {
                            remainingCount++;
                        }

                        // Worked case: after five picks the count is 0. Unchecking one of six
                        // leaves five selected, so the count stays 0 and the follow text stays.
                        // Unchecking another leaves four, so the count becomes 1 and the button
                        // reads the add-more text with 1 on the half-black background.
                        if (remainingCount > 0) {
                            followButton.setText(context.getResources().getString(R.string.add_more_interest_button_title, remainingCount));
                            followButton.setBackgroundResource(R.drawable.common_bg_all_round_half_black);
                        }
                    }
                    else {
                        checkIcon.setImageResource(R.drawable.checked);
                        checked = true;
                        tag.checked = true;

                        selectedTags.add(tag);

                        // Worked case: starting from 5, each pick lowers the count, and the fifth
                        // pick reaches 0. A sixth pick leaves it at 0.
                        if (remainingCount > 0) {
                            remainingCount--;
                        }

                        // Reaching 0 switches the button to the follow text with a blue
                        // background. Any other count only updates the remaining number, and the
                        // background is left as it was.
                        if (remainingCount == 0) {
                            followButton.setText(context.getString(R.string.follow));
                            followButton.setBackgroundResource(R.drawable.common_bg_all_round_blue);
                        }
                        else {
                            followButton.setText(context.getString(R.string.add_more_interest_button_title, remainingCount));
                        }
                    }
                    break;

                case R.id.follow_button:
                    // The follow action runs only when the button text equals the follow string,
                    // which these clicks set only when remainingCount is 0. Any other text makes
                    // the tap do nothing.
                    if (context.getString(R.string.follow).equals(followButton.getText())) {
                        // The selected ids are joined in click order; for example, ids 3, 8 and 12
                        // give "3,8,12" once the trailing comma is cut.
                        StringBuffer buf = new StringBuffer();
                        for(InterestTag interest : selectedTags) {
                            buf.append(interest.id).append(",");
                        }
                        // drop the trailing comma
                        String idsString = buf.toString();
                        // With no selected tags the buffer stays empty and the ids string is "".
                        if (buf.length() > 0) {
                            idsString = buf.substring(0, buf.length() - 1);
                        }

                        // The server's reply is ignored, and the main screen opens right after the
                        // request is sent, without waiting for it.
                        InterestTagApi.addInterestTagPair(idsString, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String info) {

                            }
                        });

                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
