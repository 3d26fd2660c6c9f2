/*
 * Feeds a horizontal strip of note likers, one item per Member, each showing only that member's
 * avatar. The avatar file name is appended to the avatar path and handed to ImageLoader with an
 * extra true flag. A null list gives zero items, and convertView is reused when one is supplied.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

public class LikerAdapter extends BaseAdapter {
	
	private List<Member> likers;
	private Context context;

	public LikerAdapter(Context context, List<Member> likers) {
		this.context = context;
		this.likers = likers;
	}
	
    public int getCount() {
        return likers == null ? 0 : likers.size();
    }

    @Override
    public Object getItem(int position) {
        return likers == null ? null : likers.get(position);
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View conv;
        
        if (likers == null) {
        	conv = null;
        } else {
		    Member liker = likers.get(position);
		    if (convertView == null) {
		        // Inflating against the parent with attachToRoot false gives the item the parent's
		        // layout params without adding it, since the container adds the returned view
		        // itself.
		        conv = LayoutInflater.from(context).inflate(R.layout.listitem_liker, parent, false);
		    } else {
		    	conv = convertView;
		    }

		    ImageView ivAvatar = (ImageView) conv.findViewById(R.id.iv_avatar);
		    String avatarPath = "/static/avatar/" + liker.avatar;
		    ImageLoader.display(context, avatarPath, ivAvatar, true);
		}

        return conv;    	
    }
}
