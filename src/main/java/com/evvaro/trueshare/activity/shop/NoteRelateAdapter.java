/*
 * Lists related notes in a plain adapter, each row showing the author's avatar, nickname and city
 * plus the note text, and opening that note's detail screen on tap. The note id is stored on each
 * row as a tag, which the one shared click handler reads back.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

public class NoteRelateAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Note> notes;
    private String noteId;
    public NoteRelateAdapter(Context context, List<Note> noteList) {
        this.context = context;
        this.notes = noteList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return notes == null ? 0 : notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes == null ? null : notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.notes == null) {
            // Null is returned only when the list is null, and getCount then reports zero rows.
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.relate_note_item, parent, false);
        }
        Note note = notes.get(position);
        // noteId is overwritten by every row bound, so it holds only the last one; clicks use the
        // row's tag instead.
        noteId = String.valueOf(note.id);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        String avatarImg = "/static/avatar/" + note.member.avatar;
        ImageLoader.display(context, avatarImg, avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        nickname.setText(note.member.nickname);
        TextView userDesc = (TextView) convertView.findViewById(R.id.user_desc);
        userDesc.setVisibility(View.VISIBLE);
        userDesc.setText(note.member.city);
        TextView noteContent = (TextView) convertView.findViewById(R.id.note_content);
        noteContent.setText(note.content);

        // 每行记住自己的笔记ID
        View row = convertView.findViewById(R.id.row);
        row.setTag(noteId);
        row.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row:
                // The tag is the note id as a string, set in getView; an empty tag opens nothing.
                String clickedNoteId = (String) v.getTag();
                if (!TextUtils.isEmpty(clickedNoteId)) {
                    Intent intent = new Intent(this.context, NoteDetailActivity.class);
                    intent.putExtra("noteId", clickedNoteId);
                    this.context.startActivity(intent);
                }
                break;
            default:
        }
    }
}
