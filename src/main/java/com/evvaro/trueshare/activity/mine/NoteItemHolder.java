/*
 * Binds one note cell from either of two sources. One is a JSON collection entry whose note sits
 * under "note". The other is a Note model. In both cases bind copies the note id, nickname, uname
 * and level name into fields, and onClick later uses them. The cover is drawn as a square, and the
 * like count shown is never below zero. The like state is kept as the icon's selected flag and
 * also as its tag. Taps on the avatar or name open UserActivity, and taps on the cover or text
 * open NoteDetailActivity. A tap on the like area changes the count and icon locally before the
 * request is sent.
 */
package com.evvaro.trueshare.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import android.text.TextUtils;
import com.google.gson.JsonObject;

public class NoteItemHolder extends BaseViewHolder implements View.OnClickListener{
    /**
     * Holds the note id as a string, set by bind. onClick passes it to NoteDetailActivity and to
     * the like and unlike requests.
     */
    String noteId;
    String nickname;
    String uname;
    String levelName;
    Context context;
    View itemView;

    //下面是点赞功能所需
    ImageView likeIcon;
    /**
     * Both like views are looked up again on every bind, and onClick reads and updates them.
     */
    TextView likeCount;

    public NoteItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
    }

    //设置当前登录的用户是否喜欢该笔记
    private void setLiked(boolean isLike) {
        // The Integer tag, 1 or 0, is what onClick compares to decide whether a tap unlikes or
        // likes. The selected flag is set together with it.
        if (isLike) {
            likeIcon.setSelected(true);
            likeIcon.setTag(1);
        } else {
            likeIcon.setSelected(false);
            likeIcon.setTag(0);
        }
    }

    public void bind(Object item, int position) {
        String coverImg = "";
        String content = "";
        int numberOfLike = 0;
        int isLike = 0;
        String avatar = "";
        if (item instanceof JsonObject) {
            JsonObject itemInfo = (JsonObject) item;

            // The JSON form nests the note under "note". Its "member" object is turned back into
            // text and parsed into a Member through GsonUtil.
            JsonObject noteInfo = itemInfo.get("note").getAsJsonObject();
            int noteId = noteInfo.get("id").getAsInt();
            coverImg = noteInfo.get("coverImg").getAsString();
            content = noteInfo.get("content").getAsString();
            noteInfo.get("tags").getAsJsonArray();
            numberOfLike = noteInfo.get("numberOfLike").getAsInt();
            isLike = noteInfo.get("isLike").getAsInt();
            Member member = GsonUtil.fromJson(noteInfo.get("member").getAsJsonObject().toString(), Member.class);
            this.nickname = member.nickname;
            this.uname = member.uname;
            this.levelName = member.memberLevel.getName();
            avatar = member.avatar;
            this.noteId = String.valueOf(noteId);
        } else if (item instanceof Note) {
            // A Note supplies the same fields directly, with its member already parsed.
            Note note = (Note) item;
            int noteId = note.id;
            coverImg = note.coverImg;
            content = note.content;
            numberOfLike = note.numberOfLike;
            isLike = note.isLike;
            Member member = note.member;
            this.nickname = member.nickname;
            this.levelName = member.memberLevel.getName();
            this.uname = member.uname;
            avatar = member.avatar;
            this.noteId = String.valueOf(noteId);
        }


        this.itemView.setFocusable(true);

        //笔记主图
        ImageView image = (ImageView) itemView.findViewById(R.id.iv_image);
        image.setOnClickListener(this);
        String imageUrl = "/static/note/" + coverImg;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // On a 1080-pixel-wide screen this gives 1080 / 2 - 8 = 532 for the height, and the width
        // copies it, so the cover is square.
        params.height = DisplayUtil.getScreenWidth() / 2 - 8;
        params.width = params.height;
        ImageLoader.display(context, imageUrl, image, true);

        //笔记内容
        TextView contentView = (TextView) itemView.findViewById(R.id.tv_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(this);
        contentView.setText(content);

        //点赞数
        this.likeIcon = findImageView(R.id.iv_like);
        this.likeCount = findTextView(R.id.tv_count_like);

        // A negative count from the data is shown as 0.
        if (numberOfLike < 0) {
            numberOfLike = 0;
        }
        this.likeCount.setText(String.valueOf(numberOfLike));

        // A count of zero always shows the unliked state, whatever isLike says. For example, count
        // 0 with isLike 1 still draws as not liked.
        if (numberOfLike <= 0) {
            setLiked(false);
        } else {
            setLiked(isLike == 1);
        }
        // The whole likes area is the click target, not only the icon.
        itemView.findViewById(R.id.ly_likes_comments).setOnClickListener(this);


        //显示笔记发布者的头像和昵称
        ImageView avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        String avatarUrl = "/static/avatar/" + avatar;
        ImageLoader.display(context, avatarUrl, avatarView, true);
        avatarView.setOnClickListener(this);

        TextView nicknameView = (TextView) itemView.findViewById(R.id.tv_name);
        nicknameView.setText(nickname);
        nicknameView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // One listener serves the avatar, name, content, cover and likes area. The view id picks
        // the action.
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_name: {
                Intent i = new Intent(context, UserActivity.class);
                i.putExtra("nickname", nickname);
                i.putExtra("uname", uname);
                context.startActivity(i);
                break;
            }
            case R.id.tv_content:
            case R.id.iv_image:
                // open detail page
                Intent i = new Intent(context, NoteDetailActivity.class);
                i.putExtra("noteId", noteId);
                context.startActivity(i);
                break;
            //点赞功能
            case R.id.ly_likes_comments:
                // The new count is worked out from the number on screen, not from the data. For
                // example, a liked note showing 5 drops to 4 and becomes unliked.
                String countStr = likeCount.getText().toString();
                if (likeIcon.getTag().equals(1)) {
                    //取消喜欢
                    if (!TextUtils.isEmpty(countStr)) {
                        // The value is kept at zero or above, so a displayed 0 stays 0 after an
                        // unlike.
                        int count = Integer.valueOf(countStr);
                        count--;
                        if (count < 0) {
                            count = 0;
                        }
                        likeCount.setText(String.valueOf(count));
                        setLiked(false);
                    }
                    // The request is sent even when the count text was empty, and its response
                    // does not change the display.
                    CommentService.cancelLikeNote(noteId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {

                        }
                    });
                } else {
                    //喜欢
                    if (!TextUtils.isEmpty(countStr)) {
                        // A like adds one with no upper limit, so 5 becomes 6.
                        int count = Integer.valueOf(countStr);
                        count++;
                        likeCount.setText(String.valueOf(count));
                        setLiked(true);
                    }
                    // As with unliking, the response to the like request leaves the view
                    // unchanged.
                    CommentService.likeNote(noteId, new ResponseCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean result) {

                        }

                    });
                }
                break;
        }

    }
}
