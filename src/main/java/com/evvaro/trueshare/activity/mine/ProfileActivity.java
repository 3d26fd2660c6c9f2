/*
 * Edits a member profile passed as a JSON string in the "userProfile" extra. loadProfile fills the
 * avatar, nickname, gender, place and signature views and makes each row clickable. onClick opens
 * a dialog for each row, updates the view at once and sends the change to MemberService with a
 * field code. The avatar change runs through two activity results, first the image picker and then
 * a crop screen, after which a 120 by 120 thumbnail is saved and uploaded. Each change the server
 * confirms sets profileChanged, which finishWithResult turns into RESULT_OK.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.AppStorage;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.ImageUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views are filled by loadProfile and read back by onClick, so each dialog starts from
     * what is currently shown rather than from the original JSON.
     */
    ImageView avatarView ;
    TextView nicknameView, genderView, placeView, signView;

    /**
     * Becomes true when any update request succeeds, and is never reset during the activity's
     * life.
     */
    private boolean profileChanged = false;

    private void loadProfile() {
        // The JSON is parsed once. The keys avatar, nickname, gender, location and sign are all
        // read, but only avatar, location and sign are checked for JSON null.
        JsonObject profile = GsonUtil.parseJsonObject(getIntent().getStringExtra("userProfile"));

        this.avatarView = (ImageView) findViewById(R.id.avatar);
        if (!profile.get("avatar").isJsonNull()) {
            // The stored value is joined onto the /static/avatar/ prefix; for example, "a.png"
            // becomes "/static/avatar/a.png", which is passed to ImageLoader.display.
            String avatarUrl = "/static/avatar/" + profile.get("avatar").getAsString();
            ImageLoader.display(getBaseContext(), avatarUrl, this.avatarView);
        }
        findViewById(R.id.row_avatar).setOnClickListener(this);

        this.nicknameView = ((TextView) findViewById(R.id.nickname));
        this.nicknameView.setText(profile.get("nickname").getAsString());
        findViewById(R.id.row_nickname).setOnClickListener(this);

        this.genderView = ((TextView) findViewById(R.id.gender));
        // A gender of 1 shows female; any other value, including 0, shows male. The gender dialog
        // sends 0 for male and 1 for female, which matches this mapping.
        if (profile.get("gender").getAsInt() == 1) {
            this.genderView.setText(getString(R.string.gender_female));
        } else {
            this.genderView.setText(getString(R.string.gender_male));
        }
        findViewById(R.id.row_gender).setOnClickListener(this);

        this.placeView = ((TextView) findViewById(R.id.place));
        // A JSON-null location, and likewise a JSON-null sign, is shown as empty text.
        if (profile.get("location").isJsonNull()) {
            this.placeView.setText("");
        } else {
            this.placeView.setText(profile.get("location").getAsString());
        }
        findViewById(R.id.row_place).setOnClickListener(this);

        this.signView = ((TextView) findViewById(R.id.sign));
        if (profile.get("sign").isJsonNull()) {
            this.signView.setText("");
        } else {
            this.signView.setText(profile.get("sign").getAsString());
        }
        findViewById(R.id.row_sign).setOnClickListener(this);
    }

    /**
     * Opens the picker in single-image mode with the camera allowed; its result returns under
     * request code 8001.
     */
    private void pickAvatar() {
        Intent intent = new Intent(ProfileActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 8001);
    }

    @Override
    public void finishWithResult() {
        // Reports RESULT_OK only if at least one server update succeeded while this screen was
        // open, so the caller can tell whether to reload the profile.
        this.setResult(this.profileChanged ? RESULT_OK : RESULT_CANCELED);
        super.finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First step: the picker's result Intent is reused, flagged with onlyImage and redirected
        // to CropImageActivity, so the crop screen receives whatever extras the picker returned.
        // The crop result comes back under 8013.
        if(requestCode == 8001 && resultCode == RESULT_OK) {
            data.putExtra("onlyImage", true);
            data.setClass(this, CropImageActivity.class);
            startActivityForResult(data, 8013);
        } else if(requestCode == 8013 && resultCode == RESULT_OK) {
            // Second step: the crop screen returns the edited file's path under "path".
            String editedFilePath = data.getStringExtra("path");

            getContentResolver();
            try {
                // The crop is decoded as a 120 by 120 thumbnail and written as a PNG in the
                // post-image directory, named with the current time in milliseconds. It is shown
                // in the avatar view before the upload starts.
                Bitmap thumb = ImageUtil.decodeThumbnail(editedFilePath, 120, 120);

                String savedPath = AppStorage.getPostImageDir()+"/"+System.currentTimeMillis()+".png";
                File file = new File(savedPath);
                FileOutputStream outFile = new FileOutputStream(file);
                thumb.compress(Bitmap.CompressFormat.PNG, 100, outFile);
                // The stream is closed before the upload begins, so the PNG has been fully written
                // when its path is handed to modifyPortrait.
                outFile.close();

                this.avatarView.setImageBitmap(thumb);

                MemberService.modifyPortrait(savedPath, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String r) {
                        profileChanged = true;
                        // ImageUtil.clearPostImages runs only after a successful upload; a failed
                        // upload skips it and leaves profileChanged unchanged.
                        ImageUtil.clearPostImages();
                    }
                });
            } catch (IOException e) {
                // An IOException is only printed: nothing is uploaded and profileChanged keeps its
                // value.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_avatar:
                pickAvatar();
                break;
            case R.id.row_nickname:
                // For the nickname, the dialog starts with the current name fully selected, so
                // typing replaces it. An empty entry is ignored; otherwise the view changes at
                // once and field code "1" is sent with the new name.
                final EditText input = new EditText(this);
                String oldName = this.nicknameView.getText().toString();
                input.setText(oldName);
                input.setSelection(0, oldName.length());
                new AlertDialog.Builder(this).setTitle("请输入新的昵称").setView(input).setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        if (!TextUtils.isEmpty(name)) {
                            ProfileActivity.this.nicknameView.setText(name);
                            MemberService.modifyProfile("1", name, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String r) {
                                    profileChanged = true;
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.row_gender:
                // The current choice is read back from the displayed text: the male text gives
                // index 0, and anything else gives 1.
                int currentChoice = this.genderView.getText().toString().equals(getString(R.string.gender_male)) ? 0 : 1;
                new AlertDialog.Builder(this).setTitle("请选择你的性别").setSingleChoiceItems(new String[]{getString(R.string.gender_male), getString(R.string.gender_female)}, currentChoice,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping an item applies it at once, with no confirm button: the
                                // view changes, the dialog closes and the index is sent as field
                                // code "4". For example, choosing the second item sends "1", and
                                // re-choosing the current item still sends it.
                                if (which == 0) {
                                    ProfileActivity.this.genderView.setText(getString(R.string.gender_male));
                                } else if (which == 1) {
                                    ProfileActivity.this.genderView.setText(getString(R.string.gender_female));
                                }
                                dialog.dismiss();
                                MemberService.modifyProfile("4", String.valueOf(which), new ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String r) {
                                        profileChanged = true;
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.row_place:
                // The place edit works like the nickname edit: the text starts fully selected,
                // empty input is ignored, and the change is sent with field code "2".
                String location = this.placeView.getText().toString();
                final EditText placeInput = new EditText(this);
                placeInput.setText(location);
                placeInput.setSelection(0, location.length());
                new AlertDialog.Builder(this).setTitle(R.string.location_edit_title).setView(placeInput).setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String place = placeInput.getText().toString();
                        if (!TextUtils.isEmpty(place)) {
                            ProfileActivity.this.placeView.setText(place);
                            MemberService.modifyProfile("2", place, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String r) {
                                    profileChanged = true;
                                }
                            });
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            case R.id.row_sign:
                final EditText signInput = new EditText(this);
                String oldSign = this.signView.getText().toString();
                signInput.setText(oldSign);
                signInput.setSelection(0, oldSign.length());
                new AlertDialog.Builder(this).setTitle(R.string.sign_edit_title).setView(signInput).setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike nickname and place, the signature accepts empty text, so
                        // confirming a blank entry clears the view and sends field code "3" with
                        // an empty string.
                        String sign = signInput.getText().toString();
                        ProfileActivity.this.signView.setText(sign);
                        MemberService.modifyProfile("3", sign, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String r) {
                                profileChanged = true;
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setTitleText(getString(R.string.ed_title));

        loadProfile();
    }
}
