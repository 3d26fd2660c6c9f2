/*
 * Lists the entries returned by CommentService.getMyCommented. They are fetched whole in one
 * refresh that replaces the previous items, and loadMore always returns nothing. Tapping a row
 * opens an action sheet whose two choices either open the note or start a reply through the shared
 * emoticon keyboard bar. A reply is posted with CommentService and, on success, refreshes the
 * hosting MyCommentActivity, which reloads this list. Tapping the avatar or the note image opens
 * the user's page or the note directly.
 */
package com.evvaro.trueshare.activity.mymessage.mycomment;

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
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.model.CommentExt;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.NoticeCounter;
import com.evvaro.trueshare.provider.keyboard.CpEmoticonsKeyBoardBar;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.KeyboardUtil;

import java.util.Collections;
import java.util.List;

public class CommentAdapter extends ListDelegate<CommentExt, Object> {
    private Context context;

    /**
     * A single bar shared by every row. Each reply tap installs a new send handler on it, so the
     * most recently chosen row is the one that gets the reply.
     */
    CpEmoticonsKeyBoardBar  keyboardBar;

    public CommentAdapter(Context context, CpEmoticonsKeyBoardBar  keyboardBar) {
        this.context = context;
        this.keyboardBar = keyboardBar;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.discovery_item_head_my_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public Object getKey(CommentExt item) {
        // Every item has a null key. Paging does not use keys here, because loadMore returns an
        // empty list and refresh ignores its key.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int index, List<CommentExt> items) {
        CommentExt comment = items.get(index);
        ((CommentViewHolder) viewHolder).bindData(comment, index);
    }

    @Override
    public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {
        callback.onLoaded(Collections.<CommentExt>emptyList());
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback callback) {
        CommentService.getMyCommented(new ResponseCallback<List<CommentExt>>() {
            @Override
            public void onSuccess(List<CommentExt> comments) {
                callback.onSuccess(comments);
                // Finds the highest comment id for NoticeCounter. For example, ids 4, 9 and 7 give
                // "9", and an empty list gives "0".
                int maxId = 0;
                for (CommentExt item : comments) {
                    if (item.id > maxId) {
                        maxId = item.id;
                    }
                }
                // Built with the fixed arguments 3 and 0 plus that id; the object itself is not
                // kept.
                new NoticeCounter(3, 0, String.valueOf(maxId));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The base callback's handling runs before the list is told the refresh failed.
                super.onError(errorCode, errorMsg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                super.onFailure(errBundle);
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    class CommentViewHolder extends BaseViewHolder implements View.OnClickListener,
            ActionSheetDialog.ItemClickListener {
        private CommentExt comment;
        private View rootView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * On success the context is cast to MyCommentActivity to reload the whole list, so this
         * only works when that activity hosts the adapter. The new reply is not inserted into the
         * list directly.
         */
        private void sendComment(final Comment comment) {
            CommentService.addComment(comment, new ResponseCallback<Comment>() {
                @Override
                public void onSuccess(Comment data) {
                    ((MyCommentActivity) context).refresh();
                }
            }, context);
        }

        public void bindData(Object data, int position) {
            if (data instanceof CommentExt) {
                comment = (CommentExt) data;

                ImageView avatarView = findImageView(R.id.iv_avatar);
                avatarView.setOnClickListener(this);
                String avatarUrl = "/static/avatar/" + comment.member.avatar;
                ImageLoader.display(context, avatarUrl, avatarView, true);

                findTextView(R.id.tv_name).setText(comment.member.nickname);
                TextView replyYouView = findTextView(R.id.text_reply_or_comment);
                // Types 1, 2 and 3 each pick a label; any other value sets no text here.
                if (comment.type == 1) {
                    replyYouView.setText(R.string.comment_you);
                } else if (comment.type == 2) {
                    replyYouView.setText(R.string.replay_you);
                } else if (comment.type == 3){
                    replyYouView.setText(R.string.at_you);
                }
                TextView sendTimeView = findTextView(R.id.tv_timestamp);
                // Clears any compound drawables from the timestamp view before it shows the time.
                sendTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sendTimeView.setText(comment.timestamp);
                rootView.findViewById(R.id.comment_container).setOnClickListener(this);

                // New comment
                findView(R.id.other_comment_wrapper).setClickable(false);
                findTextView(R.id.other_comment).setText(comment.comment);

                // Old comment
                TextView  myCommentView = findTextView(R.id.my_comment);
                // The quoted earlier comment appears only for type 2 entries with non-empty
                // commentedContent. Otherwise the wrapper is hidden, which also hides it on a
                // recycled row.
                if (comment.type == 2 && !TextUtils.isEmpty(comment.commentedContent)) {
                    myCommentView.setText(context.getString(R.string.my_comment, comment.commentedContent));
                    findView(R.id.my_comment_wrapper).setVisibility(View.VISIBLE);
                    findView(R.id.my_comment_wrapper).setClickable(false);
                } else {
                    findView(R.id.my_comment_wrapper).setVisibility(View.GONE);
                }

                // Note main image
                ImageView noteImage = findImageView(R.id.note_main_image);
                noteImage.setOnClickListener(this);
                // Cover image file names are joined to a fixed path, so "c.jpg" becomes
                // "/static/note/c.jpg". They are displayed with a different final flag than
                // avatars.
                String imgUrl = "/static/note/" + comment.coverImage;
                ImageLoader.display(context, imgUrl, noteImage, false);

                rootView.setOnClickListener(this);
            } else {
                // The click handlers read comment, so they depend on this row having bound a
                // CommentExt.
                comment = null;
            }
        }

        @Override
        public void onItemClick(int position) {
            // The sheet built in onClick has two button titles. Here position 0 opens the note and
            // position 1 starts a reply.
            if (position == 0) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra("noteId", String.valueOf(comment.noteid));
                context.startActivity(intent);
            } else if (position == 1) {
                // This handler replaces any earlier one on the shared bar and captures this row's
                // comment.
                keyboardBar.setSendButton(context.getString(R.string.btn_text_send), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posted as a type 2 reply on this row's note, to this row's comment.
                        Comment reply = new Comment();
                        reply.comment =  keyboardBar.getEt_chat().getText().toString();
                        reply.noteid = comment.noteid;
                        reply.type = 2;
                        reply.replyTo = comment.id;
                        sendComment(reply);
                        // After posting, the bar is disabled, hidden and reset, and the soft
                        // keyboard is closed, undoing the steps below that opened it.
                        keyboardBar.setEditableState(false);
                        keyboardBar.setVisibility(View.GONE);
                        keyboardBar.reset();
                        KeyboardUtil.hideKeyboard(rootView, context);
                    }
                });
                KeyboardUtil.showKeyboard(rootView, context);
                keyboardBar.setVisibility(View.VISIBLE);
                keyboardBar.setEditableState(true);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Both the header id and the comment container open the same action sheet.
                case R.id.rl_head:
                case R.id.comment_container:
                    ActionSheetDialog dialog = new ActionSheetDialog(context);
                    dialog.setCancelTitle(context.getString(R.string.cancel));
                    dialog.setButtonTitles("查看笔记", "回复");
                    dialog.setOnItemClickListener(this);
                    dialog.setCancelOnTouchOutside(true);
                    dialog.showSheet();
                    break;
                // Opens the commenter's profile, passing both nickname and uname as extras.
                case R.id.iv_avatar:
                    Member member = comment.member;
                    String uname = member.uname;
                    String nickName = member.nickname;
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("nickname", nickName);
                    intent.putExtra("uname", uname);
                    context.startActivity(intent);
                    break;
                case R.id.note_main_image:
                    Intent noteIntent = new Intent(context, NoteDetailActivity.class);
                    // Sends the same noteId extra as the sheet's first option.
                    noteIntent.putExtra("noteId", comment.noteid.toString());
                    context.startActivity(noteIntent);
                    break;
            }
        }
    }
}
