/*
 * A ListView-style adapter that shows each Tag's name in a recycled row view. A null tag list is
 * treated as empty, and each row's id is its position.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Tag;

import java.util.List;

public class RelateTagAdapter extends BaseAdapter {

    private List<Tag> tags;
    private Context context;

    public RelateTagAdapter(Context ctx, List<Tag> inputTags) {
        this.context = ctx;
        this.tags = inputTags;
    }

    @Override
    public int getCount() {
        // Counting a null list as zero rows also keeps getView from reading the null list.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags == null ? null : tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated, without a parent, only when no recycled view is passed in;
        // otherwise the old view is reused and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.relate_tag_item, null);
        }

        Tag tag = tags.get(position);

        ImageView tagImage = (ImageView) convertView.findViewById(R.id.tag_image);

        TextView tagName = (TextView) convertView.findViewById(R.id.tag_name);
        tagName.setText(tag.tagName);

        return convertView;
    }
}
