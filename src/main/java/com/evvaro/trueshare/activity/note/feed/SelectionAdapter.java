/*
 * Drives the home selection feed: each JsonObject item's dataType becomes its view type, which
 * picks the layout, the holder built for it and the holder method that binds it. The same adapter
 * pages the feed through NoteApi, keeping two pairs of cursors, newest and oldest, for notes and
 * for group buys. refresh asks for items past the newest cursors and loadMore for items past the
 * oldest ones, and both set the cursors from each result's objId before handing the list to their
 * callback. The cursors start null, so a loadMore before any successful refresh sends null
 * cursors. refreshList is shared with holders that remove their own rows.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.note.NoteFragment;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;

public final class SelectionAdapter extends ListDelegate {

    Context context;
    /**
     * Cursors hold objId values as strings. Note cursors move on dataType 1, 5 to 10, 12 to 15, 20
     * to 22, 24 to 26 and 30 to 32. Group-buy cursors move on 2, 3, 11, 19 and 23, plus 4 in
     * refresh only. Types 16, 17 and 18 move no cursor.
     */
    String newestNoteId;
    String oldestNoteId;
    String newestGroupBuyId;
    String oldestGroupBuyId;

    /**
     * Read from the fragment once at construction; handed to GoodsRecommendHolder through this
     * adapter and to ReceiveGiftHolder directly.
     */
    SwipeToRefreshList refreshList;

    public SelectionAdapter(Context context, NoteFragment selectionFragment) {
        this.context = context;
        this.refreshList = selectionFragment.refreshList;
    }

    /**
     * Known dataType values, 1 to 26 and 30 to 32, pass through unchanged as the view type;
     * dataType 8 gives type 8 and so a NoteReviewHolder. Any other value, such as 27 or 40, and
     * any item that is not a JsonObject give 0.
     */
    @Override
    public int getItemType(int position, List dataList) {
        Object dataItem = dataList.get(position);

        if (dataItem instanceof JsonObject) {
            JsonObject selectionItem = (JsonObject) dataItem;
            //已知的 dataType 直接作为视图类型
            switch (selectionItem.get("dataType").getAsInt()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
                case 7:
                    return 7;
                case 8:
                    return 8;
                case 9:
                    return 9;
                case 10:
                    return 10;
                case 11:
                    return 11;
                case 12:
                    return 12;
                case 13:
                    return 13;
                case 14:
                    return 14;
                case 15:
                    return 15;
                case 16:
                    return 16;
                case 17:
                    return 17;
                case 18:
                    return 18;
                case 19:
                    return 19;
                case 20:
                    return 20;
                case 21:
                    return 21;
                case 22:
                    return 22;
                case 23:
                    return 23;
                case 24:
                    return 24;
                case 25:
                    return 25;
                case 26:
                    return 26;
                case 30:
                    return 30;
                case 31:
                    return 31;
                case 32:
                    return 32;

                // Type 0 matches no case in createViewHolder or bindViewHolder.
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Inflates the layout for the view type without attaching it to parent, since RecyclerView
     * adds the view itself, and wraps it in the matching holder. Some types share code: 5, 6 and 9
     * use GoodsReviewHolder, 12 to 14 use ActivityCardHolder, and 17 and 18 share one layout but
     * get the send and receive gift holders.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View root;
        // Stays null for a type with no case, such as 0, and is returned as it is.
        BaseViewHolder baseHolder = null;
        switch (type) {
            // A new dataType needs a case here, in getItemType and in bindViewHolder, and in both
            // paging switches if it should move a cursor.
            case 1:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_note, parent, false);
                baseHolder = new NoteHolder(context, root);
                break;

            case 7:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_note_like, parent, false);
                baseHolder = new NoteLikeHolder(context, root);
                break;

            case 8:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_note_review, parent, false);
                baseHolder = new NoteReviewHolder(context, root);
                break;

            case 10:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_note_share, parent, false);
                baseHolder = new NoteShareHolder(context, root);
                break;

            case 15:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_ordernote, parent, false);
                baseHolder = new GoodsOrderHolder(context, root);
                break;

            case 30:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_ordernote_like, parent, false);
                baseHolder =  new LikeOrderHolder(context, root);
                break;

            case 32:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_ordernote_share, parent, false);
                baseHolder =  new GoodsShareHolder(context, root);
                break;

            case 31:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_ordernote_review, parent, false);
                baseHolder =  new OrderReviewHolder(context, root);
                break;

            case 2:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_groupbuy, parent, false);
                baseHolder = new GroupBuyHolder(context, root);
                break;

            case 3:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_adsbanner, parent, false);
                baseHolder = new AdsBannerHolder(context, root);
                break;

            case 4:
                root = LayoutInflater.from(context).inflate(R.layout.friend_candidates_horizontalscroll, parent, false);
                baseHolder = new FriendCandidateHolder(context, root);
                break;

            case 5:
            case 6:
            case 9:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_membergoods, parent, false);
                baseHolder = new GoodsReviewHolder(context, root);
                break;

            case 11:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_goods, parent, false);
                baseHolder = new GoodsNoteHolder(context, root);
                break;

            case 12:
            case 13:
            case 14:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_memberadsbanner, parent, false);
                baseHolder = new ActivityCardHolder(context, root);
                break;

            case 16:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_goodsrecommend, parent, false);
                // This holder gets the adapter itself so its buttons can reach refreshList and
                // remove the row.
                baseHolder = new GoodsRecommendHolder(context, root, this);
                break;

            case 17:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_list, parent, false);
                baseHolder = new SendGiftHolder(context, root);
                break;

            case 18:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_list, parent, false);
                // Gets refreshList directly rather than the adapter.
                baseHolder = new ReceiveGiftHolder(context, root, refreshList);
                break;

            case 19:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagepost, parent, false);
                baseHolder = new PageHolder(context, root);
                break;

            case 20:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagepost_like, parent, false);
                baseHolder = new PageLikeHolder(context, root);
                break;

            case 21:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagepost_review, parent, false);
                baseHolder = new PageReviewHolder(context, root);
                break;

            case 22:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagepost_share, parent, false);
                baseHolder = new PageShareHolder(context, root);
                break;

            case 23:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagevideo, parent, false);
                baseHolder = new VideoCardHolder(context, root);
                break;

            case 24:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagevideo_like, parent, false);
                baseHolder = new VideoLikeHolder(context, root);
                break;

            case 25:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagevideo_review, parent, false);
                baseHolder = new VideoReviewHolder(context, root);
                break;

            case 26:
                root = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_pagevideo_share, parent, false);
                baseHolder = new VideoShareHolder(context, root);
                break;

        }

        return baseHolder;
    }

    /**
     * Switches on getItemViewType, the number createViewHolder was given for this holder, so each
     * cast matches the holder built there. The bind call differs by holder. Note, order, page and
     * video holders use bindViews, the gift and activity card holders use bindData, and the rest
     * use bind.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List dataList) {
        switch (viewHolder.getItemViewType()) {
            // A plain note item is bound by NoteHolder; the note like, review and share holders
            // extend it and bind their nested note through it.
            case 1: {
                NoteHolder holder = (NoteHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 7: {
                NoteLikeHolder holder = (NoteLikeHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 15: {
                GoodsOrderHolder holder = (GoodsOrderHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 30: {
                LikeOrderHolder holder = (LikeOrderHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 32: {
                GoodsShareHolder holder = (GoodsShareHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 31: {
                OrderReviewHolder holder = (OrderReviewHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 8: {
                NoteReviewHolder holder = (NoteReviewHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 10: {
                NoteShareHolder holder = (NoteShareHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 19: {
                PageHolder holder = (PageHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 20: {
                PageLikeHolder holder = (PageLikeHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 21: {
                PageReviewHolder holder = (PageReviewHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 22: {
                PageShareHolder holder = (PageShareHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 23: {
                VideoCardHolder holder = (VideoCardHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 24: {
                VideoLikeHolder holder = (VideoLikeHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 25: {
                VideoReviewHolder holder = (VideoReviewHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 26: {
                VideoShareHolder holder = (VideoShareHolder) viewHolder;
                holder.bindViews(dataList.get(position), position);
            }
            break;

            case 17:{
                SendGiftHolder holder = (SendGiftHolder) viewHolder;
                holder.bindData(dataList.get(position), position);
            }
            break;

            case 18:{
                ReceiveGiftHolder holder = (ReceiveGiftHolder) viewHolder;
                holder.bindData(dataList.get(position), position);
            }
            break;

            case 16: {
                GoodsRecommendHolder holder = (GoodsRecommendHolder) viewHolder;
                holder.bind(dataList.get(position), position);
            }
            break;

            case 2: {
                GroupBuyHolder holder = (GroupBuyHolder) viewHolder;
                holder.bind(dataList.get(position), position);
            }
            break;

            case 3: {
                AdsBannerHolder holder = (AdsBannerHolder) viewHolder;
                holder.bind(dataList.get(position), position);
            }
            break;

            case 5:
            case 6:
            case 9: {
                GoodsReviewHolder holder = (GoodsReviewHolder) viewHolder;
                holder.bind(dataList.get(position), position);
            }
            break;

            case 12:
            case 13:
            case 14: {
                ActivityCardHolder holder = (ActivityCardHolder) viewHolder;
                holder.bindData(dataList.get(position), position);
            }
            break;

            case 4: {
                FriendCandidateHolder holder = (FriendCandidateHolder) viewHolder;

                // Type 4 binds only the candidates element, not the whole item. The cast holds
                // because getItemType yields 4 only for JsonObject items.
                JsonObject jsonObject = (JsonObject) dataList.get(position);
                holder.bind(jsonObject.get("candidates").getAsJsonArray(), position);
            }
            break;

            case 11: {
                GoodsNoteHolder holder = (GoodsNoteHolder) viewHolder;
                holder.bind(dataList.get(position), position);
            }
            break;

        }
    }

    /**
     * Requests items newer than the newest cursors, both null before the first successful refresh.
     */
    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        NoteApi.getHomeData(newestNoteId, newestGroupBuyId, new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> data) {
                //从后往前遍历，记录笔记类和团购类数据的 objId
                for (int i = data.size() - 1; i >= 0; i--) {
                    // Each match overwrites newestNoteId, so after the backward walk it holds the
                    // matching item nearest index 0; note objIds [50, 48, 45] leave "50". refresh
                    // sets oldestNoteId only while it is still null, which is at the first match,
                    // here "45".
                    JsonObject item = data.get(i);
                    // An item without objId, or whose objId is JSON null, moves no cursor.
                    if(item.has("objId") && !(item.get("objId").isJsonNull()))
                        switch (item.get("dataType").getAsInt()) {
                            case 1:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 20:
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                            case 26:
                            case 30:
                            case 31:
                            case 32:
                                // The objId is read as an int and kept in its string form for the
                                // next request.
                                newestNoteId = String.valueOf(item.get("objId").getAsInt());
                                if (oldestNoteId == null)
                                    oldestNoteId = newestNoteId;
                                break;

                            case 2:
                            case 3:
                            case 4:
                            case 11:
                            case 19:
                            case 23:
                                // Type 4 counts as a group-buy item here but not in loadMore.
                                newestGroupBuyId = String.valueOf(item.get("objId").getAsInt());
                                if (oldestGroupBuyId == null)
                                    oldestGroupBuyId = newestGroupBuyId;
                                break;
                        }
                }

                // Cursors are set before the callback, and the whole list is passed on, including
                // items that moved no cursor.
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Both failure paths run the base handling and then tell the list the refresh
                // failed; the cursors stay as they were.
                super.onError(errorCode, errorMsg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.onFailure();
            }
        });
    }

    /**
     * Always true, so the list keeps asking for more; an empty page leaves the oldest cursors
     * unchanged and the next loadMore sends the same ones.
     */
    @Override
    public boolean hasMore() {
        return true;
    }

    /**
     * Requests items older than the oldest cursors and moves only those; the newest cursors are
     * left to refresh.
     */
    @Override
    public void loadMore(Object param, final RecycleAdapter.LoadMoreCallback callback) {
        NoteApi.getMoreHomeData(oldestNoteId, oldestGroupBuyId, new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> data) {
                // A forward walk leaves each oldest cursor at the last matching item; note objIds
                // [40, 38, 33] set oldestNoteId to "33". Unlike refresh, this overwrites any
                // earlier value.
                for (int i = 0; i < data.size(); i++) {
                    JsonObject item = data.get(i);
                    // Items without a usable objId are skipped here too, so they leave the cursors
                    // alone.
                    if(item.has("objId") && !(item.get("objId").isJsonNull()))
                        switch (item.get("dataType").getAsInt()) {
                            case 1:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 20:
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                            case 26:
                            case 30:
                            case 31:
                            case 32:
                                oldestNoteId = String.valueOf(item.get("objId").getAsInt());
                                break;

                            // Type 4 is absent here, so candidate items never move
                            // oldestGroupBuyId during paging.
                            case 2:
                            case 3:
                            case 11:
                            case 19:
                            case 23:
                                oldestGroupBuyId = String.valueOf(item.get("objId").getAsInt());
                                break;
                        }
                }

                // As in refresh, the cursors are updated before the page is passed on.
                callback.onLoaded(data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Either failure calls reset on the callback and leaves the cursors unchanged, so
                // a later request sends the same ones.
                super.onError(errorCode, errorMsg);
                callback.reset();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.reset();
            }
        });
    }

    /**
     * Each element serves as its own key, so two JsonObject items with equal content give equal
     * keys.
     */
    @Override
    public Object getKey(Object element) {
        return element;
    }

}
