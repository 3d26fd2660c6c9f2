/*
 * Renders a list of orders, each a raw JsonObject from the server, and routes taps to the next
 * screen. The integer statusInt drives most of each row. Status 0 (unpaid) shows the order total
 * and a pay button, and any other status shows the paid amount and a logistics button.
 * getStatusText turns the status into a label. Rows with a grouponId also show a group-buy detail
 * button, which is enabled only when the status is not 0. Taps on the row body or the pay button
 * open the confirm screen for unpaid orders and the order detail otherwise.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 订单的ListView对应的Adapter
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener {
	private List<JsonObject> orders;
    private Context context;
    public OrderAdapter(Context context, List<JsonObject> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return (orders ==null)? 0: orders.size() ;
    }

    @Override
    public Object getItem(int position) {
        return (orders == null) ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the order's orderId when the position is in range, and the position itself
        // otherwise. With 2 orders, position 1 gives the second order's orderId and position 5
        // gives 5. An in-range order must carry a numeric orderId.
        return (orders != null && orders.size() >=( position+1))?orders.get(position).get("orderId").getAsInt() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (orders == null) return null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_order, parent, false);
        }
        JsonObject item = orders.get(position);
        // The whole order_content area is the click target, and its tag carries the order
        // JsonObject for onClick.
        View content = convertView.findViewById(R.id.order_content);
        content.setTag(item);
        content.setOnClickListener(this);
        if (item == null) 
        	return convertView;
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        // When mainImage is absent, no image load is started for this row.
        String goodsPhoto =  GsonUtil.getString(item, "mainImage", null);
        if(goodsPhoto != null){
	        goodsPhoto = "/static/goods/" + goodsPhoto;
	        ImageLoader.display(context, goodsPhoto, imageView);
        }
        
        TextView amountView = (TextView) convertView.findViewById(R.id.tv_itemcount);
        // goodsAmount falls back to "0" when missing and is put into the formatted count string.
        amountView.setText(context.getString(R.string.order_goods_count, GsonUtil.getString(item, "goodsAmount", "0")));
        
        // statusInt is read directly here, so every order must carry it. onClick reads it again
        // with a -100 default.
        int orderStatus = item.get("statusInt").getAsInt();
        TextView statusView = (TextView) convertView.findViewById(R.id.tv_order_status);
        statusView.setText(getStatusText(orderStatus));
        
        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(GsonUtil.getString(item, "goodsName", ""));
        titleView.setTag(item);

        TextView priceView = (TextView) convertView.findViewById(R.id.price);
        priceView.setText("￥" + GsonUtil.getString(item, "unitPrice", ""));
        
        TextView allPriceView = (TextView) convertView.findViewById(R.id.tv_all_price);
        TextView allPriceTitle = (TextView) convertView.findViewById(R.id.tv_paymoney_title);
        TextView logisticTrace = (TextView) convertView.findViewById(R.id.logistic_trace);
        TextView payMoneyBtn = (TextView) convertView.findViewById(R.id.tv_paid_money);
        // Unpaid: the title reads total, the row shows orderAmount and the pay button, and the
        // logistics button is hidden.
        if(orderStatus == 0){
        	allPriceTitle.setText("总额");
        	allPriceView.setText("￥" + GsonUtil.getString(item, "orderAmount", ""));
        	payMoneyBtn.setVisibility(View.VISIBLE);
        	payMoneyBtn.setTag(item);
        	payMoneyBtn.setOnClickListener(this);
        	logisticTrace.setVisibility(View.GONE);
        }else{
        	// Every other status, including the cancel and refund codes, shows paymoney and offers
        	// logistics tracking.
        	allPriceTitle.setText("实付");
        	allPriceView.setText("￥" + GsonUtil.getString(item, "paymoney", ""));
        	payMoneyBtn.setVisibility(View.GONE);
        	
        	
        	logisticTrace.setVisibility(View.VISIBLE);
        	logisticTrace.setTag(item);			
    		logisticTrace.setOnClickListener(this);
        }
		
		/*设置“拼团详情”按钮*/
		TextView grouponDetail = (TextView)convertView.findViewById(R.id.tv_groupon_detail);
		// For unpaid orders the button is shown grey and disabled, placed left of the pay button.
		// Other orders place it left of the logistics button and make it clickable.
		if(item.has("grouponId")){
			if(orderStatus != 0){
				// The id is stored as an Integer tag and unboxed in onClick. The listener is
				// attached only in this branch.
				grouponDetail.setTag(item.get("grouponId").getAsInt());
				grouponDetail.setOnClickListener(this);
				((RelativeLayout.LayoutParams)grouponDetail.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.logistic_trace);
				grouponDetail.setBackground(context.getResources().getDrawable(R.drawable.btn_ic_finish));
				grouponDetail.setEnabled(true);
			}else{
				((RelativeLayout.LayoutParams)grouponDetail.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.tv_paid_money);
				grouponDetail.setBackground(context.getResources().getDrawable(R.color.base_gray80));
				grouponDetail.setEnabled(false);
			}
			grouponDetail.setVisibility(View.VISIBLE);
		}else{
			grouponDetail.setVisibility(View.GONE);
		}
        
        return convertView;
    }
    /**
	 * 获取订单所处的状态
	 */
	private String getStatusText(final int status) {
		String statusText;
		// Maps server status codes to labels. 0 to 4 are the normal order stages and negative
		// codes are refund, return and exchange states. Any unlisted value, such as the -100
		// default used in onClick, is shown as unknown.
		switch (status) {
		case 0:
			statusText = context.getString(R.string.orderstatus_NOT_PAYED);
			break;
		case 1:
			statusText = context.getString(R.string.orderstatus_PAYED);
			break;
		case 2:
			statusText = context.getString(R.string.orderstatus_DELIVERED);
			break;
		case 3:
			statusText = context.getString(R.string.orderstatus_FINISHED);
			break;
		case 4:
			statusText = context.getString(R.string.orderstatus_CANCELED);
			break;
		case -1:
			statusText = context.getString(R.string.orderstatus_REFUND);
			break;
		case -3:
			statusText = context.getString(R.string.orderstatus_APPLY_FOR_RETURN);
			break;
		case -4:
			statusText = context.getString(R.string.orderstatus_APPLY_FOR_CHANGE);
			break;
		case -2:
			statusText = context.getString(R.string.orderstatus_RETURN);
			break;
		case -7:
			statusText = context.getString(R.string.orderstatus_CHANGED);
			break;
		case -5:
			statusText = context.getString(R.string.orderstatus_RETURN_REFUSED);
			break;
		case -6:
			statusText = context.getString(R.string.orderstatus_CHANGE_REFUSED);
			break;
		default:
			statusText = context.getString(R.string.orderstatus_UNKNOWN);
			break;
		}
		return statusText;
	}	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_paid_money:
        case R.id.order_content:{
        	/*
        	 * 跳转按钮:
        	 * 1.订单状态为未付款，跳转确认订单页面
        	 * 2.其他状态，跳转订单详情
        	 * */
        	 JsonObject item = (JsonObject) v.getTag();
        	 // Falls back to -100 when statusInt is missing, which sends the tap to the order
        	 // detail screen.
        	 int status = GsonUtil.getInt(item, "statusInt", -100);
        	 String orderNumber = GsonUtil.getString(item, "orderNumber", "");
        	 if(status == 0){
        		 openConfirmOrder(orderNumber);
        	 }else{
        		 openOrderDetail(orderNumber, item);
        	 }
         }break;
         case R.id.logistic_trace:
        	 JsonObject item = (JsonObject)v.getTag();
        	 String orderSn = GsonUtil.getString(item, "orderNumber", "");
        	 Intent traceIntent = new Intent(context,LogisticActivity.class);
			 // The key is "orderSN" with a capital N, unlike the "orderSn" key passed to the
			 // confirm and detail screens.
			 traceIntent.putExtra("orderSN", orderSn);
			 context.startActivity(traceIntent);
			 break;
         case R.id.tv_groupon_detail:
        	 // The tag was set as an Integer, and the detail screen receives it as a String.
        	 int grouponId = (Integer)v.getTag();
        	 Intent intent = new Intent(context,GrouponDetailActivity.class);
        	 intent.putExtra("grouponId", String.valueOf(grouponId));
        	 context.startActivity(intent);
        	 break;
        }

    }
    private void openOrderDetail(String orderNumber ,JsonObject item) {
    	Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra("orderSn", orderNumber);
		// The full order JSON goes along with the number. grouponId is added as a String only when
		// the order has one.
		intent.putExtra("orderInfo",GsonUtil.toJson(item));
		if(item.has("grouponId")){
			intent.putExtra("grouponId", String.valueOf(item.get("grouponId").getAsInt()));
		}
		context.startActivity(intent);
	}
	
	private void openConfirmOrder(String orderNumber) {
		// Only the order number is passed for unpaid orders.
		Intent intent = new Intent(context, ConfirmOrderActivity.class);
		intent.putExtra("orderSn", orderNumber);
		context.startActivity(intent);
	}
}
