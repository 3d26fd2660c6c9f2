/*
 * Lists related tags as tappable rows. Each row shows the map's "name" entry and carries its map
 * as the view tag. A tap on a row reads that map back and passes it to
 * SearchResultAdapter.addKeyword, which adds the keyword and refreshes the search.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;

import java.util.List;
import java.util.Map;

public class SearchRelateTagAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Map<String, Object>> keywords = null;
    private SearchResultAdapter callBack;

    public SearchRelateTagAdapter(Context context, SearchResultAdapter fromCallBack, List<Map<String, Object>> keywords) {
        this.context = context;
        this.keywords = keywords;
        this.callBack = fromCallBack;
    }

    @Override
    public int getCount() {
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords == null ? null : keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;

        if (convertView == null) {
            // A new row is inflated, without a parent, only when no view is passed in for reuse.
            returnView = LayoutInflater.from(context).inflate(R.layout.search_relate_tag_item, null);
        }

        // The adapter itself is the click listener for every row, and it tells rows apart by the
        // tag set below.
        returnView.setOnClickListener(this);

        Map<String, Object> info = keywords.get(position);
        TextView textView = (TextView) returnView.findViewById(R.id.tag_name);
        // Each map must hold a non-null "name", or toString throws.
        textView.setText(info.get("name").toString());

        // The map is stored on the view so onClick can find which tag was tapped; a reused view is
        // overwritten with the current row's map.
        returnView.setTag(info);

        return returnView;
    }

    @Override
    public void onClick(View v) {
        // Only a view whose id is R.id.row starts a keyword add; a tap on a view with any other id
        // is ignored.
        if (v.getId() == R.id.row) {
            Map<String, Object> tag = (Map<String, Object>) v.getTag();
            callBack.addKeyword(tag);
        }
    }

}
