/*
 * Binds coupons held as raw Gson JsonObjects to list rows. The "value", "description" and
 * "timeLimit" fields are read as strings for the texts, and the "id" field as an int for the row
 * id. Each row view is tagged with its JsonObject and given this adapter as its click listener.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.google.gson.JsonObject;

import java.util.List;

public class CouponAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<JsonObject> coupons;

    public CouponAdapter(Context context,List<JsonObject> coupons){
        this.context = context;
        this.coupons = coupons;
    }


    @Override
    public int getCount() {
        return coupons==null? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons==null? null : coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null list or a position past the end falls back to the position itself; otherwise the
        // coupon's "id" is used. For example, with 3 coupons position 5 returns 5, while position
        // 1 returns the second coupon's id.
        if (coupons==null || coupons.size()<position+1){
            return position;
        }else {
            return coupons.get(position).get("id").getAsInt();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (coupons == null){
            convertView = null;
        }else {
            if (convertView == null) {
                // Inflating against the parent with attachToRoot false keeps the layout params
                // from the row's XML without adding the view to the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_coupon, parent, false);
            }
            JsonObject coupon = coupons.get(position);

            View selectRow = convertView.findViewById(R.id.row_item);
            selectRow.setTag(coupon);
            selectRow.setOnClickListener(this);

            // The value is shown after a yuan sign, so a "value" of "20" displays as "￥20".
            String value = coupon.get("value").getAsString();
            ((TextView) convertView.findViewById(R.id.tv_value)).setText("￥" + value);

            String description = coupon.get("description").getAsString();
            ((TextView) convertView.findViewById(R.id.tv_description)).setText(description);

            String timeLimit = coupon.get("timeLimit").getAsString();
            ((TextView) convertView.findViewById(R.id.tv_timeLimit)).setText(timeLimit);

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            default:
                break;
        }

    }
}
