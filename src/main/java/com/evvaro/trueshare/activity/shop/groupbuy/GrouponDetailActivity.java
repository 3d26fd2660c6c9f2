/*
 * Shows one groupon, fetched by the id in the launching intent. onCreate covers the screen with a
 * white mask and requests the detail. showDetail then fills in the goods, an avatar strip padded
 * with placeholder slots, and a state-specific area chosen by status (2, 3 or any other) and by
 * whether the response marks the user as captain or member. The share button's tag decides whether
 * it opens the WeChat share sheet or starts ConfirmGrouponActivity to join or start a groupon; the
 * latter two register a receiver that closes this screen on "groupon_confirmed". showDetail sets
 * the status, share texts and image name that the sharing path later reads, so sharing needs a
 * loaded detail.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.ImageUtil;
import com.evvaro.trueshare.util.TextUtil;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.NormalProgressDialog;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.activity.view.ShareSheetDialog;
import com.evvaro.trueshare.activity.view.CountTimerView;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GrouponDetailActivity extends BaseActivity implements View.OnClickListener, ShareSheetDialog.OnSheetItemClickListener {

    /**
     * Kept as the intent's string extra and later formatted into the invite link.
     */
    String grouponId;
    /**
     * The groupon object from the last detail response; onClick reads ids from it, so it must be
     * loaded before the join or create buttons work.
     */
    JsonObject groupon;
    /**
     * Stays 0 until showDetail assigns it, so showShareDialog does nothing before the detail
     * arrives.
     */
    private int status;
    /**
     * Created lazily on the first share that has a thumbnail, then reused.
     */
    private IWXAPI wxApi;

    ShareSheetDialog shareDialog;
    String shareTitle;
    String shareContent;
    String groupBuyImage;
    String shareMessage;

    /**
     * Non-null only after a join or create click; onDestroy unregisters it.
     */
    private GrouponConfirmReceiver confirmReceiver;

    /**
     * Assumes the response holds groupon (with groupBuy price, title, img and size),
     * goodsDetail.mainImage and a members array; Gson returns null for a missing key, so a missing
     * field ends in a NullPointerException.
     */
    private void showDetail(JsonObject result) {
        groupon = result.get("groupon").getAsJsonObject();
        JsonObject groupBuy = groupon.getAsJsonObject("groupBuy");
        final int grouponSize = groupon.get("size").getAsInt();
        double price = groupBuy.get("price").getAsDouble();
        String title = groupBuy.get("title").getAsString();
        groupBuyImage = groupBuy.get("img").getAsString();
        String goodsImg = result.get("goodsDetail").getAsJsonObject().get("mainImage").getAsString();
        ImageView goodsImage = (ImageView)findViewById(R.id.goods_image);
        ImageLoader.display(this, "/static/goods/" + goodsImg, goodsImage);
        ((TextView)findViewById(R.id.title)).setText(title);
        ((TextView)findViewById(R.id.groupsize)).setText("" + grouponSize + "人团：");
        ((TextView)findViewById(R.id.price)).setText(String.valueOf(price));
        final JsonArray members = result.getAsJsonArray("members");
        TSHorizontalScrollView joined = (TSHorizontalScrollView)findViewById(R.id.avatar_list);
        joined.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Shows whichever is larger: size 3 with 1 member gives 3 slots (2 placeholders),
                // and 5 members with size 3 gives 5.
                return (members.size() > grouponSize) ? members.size() : grouponSize;
            }

            @Override
            public Object getItem(int position) {
                return members.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(GrouponDetailActivity.this).inflate(
                            R.layout.listitem_groupon_avatar, parent, false);
                }
                CircularImageView avatarView = (CircularImageView)convertView.findViewById(R.id.iv_avatar);
                // Positions beyond the member list are placeholder slots for seats not yet taken.
                if (position < members.size()) {
                    JsonObject member = (JsonObject)members.get(position);
                    String avatar = member.get("avatar").getAsString();
                    ((TextView)convertView.findViewById(R.id.tv_nickname)).setText(member.get("nickname").getAsString());
                    // Only the first member shows the tv_tuanzhang view; it is hidden on every
                    // other row, which also resets recycled rows.
                    if (position == 0)
                        convertView.findViewById(R.id.tv_tuanzhang).setVisibility(View.VISIBLE);
                    else
                        convertView.findViewById(R.id.tv_tuanzhang).setVisibility(View.GONE);
                    ImageLoader.display(GrouponDetailActivity.this, "/static/avatar/" + avatar, avatarView);
                    View avatarContainer = convertView.findViewById(R.id.avatar_container);
                    avatarContainer.setOnClickListener(GrouponDetailActivity.this);
                    // The member JSON rides on the view's tag so onClick can read nickname and
                    // uname.
                    avatarContainer.setTag(member);
                } else {
                    ((TextView)convertView.findViewById(R.id.tv_nickname)).setText("");
                    avatarView.setImageResource(R.drawable.groupon_wait);
                    convertView.findViewById(R.id.tv_tuanzhang).setVisibility(View.GONE);
                }

                return convertView;
            }
        });
        final LinearLayout resultContainer = (LinearLayout)findViewById(R.id.result_container);
        final ImageView resultStamp = (ImageView)findViewById(R.id.result_stamp);
        // status is assigned inside the test. 2 leads to the success layout and 3 to the failure
        // layout; any other value is treated as still open.
        if ((status = groupon.get("status").getAsInt()) == 2) {
            // Clearing the right icon removes the share icon that onCreate placed in the title
            // bar.
            titleBar.setRightIcon(0);
            findViewById(R.id.result_subtitle).setVisibility(View.GONE);
            // Only the presence of the keys is tested, so any value under isCaptain or isMember
            // counts as taking part.
            if (result.get("isCaptain") != null || result.get("isMember") != null) {
                resultContainer.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.result_title)).setText("团购成功");
                resultStamp.setVisibility(View.VISIBLE);
                resultStamp.setImageResource(R.drawable.groupon_success);
            } else {
                resultContainer.setVisibility(View.GONE);
                resultStamp.setVisibility(View.VISIBLE);
                resultStamp.setImageResource(R.drawable.groupon_success);
                // Outsiders to a finished groupon get a button tagged i_create, which starts a new
                // groupon.
                findViewById(R.id.share_container).setVisibility(View.VISIBLE);
                TextView shareButton = (TextView)findViewById(R.id.share_button);
                shareButton.setText("我也要开个团");
                shareButton.setTag("i_create");
                shareButton.setOnClickListener(this);
            }
        } else if (status == 3) {
            titleBar.setRightIcon(0);
            TextView needPerson = (TextView)findViewById(R.id.need_person);
            needPerson.setVisibility(View.VISIBLE);
            needPerson.setText("本次组团失败,是为了下次组团成功做准备~~");
            findViewById(R.id.result_subtitle).setVisibility(View.GONE);
            if (result.get("isCaptain") != null || result.get("isMember") != null) {
                resultContainer.setVisibility(View.VISIBLE);
                // A red banner replaces the default background for participants of a failed
                // groupon.
                resultContainer.setBackgroundColor(Color.rgb(246, 132, 134));
                TextView resultTitleView = (TextView)findViewById(R.id.result_title);
                resultTitleView.setText("团购失败");
                resultTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cry, 0, 0, 0);
                resultStamp.setVisibility(View.VISIBLE);
                resultStamp.setImageResource(R.drawable.groupon_fail);
            } else {
                resultContainer.setVisibility(View.GONE);
                resultStamp.setVisibility(View.VISIBLE);
                resultStamp.setImageResource(R.drawable.groupon_fail);
                findViewById(R.id.share_container).setVisibility(View.VISIBLE);
                TextView shareButton = (TextView)findViewById(R.id.share_button);
                shareButton.setText("我也要开个团");
                shareButton.setTag("i_create");
                shareButton.setOnClickListener(this);
            }
        } else {
            TextView needPerson = (TextView)findViewById(R.id.need_person);
            needPerson.setVisibility(View.VISIBLE);
            // Negative gaps are clamped to zero: size 3 with 4 members gives 0, and the hint is
            // then hidden.
            int needCount = grouponSize - members.size();
            if (needCount < 0)
                needCount = 0;
            if (needCount > 0) {
                needPerson.setText("还差 " + needCount + " 人，让小伙伴们都来组团吧!");
                needPerson.setVisibility(View.VISIBLE);
            } else {
                needPerson.setVisibility(View.GONE);
            }
            LinearLayout timerContainer = (LinearLayout)findViewById(R.id.timer_container);
            timerContainer.setVisibility(View.VISIBLE);
            CountTimerView timer = (CountTimerView)findViewById(R.id.countTimer);
            timer.timeFormat = "HH:mm:ss";
            // howlongToEndTime is read as seconds and turned into milliseconds, so 90.5 gives
            // 90500. If it is missing or not positive, the timer runs a fixed 24 hours.
            double timeToEnd = 0;
            if (result.get("howlongToEndTime") != null)
                timeToEnd = result.get("howlongToEndTime").getAsDouble();
            if (timeToEnd > 0) {
                timer.startTimer((long)(timeToEnd * 1000));
            } else {
                timer.startTimer(24*3600*1000);
            }
            // The share texts are built only in this open branch, so the finished states leave
            // them unset.
            shareTitle = "我参加了 " + title + " 拼团";
            shareContent = "【还差 " + needCount + "人】 小行家，发现全球好货，大家一起来玩吧";
            if (result.get("isCaptain") != null) {
                findViewById(R.id.result_container).setVisibility(View.VISIBLE);
                shareMessage = "恭喜你荣升团长";
                ((TextView)findViewById(R.id.result_title)).setText("开团成功");
                findViewById(R.id.share_container).setVisibility(View.VISIBLE);
                TextView shareButton = (TextView)findViewById(R.id.share_button);
                shareButton.setText("还差" + needCount + "人组团成功");
                shareButton.setTag("share");
                shareButton.setOnClickListener(this);
                // Captains and members get the share sheet opened at once; showShareDialog shows
                // it only when status is exactly 1.
                showShareDialog();
            } else if (result.get("isMember") != null) {
                findViewById(R.id.result_container).setVisibility(View.VISIBLE);
                shareMessage = "有团长的日子真好~~";
                ((TextView)findViewById(R.id.result_title)).setText("已经加入团购");
                findViewById(R.id.share_container).setVisibility(View.VISIBLE);
                TextView shareButton = (TextView)findViewById(R.id.share_button);
                shareButton.setText("还差" + needCount + "人组团成功");
                shareButton.setTag("share");
                shareButton.setOnClickListener(this);
                showShareDialog();
            } else {
                findViewById(R.id.result_container).setVisibility(View.GONE);	// 未加入
                findViewById(R.id.share_container).setVisibility(View.VISIBLE);
                TextView shareButton = (TextView)findViewById(R.id.share_button);
                shareButton.setText("我也要参团");
                shareButton.setTag("i_join");
                shareButton.setOnClickListener(this);
            }
        }
        // The mask is lifted only here, so it stays in place if the request fails or returns null.
        findViewById(R.id.white_mask).setVisibility(View.GONE);
    }

    /**
     * A null result is ignored, which leaves the white mask showing.
     */
    private void loadDetail(String grouponIdStr) {
        ShopApi.getGrouponDetail(grouponIdStr, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                if (result != null) {
                    showDetail(result);
                }
            }
        }, this);
    }

    private void shareToWechat(boolean toSession) {

        // Uses the group-buy image name that showDetail stored.
        String url = "http://www.shop.example/static/groupbuy/" + groupBuyImage;
        // The loading dialog is dismissed in every path of sendToWechat, including a failed bitmap
        // load.
        NormalProgressDialog.showLoading(this);
        WechatShareTask task = new WechatShareTask(toSession);
        task.execute(url);
    }

    // 显示分享对话框
    private void showShareDialog() {
        // Any status other than 1, including the unloaded 0, shows no sheet.
        if (status == 1) {
            List<Integer> icons = new ArrayList<Integer>();
            List<String> names = new ArrayList<String>();
            // The drawable id doubles as the item id that onItemClick matches.
            icons.add(R.drawable.logo_wechat);	names.add("微信好友");
            shareDialog = new ShareSheetDialog(this, icons, names, shareMessage);
            shareDialog.setItemClickListener(this);
            shareDialog.showSheet();
        }
    }

    @Override
    public void onItemClick(int id) {
        if (id == R.drawable.logo_wechat) {
            // true sends to a chat session rather than the timeline.
            shareToWechat(true);
        }
    }

    @Override
    public void onShareDialogDismissed() {
        // The sheet stays closed; the share button opens it again.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_groupon_detail);
        // A missing or empty id skips loading, and the mask stays up.
        grouponId = getIntent().getStringExtra("grouponId");

        this.setTitleText("团购");
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.xy_ic_share);
        findViewById(R.id.white_mask).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(grouponId)) {
            loadDetail(grouponId);
        }

        final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
        // Posting defers the scroll until after layout, so it applies to the measured content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a join or create click registered a receiver.
        if (confirmReceiver != null)
            unregisterReceiver(confirmReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_button:
                // The tag is one of "share", "i_join" or "i_create", as set in showDetail.
                String action = v.getTag().toString();
                if ("share".equals(action)) {
                    showShareDialog();
                }
                else if ("i_join".equals(action)) {
                    // The joined groupon's id is passed as an int extra, whereas the create path
                    // passes groupBuyId as a String; the receiving activity must read each with
                    // the matching type.
                    int grouponId = groupon.get("id").getAsInt();
                    Intent intent = new Intent(this, ConfirmGrouponActivity.class);
                    intent.putExtra("grouponId", grouponId);
                    intent.putExtra("isStarting", false);
                    this.startActivity(intent);

                    // Registered after starting the confirm screen, so this screen finishes when
                    // that flow broadcasts "groupon_confirmed".
                    confirmReceiver = new GrouponConfirmReceiver();
                    registerReceiver(confirmReceiver, new IntentFilter("groupon_confirmed"));
                }
                else if ("i_create".equals(action)) {
                    int groupBuyId = groupon.getAsJsonObject("groupBuy").get("groupId").getAsInt();
                    Intent intent = new Intent(this, ConfirmGrouponActivity.class);
                    intent.putExtra("groupBuyId", String.valueOf(groupBuyId));
                    intent.putExtra("isStarting", true);
                    this.startActivity(intent);

                    confirmReceiver = new GrouponConfirmReceiver();
                    registerReceiver(confirmReceiver, new IntentFilter("groupon_confirmed"));
                }
                break;
            case R.id.avatar_container:
                // The tag is the member JSON set by the avatar adapter; it must contain nickname
                // and uname.
                JsonObject user = (JsonObject)v.getTag();
                Intent intent = new Intent();
                intent.setClass(this, UserActivity.class);
                intent.putExtra("nickname", user.get("nickname").getAsString());
                intent.putExtra("uname", user.get("uname").getAsString());
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    private class WechatShareTask extends AsyncTask<String, Integer, Bitmap>{

        /**
         * true targets a chat session and false the timeline.
         */
        boolean toSession = true;

        WechatShareTask(boolean toSession) {
            this.toSession = toSession;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            // Decodes the image at 100 by 100 off the UI thread; a null result means the load
            // failed.
            return ImageLoader.loadBitmap(GrouponDetailActivity.this, params[0], 100, 100);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so the SDK call and the dialog changes happen there.
            sendToWechat(result);
        }

        protected void sendToWechat(Bitmap bitmap) {
            // Without a thumbnail nothing is sent; only the loading dialog is closed.
            if (bitmap == null) {
                NormalProgressDialog.dismissLoading();
            }
            else {
                if (wxApi == null)
                    wxApi = WXAPIFactory.createWXAPI(GrouponDetailActivity.this, "YOUR_WECHAT_APP_ID");
                try {
                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpage = new WXWebpageObject();

                    // The two %s slots take the app id and the encoded redirect target, in that
                    // order.
                    String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s"
                            + "&redirect_uri=%s"
                            + "&response_type=code&scope=snsapi_base"
                            + "&state=STATE#wechat_redirect";

                    String appId = "YOUR_WECHAT_OFFICIAL_ACCOUNT_APP_ID";
                    String invitorUrl = "http://www.shop.example/cpgroupon/grouponjoin?grouponId=%s&invitorId=%d&authtype=wx_gzh";
                    // %d needs an integral user id, or String.format throws and the catch below
                    // handles it.
                    String sharedUrl = String.format(invitorUrl, grouponId, AccountManager.getInstance().getUserId());
                    // Encoding keeps the invite link's own ?, & and = inside the redirect_uri
                    // parameter instead of splitting the outer query.
                    sharedUrl = URLEncoder.encode(sharedUrl, "UTF-8");
                    webpage.webpageUrl = String.format(url, appId, sharedUrl);
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // Title and description are capped at 512 and 1024 characters before sending.
                    msg.title = TextUtil.truncate(shareTitle, 512);
                    msg.description = TextUtil.truncate(shareContent, 1024);
                    msg.thumbData = ImageUtil.compressSquare(bitmap, false, 100, 100);

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The timestamp makes each request's transaction string distinct.
                    req.transaction = "groupon" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
                    req.message = msg;
                    req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    // 调用api接口发送数据到微信
                    NormalProgressDialog.dismissLoading();
                    // The loading dialog is closed before handing off to WeChat, and the sheet is
                    // hidden afterwards.
                    wxApi.sendReq(req);
                    if (shareDialog != null)
                        shareDialog.hideSheet();
                } catch (Exception e) {
                    // A failure only closes the loading dialog; the share sheet stays open.
                    NormalProgressDialog.dismissLoading();
                    e.printStackTrace();
                }
            }
        }
    }

    class GrouponConfirmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the detail screen once a join or create has been confirmed.
            finish();
        }
    }
}
