package com.evvaro.trueshare.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.a.l;

import java.util.ArrayList;
import java.util.List;

public class UserHomeAdapter extends ListDelegate {
    private Context context;
    private String uname;
    private l userInfo;

    public UserHomeAdapter(Context context, String uname) {
        this.context = context;
        this.uname = uname;
    }

    private void loadNotes(final RecycleAdapter.RefreshCallback callback) {
        NoteApi.getNotesOfUser(uname, -1, new ResponseCallback<List<Note>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle data) {
                super.onFailure(data);
                callback.onFailure();
            }

            @Override
            public void onSuccess(List<Note> result) {
                List notes = new ArrayList();
                notes.add(userInfo);
                notes.addAll(result);
                callback.onSuccess(notes);
            }
        });
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    @Override
    public int getItemSpan(int position) {
        if (position == 0) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemType(int position, List items) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        BaseViewHolder viewHolder;
        View view;

        if (type == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.activity_member_basic, parent, false);
            viewHolder = new MemberInfoHolder(context, view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.mynote_item, parent, false);
            viewHolder = new NoteGridHolder(context, view);
        }

        return viewHolder;
    }

    @Override
    public Object getKey(Object i) {
        if (i instanceof Note) {
            Note n = (Note) i;
            return String.valueOf(n.id);
        }

        return "";
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int pos, List items) {
        if (viewHolder.getItemViewType() == 0) {
            MemberInfoHolder holder = (MemberInfoHolder) viewHolder;
            holder.bind(items.get(pos), pos);
        } else if (viewHolder.getItemViewType() == 1) {
            NoteGridHolder holder = (NoteGridHolder) viewHolder;
            holder.bind(items.get(pos), pos);
        }
    }

    @Override
    public void loadMore(Object param, final RecycleAdapter.LoadMoreCallback callback) {
        NoteApi.getNotesOfUser(uname, param, new ResponseCallback<List<Note>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.reset();
            }

            @Override
            public void onFailure(Bundle data) {
                super.onFailure(data);
                callback.reset();
            }

            @Override
            public void onSuccess(List<Note> result) {
                callback.onLoaded(result);
            }
        });
    }

    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        MemberService.getProfile(uname, new ResponseCallback<l>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle data) {
                super.onFailure(data);
                callback.onFailure();
            }

            @Override
            public void onSuccess(l result) {
                userInfo = result;
                loadNotes(callback);
            }
        });
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public boolean keepsItemsOnRefresh() {
        return true;
    }

    class MemberInfoHolder extends BaseViewHolder {
        private Context context;
        private View itemView;

        public MemberInfoHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            if (!(item instanceof l)) {
                return;
            }

            l userInfo = (l) item;

            //Member avatar
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar_icon);

            if (!userInfo.c("avatar").l()) {
                String imagePath = "/static/avatar/" + userInfo.c("avatar").c();
                ImageLoader.display(context, imagePath, avatarView);
            }

            //Member nickname and level
            TextView nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            nicknameView.setText(userInfo.c("nickname").c());

            TextView levelView = (TextView) itemView.findViewById(R.id.level);
            levelView.setText(userInfo.c("level").c());

            //Location
            TextView locationView = (TextView) itemView.findViewById(R.id.location);

            if (!userInfo.c("location").l()) {
                locationView.setText(userInfo.c("location").c());
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }

            //Notes, Fans, Followers
            TextView numberOfNotes = (TextView) itemView.findViewById(R.id.number_of_note);
            numberOfNotes.setText(userInfo.c("numberOfNote").c());

            TextView numberOfFans = (TextView) itemView.findViewById(R.id.number_of_fans);
            numberOfFans.setText(userInfo.c("numberOfFans").c());

            TextView numberOfFollowed = (TextView) itemView.findViewById(R.id.number_of_followed);
            numberOfFollowed.setText(userInfo.c("numberOfFollowing").c());
        }
    }

    class NoteGridHolder extends BaseViewHolder implements View.OnClickListener {
        private Note note;
        private Context context;
        private View itemView;

        public NoteGridHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            if (item instanceof Note) {
                note = (Note) item;

                ImageView image = (ImageView) itemView.findViewById(R.id.note_main_image);
                String imageUrl = "/static/note/" + note.coverImg;
                ImageLoader.display(context, imageUrl, image, false);

                int padding = DisplayUtil.pxToDp(12.0F);
                int itemWidth = (DisplayUtil.getScreenWidth() - padding * 2) / 3;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);

                if (position % 3 == 0) {
                    params.setMargins(0, padding, padding, 0);
                } else if (position % 3 == 1) {
                    params.setMargins(0, padding, padding, 0);
                } else if (position % 3 == 2) {
                    params.setMargins(0, padding, 0, 0);
                }

                image.setLayoutParams(params);
                image.setOnClickListener(this);
            } else {
                note = null;
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.note_main_image) {
                // open detail page
                Intent i = new Intent(context, NoteDetailActivity.class);
                i.putExtra("noteId", String.valueOf(note.id));
                context.startActivity(i);
            }
        }
    }
}
