/*
 * Builds the shop home list from several server calls chained one after another: an optional star
 * item, then sale events, then group buys, then a page of goods. All of it is collected into one
 * list that is handed to the refresh callback. The size of each head section is kept in a field,
 * so getItemSpan can tell head rows from goods by position alone. getItemType, createViewHolder
 * and bindViewHolder share the numbers 0 to 3 to pick layouts and holders. Paging fetches goods
 * only, and the two interceptor hooks decide how fresh or paged results merge into the shown list.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.ListInterceptor;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.LoadMoreCallback;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.RefreshCallback;
import com.evvaro.trueshare.activity.note.feed.GroupBuyHolder;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.GroupBuy;
import com.evvaro.trueshare.model.TodaySale;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds a two-column list. Head rows (today's star item, then sale events, then group buys) take the
 * full width and goods take one column each. It is also its own list interceptor, so it decides
 * how refreshed and paged items merge into the shown list.
 */
public class HomeShopListAdapter extends ListDelegate implements ListInterceptor {
    /**
     * 用于上下文
     */
    private Context context;

    /**
     * 当前shopId
     */
    private Integer shopId;

    /**
     * 上次加载商品时获取到的第一个商品ID
     */
    private String lastGoodsId = "";

    /**
     * 当天明星单品个数
     */
    private int todaySaleCount;

    /**
     * 加载中的活动个数
     */
    private int saleEventCount;

    /**
     * 加载中的拼团个数
     */
    private int groupBuyCount;

    /**
     * A null shopId makes refresh fetch today's star item before the other sections; a non-null
     * one skips it and goes straight to loadAllSections.
     */
    public HomeShopListAdapter(Context context, Integer shopId) {
        this.context = context;
        this.shopId = shopId;
    }

    /**
     * Runs three requests in sequence, each started only from the success of the one before, and
     * appends each result to the shared items list. The final order is sale events, group buys,
     * then goods, after whatever the caller already put in. A failure or error at any step ends
     * with callback.onFailure, and the later requests are never made.
     */
    private void loadAllSections(final RefreshCallback callback, final List<Object> items) {
        ShopApi.getFreshSaleEvents(this.shopId, new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> data) {
                // saleEventCount has to equal the number of JsonObject rows appended, because
                // getItemSpan uses the head counts to place the boundary between full-width and
                // single-column rows.
                saleEventCount = data.size();
                items.addAll(data);

                // 加载拼团
                ShopApi.getFreshGroupBuy(shopId, new ResponseCallback<List<GroupBuy>>() {

                    @Override
                    public void onSuccess(List<GroupBuy> data) {
                        groupBuyCount = data.size();
                        items.addAll(data);

                        // 加载食品部分
                        ShopApi.getFreshGoods(shopId, lastGoodsId, new ResponseCallback<List<Goods>>() {

                            @Override
                            public void onSuccess(List<Goods> data) {
                                // A null or empty goods page still completes the refresh, with the
                                // head sections alone.
                                if (data != null && !data.isEmpty()) {
                                    lastGoodsId = data.get(0).id;
                                    items.addAll(data);
                                }
                                callback.onSuccess(items);
                            }

                            @Override
                            public void onFailure(Bundle err) {
                                super.onFailure(err);
                                callback.onFailure();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                super.onError(errorCode, errorMessage);
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Bundle err) {
                        super.onFailure(err);
                        callback.onFailure();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onFailure(Bundle err) {
                super.onFailure(err);
                callback.onFailure();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                callback.onFailure();
            }
        });
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getItemSpan(int position) {
        // Head rows fill the first todaySaleCount + saleEventCount + groupBuyCount positions and
        // take both columns. Example: one star item, two events and one group buy give a head
        // count of 4, so positions 0 to 3 return 2 and position 4 onward returns 1.
        if(position < this.todaySaleCount + this.saleEventCount + this.groupBuyCount){
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Type numbers must match createViewHolder and bindViewHolder: 0 star item, 1 sale events, 2 group
     * buy, 3 goods. Any other item falls back to 1.
     */
    @Override
    public int getItemType(int position, List items) {
        final Object item = items.get(position);
        if (item instanceof TodaySale) {
            return 0;
        } else if (item instanceof JsonObject) {
            return 1;
        } else if (item instanceof GroupBuy) {
            return 2;
        } else if (item instanceof Goods) {
            return 3;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each branch inflates the layout that its holder's bind method reads; any type other than
        // 0, 1 or 2 becomes a goods tile.
        if (viewType == 0) {
            final View item = LayoutInflater.from(this.context).inflate(R.layout.listitem_today_sale,
                    null);
            holder = new TodaySaleViewHolder(context, item);
        } else if (viewType == 1) {
            final View item = LayoutInflater.from(context).inflate(R.layout.listitem_sale_event,
                    null);
            holder = new SaleEventViewHolder(context, item);
        } else if(viewType == 2){
            final View item = LayoutInflater.from(context).inflate(
                    R.layout.listitem_home_selection_groupbuy, null);
            holder = new GroupBuyHolder(this.context, item);
        }else {
            final View item = LayoutInflater.from(context).inflate(R.layout.listitem_goods_grid, null);
            holder = new GoodsViewHolder(context, item);
        }
        return holder;
    }

    @Override
    public Object getKey(Object o) {
        // Only goods carry a key, which is their id; every head item returns null.
        Object key = null;
        if (o instanceof Goods) {
            Goods goods = (Goods) o;
            key = goods.id;
        }
        return key;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        // Dispatches on the holder's view type rather than the item's class, so it relies on
        // getItemType having returned the same number for this position when the holder was
        // created.
        if (holder.getItemViewType() == 0) {
            ((TodaySaleViewHolder) holder).bind(items.get(position), position);
        } else if (holder.getItemViewType() == 1) {
            ((SaleEventViewHolder) holder).bind(items.get(position), position);
        } else if(holder.getItemViewType() == 2){
            ((GroupBuyHolder) holder).bind(items.get(position), position);
        }else {
            ((GoodsViewHolder) holder).bindGoods(items.get(position), position);
        }
    }

    @Override
    public void loadMore(Object key, final LoadMoreCallback callback) {
        // Paging asks for goods only, passing the caller's key, and head sections are not
        // reloaded. On failure the callback is reset instead of being given a list.
        final List items = new ArrayList();
        ShopApi.getMoreGoods(this.shopId, key, new ResponseCallback<List<Goods>>() {
            @Override
            public void onSuccess(List<Goods> data) {
                items.addAll(data);
                callback.onLoaded(items);
            }

            @Override
            public void onFailure(Bundle err) {
                super.onFailure(err);
                callback.reset();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                callback.reset();
            }
        });
    }

    @Override
    public void refresh(Object key, final RefreshCallback callback) {
        // items is filled across nested callbacks and handed over only once the whole chain
        // succeeds.
        final List items = new ArrayList();
        if (shopId == null) { // 加载当天明星单品
            ShopApi.getTodaySale(new ResponseCallback<TodaySale>() {

                @Override
                public void onSuccess(TodaySale data) {
                    // Reset before the check, so a refresh that returns no star item drops a count
                    // left over from an earlier one.
                    todaySaleCount = 0;
                    if(data != null){
                        items.add(data);
                        todaySaleCount = 1;
                    }
                    // The star item, if any, is already in items, so it ends up ahead of the
                    // sections that loadAllSections appends.
                    loadAllSections(callback, items);
                }

                @Override
                public void onFailure(Bundle err) {
                    super.onFailure(err);
                    callback.onFailure();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    callback.onFailure();
                }
            });
        } else {
            loadAllSections(callback, items);
        }
    }

    @Override
    public void onRefreshData(List currentItems, List nextItems, RecycleAdapter adapter) {
        // Finds the index of the first Goods in the shown list; everything before it is the old
        // head part. Example: a shown list of star, event, event, g1, g2 gives start 3.
        int start = 0;
        for (; start < currentItems.size(); start++) {
            if (!(currentItems.get(start) instanceof Goods)) {
                // 找到头部banner部分
            } else {
                break;
            }
        }
        // Old goods are appended after the fresh result and old head rows are dropped, so the new
        // list is fresh heads, fresh goods, then the goods shown before. If no Goods is shown,
        // start equals the size and nothing is carried over.
        nextItems.addAll(currentItems.subList(start, currentItems.size()));
        currentItems.clear();
        currentItems.addAll(nextItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreData(List currentItems, List nextItems, RecycleAdapter adapter) {
        // The old size is recorded first so the inserted range starts after the existing rows.
        // Example: 10 shown and 6 loaded gives notifyItemRangeInserted(10, 6).
        int start = currentItems.size();
        currentItems.addAll(nextItems);
        adapter.notifyItemRangeInserted(start, nextItems.size());
    }

    @Override
    public ListInterceptor getInterceptor() {
        // Returning this makes onRefreshData and onLoadMoreData the merge rules for this list.
        return this;
    }

    /**
     * 首页的图片视图部分
     */
    class TodaySaleViewHolder extends BaseViewHolder implements View.OnClickListener {
        private View itemView;
        private Context context;
        private Integer goodsId;

        public TodaySaleViewHolder(Context context, View convertView) {
            super(convertView);
            this.context = context;
            this.itemView = convertView;
        }

        /**
         * Ignores anything that is not a TodaySale. The image is sized to the full screen width
         * with height width * 48 / 75 in integer arithmetic; for example, 1080 wide gives 691.
         */
        public void bind(Object item, int index) {
            if (item instanceof TodaySale) {
                TodaySale todaySale = (TodaySale) item;
                goodsId = todaySale.goodsId;
                String image = todaySale.image;
                ImageView iv_img = findImageView(R.id.iv_img);
                ViewGroup.LayoutParams params = iv_img.getLayoutParams();
                params.width = DisplayUtil.getScreenWidth();
                params.height = DisplayUtil.getScreenWidth() * 48 / 75;
                String uri = "/static/todaysale/" + image;
                ImageLoader.display(context, uri, iv_img, false);
                iv_img.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // goodsId is set only by bind, so a tap before a star item is bound does nothing. The
            // detail screen gets the id as a string and an empty name.
            if (goodsId != null) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId", String.valueOf(goodsId));
                intent.putExtra("goodsName", "");
                context.startActivity(intent);
            }
        }
    }

    /**
     * 活动视图
     */
    class SaleEventViewHolder extends BaseViewHolder implements View.OnClickListener {
        private Context context;
        private String saleEventId;
        private View itemView;
        private String saleEventName;

        public SaleEventViewHolder(Context context, View convertView) {
            super(convertView);
            this.context = context;
            this.itemView = convertView;
        }

        /**
         * Reads saleEventId, name, image and goodsList from the JSON object and keeps the id and
         * name for onClick. The banner uses the same 48/75 sizing as the star item.
         */
        public void bind(Object item, int index) {
            if (item instanceof JsonObject) {
                JsonObject saleEvent = (JsonObject) item;
                int saleEventId = saleEvent.get("saleEventId").getAsInt();
                String name = saleEvent.get("name").getAsString();
                this.saleEventId = String.valueOf(saleEventId);
                this.saleEventName = name;
                String bannerImage = saleEvent.get("image").getAsString();
                JsonArray goodsList = saleEvent.get("goodsList").getAsJsonArray();

                ImageView iv_img = findImageView(R.id.iv_img);
                ViewGroup.LayoutParams params = iv_img.getLayoutParams();
                params.width = DisplayUtil.getScreenWidth();
                params.height = DisplayUtil.getScreenWidth() * 48 / 75;
                String uri = "/static/saleevent/" + bannerImage;
                ImageLoader.display(context, uri, iv_img, false);
                iv_img.setOnClickListener(this);
                TSHorizontalScrollView scrollView = (TSHorizontalScrollView) itemView.findViewById(R.id.goodsList);
                // The holder passes itself as the extra-tile listener, so tapping either the
                // banner or the see-all tile in the goods strip opens the same event detail.
                SaleEventGoodsAdapter adapter = new SaleEventGoodsAdapter(context, goodsList, this);
                scrollView.setAdapter(adapter);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the event detail only after bind has stored both a non-empty id and a
            // non-empty name.
            if (!TextUtils.isEmpty(this.saleEventId) && !TextUtils.isEmpty(this.saleEventName)) {
                Intent intent = new Intent(context, SaleEventDetailActivity.class);
                intent.putExtra("sale_event_id", this.saleEventId);
                intent.putExtra("sale_event_name", this.saleEventName);
                context.startActivity(intent);
            }
        }
    }
}
