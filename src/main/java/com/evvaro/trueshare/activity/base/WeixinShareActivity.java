/*
 * Share panel that sends a web page link to Weixin, either to a chat or to the timeline. All data
 * comes from intent extras: imgUrl for the thumbnail, and webpageUrl, title, description and
 * transaction for the message. A share tap shows a loading dialog and loads the thumbnail on a
 * background task. When the task ends, the dialog is dismissed. If a bitmap came back, the request
 * is sent and the panel closes.
 */
package com.evvaro.trueshare.activity.base;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShareActivity extends BaseActivity implements View.OnClickListener {
    private IWXAPI api;

    /**
     * The API object is created on first use and then reused. If building or sending the request
     * throws, the error is only printed and the panel stays open.
     */
    private void shareToWeixin(boolean friendScene, Bitmap thumbnail) {
        if(api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        }
        try {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = getIntent().getStringExtra("webpageUrl");
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = getIntent().getStringExtra("title");
            msg.description = getIntent().getStringExtra("description");
            // The bitmap, loaded at 200x200, is compressed to a 120x120 square for the message
            // thumbnail.
            msg.thumbData = ImageUtil.compressSquare(thumbnail, false, 120, 120);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = getIntent().getStringExtra("transaction");
            req.message = msg;
            // friendScene true targets a chat session; false targets the timeline.
            req.scene = friendScene ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.share_wx_friends) {
            String imgUrl = getIntent().getStringExtra("imgUrl");
            NormalProgressDialog.showLoading(this);
            new ThumbnailLoadTask(true).execute(imgUrl);
        } else if (v.getId() == R.id.share_wx_cricle) {
            String imgUrl = getIntent().getStringExtra("imgUrl");
            NormalProgressDialog.showLoading(this);
            new ThumbnailLoadTask(false).execute(imgUrl);
        } else if (v.getId() == R.id.share_report) {

        } else if (v.getId() == R.id.cancel_button) {
            finish();
        } else if (v.getId() == R.id.rl_content) {

        } else if (v.getId() == R.id.rl_floor) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_panel);
        findViewById(R.id.share_wx_friends).setOnClickListener(this);
        findViewById(R.id.share_wx_cricle).setOnClickListener(this);
        findViewById(R.id.share_report).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.rl_content).setOnClickListener(this);
        findViewById(R.id.rl_floor).setOnClickListener(this);

        // An alpha of 80 out of 255 leaves the backdrop mostly transparent.
        findViewById(R.id.rl_floor).getBackground().setAlpha(80);
    }

    private class ThumbnailLoadTask extends AsyncTask<String, Integer, Bitmap> {
        String url;
        boolean friendScene = true;

        ThumbnailLoadTask(boolean friendScene) {
            this.friendScene = friendScene;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            // Runs off the main thread and requests the image at 200x200.
            return ImageLoader.loadBitmap(WeixinShareActivity.this, params[0], 200, 200);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            NormalProgressDialog.dismissLoading();
            // With a null bitmap no share is sent and the panel stays open.
            if(result != null) {
                shareToWeixin(friendScene, result);
            }
        }
    }
}
