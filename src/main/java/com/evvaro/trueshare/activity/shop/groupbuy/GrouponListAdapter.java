/*
 * Binds a JSON array of open groupons to list rows and opens a groupon's detail screen when its
 * row is tapped. getView reads the avatar, nickname, city, count of members still needed and end
 * time from each element, then fills a recycled or newly inflated row. It also stores the element
 * as the tag of the row's container, so that onClick can read the element's grouponId back. The
 * adapter itself is the one click listener for every row. The array is held by reference and never
 * changed here.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.view.CountTimerView;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;

public class GrouponListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private JsonArray groupons;


    public GrouponListAdapter(Context context, JsonArray groupons) {
        this.context = context;
        this.groupons = groupons;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list never asks getView for a row in that case.
        return (groupons == null) ? 0 : groupons.size();
    }

    @Override
    public Object getItem(int position) {
        return (groupons == null) ? null : groupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (groupons == null) {
            view = null;
        } else {
            // Reuses a recycled row when one is given; the text labels and the timer below are set
            // again for each position, so a reused row does not keep the old groupon's values
            // there.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.groupon_item_layout, parent, false);
            } else {
                view = convertView;
            }

            JsonObject groupon = groupons.get(position).getAsJsonObject();

            String avatar = groupon.get("avatar").getAsString();

            if (avatar != null) {
                // The avatar field is turned into a path before ImageLoader gets it, e.g. "a.png"
                // becomes "/static/avatar/a.png".
                avatar = "/static/avatar/" + avatar;
                CircularImageView imageView = (CircularImageView) view.findViewById(R.id.iv_avatar);
                ImageLoader.display(context, avatar, imageView, false);
            }

            String nickname = groupon.get("nickname").getAsString();
            TextView nicknameTextView = (TextView) view.findViewById(R.id.tv_tuanzhang);
            nicknameTextView.setText(nickname);

            String city = groupon.get("city").getAsString();
            TextView cityTextView = (TextView) view.findViewById(R.id.tv_tuanzhang_city);
            cityTextView.setText(city);

            int chaCount = groupon.get("chaCount").getAsInt();
            // With chaCount 3 the label reads 还差3人成团.
            String countString = String.format("还差%d人成团", chaCount);
            TextView chaCountTextView = (TextView) view.findViewById(R.id.tv_cha_count);
            chaCountTextView.setText(countString);

            CountTimerView timerView = (CountTimerView) view.findViewById(R.id.tv_end_time);
            long endingTime = groupon.get("endingTime").getAsLong();
            timerView.timeFormat = "HH:mm:ss";
            // The timer is restarted on every bind, so a recycled view counts toward the end time
            // of the groupon it now shows.
            timerView.startTimer(endingTime);

            View containerLayout = view.findViewById(R.id.groupon_item_container);

            // The tag carries this row's element to onClick, since one adapter instance listens
            // for all rows.
            containerLayout.setTag(groupon);
            containerLayout.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.groupon_item_container:
                JsonObject groupon = (JsonObject) view.getTag();

                // The id is read as an int but handed on as a String extra under grouponId.
                int grouponId = groupon.get("grouponId").getAsInt();

                Intent intent = new Intent(context, GrouponDetailActivity.class);
                intent.putExtra("grouponId", String.valueOf(grouponId));
                context.startActivity(intent);
                break;
        }
    }
}
