/*
 * Lets the user pick or create a tag of one kind (brand, goods, currency, country, city or free
 * text) and returns it to the caller. The caller supplies the kind in "tagType", a search hint,
 * and, for goods and cities, the parent brand or country in "parentInfo". Each text change sends a
 * search request for that kind; on success a new TagListAdapter replaces the list. Except for
 * currencies, row 0 offers to add the typed text as a new tag and rows 1..n are the results. A
 * tapped row is sent back as the "rowData" extra with RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.view.ClearableEditText;
import com.evvaro.trueshare.model.Brand;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.Region;
import com.evvaro.trueshare.model.note.BaseTagType;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.FormatUtil;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TagSelectActivity extends Activity implements View.OnClickListener {

    private View cancelButton;
    private ClearableEditText searchEditText;
    private ListView listView;
    private TagListAdapter adapter;
    /**
     * Parent chosen earlier: a Brand when picking goods, a Region when picking cities; null sends
     * a null id to the search.
     */
    private BaseTagType parentInfo;
    /**
     * One of the BaseTagType.TYPE_* constants; 0 when the caller omits it.
     */
    private int tagType;

    /**
     * For brands, whether FormatUtil.containsLetter was true for the latest query; it sets the
     * label order and whether keywords replace the name on selection.
     */
    private boolean hasNameMatch;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imgprocess_tag_select);

        listView = (ListView) findViewById(R.id.tags_list);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        searchEditText = (ClearableEditText) findViewById(R.id.et_text);
        searchEditText.getEditTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        searchEditText.setHintText(getIntent().getStringExtra("searchHint"));
        tagType = getIntent().getIntExtra("tagType", 0);
        parentInfo = getIntent().getParcelableExtra("parentInfo");
        // The listener is attached between the two setText calls, so only the later empty setText
        // can reach it; that run loads the currency list at once and shows an empty brand list.
        searchEditText.setText(" ");
        searchEditText.setOnTextChangedListener(new ClearableEditText.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every branch replaces the adapter only in onSuccess. Failed requests keep the
                // old list, and only free text shows a network toast.
                switch (tagType) {
                    case BaseTagType.TYPE_BRAND:
                        hasNameMatch = FormatUtil.containsLetter(s.toString());
                        // When TextUtils.isEmpty is true for the query, no brand request is sent and
                        // an empty list is shown.
                        if (TextUtils.isEmpty(s.toString())) {
                            adapter = new TagListAdapter(new ArrayList<Brand>());
                            listView.setAdapter(adapter);
                        } else {
                            ShopApi.searchBrand(s.toString(), new ResponseCallback<List<Brand>>() {
                                @Override
                                public void onSuccess(List<Brand> data) {
                                    adapter = new TagListAdapter(data);
                                    listView.setAdapter(adapter);
                                }
                            });
                        }
                        break;
                    case BaseTagType.TYPE_GOODS:
                        // The goods search is scoped to the parent brand's id.
                        ShopApi.searchGoodsOfBrand(parentInfo != null ? ((Brand) parentInfo).id : null, s.toString(),
                                new ResponseCallback<List<Goods>>() {
                                    @Override
                                    public void onSuccess(List<Goods> data) {
                                        adapter = new TagListAdapter(data);
                                        listView.setAdapter(adapter);
                                    }
                                });
                        break;
                    case BaseTagType.TYPE_CURRENCY:
                        // Currencies ignore the typed text and always request the full list with
                        // an empty filter.
                        ShopApi.getCurrencies("", new ResponseCallback<List<Currency>>() {
                            @Override
                            public void onSuccess(List<Currency> data) {
                                adapter = new TagListAdapter(data);
                                listView.setAdapter(adapter);
                            }
                        });
                        break;
                    case BaseTagType.TYPE_COUNTRY:
                        ShopApi.searchCountry(s.toString(), new ResponseCallback<List<Region>>() {
                            @Override
                            public void onSuccess(List<Region> data) {
                                adapter = new TagListAdapter(data);
                                listView.setAdapter(adapter);
                            }
                        });
                        break;
                    case BaseTagType.TYPE_CITY:
                        // The city search is scoped to the parent country's region_id.
                        ShopApi.searchCityOfCountry(parentInfo != null ? ((Region) parentInfo).region_id : null,
                                s.toString(), new ResponseCallback<List<Region>>() {
                                    @Override
                                    public void onSuccess(List<Region> data) {
                                        adapter = new TagListAdapter(data);
                                        listView.setAdapter(adapter);
                                    }
                                });
                        break;
                    case BaseTagType.TYPE_FREE_TEXT:
                        NoteApi.findTextTags(s.toString(), new ResponseCallback<List<String>>() {
                            @Override
                            public void onSuccess(List<String> data) {
                                // Plain strings are wrapped so the shared adapter can hold them as
                                // BaseTagType.
                                List<TextTagWrapper> list = new ArrayList<TextTagWrapper>();
                                for (String text : data) {
                                    list.add(new TextTagWrapper(text));
                                }
                                adapter = new TagListAdapter(list);
                                listView.setAdapter(adapter);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                DisplayUtil.showToast(getString(R.string.net_connect_error_tip));
                            }
                        });
                        break;
                }
            }

        });
        searchEditText.setText("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Free text returns only the string, never a wrapper.
                if (tagType == BaseTagType.TYPE_FREE_TEXT) {
                    intent.putExtra("rowData", ((TextTagWrapper) adapter.getItemAt(position)).getText());
                } else {
                    // Tapping the add row while some result matches the typed text exactly returns
                    // that result instead. For example, a match at items index 2 becomes row 3.
                    // Currencies have no add row: their row 0 is their first item.
                    if (BaseTagType.TYPE_CURRENCY != tagType && position == 0 && adapter.items != null && !adapter.items.isEmpty()) {
                        for (int i = 0; i < adapter.items.size(); i++) {
                            BaseTagType t = adapter.items.get(i);
                            if (t.isExactlyMatched(searchEditText.getText())) {
                                position = i + 1;
                                break;
                            }
                        }
                    }

                    // Set just before getItemAt, which clears it again. The brand keyword
                    // substitution therefore applies to this one selection and not to rows drawn
                    // later.
                    adapter.useKeywordAsName = true;
                    intent.putExtra("rowData", adapter.getItemAt(position));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchEditText.setOnClearTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the change listener reloads the list for the
                // empty query.
                searchEditText.setText("");
            }
        });
    }

    /**
     * getCount: currencies show the items as they are. Other kinds show 0 rows when
     * TextUtils.isEmpty is true for the typed text, else items + 1. For example, 4 results give 5
     * rows.
     */
    private class TagListAdapter extends BaseAdapter {

        /**
         * Search results from the latest successful request; list row r > 0 maps to items index r
         * - 1.
         */
        private List<? extends BaseTagType> items;

        /**
         * One-shot flag read and reset by getItemAt for brand rows.
         */
        public boolean useKeywordAsName = false;

        public TagListAdapter(List<? extends BaseTagType> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return BaseTagType.TYPE_CURRENCY == tagType ? items.size() : TextUtils.isEmpty(searchEditText.getText()) ? 0 : (items.size() + 1);
        }

        /**
         * Row 0 returns a new, unsaved object whose name field holds the trimmed search text: name
         * for Brand and Goods, local_name for Region. Other rows return stored items shifted by
         * one. For currencies, the row index equals the item index.
         */
        public BaseTagType getItemAt(int position) {
            BaseTagType obj = null;
            if (BaseTagType.TYPE_CURRENCY == tagType) {
                obj = items.get(position);
            } else {
                if (position == 0) {
                    switch (tagType) {
                        case BaseTagType.TYPE_BRAND:
                            Brand brand = new Brand();
                            brand.name = searchEditText.getText().trim();
                            obj = brand;
                            break;

                        case BaseTagType.TYPE_GOODS:
                            Goods goods = new Goods();
                            goods.name = searchEditText.getText().trim();
                            obj = goods;
                            break;

                        case BaseTagType.TYPE_COUNTRY:
                        case BaseTagType.TYPE_CITY:
                            Region region = new Region();
                            region.local_name = searchEditText.getText().trim();
                            obj = region;
                            break;

                        case BaseTagType.TYPE_FREE_TEXT:
                            obj = new TextTagWrapper(searchEditText.getText().trim());
                            break;
                    }
                } else {
                    if (useKeywordAsName) {
                        useKeywordAsName = false;
                        // Only brands have the keyword substitution; other kinds fall through to
                        // the plain lookup below.
                        if (tagType == BaseTagType.TYPE_BRAND) {
                            // 把关键字填入name中
                            Brand brand = (Brand) items.get(position - 1);
                            obj = brand;
                            // When the query has no letters and the brand has keywords, the
                            // keywords become the returned name. For example, a query with no
                            // letters that found a brand with keywords set returns that brand
                            // named by its keywords.
                            if (!hasNameMatch && !TextUtils.isEmpty(brand.keywords)) {
                                brand.name = brand.keywords;
                            }
                            return obj;
                        }
                    }
                    obj = items.get(position - 1);
                }
            }
            return obj;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the list is rebuilt on every search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.listitem_search_tag, null);
            }
            ItemViewHolder holder = new ItemViewHolder();
            holder.icon = (ImageView) itemView.findViewById(R.id.search_tags);
            holder.label = (TextView) itemView.findViewById(R.id.search_text);

            // Currency lists have no add row, so every position, 0 included, is a currency.
            if (BaseTagType.TYPE_CURRENCY == tagType) {
                Currency currency = (Currency) getItemAt(position);
                holder.label.setText(currency.name);
            } else if (position == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.icon_add_nomal);
                holder.label.setText("点击添加: " + searchEditText.getText().trim());
            } else {
                // Hidden by default and shown again only when a brand or country has a logo, so a
                // recycled row does not keep a stale icon.
                holder.icon.setVisibility(View.GONE);

                BaseTagType item = getItemAt(position);
                switch (tagType) {
                    case BaseTagType.TYPE_BRAND:
                        Brand brand = (Brand) item;
                        if (brand.logo != null) {
                            holder.icon.setVisibility(View.VISIBLE);
                            String path = "/static/brand/" + brand.logo;
                            ImageLoader.display(TagSelectActivity.this, path, holder.icon);
                        }

                        // The matching field comes first: name then keywords when the query
                        // contains letters, otherwise keywords then name.
                        if (hasNameMatch) {
                            holder.label.setText(brand.name + " " + brand.keywords);
                        } else {
                            holder.label.setText(brand.keywords + " " + brand.name);
                        }
                        break;

                    case BaseTagType.TYPE_GOODS:
                        Goods goods = (Goods) item;
                        holder.label.setText(goods.name);
                        break;

                    case BaseTagType.TYPE_CURRENCY:
                        Currency currency = (Currency) item;
                        holder.label.setText(currency.name);
                        break;

                    case BaseTagType.TYPE_COUNTRY:
                        Region country = (Region) item;
                        if (country.logo != null) {
                            holder.icon.setVisibility(View.VISIBLE);
                            String path = "/static/country/" + country.logo;
                            ImageLoader.display(TagSelectActivity.this, path, holder.icon);
                        }
                        holder.label.setText(country.local_name);
                        break;

                    case BaseTagType.TYPE_CITY:
                        Region city = (Region) item;
                        holder.label.setText(city.local_name);
                        break;

                    case BaseTagType.TYPE_FREE_TEXT:
                        TextTagWrapper text = (TextTagWrapper) item;
                        holder.label.setText(text.getText());
                        break;
                }
            }
            itemView.setTag(convertView);
            return itemView;
        }

        private class ItemViewHolder {
            public ImageView icon;
            public TextView label;
        }
    }

}
