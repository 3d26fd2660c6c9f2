/*
 * Creates, edits or deletes a note collection, depending on whether a NoteCollection parcel
 * arrived as the "collection" extra. onCreate reads that extra into collection, and showCollection
 * sets up the form: with a collection it prefills the fields and offers delete, and without one it
 * offers the save button. Creating goes through onClick on the save button, updating goes through
 * saveCollection, and deleting goes through a confirmation dialog. Each of these sends its request
 * to CollectionService and, on success, finishes with RESULT_OK so the caller can reload.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.NoteCollection;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;

public class CollectionAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The collection being edited, or null when a new one is being created. It is set once in
     * onCreate and read by saveCollection and by the delete confirmation for its id.
     */
    private NoteCollection collection;

    private void showCollection(NoteCollection collection) {
        if(collection != null) {
            EditText titleView = (EditText)findViewById(R.id.et_title);
            titleView.setText(collection.name);

            if(!TextUtils.isEmpty(collection.description)) {
                EditText descView = (EditText)findViewById(R.id.et_desc);
                descView.setText(collection.description);
            }

            Switch isPrivateSwitch = (Switch)findViewById(R.id.visible_switch);
            // The switch means private, so it is checked exactly when the collection is not
            // public. Both save paths invert it back the same way: checked gives toPublic false.
            isPrivateSwitch.setChecked(!collection.toPublic);

            TextView saveBtn = (TextView)findViewById(R.id.tv_ok_button);
            // In edit mode the bottom save button is hidden and delete is offered instead. A click
            // listener is attached only to the button that is shown.
            saveBtn.setVisibility(View.GONE);

            TextView deleteBtn = (TextView)findViewById(R.id.tv_delete);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        } else {
            TextView saveBtn = (TextView)findViewById(R.id.tv_ok_button);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(this);

            // In create mode there is no collection id to delete, so the delete button is hidden
            // and gets no listener.
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }
    }

    /**
     * Edit-mode counterpart of the create branch in onClick: it reads the same three inputs but
     * calls updateCollection with the id of the collection being edited. An empty title only shows
     * a toast and sends nothing.
     */
    @Override
    public void saveCollection() {
        TextView titleView = (TextView)findViewById(R.id.et_title);
        String title = titleView.getText().toString();
        if(TextUtils.isEmpty(title)) {
            DisplayUtil.showToastTop(R.string.wish_title_null);
        } else {
            TextView descView = (TextView)findViewById(R.id.et_desc);
            String desc = descView.getText().toString();
            Switch isPrivateSwitch = (Switch)findViewById(R.id.visible_switch);
            boolean toPublic = !isPrivateSwitch.isChecked();
            CollectionService.updateCollection(collection.id, title, desc, toPublic, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the delete branch builds a dialog; on the save path the builder stays null.
        AlertDialog.Builder builder = null;
        switch (view.getId()) {
            case R.id.tv_ok_button:
                TextView titleView = (TextView)findViewById(R.id.et_title);
                String title = titleView.getText().toString();
                if(TextUtils.isEmpty(title)) {
                    DisplayUtil.showToastTop(R.string.wish_title_null);
                } else {
                    TextView descView = (TextView)findViewById(R.id.et_desc);
                    String desc = descView.getText().toString();
                    Switch isPrivateSwitch = (Switch)findViewById(R.id.visible_switch);
                    boolean toPublic = !isPrivateSwitch.isChecked();
                    CollectionService.createCollection(title, desc, toPublic,new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                break;
            case R.id.tv_delete:
                // Deletion asks first. The positive button sends the delete for this collection's
                // id and finishes with RESULT_OK once the server answers, while the negative
                // button only closes the dialog.
                builder = new AlertDialog.Builder(this).
                        setTitle(R.string.dialog_tip_title).
                        setMessage(R.string.deleteCollectionAlert).
                        setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CollectionService.deleteCollection(CollectionAddActivity.this.collection.id, new ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        }).
                        setNegativeButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list_edit);
        // A missing extra yields null, which selects create mode both for the title here and for
        // showCollection.
        this.collection = (NoteCollection)getIntent().getParcelableExtra("collection");

        if(this.collection == null) {
            setTitleText("新建专辑");
        } else {
            setTitleText("编辑专辑");
            // Edit mode also puts black text on the right of the title bar, in place of the bottom
            // save button that showCollection hides.
            getTitleBar().setRightText("保存", Color.BLACK);
        }

        showCollection(this.collection);
    }
}
