/*
 * Drives the search results page: a full-width related-tag strip, a full-width related-goods
 * strip, then the found notes in two columns. The constructor builds the keyword list from the
 * typed text plus any picked keywords, and binds it to the activity's keyword scroll view. refresh
 * sends every keyword to SearchApi.searchAll and turns the JSON reply into that row order. Adding
 * a tag or removing a keyword changes the shared keyword list, rebinds the keyword strip and asks
 * the activity to refresh. Removing the last keyword closes the page instead.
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
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.activity.shop.SaleEventGoodsAdapter;
import com.evvaro.trueshare.activity.view.KeywordItemView;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.SearchApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends ListDelegate implements KeywordItemView.RemoveListener {

    private Context context;
    /**
     * Current search terms as maps with at least "name" and "type"; this same list object is
     * passed to SearchApi and to the keyword strip's adapter.
     */
    private List<Map<String, Object>> keywords = new ArrayList<Map<String, Object>>();
    /**
     * Tags parsed from the last reply. The tag row's data map holds this very list, so the next
     * refresh clears and refills the list that row shows.
     */
    private List<Map<String, Object>> tagItems = new ArrayList<>();
    /**
     * Goods parsed from the last reply; they are sent to the related-goods page when "more" is
     * tapped.
     */
    private List<Goods> goodsItems = new ArrayList<>();
    private List<Note> noteItems = new ArrayList<>();

    public SearchResultAdapter(Context ctx, String keyword, List<Map<String, Object>> pickedKeywords) {
        this.context = ctx;

        // Typed words become type-7 keyword maps. Splitting on single spaces yields empty pieces
        // for repeated spaces, and those are skipped: "red  dress" gives two keywords, not three.
        // The picked keywords are added after the typed ones.
        keywords.clear();
        for (String item: keyword.split(" ")) {
            if (!TextUtils.isEmpty(item)) {
                Map<String, Object> tagItem = new HashMap<>();
                tagItem.put("name", item);
                tagItem.put("type", 7);
                keywords.add(tagItem);
            }
        }

        for(Map<String, Object> item : pickedKeywords) {
            keywords.add(item);
        }

        bindKeywordScroll();
    }

    private void bindKeywordScroll() {
        // The keyword strip is bound only when the context is a SearchResultActivity. A new
        // SearchKeywordAdapter is built on each call, so later keyword changes appear only after
        // this runs again.
        if (context instanceof SearchResultActivity) {
            TSHorizontalScrollView keywordScrollView = (TSHorizontalScrollView) ((SearchResultActivity) context).findViewById(R.id.keyword_scrollview);
            keywordScrollView.setAdapter(new SearchKeywordAdapter(context, this, keywords));
        }
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    /**
     * Rows 0 and 1 fill both columns, and every note after them takes one column.
     */
    @Override
    public int getItemSpan(int position) {
        return (position == 0 || position == 1) ? 2 : 1;
    }

    /**
     * 8801 is the tag strip, 8802 the goods strip and 8803 a note. These positions must match the
     * order in which refresh builds its result list.
     */
    @Override
    public int getItemType(int position, List items) {
        return position == 0 ? 8801 : (position == 1 ? 8802 : 8803);
    }

    /**
     * Each row is inflated without a parent, so the XML root's layout parameters are not applied.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        if (itemType == 8801) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_view, null);
            return new TagListHolder(rowView);
        }
        else if (itemType == 8802) {
            View v = LayoutInflater.from(context).inflate(R.layout.relate_goods, null);
            return new SearchGoodsHolder(v);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.note_item, null);
            return new NoteHolder(view);
        }
    }

    /**
     * Only notes get a key; the two strip rows get null.
     */
    @Override
    public Object getKey(Object itemData) {
        if (itemData instanceof Note){
            return ((Note)itemData).id;
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        if (holder.getItemViewType() == 8801) {
            ((TagListHolder) holder).bind(items.get(position), position);
        }
        else if (holder.getItemViewType() == 8802) {
            ((SearchGoodsHolder) holder).bind(items.get(position), position);
        }
        else {
            ((NoteHolder) holder).bind(items.get(position), position);
        }
    }

    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        SearchApi.searchAll(keywords, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                // parse tag list
                tagItems.clear();
                // Each tag object must carry id, name, type and count. A missing field makes its
                // get return null, and reading it then throws, which stops the whole parse.
                for (JsonElement item : json.get("tagList").getAsJsonArray()) {
                    JsonObject itemJson = (JsonObject) item;
                    int id = itemJson.get("id").getAsInt();
                    String tagName = itemJson.get("name").getAsString();
                    int tagType = itemJson.get("type").getAsInt();
                    int count = itemJson.get("count").getAsInt();

                    Map<String, Object> tagItem = new HashMap<>();
                    tagItem.put("id", id);
                    tagItem.put("name", tagName);
                    tagItem.put("type", tagType);
                    tagItem.put("count", count);

                    tagItems.add(tagItem);
                }

                // parse goods list
                goodsItems.clear();
                for (JsonElement item : json.get("goodsList").getAsJsonArray()) {
                    JsonObject itemJson = (JsonObject) item;
                    // Each goods entry wraps its fields in a nested "goods" object, and all six
                    // fields are read as strings.
                    JsonObject goodsMap = itemJson.get("goods").getAsJsonObject();

                    Goods goods = new Goods();
                    goods.id = goodsMap.get("id").getAsString();
                    goods.mainImage = goodsMap.get("mainImage").getAsString();
                    goods.name = goodsMap.get("name").getAsString();
                    goods.price = goodsMap.get("price").getAsString();
                    goods.mktprice = goodsMap.get("mktprice").getAsString();
                    goods.brief = goodsMap.get("brief").getAsString();

                    goodsItems.add(goods);
                }

                noteItems.clear();
                for (JsonElement item : json.get("noteList").getAsJsonArray()) {
                    JsonObject itemJson = (JsonObject) item;
                    // Each note object is turned back into text and deserialized into a Note.
                    Note noteItem = GsonUtil.fromJson(itemJson.toString(), Note.class);
                    noteItems.add(noteItem);
                }

                // Results are in fixed order: a tag map, a goods map and then the notes. The goods
                // map holds the raw JSON array, not the parsed goodsItems, because the goods strip
                // adapter takes JSON.
                List<Object> results = new ArrayList<>();

                Map<String, Object> tagsData = new HashMap<>();
                tagsData.put("tagList", tagItems);
                Map<String, Object> goodsData = new HashMap<>();
                goodsData.put("goodsList", json.get("goodsList").getAsJsonArray());
                results.add(tagsData);
                results.add(goodsData);

                results.addAll(noteItems);

                callback.onSuccess(results);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle reason) {
                super.onFailure(reason);
                callback.onFailure();
            }
        });
    }

    @Override
    public void loadMore(Object param, RecycleAdapter.LoadMoreCallback callback) {
        // for this search result page, load more is not supported
    }

    /**
     * Displays a found note with its cover, author and like count; a click opens the note detail page.
     */
    class NoteHolder extends BaseViewHolder implements View.OnClickListener {

        private View itemView;
        private String noteId;

        public NoteHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Non-note data is ignored and the holder keeps its old content.
         */
        public void bind(Object data, int position) {
            if (data instanceof Note) {
                Note note = (Note) data;
                noteId = String.valueOf(note.id);

                ImageView imageView = findImageView(R.id.iv_image);
                String imagePath = "/static/note/" + note.coverImg;
                ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
                // The cover is made square, half the screen width less 16 dp. For example, if 16
                // dp converts to 48 px on a 1080 px-wide screen, each side is 540 − 48 = 492 px.
                linearParams.height = DisplayUtil.getScreenWidth() / 2 - DisplayUtil.dpToPx(16.0F);
                linearParams.width = linearParams.height;
                ImageLoader.display(context, imagePath, imageView, false);

                TextView textViewName = findTextView(R.id.tv_name);
                textViewName.setText(note.content);

                // 头像
                ImageView ivAvatar = findImageView(R.id.iv_avatar);
                String avatarPath = "/static/avatar/" + note.member.avatar;
                ImageLoader.display(context, avatarPath, ivAvatar);

                //用户名字
                TextView nickname = findTextView(R.id.tv_nickname);
                nickname.setText(note.member.nickname);
                //赞
                ImageView ivLike = findImageView(R.id.iv_like);
                // The like icon always shows its pressed image, whatever the note's state.
                ivLike.setImageResource(R.drawable.like_count_press);

                //赞数量
                TextView likeNum = findTextView(R.id.tv_count_like);
                likeNum.setText(String.valueOf(note.numberOfLike));

                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener is set on itemView, so the detail page opens only when that view's id
            // is rl_content; any other id does nothing.
            switch (v.getId()) {
                // 跳转Note详细页面
                case R.id.rl_content:
                    Intent i = new Intent(context, NoteDetailActivity.class);
                    // The note id is passed as a string, converted from note.id during binding.
                    i.putExtra("noteId", noteId);
                    context.startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    class TagListHolder extends BaseViewHolder {
        private View itemView;

        public TagListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Binding sets a new tag adapter with a margin of 10 on each call, and passes this search
         * adapter as the callback, so tapping a tag adds it as a keyword.
         */
        public void bind(Object data, int position) {
            if (data instanceof Map) {
                Object tagList = ((Map) data).get("tagList");
                if (tagList != null && tagList instanceof List) {
                    List list = (List) tagList;
                    TSHorizontalScrollView tagScrollView = (TSHorizontalScrollView) itemView.findViewById(R.id.scroll_view);
                    tagScrollView.setAdapterWithMargin(new SearchRelateTagAdapter(context, SearchResultAdapter.this, list), 10);
                }
            }
        }
    }

    class SearchGoodsHolder extends BaseViewHolder implements View.OnClickListener {
        private View itemView;

        public SearchGoodsHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * An empty goods array hides the related label and leaves the scroll view untouched. A
         * non-empty one shows the label, wires the "more" link and fills the strip from the raw
         * JSON.
         */
        public void bind(Object data, int position) {
            if (data instanceof Map) {
                Object goodsList = ((Map) data).get("goodsList");
                if (goodsList != null && goodsList instanceof JsonArray) {
                    JsonArray jsonArray = (JsonArray) goodsList;
                    // 为空时不显示以下信息
                    if (jsonArray.size() == 0) {
                        itemView.findViewById(R.id.related_label).setVisibility(View.GONE);
                    }
                    else {
                        itemView.findViewById(R.id.related_label).setVisibility(View.VISIBLE);

                        findTextView(R.id.more_goods).setOnClickListener(this);

                        TSHorizontalScrollView goodsScrollView = (TSHorizontalScrollView) itemView.findViewById(R.id.related_goods_scroll_view);
                        goodsScrollView.setAdapter(new SaleEventGoodsAdapter(context, jsonArray, null));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.more_goods) {
                // go to related goods page
                Intent goodsIntent = new Intent(context, SearchRelateGoodsActivity.class);
                // pass the related goods list as JSON
                HashMap<String, Object> goodsResultMap = new HashMap<String, Object>();
                // The goods list goes under the key "info", and the whole map travels as one JSON
                // string extra.
                goodsResultMap.put("info", goodsItems);

                goodsIntent.putExtra("goodsInfo", GsonUtil.toJson(goodsResultMap));
                // start intent
                context.startActivity(goodsIntent);
            }
        }
    }

    /**
     * Removes a keyword; closes the page when no keyword is left, otherwise rebinds the keywords and refreshes the result.
     *
     * @param keywordMap the keyword to remove
     */
    @Override
    public void onRemove(Map<String, Object> keywordMap) {
        // List.remove matches by equals, and HashMap equality compares entries, so the first
        // keyword with the same entries is removed. An unknown map leaves the list unchanged and
        // still reaches the size check.
        keywords.remove(keywordMap);

        if (keywords.size() == 0) {
            // With no keywords left, the page is closed only if the context is a
            // SearchResultActivity; otherwise nothing happens.
            if (context instanceof SearchResultActivity) {
                SearchResultActivity act = (SearchResultActivity) context;
                act.finish();
            }
        }
        else {
            // rebind keyword scroll view
            bindKeywordScroll();

            // refresh the result
            this.refreshResult();
        }
    }

    /**
     * Called when a related tag row is tapped. The tag map is appended even if an equal keyword is
     * already present, and the strip is rebound before the results are refreshed.
     */
    public void addKeyword(Map<String, Object> tag) {
        keywords.add(tag);

        bindKeywordScroll();

        this.refreshResult();
    }

    /**
     * Each refresh result replaces the whole list, which keeps the two strips at positions 0 and
     * 1.
     */
    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    /**
     * The results are refreshed only through a SearchResultActivity context; with any other
     * context this call does nothing.
     */
    public void refreshResult() {
        if (context instanceof SearchResultActivity) {
            ((SearchResultActivity) context).refresh();
        }
    }
}
