/*
 * Shows a tag search screen: a search box above a sticky-header list of fixed product names. Row 0
 * is a blank row under its own header, and that header shows the add_new_tag string formatted with
 * the search box text plus an add icon. Every other row shares a second header group. The adapter
 * reads the name list held by the activity, so initViews builds the lists before it attaches the
 * adapter.
 */
package com.evvaro.trueshare.activity.note.push;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.note.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddTagActivity extends BaseActivity {
	private ClearableEditText searchInput;
	private List<String> brandNames;
	private List<String> productNames;
	private StickyListHeadersListView listView;
	private TagListAdapter tagAdapter;

	/**
	 * Sets up the search box and the sample name lists, then creates the adapter and attaches it
	 * to the list.
	 */
	private void initViews() {
		searchInput = (ClearableEditText) findViewById(R.id.et_text);
        brandNames = new ArrayList<>();
        brandNames.add("欧莱雅");
        brandNames.add("兰蔻");
        productNames = new ArrayList<>();
        productNames.add("小蓝瓶");
        productNames.add("精华液");
        tagAdapter = new TagListAdapter();

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setAdapter(tagAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtag_new);

        initViews();
	}

	public class TagListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		/**
		 * Row 0 gets header id 0 and every other row gets id 1, so the list draws two headers: one
		 * above row 0 and one above the first name.
		 */
		@Override
		public long getHeaderId(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_head_user_recommend, null);
			}

			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			// The search text is read each time the header is bound, so the header shows whatever
			// was typed when the list last redrew it.
			tv_title.setText(getString(R.string.add_new_tag,
					searchInput.getText()));
			tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tag_add, 0, 0, 0);
			return convertView;
		}

		@Override
		public int getCount() {
			// One more than the name count, to make room for row 0; with no list the count is 1.
			// With the two sample names the count is 3.
			return productNames == null ? 1 : productNames.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Positions are shifted by one: position 1 is productNames.get(0), and position 0, or
			// any position when there is no list, yields null.
			return productNames == null || position <= 0 ? null : productNames
					.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_tag_simple, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.text_view);
			// Row 0 has no item, so it shows no name.
			Object item = getItem(position);
			tv_title.setText(item == null ? "" : item.toString());

			return convertView;
		}
	}
}
