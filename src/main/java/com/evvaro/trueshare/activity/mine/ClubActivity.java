/*
 * Shows one count on the club screen. onCreate inflates the layout and sets the title, then
 * loadClubInfo asks NoteApi for the club figure. When the reply is not null, bindClubInfo writes
 * its integer "num" value into the num text view.
 */
package com.evvaro.trueshare.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

public class ClubActivity extends BaseActivity {
    private void bindClubInfo(JsonObject info) {
        TextView numView = (TextView)findViewById(R.id.num);
        numView.setText(String.valueOf(info.get("num").getAsInt()));
    }

    private void loadClubInfo() {
        NoteApi.getNumOfNeedForClub(new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject info) {
                // A null reply leaves the view showing whatever text the layout gives it.
                if(info != null) {
                    bindClubInfo(info);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_club);
        setTitleText(getString(R.string.myprofile_text_club));

        loadClubInfo();
    }
}
