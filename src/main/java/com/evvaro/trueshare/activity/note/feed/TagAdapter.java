/*
 * Shows each TagRel as a small white label on a blue rounded background and opens
 * TagDiscoveryActivity for the tapped tag. getView builds a label that carries its TagRel as the
 * view tag, and onClick reads that tag back to fill the intent with the tag's id, name and type.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.discovery.TagDiscoveryActivity;
import com.evvaro.trueshare.model.TagRel;
import com.evvaro.trueshare.util.DisplayUtil;

import java.util.List;

public class TagAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * tags may be null, which getCount and getItem treat as an empty list.
     */
    private List<TagRel> tags;
    private Context context;

    public TagAdapter(Context context, List<TagRel> tagList) {
        this.context = context;
        this.tags = tagList;
    }

    @Override
    public int getCount() {
        return null == tags ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return null == tags ? null : tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == tags) {
            return null;
        }

        TagRel tagRel = tags.get(position);

        // A new single-line label is created on each call; convertView is not used.
        TextView tv = new TextView(context);
        tv.setText(tagRel.tagName);
        tv.setSingleLine();
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.common_bg_all_small_round_light_blue);
        // The padding is 8 dp left and right and 4 dp top and bottom, converted to pixels by
        // DisplayUtil.
        tv.setPadding(DisplayUtil.dpToPx(8), DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(8), DisplayUtil.dpToPx(4));
        tv.setTag(tagRel);
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(View v) {
        // Clicks from anything other than a TextView carrying a TagRel tag do nothing.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getTag() == null
                    || !(tv.getTag() instanceof TagRel)) {
                return;
            }

            TagRel tagRel = (TagRel) tv.getTag();
            // Any exception thrown while filling or starting the intent is printed, and the tap
            // then opens nothing.
            try {
                Intent intent = new Intent(context, TagDiscoveryActivity.class);
                intent.putExtra("tagId", tagRel.tagId);
                intent.putExtra("tagName", tagRel.tagName);
                // tagType is put into the intent as an Integer extra.
                intent.putExtra("tagType", Integer.valueOf(tagRel.tagType));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
