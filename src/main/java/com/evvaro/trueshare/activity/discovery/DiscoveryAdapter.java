/*
 * Builds the discovery page list, in which rows 0 to 3 are horizontal scroll sections and every
 * row from 4 on is a ranked goods entry. refresh asks ShopApi.getFreshLeadingSeries for a
 * five-entry response and flattens it into those rows. getItemType then maps each position to a
 * view type, and createViewHolder and bindViewHolder route types 1 to 4 to ScrollHolder and every
 * other type to BeautyBoardHolder. Each ScrollHolder puts its section's JsonArray into a nested
 * GoodsScrollAdapter, whose CoverHolder or RankHolder items start detail screens when tapped.
 * loadMore pages through ShopApi.getMoreLeadingSeries with the key that getKey gives.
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
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.LoadMoreRecycleList;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.LeadingSeriesDetailActivity;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscoveryAdapter extends ListDelegate {

    /**
     * Used by the inner holders both for loading images and for starting activities, so it must be
     * a Context that can start activities.
     */
    private Context context;

    public DiscoveryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemType(int position, List items) {

        // Picks the view type from the position alone, matching the row layout that refresh
        // builds: positions 0 to 3 give types 1 to 4, and any later position gives 5. For example,
        // position 7 gives type 5, a board row.
        switch(position){
            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            default:
                return 5;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;

        // Types 1 to 4 share the titled horizontal scroll layout, and the holder keeps viewType to
        // choose its title and height. Both layouts are inflated without a parent view.
        switch (viewType) {
            case 1:
            case 2:
            case 3:
            case 4:
                View scrollView = LayoutInflater.from(context).inflate(R.layout.titled_horizontal_scroll_view, null);
                holder = new ScrollHolder(viewType, scrollView);
                break;

            default:
                View boardView = LayoutInflater.from(context).inflate(R.layout.listitem_beautyboard, null);
                holder = new BeautyBoardHolder(boardView);
                break;
        }

        return holder;
    }



    @Override
    public Object getKey(Object obj) {
        // Only JsonObject items with an "id" member give a paging key; anything else gives null, which
        // loadMore treats as nothing to page from.
        if (obj instanceof JsonObject) {
            JsonObject json = (JsonObject) obj;
            if (json.get("id") != null) return json.get("id").getAsInt();
        }
        return null;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {

        // Routes on the holder's view type, which createViewHolder set. The casts below hold only
        // while these cases match the ones in createViewHolder.
        switch (holder.getItemViewType()) {
            case 1:
            case 2:
            case 3:
            case 4:

                ScrollHolder scrollHolder = (ScrollHolder) holder;
                scrollHolder.bindData(items.get(position), position);
                break;

            default:

                BeautyBoardHolder beautyBoardHolder = (BeautyBoardHolder) holder;
                beautyBoardHolder.bindData(items.get(position), position);
                break;

        }
    }

    @Override
    public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {// 尝试装载更多数据
        // With no key there is nothing to page from, so the callback is reset and no request is
        // sent.
        if (key == null) {
            System.out.println("null key to get more.");
            callback.reset();
            return;
        }
        // On success the page's items go to callback.onLoaded as received. Both error and failure
        // reset the callback instead.
        ShopApi.getMoreLeadingSeries(key.toString(), new ResponseCallback<List<JsonElement>>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.reset();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.reset();
            }

            @Override
            public void onSuccess(List<JsonElement> items) {
                callback.onLoaded(items);
            }
        });
    }

    @Override
    public void refresh(Object key, RecycleAdapter.RefreshCallback callback) {

        // The key is cast to String, so a key of any other non-null type throws ClassCastException
        // here. Both error and failure are reported through callback.onFailure.
        ShopApi.getFreshLeadingSeries(((String) key), new ResponseCallback<List<JsonElement>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.onFailure();
            }

            @Override
            public void onSuccess(List<JsonElement> items) {
                // A usable fresh response has exactly five entries: four section payloads, then a
                // JsonArray whose elements become rows 4 onward. Any other size, or a fifth entry that is
                // not a JsonArray, reports failure. Example: a fifth entry of 10 elements yields 14 rows.
                if (items.size() == 5) {
                    List list = new ArrayList();

                    // The first four entries become rows 0 to 3, which getItemType maps to scroll
                    // section types 1 to 4.
                    list.addAll(items.subList(0,4));

                    JsonElement lastItem = items.get(4);
                    if(lastItem instanceof JsonArray){
                        JsonArray beautyGoods = (JsonArray)lastItem;

                        for(int index = 0; index<beautyGoods.size(); index++){
                            list.add(beautyGoods.get(index));
                        }
                    }else{
                        callback.onFailure();
                        return;
                    }
                    callback.onSuccess(list);
                    return;
                }
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    /**
     * 横向滚动栏目。类型1：保健品系列即LeadingSeries，类型2：保健品热销榜，类型3：按类别浏览，类型4：热门专辑
     */
    public class ScrollHolder extends BaseViewHolder {

        /** 栏目类型*/
        private int type;

        /**
         * Built on the first bind with JsonArray data and never replaced, so later binds of this holder
         * reuse that first payload and only redo sizing.
         */
        private ListDelegate adapter;

        /**
         * type is the section's view type, 1 to 4, passed in from createViewHolder.
         */
        public ScrollHolder(int type, View itemView) {
            super(itemView);
            this.type = type;
        }

        public void bindData(Object data, int index) {

            // The title, splitter and nested adapter are set up only on the first bind whose data
            // is a JsonArray. If the data is anything else, that setup is skipped, but the sizing
            // below still runs.
            if (adapter == null && data instanceof JsonArray) {

                TextView scrollTitleView = findTextView(R.id.scroll_title_view);

                // Each type sets its own title. Type 1 hides the splitter, and types 2, 3 and 4
                // show it.
                if (type == 1) {
                    scrollTitleView.setText("旗舰保健品系列");
                    findView(R.id.scroll_splitter).setVisibility(View.GONE);
                } else if (type == 3) {
                    scrollTitleView.setText("按类别浏览");
                    findView(R.id.scroll_splitter).setVisibility(View.VISIBLE);
                } else if (type == 4) {
                    scrollTitleView.setText("热门专辑");
                    findView(R.id.scroll_splitter).setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    scrollTitleView.setText("保健品热销榜");
                    findView(R.id.scroll_splitter).setVisibility(View.VISIBLE);
                }

                // A null key is what GoodsScrollAdapter.refresh answers with every element of the
                // section's array.
                LoadMoreRecycleList list = (LoadMoreRecycleList) findView(R.id.recycle_scroll_view);
                adapter = new GoodsScrollAdapter(type, (JsonArray) data);
                list.setSourceAdapter(adapter);
                list.refresh(null);
            }

            //获取内嵌RecyclerView
            ViewGroup.LayoutParams listLayoutParam = findView(R.id.recycle_scroll_view).getLayoutParams();

            // Sizing is redone on every bind: the list is as wide as the screen, 138dp tall for
            // the type 2 ranking and 96dp tall for the other types.
            listLayoutParam.width = DisplayUtil.getScreenWidth();

            if (type == 2) {
                listLayoutParam.height = DisplayUtil.dpToPx(138.0F);
            } else {
                listLayoutParam.height = DisplayUtil.dpToPx(96.0F);
            }

            // The splitter is sized to screen width and 10dp tall, even for type 1, where it is
            // hidden.
            ViewGroup.LayoutParams splitViewLayoutParam = findView(R.id.scroll_splitter).getLayoutParams();
            splitViewLayoutParam.width = DisplayUtil.getScreenWidth();
            splitViewLayoutParam.height = DisplayUtil.dpToPx(10.0F);
        }

        /**
         * Serves a single scroll section from a fixed JsonArray. Every item has the section's
         * type, and binding reads the array by position instead of the list the framework passes
         * in.
         */
        class GoodsScrollAdapter extends ListDelegate {

            /** 栏目类型*/
            private int type;

            private JsonArray goods;

            public GoodsScrollAdapter(int type, JsonArray goods) {
                this.goods = goods;
                this.type = type;
            }

            @Override
            public int getItemType(int position, List items) {
                return type;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

                BaseViewHolder holder;

                // The type 2 ranking uses RankHolder, and every other type uses a cover image
                // CoverHolder. Both are inflated into the parent without being attached to it.
                if (viewType == 2) {
                    View boardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_baojianboard, parent, false);
                    holder = new RankHolder(boardView);
                } else {
                    View coverView = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_cover_image, parent, false);
                    holder = new CoverHolder(viewType, coverView);
                }

                return holder;
            }

            @Override
            public Object getKey(Object data) {

                // The key is the item itself when it is a JsonObject, otherwise null.
                if (data instanceof JsonObject) return data;
                return null;
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List datas) {
                // Reading goods by position matches the framework's list, because refresh copies
                // goods in the same order.
                if (holder instanceof CoverHolder) {
                    CoverHolder coverHolder = (CoverHolder) holder;
                    coverHolder.bindData(goods.get(position), position);
                } else if (holder instanceof RankHolder) {
                    RankHolder rankHolder = (RankHolder) holder;
                    rankHolder.bindData(goods.get(position), position);

                }
            }

            @Override
            public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {// 加载更多数据
                // The nested rows never page: each request for more returns an empty list.
                callback.onLoaded(Collections.emptyList());
            }

            @Override
            public boolean isLinear() {
                return false;
            }

            @Override
            public void refresh(Object key, RecycleAdapter.RefreshCallback callback) {

                // A null key returns every element of goods, each cast to JsonObject. Any other key returns
                // an empty list.
                if (key == null) {

                    List list = new ArrayList();
                    for(int index=0;index<goods.size();index++){

                        // The cast throws ClassCastException if any element of the section array
                        // is not a JSON object.
                        list.add((JsonObject)goods.get(index));
                    }
                    callback.onSuccess(list);
                } else {
                    callback.onSuccess(Collections.emptyList());
                }
            }
        }
    }

    /**
     * 封面图栏目项：类型1 保健品系列，类型3 商品类别，类型4 专辑
     */
    class CoverHolder extends BaseViewHolder implements View.OnClickListener {

        /** 栏目类型*/
        private int type;

        private View view;

        public CoverHolder(int type, View itemView) {
            super(itemView);
            view = itemView;
            this.type = type;
        }

        public void bindData(Object data, int index) {

            JsonObject goods = (JsonObject) data;
            // The cover comes from "image"; type 1 switches to "smallImage" when that is present.
            // The folder depends on the type, e.g. type 3 with "a.jpg" gives
            // "/static/goodstype/a.jpg". Any other type leaves the path empty.
            String coverImage = goods.get("image").getAsString();

            /** 小图文件名*/
            String coverSmallImage;

            String path = "";

            if (type == 1) {

                // smallImage replaces the cover only when the member exists and is not JSON null.
                coverSmallImage = goods.has("smallImage") && !goods.get("smallImage").isJsonNull() ? goods.get("smallImage").getAsString() : null;
                if (coverSmallImage != null)
                    coverImage = coverSmallImage;
                path = "/static/leadingseries/" + coverImage;

            } else if (type == 3) {
                path = "/static/goodstype/" + coverImage;
            } else if (type == 4) {
                path = "/static/topic/" + coverImage;
            }

            ImageView coverImgView = (ImageView) view.findViewById(R.id.cover_image);
            ImageLoader.display(context, path, coverImgView, true);

            // The bound JsonObject is kept as the view's tag so that onClick can read it back.
            view.setTag(goods);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only types 1, 3 and 4 react to a tap. Type 1 opens the series detail screen with the
            // id as a String, type 3 opens the search results for a goods type, and type 4 opens a
            // topic web page.
            if (type == 1) {

                JsonObject goods = (JsonObject) v.getTag();

                int series_id = goods.get("id").getAsInt();
                String series_name = goods.get("name").getAsString();

                Intent seriesIntent = new Intent(context, LeadingSeriesDetailActivity.class);
                seriesIntent.putExtra("leadingSeries_id", String.valueOf(series_id));
                seriesIntent.putExtra("leadingSeries_name", series_name);
                context.startActivity(seriesIntent);
            } else if (type == 3) {

                JsonObject goods = (JsonObject) v.getTag();

                int type_id = goods.get("type_id").getAsInt();
                String type_name = goods.get("name").getAsString();

                Intent typeIntent = new Intent(context, SearchResultActivity.class);
                typeIntent.putExtra("searchText", "");
                // SearchResultActivity splits this on a comma, so type_id 12 with the name
                // "Vitamins" is sent as "12,Vitamins".
                typeIntent.putExtra("goodsType", type_id + "," + type_name);
                context.startActivity(typeIntent);
            } else if (type == 4) {

                JsonObject goods = (JsonObject) v.getTag();

                int topic_id = goods.get("id").getAsInt();
                String topic_name = goods.get("name").getAsString();

                // For topic id 5 this gives "cptopic/topicDetailHtml?topicId=5".
                String parameters = "cptopic/topicDetailHtml" + "?" + "topicId=" + topic_id;

                WebViewActivity.start(context, parameters, topic_name);
            }

        }
    }


    /**
     * 保健品热销榜商品项
     */
    class RankHolder extends BaseViewHolder implements View.OnClickListener {

        public RankHolder(View itemView) {

            super(itemView);
        }

        public void bindData(Object data, int index) {

            // The index here is the item's position within the ranking section. Positions 0, 1 and
            // 2 show gold, silver and bronze.
            ImageView crownImageView = (ImageView) findView(R.id.crop_view);

            //前三名显示奖牌
            if (index == 0) {
                crownImageView.setVisibility(View.VISIBLE);
                crownImageView.setImageResource(R.drawable.gold);
            } else if (index == 1) {
                crownImageView.setVisibility(View.VISIBLE);
                crownImageView.setImageResource(R.drawable.silver);

            } else if (index == 2) {
                crownImageView.setVisibility(View.VISIBLE);
                crownImageView.setImageResource(R.drawable.bronze);

            } else {
                // The medal must be hidden explicitly because a recycled holder could still show
                // the medal of an earlier row.
                crownImageView.setVisibility(View.GONE);
            }

            JsonObject json = (JsonObject) data;

            String path = "/static/goods/" + json.get("mainImage").getAsString();
            ImageView img = (ImageView) findView(R.id.iv_img);
            ImageLoader.display(context, path, img, true);


            String title = json.get("name").getAsString();
            ((TextView) findView(R.id.top_title)).setText(title);

            // The double is joined to the sign as Java prints it, so a price of 59 shows as
            // "￥59.0".
            double price = json.get("price").getAsDouble();
            ((TextView) findView(R.id.price)).setText("￥" + price);

            // The listener and tag are set again on every bind, so a recycled view always opens
            // the goods it currently shows.
            itemView.setOnClickListener(this);
            itemView.setTag(json);
        }

        @Override
        public void onClick(View v) {

            JsonObject currentJson = (JsonObject) v.getTag();
            int goodsId = currentJson.get("id").getAsInt();
            String goodsName = currentJson.get("name").getAsString();

            Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
            goodsIntent.putExtra("goodsId", String.valueOf(goodsId));
            goodsIntent.putExtra("goodsName", goodsName);
            context.startActivity(goodsIntent);
        }
    }

    /**
     * 美容养生类排行榜商品展示
     */
    public class BeautyBoardHolder extends BaseViewHolder implements View.OnClickListener {

        private View view;

        public BeautyBoardHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void bindData(Object data, int index) {

            JsonObject json = (JsonObject) data;

            TextView countView = (TextView) findView(R.id.goods_board_number);

            // Index 4 is the first board row, so only that row shows the section title and its
            // splitter.
            if (index == 4) {

                findView(R.id.beauty_board_title_view).setVisibility(View.VISIBLE);
                findView(R.id.title_splitter_view).setVisibility(View.VISIBLE);

            } else {
                findView(R.id.beauty_board_title_view).setVisibility(View.GONE);
                findView(R.id.title_splitter_view).setVisibility(View.GONE);

            }

            // The board number counts from the first board row: index 4 shows "1" and index 5
            // shows "2". The subtraction runs before the string join.
            countView.setText(index - 3 + "");

            ImageView image = findImageView(R.id.iv_img);
            String imagePath = "/static/goods/" + json.get("mainImage").getAsString();
            ImageLoader.display(image.getContext(), imagePath, image, true);

            ((TextView) findView(R.id.title)).setText(json.get("name").getAsString());
            ((TextView) findView(R.id.sold_count)).setText(String.format("销量：%d件", json.get("soldCount").getAsInt()));

            view.setOnClickListener(this);
            view.setTag(json);
        }

        @Override
        public void onClick(View v) {

            // Opens the goods detail screen for the tagged item, passing its id as a String
            // together with its name.
            JsonObject currentJson = (JsonObject) v.getTag();
            int goodsId = currentJson.get("id").getAsInt();
            String goodsName = currentJson.get("name").getAsString();

            Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
            goodsIntent.putExtra("goodsId", String.valueOf(goodsId));
            goodsIntent.putExtra("goodsName", goodsName);
            context.startActivity(goodsIntent);
        }
    }

}
