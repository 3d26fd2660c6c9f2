/*
 * Supplies stickers as rows of an adapter view inside ImageProcessActivity. Each row shows the
 * sticker's drawable with an empty title, and a tap on the row passes that sticker's resource id
 * to the activity's addStickerResource.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.model.note.sticker.Sticker;

import java.util.List;

public class StickerAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * stickers may be null, which getCount and getItem treat as an empty list.
     */
    private List<Sticker> stickers;
    private ImageProcessActivity activity;

    public StickerAdapter(ImageProcessActivity activity, List<Sticker> list) {
        this.activity = activity;
        this.stickers = list;
    }

    @Override
    public int getCount() {
        return null == stickers ? 0 : stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return null == stickers ? null : stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is supplied. A recycled row is refilled
        // below, so each field must be set on every call.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_net_sticker, parent, false);
        }

        Sticker sticker = stickers.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        imageView.setImageResource(sticker.resId);

        TextView textView = (TextView) convertView.findViewById(R.id.title);
        // The title is cleared on each call, so a recycled row never shows text left over from
        // before.
        textView.setText("");

        View row = convertView.findViewById(R.id.row);
        // Tags the row with its sticker, so the single shared listener can tell which sticker was
        // tapped.
        row.setTag(sticker);
        row.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row:
                Sticker sticker = (Sticker) v.getTag();
                activity.addStickerResource(sticker.resId);
                break;
        }
    }
}
