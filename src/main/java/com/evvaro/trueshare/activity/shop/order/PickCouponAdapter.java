/*
 * Lets the user pick a coupon for an order whose amount is passed in at construction. The choice
 * lives in each Coupon's selected flag: getView reads it to draw the check icon, and onClick
 * changes it. The host reads the choice back through getSelectedCoupon, which returns the first
 * coupon with the flag set, or null if there is none. A coupon whose positive bottomLimitation is
 * above the order amount is drawn in muted colours, and tapping it shows a toast instead of
 * selecting it.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Coupon;
import com.evvaro.trueshare.util.DisplayUtil;

import java.util.List;

public class PickCouponAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;
    private List<Coupon> coupons;
    /**
     * The order total that each coupon's bottomLimitation is compared against; it stays fixed for
     * the adapter's lifetime.
     */
    private double orderAmount;

    public PickCouponAdapter(Context context, double amount, List<Coupon> coupons){
        this.context = context;
        this.coupons = coupons;
        this.orderAmount = amount;
    }


    public Coupon getSelectedCoupon() {
        for (Coupon coupon : coupons) {
            if (coupon.selected) {
                return coupon;
            }
        }
        return null;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (coupons == null){
            convertView = null;
        }else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_pickcoupon, null);
            }
            Coupon coupon = coupons.get(position);
            
            TextView description = (TextView) convertView.findViewById(R.id.tv_description);
            description.setText(coupon.couponName);

            TextView timeLimit = (TextView) convertView.findViewById(R.id.tv_timeLimit);
            timeLimit.setText(coupon.timeLimit);
            timeLimit.setVisibility(View.VISIBLE);

            TextView value = (TextView) convertView.findViewById(R.id.tv_value);
            value.setText("￥"+coupon.value);
            value.setVisibility(View.VISIBLE);

            // A bottomLimitation of 0 or less means there is no minimum. With a limit of 100 and
            // an order of 80 the row gets the gray60 and middle-red colours; with an order of 120,
            // or a limit of 0, it gets the normal gray and shallow-red ones.
            if (coupon.bottomLimitation > 0 && coupon.bottomLimitation > orderAmount) {
                description.setTextColor(context.getResources().getColor(R.color.base_gray60));
                timeLimit.setTextColor(context.getResources().getColor(R.color.base_gray60));
                value.setTextColor(context.getResources().getColor(R.color.base_middle_red));
            }else {
                description.setTextColor(context.getResources().getColor(R.color.base_gray));
                timeLimit.setTextColor(context.getResources().getColor(R.color.base_gray));
                value.setTextColor(context.getResources().getColor(R.color.base_shallow_red));
            }

            ImageView checkedView = (ImageView) convertView.findViewById(R.id.iv_checked);
            // The check icon carries the coupon and the row carries the icon. This lets onClick
            // reach both the model and the icon to flip without looking up the position.
            checkedView.setTag(coupons.get(position));
            if (coupon.selected) {
                checkedView.setImageResource(R.drawable.checked);
            }else {
                checkedView.setImageResource(R.drawable.unchecked);
            }

            //row
            View selectRow = convertView.findViewById(R.id.row_item);
            selectRow.setTag(checkedView);
            selectRow.setOnClickListener(this);


        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row_item:
                ImageView checkedView = (ImageView) v.getTag();
                Coupon clicked = (Coupon) checkedView.getTag();
                // Tapping a coupon that is already selected clears its flag and swaps the icon in
                // place, without redrawing the list.
                if (clicked.selected) {
                    clicked.selected = false;
                    checkedView.setImageResource(R.drawable.unchecked);
                } else {

                    // Uses the same minimum test as getView. A blocked coupon stays unselected,
                    // and the limit, for example 100, is filled into the not_reach_the_limitation
                    // text of the toast.
                    if (clicked.bottomLimitation > 0 && orderAmount < clicked.bottomLimitation) {
                        DisplayUtil.showToast(context.getString(R.string.not_reach_the_limitation, Integer.valueOf(clicked.bottomLimitation)));
                    } else {
                        for (int i = 0; i < coupons.size(); i++) {
                            Coupon coupon = coupons.get(i);
                            if (!coupon.couponId.equals(clicked) && coupon.selected) {
                                coupon.selected = false;
                            }
                        }
                        clicked.selected = true;
                        checkedView.setImageResource(R.drawable.checked);
                        // Redrawing makes getView read every coupon's selected flag again, so the
                        // icons of coupons changed by the loop above are updated too.
                        super.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }

    }
}
