/*
 * Binds a list of Cart entries to the rows of the shopping-cart list and sends row actions to
 * CartService. In normal mode each row shows a quantity stepper. A plus or minus tap asks the
 * server to change the count by one. Only a zero resultCode moves the stepper and the Cart's num,
 * and then the hosting CartActivity refreshes. In re-add mode the stepper is hidden and a re-add
 * button is shown instead. Image and title taps open the goods detail screen, and delete asks for
 * confirmation before removing the entry. The Context must be a CartActivity, because the success
 * paths cast it to refresh the page.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.view.QuantityView;
import com.evvaro.trueshare.model.Cart;
import com.evvaro.trueshare.service.CartService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 购物车的ListView对应的Adapter
 */
public class CartAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied. A null list means getCount reports zero rows and getItem
     * returns null.
     */
    private List<Cart> carts;
    private Context context;

    /**
     * Fixed for the adapter's lifetime. False shows the quantity stepper on every row, and true
     * swaps it for the re-add button on every row.
     */
    private boolean reAddMode ;
    
    public CartAdapter(Context context, List<Cart> carts,boolean reAddMode) {
        this.context = context;
        this.carts = carts;
        this.reAddMode = reAddMode;
    }

    @Override
    public int getCount() {
        return (carts == null) ? 0 : carts.size();
    }

    @Override
    public Object getItem(int position) {
        // When the list is set, position must be within 0..size-1, or List.get throws.
        return (carts == null) ? null : carts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids shift when entries are removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (carts == null) return null;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            // Recycled rows skip this step and are fully rebound below.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_goods, null);
            // The row itself takes no clicks. Only the image, title, stepper, re-add and delete
            // views react.
            convertView.setClickable(false);
        }
        final Cart cart = carts.get(position);
        // A null entry returns the view without rebinding any of its children.
        if (cart == null) {
            return convertView;
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        // The server gives only a file name, so the static goods prefix is added. For example,
        // mainImage "a.jpg" becomes "/static/goods/a.jpg" before it goes to ImageLoader.
        String goodsPhoto = "/static/goods/" + cart.mainImage;	
        ImageLoader.display(context, goodsPhoto, imageView);
        // The Cart is stored as the tag so that the shared onClick can tell which row was tapped.
        // The title and delete views get the same tag.
        imageView.setTag(cart);
        imageView.setOnClickListener(this);

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(cart.name);
        titleView.setTag(cart);
        titleView.setOnClickListener(this);

        TextView priceView = (TextView) convertView.findViewById(R.id.price);
        priceView.setText("￥" + cart.price);
        
        final QuantityView   quantityView = (QuantityView) convertView.findViewById(R.id.quantity_view);
        TextView   reAddToCart = (TextView)convertView.findViewById(R.id.re_add_to_cart);
        if(!reAddMode){
        	/*设置商品数量改变事件监听*/
        	quantityView.setVisibility(View.VISIBLE);
        	reAddToCart.setVisibility(View.GONE);
        	quantityView.setNumber(cart.store, cart.num);
        	// A new listener is set on every bind, so a recycled stepper always acts on this row's
        	// cart and not on the one it showed before.
        	quantityView.setCallBack(new QuantityView.QuantityChangeListener() {
        		
        		@Override
        		public void onPlus() {
        			//处于限售时间段的商品只能加到1
        			if(cart.isTodaySale == 1 && quantityView.getFinalNumber() == 1){
        				DisplayUtil.showToastTop(context.getString(R.string.limitBuy));
        				return;
        			}
        			// The stepper stays disabled until the server answers, so taps cannot queue
        			// overlapping changes. It is re-enabled on any answer or on failure.
        			quantityView.setEnabled(false);
        			// Asks the server to change this cart line by +1. The stepper is not changed
        			// locally until the server confirms.
        			CartService.modifyQuantity(cart.id, "1", new ResponseCallback<JsonObject>(){
        				
        				@Override
        				public void onSuccess(JsonObject obj) {
        					int resultCode = obj.get("resultCode").getAsInt();
        					quantityView.setEnabled(true);
        					if(resultCode == 0){
        						// Only on code 0 does the shown count rise by one, and num is then
        						// copied from the stepper so the model matches the screen, e.g. 2
        						// becomes 3 in both.
        						quantityView.increase();
        						cart.num = quantityView.getFinalNumber();
        						((CartActivity) context).refresh();
        					}else if(resultCode == 3001){	//限购
        						DisplayUtil.showToastTop(context.getString(R.string.limitBuy));
        					}else if(resultCode == 3004){	//商品已下架
        						DisplayUtil.showToastTop(context.getString(R.string.goodsOff));
        					}
        				}
        				
        				@Override
        				public void onFailure(Bundle data) {
        					// The base class handling runs first, then the stepper is unlocked so
        					// the user can tap again.
        					super.onFailure(data);
        					quantityView.setEnabled(true);
        				}
        				
        				@Override
        				public void onError(int errorCode, String errorMessage) {
        					super.onError(errorCode, errorMessage);
        					quantityView.setEnabled(true);
        				}
        				
        			}, context);
        		}

        		@Override
        		public void onMinus() {
        			// Unlike onPlus, there is no limited-sale check on the way down. The same
        			// disable-until-answer rule applies.
        			quantityView.setEnabled(false);
        			CartService.modifyQuantity(cart.id, "-1", new ResponseCallback<JsonObject>(){
        				
        				@Override
        				public void onSuccess(JsonObject obj) {
        					int resultCode = obj.get("resultCode").getAsInt();
        					quantityView.setEnabled(true);
        					if(resultCode == 0){
        						// On code 0 the shown count drops by one and num follows it, e.g.
        						// 3 becomes 2. Any other code leaves both unchanged.
        						quantityView.decrease();
        						cart.num = quantityView.getFinalNumber();
        						((CartActivity) context).refresh();
        					}else if(resultCode == 3001){	//限购
        						DisplayUtil.showToastTop(context.getString(R.string.limitBuy));
        					}else if(resultCode == 3004){	//商品已下架
        						DisplayUtil.showToastTop(context.getString(R.string.goodsOff));
        					}
        				}
        				
        				@Override
        				public void onFailure(Bundle data) {
        					super.onFailure(data);
        					quantityView.setEnabled(true);
        				}
        				
        				@Override
        				public void onError(int errorCode, String errorMessage) {
        					super.onError(errorCode, errorMessage);
        					quantityView.setEnabled(true);
        				}
        				
        			}, context);
        		}
        	});

        }else{
        	// Re-add mode: the stepper is hidden, so no quantity listener is set on this bind.
        	quantityView.setVisibility(View.GONE);
        	reAddToCart.setVisibility(View.VISIBLE);
        	// The tag here is the cart id string, not the Cart. onClick casts it back to String
        	// for this id only.
        	reAddToCart.setTag(cart.id);
        	reAddToCart.setOnClickListener(this);
        }
        TextView deleteBtn = (TextView) convertView.findViewById(R.id.delete_goods);
        deleteBtn.setTag(cart);
        deleteBtn.setOnClickListener(this);
        
        return convertView;
    }

    @Override
    public void onClick(final View v) {
        // Dispatches by view id. The tag type depends on the id: a Cart for the title, image and
        // delete views, and a String id for re-add.
        switch (v.getId()) {
            case R.id.title:
            case R.id.iv_img: {
                final Cart cart = (Cart) v.getTag();
                String goodsId = cart.goodsId;
                String goodsName = cart.name;
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("goodsName", goodsName);
                context.startActivity(intent);
            }
            break;
            case R.id.re_add_to_cart:
            	// onFailure and onError are not overridden here, so they get the callback's
            	// default handling. The list refreshes only on code 0.
            	CartService.reAddToCart((String)v.getTag(), new ResponseCallback<JsonObject>() {
					@Override
					public void onSuccess(JsonObject obj) {
						int resultCode = obj.get("resultCode").getAsInt();
						if(resultCode == 0){
							((CartActivity) context).refresh();
						}else if(resultCode == 3001){	//限购
    						DisplayUtil.showToastTop(context.getString(R.string.limitBuy));
    					}else if(resultCode == 3004){	//商品已下架
    						DisplayUtil.showToastTop(context.getString(R.string.goodsOff));
    					}
					}
				}, context);
            	break;
            case R.id.delete_goods:
                // Nothing is sent until the user confirms. The cancel button just closes the
                // dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.delete_msg)
                        .setPositiveButton(R.string.dialog_ok_edit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // The tag is read when the user confirms, from the view
                                        // captured as final in onClick.
                                        Cart cart = (Cart) v.getTag();
                                        // On success the whole page reloads through CartActivity.
                                        // The entry is not removed from the local list here.
                                        CartService.removeItem(
                                                cart.id,
                                                new ResponseCallback<String>() {
                                                    @Override
                                                    public void onSuccess(final String data) {
                                                        ((CartActivity) context).refresh();
                                                    }
                                                }, context);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }
}
