/*
 * Supplies the rows of a note's comment list: each row shows the commenter's avatar, nickname and
 * comment text, plus either a timestamp or a user description depending on the mode passed in. The
 * row view carries its Comment as its tag. The adapter's own onClick reads that tag back and hands
 * the comment to the hosting NoteDetailActivity's replyTo. For that reason the context given to
 * the constructor must be that activity.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

/**
 * 评论Adapter
 *
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<Comment> comments;
    /**
     * 1 makes each row show the timestamp view and 0 makes it show the user description view; any
     * other value shows neither.
     */
    private int mode;

    public CommentAdapter(Context context, List<Comment> comments, int mode) {
        this.context = context;
        this.comments = comments;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position in that case.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular comment.
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View conv = null;

        if (comments == null) {
        	conv = null;
        } else {
            if (convertView == null) {
        	    // Inflated without a parent, which is why the InflateParams lint warning is
        	    // suppressed; the row root then gets no layout params from the list.
        	    conv = LayoutInflater.from(context).inflate(R.layout.activity_note_detail_comment_item, null);
            } else {
        	    conv = convertView;
            }

            Comment comment = comments.get(position);

            // The tag is set on every call, reused views included, so a tap always resolves to the
            // comment now shown in that row rather than the one it held before.
            conv.setOnClickListener(this);
            conv.setTag(comment);

            // avatar
		    ImageView ivAvatar = (ImageView) conv.findViewById(R.id.avatar);
		    String avatarPath = "/static/avatar/" + comment.member.avatar;
		    ImageLoader.display(context, avatarPath, ivAvatar);
            
            TextView nickname = (TextView)conv.findViewById(R.id.nickname);
            nickname.setText(comment.member.nickname);
            
            if(mode==1){
                TextView timestamp = (TextView)conv.findViewById(R.id.timestamp);
                timestamp.setVisibility(View.VISIBLE);
                timestamp.setText(comment.timestamp);
            }
            
            if (mode == 0) {
            	TextView userDesc = (TextView)conv.findViewById(R.id.user_desc);
            	userDesc.setVisibility(View.VISIBLE);
            	userDesc.setText(comment.userDesc);
            }

            TextView commentContent = (TextView)conv.findViewById(R.id.comment_content);
            commentContent.setText(comment.comment);
        }
        
        return conv;
    }

	@Override
	public void onClick(View v) {
		Comment comment = (Comment) v.getTag();
		if (comment != null) {
		    ((NoteDetailActivity) this.context).replyTo(comment);	
		}
	}

}
