/*
 * Supplies a two-column list with three kinds of rows: a full-width strip of tags, a full-width
 * strip of goods with a link to more goods, and note cards below them. The kind of row depends
 * only on its position, so refresh must deliver a list whose index 0 is the tag list, index 1 the
 * goods list, and whose later entries are Note objects. getItemType maps positions to view-type
 * codes, createViewHolder builds the matching holder, and bindViewHolder hands each holder its
 * item. refresh builds that list from fixed values in memory and passes it to the callback in one
 * call, while loadMore adds nothing.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.Tag;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter2 extends ListDelegate {
    /**
     * Shared by every holder for inflating layouts, loading images and starting activities.
     */
    private Context context;

    public DiscoveryAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getItemSpan(int position) {
        // Positions 0 and 1 return 2, the full span count, so each fills a row on its own; from
        // position 2 on each item returns 1, so two notes share a row.
        if (position == 0 || position == 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getItemType(int position, List items) {
        // The codes only need to match the checks in createViewHolder and bindViewHolder; because
        // position alone decides, items must sit where refresh puts them.
        if (position == 0) {
            return 8801;
        } else if (position == 1) {
            return 8802;
        } else {
            return 8803;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Every code other than 8801 and 8802 falls through to a note holder.
        if (viewType == 8801) {
            View view = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_view, null);
            holder = new TagListViewHolder(view);
        } else if (viewType == 8802) {
            View view = LayoutInflater.from(context).inflate(R.layout.relate_goods, null);
            holder = new GoodsListViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.note_item, null);
            holder = new NoteViewHolder(view);
        }

        return holder;
    }

    @Override
    public Object getKey(Object item) {
        // Only notes have a key, their numeric id; the tag and goods rows return null.
        if (item instanceof Note) {
            return ((Note)item).id;
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        // Each cast relies on createViewHolder having built the holder for this same view type;
        // each bind ignores an item of the wrong class and leaves the views as they were.
        if (holder.getItemViewType() == 8801) {
            ((TagListViewHolder)holder).bind(items.get(position), position);
        } else if (holder.getItemViewType() == 8802) {
            ((GoodsListViewHolder)holder).bind(items.get(position), position);
        } else {
            ((NoteViewHolder)holder).bind(items.get(position), position);
        }
    }

    @Override
    public void loadMore(Object lastItem, RecycleAdapter.LoadMoreCallback callback) {
        
    }

    @Override
    public void refresh(Object referenceItem, RecycleAdapter.RefreshCallback callback) {

        // The order of adds fixes the row layout: tags first, goods second, then one entry per
        // note, matching getItemType.
        List<Object> sectionList = new ArrayList<>();

        //假数据
        List<Tag> tagList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Tag tag = new Tag();
            tag.tagId = String.valueOf(i);
            tag.tagName = "tagName测试" + i;
            tag.tagType = "1";

            tagList.add(tag);
        }

        // The whole tag list is a single item, so the ten tags become the one row at position 0.
        sectionList.add(tagList);


        List<Goods> goodsList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Goods goods = new Goods();
            goods.id = String.valueOf(i);
            goods.name = "商品名称" + i;
            goods.mainImage = "path_of_image";

            goodsList.add(goods);
        }
        // Likewise the eight goods become the single row at position 1.
        sectionList.add(goodsList);

        for (int i = 0; i < 10; i++) {
            Note note = new Note();
            note.id = i;
            note.content = "WindowManager.LayoutParamsWindowManager接口的嵌套类;它继承于 ViewGroup.LayoutParams; 它用于向WindowManager描述Window的管理策略。";
            note.coverImg = "path_of_image";
            note.numberOfLike = i;

            note.member = new Member();
            note.member.avatar = "path_of_avatar";
            note.member.nickname = "日本东京小伙伴";
            // Notes are added one by one, so the ten notes land at positions 2 to 11.
            sectionList.add(note);
        }

        // All rows arrive in one success call, and nothing is fetched.
        callback.onSuccess(sectionList);

    }

    /**
     * Note card; it keeps the bound note's id so that a later click can open that note's detail
     * screen.
     */
    class NoteViewHolder extends BaseViewHolder implements View.OnClickListener {
        private View itemView;
        private String noteId;

        public NoteViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            if (item instanceof Note) {
                Note note = (Note)item;
                // Kept as a string because onClick passes it as the "noteId" extra.
                noteId = String.valueOf(note.id);

                ImageView noteImg = findImageView(R.id.iv_image);

                TextView tvName = findTextView(R.id.tv_name);
                tvName.setText(note.content);

                ImageView ivAvatar = findImageView(R.id.iv_avatar);
                // Despite the variable's name, this path is the note author's avatar, shown in the
                // small avatar view.
                String coverImg = "/static/avatar/" + note.member.avatar;
                ImageLoader.display(context, coverImg, ivAvatar);

                TextView tvNickname = findTextView(R.id.tv_nickname);
                tvNickname.setText(note.member.nickname);

                ImageView ivLike = findImageView(R.id.iv_like);
                // The like icon always shows the pressed drawable, whatever the count.
                ivLike.setImageResource(R.drawable.like_count_press);

                TextView tvCountLike = findTextView(R.id.tv_count_like);
                tvCountLike.setText(String.valueOf(note.numberOfLike));

                // Set on every bind, but the listener is the holder itself, so repeated binds
                // never stack listeners.
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Only a click from a view whose id is rl_content opens the note; any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.rl_content:
                    Intent intent = new Intent(context, NoteDetailActivity.class);
                    intent.putExtra("noteId", noteId);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    class TagListViewHolder extends BaseViewHolder {
        private View itemView;

        public TagListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {

            if (item instanceof List) {
                List tagList = (List)item;

                // Each bind builds a new RelateTagAdapter over the bound list and replaces
                // whatever the strip showed before.
                TSHorizontalScrollView tagScrollView = (TSHorizontalScrollView)this.itemView.findViewById(R.id.scroll_view);
                RelateTagAdapter adapter = new RelateTagAdapter(context, tagList);
                tagScrollView.setAdapter(adapter);
            }
        }
    }

    /**
     * Row at position 1: goods strip plus a "more" link that opens SearchRelateGoodsActivity.
     */
    class GoodsListViewHolder extends BaseViewHolder implements View.OnClickListener {
        private View itemView;

        public GoodsListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {

            if (item instanceof List) {
                List goodsList = (List)item;

                // The more link's listener is this holder, and its click does not depend on the
                // bound list.
                TextView moreGoods = findTextView(R.id.more_goods);
                moreGoods.setOnClickListener(this);

                TSHorizontalScrollView horizontalScrollView = (TSHorizontalScrollView)this.itemView.findViewById(R.id.related_goods_scroll_view);
                // As with tags, each bind gives the strip a fresh GoodsAdapter for the given list.
                GoodsAdapter adapter = new GoodsAdapter(context, goodsList);
                horizontalScrollView.setAdapter(adapter);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_goods:
                    // Opens the related-goods search with no extras, so no goods data is passed
                    // from here.
                    Intent intent = new Intent(context, SearchRelateGoodsActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
