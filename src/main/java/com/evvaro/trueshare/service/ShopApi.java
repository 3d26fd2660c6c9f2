/*
 * Wraps the shop's catalogue, sale-event, leading-series, region, brand and coupon calls: every
 * method except getCurrencies fills a parameter map and passes it, a path and a reply type to
 * ApiClient.get, using a TypeToken for list replies and a class literal for most single objects.
 * Listings come in fresh and more pairs: the fresh call sends firstRowId and the more call
 * lastRowId, so a caller keeps the first and last row ids of what it shows. An optional
 * wholeTypeId filter is left out of the map when null. getCurrencies reads local storage instead
 * of the server.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.Brand;
import com.evvaro.trueshare.model.CoudanGoods;
import com.evvaro.trueshare.model.Coupon;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.GoodsWholeType;
import com.evvaro.trueshare.model.GroupBuy;
import com.evvaro.trueshare.model.LeadingSeriesItem;
import com.evvaro.trueshare.model.Region;
import com.evvaro.trueshare.model.SaleEventItem;
import com.evvaro.trueshare.model.TodaySale;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.service.database.LocalDataDao;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城相关接口
 */

public class ShopApi {

    /**
     * 获取商品分类
     */
    public static void getWholeTypes(ResponseCallback<List<GoodsWholeType>> callback) {
        Map<String, Object> data = new HashMap<>();
        ApiClient.get("/cpshop/wholeTypes", data, callback, new TypeToken<List<GoodsWholeType>>() {
        }.getType());
    }

    /**
     * 查找刷新的专题活动，可按分类筛选
     */
    public static void getFreshSaleEvents(Integer wholeTypeId, ResponseCallback<List<JsonObject>> callback) {
        Map<String, Object> data = new HashMap<>();
        if (null != wholeTypeId) {
            // wholeTypeId goes in only when non-null, so a null filter sends no wholeTypeId key at
            // all.
            data.put("wholeTypeId", wholeTypeId);
        }
        ApiClient.get("/cpsaleevent/findFreshSaleEvents", data, callback, new TypeToken<List<JsonObject>>() {
        }.getType());
    }

    /**
     * 获取货币信息
     */
    public static void getCurrencies(String symbol, ResponseCallback<List<Currency>> callback) {
        // A new LocalDataDao is made on each call and returns the list directly, so on success the
        // callback runs on the calling thread before this method returns.
        LocalDataDao localDataDao = new LocalDataDao();
        List<Currency> currencies = localDataDao.getCurrencies(symbol);
        // When the DAO returns null the callback is not called at all, so the caller gets neither
        // a result nor an error.
        if (null != currencies) {
            callback.onSuccess(currencies);
        }

    }


    /**
     * 查找刷新的商品，可按分类筛选
     */
    public static void getFreshGoods(Integer wholeTypeId, Object firstRowId, ResponseCallback<List<Goods>> callback) {
        Map<String, Object> data = new HashMap<>();
        // firstRowId is put even when null, unlike wholeTypeId, which is left out when null.
        data.put("firstRowId", firstRowId);
        if (null != wholeTypeId) {
            data.put("wholeTypeId", wholeTypeId);
        }
        ApiClient.get("/cpshop/findFreshGoods", data, callback, new TypeToken<List<Goods>>() {
        }.getType());
    }

    /**
     * 查找刷新的凑单商品
     */
    public static void getFreshCoudanGoods(Object firstRowId, ResponseCallback<List<CoudanGoods>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("firstRowId", firstRowId);
        // Carries only the paging id; there is no wholeTypeId filter for these goods.
        ApiClient.get("/cpshop/findFreshCoudanGoods", data, callback, new TypeToken<List<CoudanGoods>>() {
        }.getType());
    }


    /**
     * 查找刷新的某个专题的商品
     */
    public static void getFreshGoodsOfSaleEvent(Object firstRowId, String saleEventId, ResponseCallback<List<SaleEventItem>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("firstRowId", firstRowId);
        // Both the paging id and the event id are always put, null included.
        data.put("saleEventId", saleEventId);
        ApiClient.get("/cpsaleevent/findFreshGoodsOfSaleEvent", data, callback, new TypeToken<List<SaleEventItem>>() {
        }.getType());
    }

    /**
     * 商品详情
     */
    public static void getGoodsDetail(String goodsId, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("goodsId", goodsId);
        // The Context and the trailing true pick another ApiClient.get overload, which
        // getGroupBuyDetail and getGrouponDetail use as well.
        ApiClient.get("/cpshop/goodsDetail", data, callback, JsonObject.class, context, true);
    }

    /**
     * 搜索某个国家下的城市.
     */
    public static void searchCityOfCountry(String countryId, String tag, ResponseCallback<List<Region>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("countryId", countryId);
        // The search text tag goes under keyword, the same key that searchCountry,
        // searchGoodsOfBrand and searchBrand use; these region and brand lookups use /cpnote paths
        // even though they sit in this class.
        data.put("keyword", tag);
        ApiClient.get("/cpnote/searchCityOfCountry", data, callback, new TypeToken<List<Region>>() {
        }.getType());
    }


    /**
     * @param callback 回调方法
     *                 查询当天特卖
     */
    public static void getTodaySale(ResponseCallback<TodaySale> callback) {
        // The reply is a single TodaySale; this TypeToken yields the same Type as TodaySale.class,
        // because the type has no generic parameters.
        ApiClient.get("/cpsaleevent/findTodaySale", new HashMap<String, Object>(), callback, new TypeToken<TodaySale>() {
        }.getType());
    }

    /**
     * 查找刷新特别团的商品
     */
    public static void getFreshGroupBuy(Integer wholeTypeId, ResponseCallback<List<GroupBuy>> callback) {
        Map<String, Object> data = new HashMap<>();
        if (null != wholeTypeId) {
            data.put("wholeTypeId", wholeTypeId);
        }
        ApiClient.get("/cpsaleevent/findFreshGroupBuy", data, callback, new TypeToken<List<GroupBuy>>() {
        }.getType());
    }


    /**
     * 查找更多的商品，加载更多
     */
    public static void getMoreGoods(Integer wholeTypeId, Object lastRowId, ResponseCallback<List<Goods>> callback) {
        Map<String, Object> data = new HashMap<>();
        // Mirrors getFreshGoods, with lastRowId in place of firstRowId and the findMoreGoods path.
        data.put("lastRowId", lastRowId);
        if (null != wholeTypeId) {
            data.put("wholeTypeId", wholeTypeId);
        }
        ApiClient.get("/cpshop/findMoreGoods", data, callback, new TypeToken<List<Goods>>() {
        }.getType());
    }


    /**
     * 查找更多的凑单商品
     */
    public static void getMoreCoudanGoods(Object lastRowId, ResponseCallback<List<CoudanGoods>> callback) {
        Map<String, Object> data = new HashMap<>();
        // Mirrors getFreshCoudanGoods, paging from the last row id shown.
        data.put("lastRowId", lastRowId);
        ApiClient.get("/cpshop/findMoreCoudanGoods", data, callback, new TypeToken<List<CoudanGoods>>() {
        }.getType());
    }


    /**
     * 查找更多的某个专题的商品
     */
    public static void getMoreGoodsOfSaleEvent(Object lastRowId, String saleEventId, ResponseCallback<List<SaleEventItem>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("lastRowId", lastRowId);
        data.put("saleEventId", saleEventId);
        // Mirrors getFreshGoodsOfSaleEvent, paging from the last row id shown within the same
        // saleEventId.
        ApiClient.get("/cpsaleevent/findMoreGoodsOfSaleEvent", data, callback, new TypeToken<List<SaleEventItem>>() {
        }.getType());
    }


    /**
     * 搜索国家
     */
    public static void searchCountry(String keyword, ResponseCallback<List<Region>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("keyword", keyword);
        ApiClient.get("/cpnote/searchCountry", data, callback, new TypeToken<List<Region>>() {
        }.getType());
    }


    /**
     * 获取特别团详情
     */
    public static void getGroupBuyDetail(String id, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        // The argument named id is sent under the key groupBuyId.
        data.put("groupBuyId", id);
        ApiClient.get("/cpshop/groupBuyDetail", data, callback, JsonObject.class, context, true);
    }

    /**
     * 搜索品牌下的商品
     */

    public static void searchGoodsOfBrand(String brandId, String tag, ResponseCallback<List<Goods>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("brandId", brandId);
        data.put("keyword", tag);
        // isAll is always true; callers cannot turn it off.
        data.put("isAll", true);
        ApiClient.get("/cpnote/searchGoodsOfBrand", data, callback, new TypeToken<List<Goods>>() {
        }.getType());
    }

    /**
     * The response is parsed as a nested list, List<List<JsonObject>>, not as a flat list.
     */
    public static void getCoupons(ResponseCallback<List<List<JsonObject>>> callback) {
        Map<String, Object> data = new HashMap<>();
        ApiClient.get("/cpshop/coupons", data, callback, new TypeToken<List<List<JsonObject>>>() {
        }.getType());
    }

    /**
     * 查找刷新的引领系列的商品
     */
    public static void getFreshGoodsOfLeadingSeries(Object firstRowId, String leadingSeriesId, ResponseCallback<List<LeadingSeriesItem>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("firstRowId", firstRowId);
        // Both ids are always put, null included; the items are parsed as LeadingSeriesItem.
        data.put("leadingSeriesId", leadingSeriesId);
        ApiClient.get("/cpleadingseries/findFreshGoodsOfLeadingSeries", data, callback, new TypeToken<List<LeadingSeriesItem>>() {
        }.getType());
    }

    public static void getRegion(String countryId, ResponseCallback<Region> callback) {
        Map<String, Object> data = new HashMap<>();
        // The countryId argument is sent under the key regionId.
        data.put("regionId", countryId);
        // This call passes Region.class because the result is a single object, not a list.
        ApiClient.get("/cpnote/region", data, callback, Region.class);
    }

    public static void getGrouponDetail(String grouponId, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("grouponId", grouponId);
        // Uses the same Context overload as the other detail calls and leaves the reply as a
        // JsonObject.
        ApiClient.get("/cpshop/getGrouponDetail", data, callback, JsonObject.class, context, true);
    }

    public static void getUsableCoupons(ResponseCallback<List<Coupon>> callback) {
        Map<String, Object> data = new HashMap<>();
        // Unlike getCoupons, this parses a flat List<Coupon>.
        ApiClient.get("/cpshop/usableCoupons", data, callback, new TypeToken<List<Coupon>>() {
        }.getType());
    }

    public static void getMoreGoodsOfLeadingSeries(Object lastRowId, String leadingSeriesId, ResponseCallback<List<LeadingSeriesItem>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("lastRowId", lastRowId);
        data.put("leadingSeriesId", leadingSeriesId);
        // Mirrors getFreshGoodsOfLeadingSeries, paging from the last row id shown.
        ApiClient.get("/cpleadingseries/findMoreGoodsOfLeadingSeries", data, callback, new TypeToken<List<LeadingSeriesItem>>() {
        }.getType());
    }

    public static void searchBrand(String tag, ResponseCallback<List<Brand>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("keyword", tag);
        // The list result needs a TypeToken, as in the other list calls.
        ApiClient.get("/cpnote/searchBrand", data, callback, new TypeToken<List<Brand>>() {
        }.getType());
    }

    public static void getBrand(String brandId, ResponseCallback<Brand> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("brandId", brandId);
        // Returns one Brand by id, the single-object partner of searchBrand's list.
        ApiClient.get("/cpnote/brand", data, callback, Brand.class);
    }

    public static void getFreshLeadingSeries(String firstRowId, ResponseCallback<List<JsonElement>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("firstRowId", firstRowId);
        // Here the row id is a String, not an Object as in the goods listings, and items stay
        // JsonElement, so each may be an object, an array or a primitive.
        ApiClient.get("/cpleadingseries/findFreshLeadingSeries", data, callback, new TypeToken<List<JsonElement>>() {
        }.getType());
    }

    public static void getMoreLeadingSeries(String lastRowId, ResponseCallback<List<JsonElement>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("lastRowId", lastRowId);
        // Mirrors getFreshLeadingSeries, paging from the last row id shown.
        ApiClient.get("/cpleadingseries/findMoreLeadingSeries", data, callback, new TypeToken<List<JsonElement>>() {
        }.getType());
    }

    public static void getSaleEventDetail(String saleEventId, ResponseCallback<JsonObject> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("saleEventId", saleEventId);
        // A single non-generic result can pass JsonObject.class directly, so no TypeToken is needed here.
        ApiClient.get("/cpsaleevent/findSaleEventDetail", data, callback, JsonObject.class);
    }

    public static void getLeadingSeriesInfo(String seriesId, ResponseCallback<JsonObject> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("leadingSeriesId", seriesId);
        // seriesId goes under leadingSeriesId, the key the leading-series goods calls also use.
        ApiClient.get("/cpleadingseries/findLeadingSeriesInfo", data, callback, JsonObject.class);
    }

    public static void setGoodsRecommendStatus(int id, int status, ResponseCallback<Integer> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("status", status);
        // Both ints are boxed to Integer in the map; this status change still goes through get,
        // and the reply is parsed as an Integer.
        ApiClient.get("/cpshop/updateGoodsRecommendStatus", data, callback, Integer.class);
    }
}
