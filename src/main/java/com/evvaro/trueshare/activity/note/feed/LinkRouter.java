/*
 * Opens the screen a feed link points to, chosen by the link's prefix. Goods links open
 * GoodsDetailActivity, sale event and leading series links open their detail activities, and http
 * and https links open WebViewActivity. Page links and unknown prefixes start nothing.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;

import com.common.util.lang.text.ObjectUtils;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.LeadingSeriesDetailActivity;
import com.evvaro.trueshare.activity.shop.SaleEventDetailActivity;

public class LinkRouter {
    public static void route(Context context, String relatedUrl, int pageId) {
        // A null or empty link starts nothing.
        if (!ObjectUtils.isEmpty(relatedUrl)) {
            if (relatedUrl.startsWith("goods:")) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId", relatedUrl.substring(8));
                intent.putExtra("goodsName", "");
                context.startActivity(intent);

            }else if (relatedUrl.startsWith("page:")) {
                // page: 开头的链接不处理

            }else if (relatedUrl.startsWith("http:") || relatedUrl.startsWith("https:")) {
                WebViewActivity.start(context, relatedUrl, "");

            }else if (relatedUrl.startsWith("saleevent:")) {
                String saleEventId = relatedUrl.substring(12);

                Intent intent = new Intent(context, SaleEventDetailActivity.class);
                intent.putExtra("sale_event_id", saleEventId);
                intent.putExtra("sale_event_name", "");
                context.startActivity(intent);


            } else if (relatedUrl.startsWith("leadingseries")) {
                String leadingSeriesId = relatedUrl.substring(16);

                Intent intent = new Intent(context, LeadingSeriesDetailActivity.class);
                intent.putExtra("leadingSeries_id", leadingSeriesId);
                intent.putExtra("leadingSeries_name", "");
                context.startActivity(intent);

            }
        }
    }
}
