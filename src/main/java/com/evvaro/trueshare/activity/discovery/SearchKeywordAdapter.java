/*
 * Adapts the search keyword maps to KeywordItemView rows for the keyword scroll view. The adapter
 * holds the list passed to it, not a copy, and hands each row the SearchResultAdapter through
 * setCallBack. A null list counts as empty.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvaro.trueshare.activity.view.KeywordItemView;

import java.util.List;
import java.util.Map;

public class SearchKeywordAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> keywords = null;
    /**
     * The search adapter passed in to every row. It implements KeywordItemView.RemoveListener.
     */
    private SearchResultAdapter callBack;

    public SearchKeywordAdapter(Context ctx, SearchResultAdapter fromCallBack, List<Map<String, Object>> keywords) {
        this.context = ctx;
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

        // A view is created only when none is passed in; either way it is bound to this
        // position's keyword and callback.
        if (convertView == null) {
            returnView = new KeywordItemView(context);
        }

        Map<String, Object> data = keywords.get(position);
        ((KeywordItemView) returnView).bind(data, position);
        ((KeywordItemView) returnView).setCallBack(callBack);

        return returnView;
    }
}
