/*
 * Acts as the list delegate for a two-column grid of notes. refresh builds a single tag keyword
 * from the host activity's intent, runs an all-type search, and turns the noteList array into Note
 * objects for the list. loadMore always reports nothing, and refresh replaces the items.
 * NoteHolder fills a note_item cell and opens the note's detail screen on a tap. The context must
 * be the host Activity, because refresh casts it to read the intent.
 */
package com.evvaro.trueshare.activity.discovery;

import android.app.Activity;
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
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.SearchApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notes of one tag, two per row. The tag comes from the host activity's extras tagId, tagName and
 * tagType, and is searched as a keyword of the same form as a search result's related tag.
 */
public class TagDiscoveryAdapter extends ListDelegate {

    private Context context;

    public TagDiscoveryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getSpanCount() {
        // Two columns per row.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        // A null parent at inflation means the cell's root layout params are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.note_item, null);
        return new NoteHolder(view);
    }

    @Override
    public Object getKey(Object itemData) {
        if (itemData instanceof Note) {
            // Notes are keyed by their id; any other item yields a null key.
            return ((Note) itemData).id;
        }
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        ((NoteHolder) holder).bind(items.get(position));
    }

    @Override
    public void refresh(Object param, final RecycleAdapter.RefreshCallback callback) {
        Intent intent = ((Activity) context).getIntent();
        // The keyword has the shape {id, name, type}. A missing tagType gives type 0, and missing
        // id or name extras give null values.
        Map<String, Object> tag = new HashMap<>();
        tag.put("id", intent.getStringExtra("tagId"));
        tag.put("name", intent.getStringExtra("tagName"));
        tag.put("type", intent.getIntExtra("tagType", 0));
        List<Map<String, Object>> keywords = new ArrayList<>();
        keywords.add(tag);

        SearchApi.searchAll(keywords, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                List<Note> notes = new ArrayList<>();
                // The response must carry a noteList array; a missing key makes get return null
                // and this loop throw. Each element is turned back into text and parsed as a Note.
                for (JsonElement item : json.get("noteList").getAsJsonArray()) {
                    notes.add(GsonUtil.fromJson(item.toString(), Note.class));
                }
                callback.onSuccess(notes);
            }

            @Override
            public void onError(int code, String msg) {
                // Both error paths run the default handling first and then report the failure to
                // the list.
                super.onError(code, msg);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle reason) {
                super.onFailure(reason);
                callback.onFailure();
            }
        });
    }

    @Override
    public void loadMore(Object param, RecycleAdapter.LoadMoreCallback callback) {
        // The search answers all notes at once.
        callback.onLoaded(Collections.emptyList());
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        // Each refresh brings the full result, so the old items are dropped rather than merged.
        return true;
    }

    class NoteHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Set on every bind and passed on as a String extra.
         */
        private String noteId;

        public NoteHolder(View itemView) {
            super(itemView);
        }

        public void bind(Object data) {
            Note note = (Note) data;
            noteId = String.valueOf(note.id);

            ImageView imageView = findImageView(R.id.iv_image);
            ImageLoader.display(context, "/static/note/" + note.coverImg, imageView, false);
            findTextView(R.id.tv_name).setText(note.content);
            // note.member must be non-null, or binding throws here.
            ImageLoader.display(context, "/static/avatar/" + note.member.avatar, findImageView(R.id.iv_avatar));
            findTextView(R.id.tv_nickname).setText(note.member.nickname);
            // The like icon is always the pressed image; only the count changes from note to note.
            findImageView(R.id.iv_like).setImageResource(R.drawable.like_count_press);
            findTextView(R.id.tv_count_like).setText(String.valueOf(note.numberOfLike));

            // The holder is its own click listener and reads the noteId from the latest bind, so a
            // reused cell opens the note it currently shows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, NoteDetailActivity.class);
            intent.putExtra("noteId", noteId);
            context.startActivity(intent);
        }
    }
}
