/*
 * Binds a note card from either a Gson JsonObject or a Note model. It shows a square cover image,
 * the text, a horizontal row of tags, the author's avatar, nickname, member level and city, and
 * the like state and count. Both input shapes are first reduced to the same local values, and one
 * shared block then fills the views. bindViews stores noteId and the author's names in fields.
 * onClick uses them to open the author's profile, the member card page or NoteDetailActivity, and
 * like and getObjectId read them later.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.lang.text.ObjectUtils;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.ActionViewHolder;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.TagRel;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NoteHolder extends ActionViewHolder implements  ItemActionListener  {

    /**
     * Id of the bound note as a String, set only when a JsonObject or Note is bound; getObjectId
     * parses it and like sends it.
     */
    String noteId;
    View view;

    String nickname;
    String level;
    String uname;

    public NoteHolder(Context context, View view) {
        super(context,view);
        this.view = view;

    }

    public void onItemActive(View v, int pos) {
    }

    @SuppressLint("NewApi")
    public void bindViews(Object item, int position) {
        // The base class binds first, for every item type, before this method reads the item.
        super.bindViews(item, position);

        // These defaults stand when the item is neither a JsonObject nor a Note: with no tags and
        // no city, both of those views end up hidden.
        int id = 0;
        String coverImg = "";
        String content = "";
        List<TagRel> tagRels = new ArrayList<>();
        int isLike = 0;
        String city = null;
        String avatar = "";
        int likeCount = 0;

        if (item instanceof JsonObject) {
            JsonObject obj = (JsonObject) item;
            id = obj.get("id").getAsInt();
            coverImg = obj.get("coverImg").getAsString();
            content = obj.get("content").getAsString();

            // "tags" must be present as an array, even an empty one; a missing key makes get
            // return null and the chained call throws.
            JsonArray tags = obj.get("tags").getAsJsonArray();
            isLike = obj.get("isLike").getAsInt();


            for ( int i = 0 ; i < tags.size() ; i++) {
                // Each tag element is turned back into JSON text and parsed into a TagRel by
                // GsonUtil.
                TagRel tagRel = GsonUtil.fromJson( tags.get(i).toString(), TagRel.class);
                tagRels.add(tagRel);
            }

            JsonObject author = obj.get("member").getAsJsonObject();
            Member member = GsonUtil.fromJson( author.toString(), Member.class);
            this.nickname = member.nickname;
            this.uname = member.uname;
            // The member must carry a memberLevel, or this call throws NullPointerException.
            this.level = member.memberLevel.getName();
            avatar = member.avatar;
            city = member.city;

            // numberOfLike takes precedence over likeCount when both keys exist; with neither key
            // the count stays 0.
            if (obj.has("numberOfLike")) {
                likeCount = obj.get("numberOfLike").getAsInt();
            }else if(obj.has("likeCount")) {
                likeCount = obj.get("likeCount").getAsInt();
            }

            noteId = String.valueOf(id);


        }else if (item instanceof Note) {
            Note note = (Note) item;
            id = note.id;
            coverImg = note.coverImg;
            content = note.content;
            // The model's list is used as given; a null tags field would throw at tagRels.size()
            // below.
            tagRels = note.tags;
            isLike = note.isLike;

            Member author = note.member;
            this.nickname = author.nickname;
            this.level = author.memberLevel.getName();
            this.uname = author.uname;
            avatar = author.avatar;
            city = author.city;
            noteId = String.valueOf(id);

        }

        view.setFocusable(true);

        View headView = view.findViewById(R.id.rl_head);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
        imageView.setOnClickListener(this);


        String imgUrl = "/static/note/" + coverImg;


        ViewGroup.LayoutParams params =  imageView.getLayoutParams();
        // The cover is forced square at the screen width, for example 1080 × 1080 on a 1080-wide
        // screen.
        params.height = DisplayUtil.getScreenWidth();
        params.width = DisplayUtil.getScreenWidth();

        ImageLoader.display(context, imgUrl, imageView, true);

        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
        textView.setText(content);

        TSHorizontalScrollView tagsContainer = view.findViewById(R.id.tags);
        // An empty tag list hides the row; otherwise a new TagAdapter replaces any adapter from an
        // earlier bind.
        if (tagRels.size() == 0) {
            tagsContainer.setVisibility(View.GONE);
        }else {
            tagsContainer.setVisibility(View.VISIBLE);
            tagsContainer.setAdapter(new TagAdapter(context,tagRels));
        }


        //////////////// 头像
        ImageView ivAvatar = (ImageView) headView.findViewById(R.id.iv_avatar);
        String avatarUrl = "/static/avatar/" + avatar;
        ImageLoader.display(context, avatarUrl, ivAvatar, true);
        ivAvatar.setOnClickListener(this);


        TextView tvName = (TextView) headView.findViewById(R.id.tv_name);
        tvName.setText(nickname);
        tvName.setOnClickListener(this);

        TextView levelView = (TextView) headView.findViewById(R.id.user_level);
        levelView.setText(level);
        levelView.setOnClickListener(this);

        TextView addrView = (TextView) headView.findViewById(R.id.tv_addr);
        // The city line is only visible when the city is non-empty.
        if (!ObjectUtils.isEmpty(city)) {
            addrView.setVisibility(View.VISIBLE);
            addrView.setText(city);
        } else {
            addrView.setVisibility(View.GONE);
        }

        updateLikeState(isLike);

        updateLikeCount(likeCount);
    }


    @Override
    public void like() {
        CommentService.likeNote(noteId, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

            }
        });
    }

    @Override
    public void onItemPause(View v, int pos) {

    }


    @Override
    public int getObjectType() {
        // Fixed type code 1 for notes, distinct from the 15 and 19 used by GoodsOrderHolder and
        // PageHolder.
        return 1;
    }

    @Override
    public int getObjectId() {
        // Valid only after a bind has set noteId, because Integer.parseInt(null) throws
        // NumberFormatException.
        return Integer.parseInt(noteId);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The avatar and the name both open the author's profile with the nickname and uname
            // saved by bindViews.
            case R.id.iv_avatar		:
            case R.id.tv_name		:
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
                break;



            case R.id.user_level: {
                // A relative address passed to WebViewActivity.start with the fixed title "会员中心";
                // only the level text leads here.
                String memberCardUrl = "member/memberCardHtml";
                WebViewActivity.start(context, memberCardUrl, "会员中心");
            }break;

            case R.id.iv_image			:
            case R.id.tv_content		: {
                // The cover image and the text both open the detail screen, passing noteId as a
                // String extra.
                Intent intent2 = new Intent(context, NoteDetailActivity.class);
                intent2.putExtra("noteId", noteId);

                context.startActivity(intent2);
                break;
            }

            default:
                super.onClick(v);
        }
    }
}
