/*
 * Shows an advertised goods item in the feed, with a description, image, prices and like, review
 * and share actions, and reports user actions to AdStatisticsService. bind reads the note id and
 * parses the nested goods object into a Goods. It keeps noteId, goodsId and goodsName for the
 * click handlers and openReviewInput, so these must not run before the first bind. Each bind, and
 * each detail, like and share action, sends a read-status update for the note with its own code,
 * from an AsyncTask.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.InputWindowActivity;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

public class GoodsNoteHolder extends BaseViewHolder implements View.OnClickListener
{
	Context context;
	View itemView;
	/**
	 * Set by bind from the ad's "id"; every statistics call and the review screen identify the
	 * note by it.
	 */
	int noteId;
	String goodsId;
	String goodsName;

	/**
	 * Its tag holds Integer 1 or 0 as the like state; it stays null until bind runs.
	 */
	private ImageView likeIcon;

	public GoodsNoteHolder(Context context, View itemView)
	{
		super(itemView);
		this.context = context;
		this.itemView = itemView;
	}

	/**
	 * The tag is boxed from an int literal, which is what lets onClick test it with equals(1).
	 */
	private void setLiked(boolean liked){
		if(liked){
			likeIcon.setTag(1);
			likeIcon.setSelected(true);
		} else {
			likeIcon.setTag(0);
			likeIcon.setSelected(false);
		}
	}

	public void openReviewInput() {
		Intent intent = new Intent(context, InputWindowActivity.class);
		intent.putExtra("type", "goods_review");
		// The note id is passed under the key adsGoodsId.
		intent.putExtra("adsGoodsId", noteId);
		context.startActivity(intent);
	}

	public void bind(Object json, int position)
	{
		// Anything other than a JsonObject leaves the row unbound; a missing id, goods, desc or
		// isLike throws.
		if (json instanceof JsonObject)
		{
			JsonObject adJson = (JsonObject) json;
			noteId = adJson.get("id").getAsInt();
			Goods goods = GsonUtil.fromJson(adJson.get("goods").getAsJsonObject().toString(), Goods.class);
			goodsId = goods.id;
			goodsName = goods.name;

			String desc = adJson.get("desc").getAsString();
			TextView descriptionTextView = (TextView) itemView.findViewById(R.id.tv_title);
			descriptionTextView.setText(desc);

			TextView goodsDescriptionText = (TextView) itemView.findViewById(R.id.tv_goods_desc);
			goodsDescriptionText.setText(goods.brief);
			goodsDescriptionText.setOnClickListener(this);

			TextView goodsDescriptionText2 = (TextView) findView(R.id.tv_goods_desc);
			goodsDescriptionText2.setText(goods.brief);
			goodsDescriptionText2.setOnClickListener(this);

			ImageView goodsImageView = (ImageView) itemView.findViewById(R.id.iv_image);
			ViewGroup.LayoutParams lp = goodsImageView.getLayoutParams();
			// Image width is the screen width less 36 px and its height three quarters of that,
			// e.g. 1080 px gives 1044 by 783.
			lp.width = DisplayUtil.getScreenWidth() - 24 - 12;
			lp.height = (int) (lp.width * 3.0 / 4.0);

			String path = "/static/goods/" + goods.mainImage;
			ImageLoader.display(context, path, goodsImageView, true);
			goodsImageView.setOnClickListener(this);

			TextView goodsPrice = (TextView) findView(R.id.tv_goods_price);
			goodsPrice.setText("￥" + goods.price);

			TextView originPrice = (TextView) findView(R.id.origin_price);
			originPrice.setText("￥" + goods.mktprice);
			// The market price is drawn struck through next to the selling price.
			originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			findView(R.id.buy_button).setOnClickListener(this);

			itemView.setFocusable(true);

			likeIcon = findImageView(R.id.iv_like);
			// Only an isLike value of exactly 1 counts as liked.
			boolean liked = adJson.get("isLike").getAsInt() == 1;
			setLiked(liked);
			itemView.findViewById(R.id.ly_likes).setOnClickListener(this);
			itemView.findViewById(R.id.ly_review).setOnClickListener(this);
			itemView.findViewById(R.id.ly_share).setOnClickListener(this);

			// Each bind sends a read-status update with code 1; the call is made from the task's
			// background thread and its reply is ignored.
			new AsyncTask<Void, Integer, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					AdStatisticsService.updateReadStatus(
							11,
							noteId,
							1,
							new ResponseCallback<String>() {
								@Override
								public void onSuccess(String response) {

								}
							});
					return null;
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_image:
			case R.id.tv_goods_desc:
			case R.id.buy_button:
				// Image, description and buy button all open the goods detail with the id and name
				// from the last bind, then report code -4.
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("goodsName", goodsName);
				context.startActivity(intent);

				new AsyncTask<Void, Integer, Object>() {
					@Override
					protected Object doInBackground(Void... params) {
						AdStatisticsService.updateReadStatus(
								11,
								noteId,
								-4,
								new ResponseCallback<String>() {
									@Override
									public void onSuccess(String response) {

									}
								});
						return null;
					}
				}.execute();
				break;

			case R.id.ly_likes:
				// The icon changes before the server answers; unliking only cancels the like,
				// while liking also reports code -1.
				if(likeIcon.getTag().equals(1)){
					setLiked(false);
					AdStatisticsService.cancelLike(
							11,
							noteId,
							new ResponseCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean response) {

								}
							});
				} else {
					setLiked(true);
					AdStatisticsService.addLike(
							11,
							noteId,
							new ResponseCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean response) {

								}
							});

					new AsyncTask<Void, Integer, Object>() {
						@Override
						protected Object doInBackground(Void... params) {
							AdStatisticsService.updateReadStatus(
									11,
									noteId,
									-1,
									new ResponseCallback<String>() {
										@Override
										public void onSuccess(String response) {

										}
									});
							return null;
						}
					}.execute();
				}

				// Either way, the icon is given a 500 ms animation that scales it from one to four
				// times its size around its own centre.
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,4.0f, 1f,4.0f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
				scaleAnimation.setDuration(500);
				animationSet.setFillBefore(false);
				animationSet.addAnimation(scaleAnimation);

				likeIcon.setAnimation(animationSet);
				break;

			case R.id.ly_review:
				openReviewInput();
				break;

			case R.id.ly_share:
				// The share is recorded with the context passed last, and a success reply shows a
				// toast at the top; code -3 is reported no matter what that reply is.
				AdStatisticsService.recordShare(
					11,
					noteId,
					new ResponseCallback<Boolean>() {
						@Override
						public void onSuccess(Boolean response) {
							DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
						}
					},
					context);

				new AsyncTask<Void, Integer, Object>() {
					@Override
					protected Object doInBackground(Void... params) {
						AdStatisticsService.updateReadStatus(
								11,
								noteId,
								-3,
								new ResponseCallback<String>() {
									@Override
									public void onSuccess(String response) {

									}
								});
						return null;
					}
				}.execute();

				break;
		}
	}
}
