/*
 * Shows a member's groupon orders in a list and sends a tap either to payment or to the groupon's
 * detail screen. Each order is a JsonObject with payStatus, orderSn and id. It also holds a nested
 * groupon object with id, type, status and a groupBuy object that has img, title and price.
 * getView fills the row and tags the container with the order; for an unpaid order it also tags
 * the pay label. onClick reads that tag back. An unpaid order (payStatus 0) goes to
 * ConfirmOrderActivity with orderSn, groupon id and type; any other order opens
 * GrouponDetailActivity.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.shop.order.ConfirmOrderActivity;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.List;

public class GrouponOrderAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<JsonObject> orders;


    public GrouponOrderAdapter(Context context, List<JsonObject> orders) {
        this.context = context;
        this.orders = orders;
    }

    /**
     * Maps the groupon status code to its label. Codes 0 to 3 each have a text; any other code
     * yields an empty string, so the status label is cleared rather than left with a recycled
     * row's text.
     */
    private String getStatusText(int groupStatus) {
        String statusText = "";

        switch (groupStatus) {
            case 0:
                statusText = "未付款";
                break;
            case 1:
                statusText ="团购进行中";
                break;
            case 2:
                statusText = "拼团成功";
                break;
            case 3:
                statusText = "拼团失败";
                break;
        }

        return statusText;
    }

    /**
     * Checks payStatus again before opening confirmation, so a call for an order that is not
     * unpaid does nothing; only a value of 0 starts ConfirmOrderActivity.
     */
    private void payOrderIfUnpaid(JsonObject order) {
        JsonObject groupon = order.getAsJsonObject("groupon");

        int payStatus = GsonUtil.getInt(order, "payStatus", -1);
        String orderSn = GsonUtil.getString(order, "orderSn", "");
        String grouponId = GsonUtil.getString(groupon, "id", "");
        int grouponType = GsonUtil.getInt(groupon, "type", 0);

        if (payStatus == 0) {
            openConfirmOrder(orderSn, grouponId, grouponType);
        }
    }

    /**
     * Passes the order serial and groupon id as String extras and the groupon type as an int
     * extra.
     */
    private void openConfirmOrder(String orderSn, String grouponId, int grouponType) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("orderSn", orderSn);
        intent.putExtra("grouponId", grouponId);
        intent.putExtra("grouponType", grouponType);

        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return (orders == null) ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return (orders == null) ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Uses the order's own id as the row id when the position exists. A null list or an
        // out-of-range position, e.g. position 3 in a list of 3 (size 3 < 4), falls back to the
        // position itself.
        if (orders == null || orders.size() < position + 1) {
            return position;
        } else {
            return orders.get(position).get("id").getAsInt();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // getCount is 0 when the list is null, so a list never reaches this null return.
        if (orders == null) {
            view = null;
        } else {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_groupon, parent, false);
            } else {
                view = convertView;
            }

            JsonObject order = orders.get(position);

            View containerLayout = view.findViewById(R.id.groupon_container);
            // The container and the pay label both carry the whole order as their tag, and this
            // adapter is their shared listener.
            containerLayout.setTag(order);
            containerLayout.setOnClickListener(this);

            JsonObject groupon = order.getAsJsonObject("groupon");

            if (groupon != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
                JsonObject groupBuy = groupon.getAsJsonObject("groupBuy");
                String img = GsonUtil.getString(groupBuy, "img", null);
                if (img != null) {
                    // The groupBuy image name is turned into a path, e.g. "p.jpg" becomes
                    // "/static/groupbuy/p.jpg". With no name, the image view keeps whatever it
                    // showed before.
                    img = "/static/groupbuy/" + img;
                    ImageLoader.display(context, img, imageView);
                }

                int groupStatus = groupon.get("status").getAsInt();
                TextView statusTextView = (TextView) view.findViewById(R.id.tv_groupon_status);
                statusTextView.setText(getStatusText(groupStatus));

                TextView titleTextView = (TextView) view.findViewById(R.id.title);
                titleTextView.setText(GsonUtil.getString(groupBuy, "title",""));
                titleTextView.setTag(order);

                TextView priceTextView = (TextView) view.findViewById(R.id.price);
                String price = GsonUtil.getString(groupBuy, "price","");
                // With price "9.9" the label reads 成团价:  ￥9.9/件.
                price = "成团价:  ￥" + price + "/件";
                priceTextView.setText(price);

                TextView payTextView = (TextView) view.findViewById(R.id.tv_paid_money);

                // The pay label is shown and wired only for payStatus 0. The GONE branch matters
                // because a recycled row may come from an unpaid order and still show its label.
                if (order.get("payStatus").getAsInt() == 0) {
                    payTextView.setVisibility(View.VISIBLE);
                    payTextView.setTag(order);
                    payTextView.setOnClickListener(this);
                } else {
                    payTextView.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_paid_money:
                JsonObject order = (JsonObject) view.getTag();
                payOrderIfUnpaid(order);
                break;
            case R.id.groupon_container:
                JsonObject tappedOrder = (JsonObject) view.getTag();

                // An unpaid order goes to payment even when the row body is tapped instead of the
                // pay label.
                if (GsonUtil.getInt(tappedOrder, "payStatus", -1) == 0) {
                    payOrderIfUnpaid(tappedOrder);
                } else {
                    // A paid order, or one in any other state, opens the groupon detail screen and
                    // passes the nested groupon's id as a String.
                    String grouponId = GsonUtil.getString(tappedOrder.getAsJsonObject("groupon"), "id", "");

                    Intent intent = new Intent(context, GrouponDetailActivity.class);
                    intent.putExtra("grouponId", grouponId);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
