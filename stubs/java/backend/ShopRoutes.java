/*
 * Registers the shop's API paths on the backend in its constructor, each as a lambda that reads
 * request parameters and the backend's in-memory tables and returns JSON, so every answer reflects
 * the tables at the moment of the call. Goods lists are filtered and ordered by shopGoods,
 * coudanGoods or board, then cut by the backend's page() at a firstRowId or lastRowId cursor, 4, 3
 * or 5 rows at a time. Rows are deep-copied before fields are added (detail, groupBuy, items,
 * today's sale), so the table rows keep their fields, while goods() hands back the row itself and
 * lists that embed it share that object. Only the wish paths write: addWishItem inserts at the
 * head of the wishes table when the member has no wish for that goods yet, and deleteWishItem
 * removes the matching row. An unknown goods, group buy, sale event or series ends the call with a
 * 404 Fault from found().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.StandInBackend.array;
import static backend.StandInBackend.page;

/**
 * The stand-in server's shop paths: goods, sale events, leading series, group buys, make-up goods and wishes (see StandInBackend).
 * Tables: goods (wholeTypeId puts goods in the shop lists, coudanId in the make-up list, soldCount on the beauty board),
 * wholeTypes, saleEvents and saleEventGoods, todaySales, groupBuys (their open groups come from OrderRoutes' groupons), series and seriesGoods,
 * goodsCategories and albums (the discovery strips), wishes (member_id, goodsId); carts (OrderRoutes') tells inCart.
 */
class ShopRoutes {
    private static final int GOODS_PAGE = 4;
    private static final int ITEM_PAGE = 3;
    private static final int BOARD_PAGE = 5;

    private final StandInBackend backend;

    ShopRoutes(StandInBackend backend) {
        this.backend = backend;
        backend.route("/cpshop/wholeTypes", req -> {
            List<JsonObject> types = new ArrayList<>(backend.where("wholeTypes", "enabled", 1));
            types.sort(Comparator.comparingInt(t -> t.get("sorted").getAsInt()));
            return array(types);
        });
        backend.route("/cpshop/findFreshGoods", req -> array(page(shopGoods(req), req, "id", "firstRowId", null, GOODS_PAGE)));
        backend.route("/cpshop/findMoreGoods", req -> array(page(shopGoods(req), req, "id", null, "lastRowId", GOODS_PAGE)));
        backend.route("/cpshop/findFreshCoudanGoods", req -> array(page(coudanGoods(), req, "coudanId", "firstRowId", null, ITEM_PAGE)));
        backend.route("/cpshop/findMoreCoudanGoods", req -> array(page(coudanGoods(), req, "coudanId", null, "lastRowId", ITEM_PAGE)));
        backend.route("/cpshop/goodsDetail", req -> {
            JsonObject goods = detail(goods(req.str("goodsId")));
            goods.addProperty("inWishList", req.member() != null && wish(req.myId(), goods.get("id").getAsString()) != null);
            return goods;
        });
        backend.route("/cpshop/groupBuyDetail", req -> {
            JsonObject groupBuy = backend.found("groupBuys", "groupId", req.str("groupBuyId"), 404, "没有这个团购");
            JsonObject answer = groupBuy(groupBuy, detail(goods(groupBuy.get("goodsId").getAsString())));
            answer.add("id", groupBuy.get("groupId"));
            JsonArray groupons = new JsonArray();
            // the open groups of OrderRoutes' groupons table, each shown by its captain
            for (JsonObject open : backend.where("groupons", "groupBuyId", groupBuy.get("groupId"))) {
                JsonArray seats = open.getAsJsonArray("members");
                if (open.get("status").getAsInt() != 1 || seats.size() >= open.get("size").getAsInt()) {
                    continue;
                }
                JsonObject groupon = backend.brief(backend.memberById(seats.get(0)));
                groupon.add("grouponId", open.get("id"));
                groupon.addProperty("chaCount", open.get("size").getAsInt() - seats.size());
                groupon.addProperty("endingTime", Math.max(0, open.get("endTime").getAsLong() - System.currentTimeMillis()));
                groupons.add(groupon);
            }
            answer.add("groupons", groupons);
            return answer;
        });

        backend.route("/cpsaleevent/findTodaySale", req -> {
            List<JsonObject> sales = backend.table("todaySales");
            if (sales.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            JsonObject sale = sales.get(0).deepCopy();
            JsonObject goods = goods(sale.get("goodsId").getAsString());
            sale.add("marketEnable", goods.get("market_enable"));
            sale.addProperty("todayPrice", goods.get("price").getAsDouble());
            sale.addProperty("normalPrice", goods.get("mktprice").getAsDouble());
            return sale;
        });
        backend.route("/cpsaleevent/findFreshSaleEvents", req -> {
            JsonArray events = new JsonArray();
            for (JsonObject event : ofType(backend.table("saleEvents"), req)) {
                JsonObject answer = event.deepCopy();
                answer.add("goodsList", array(items("saleEventGoods", "saleEventId", event.get("saleEventId"), req, null)));
                events.add(answer);
            }
            return events;
        });
        backend.route("/cpsaleevent/findSaleEventDetail", req -> backend.found("saleEvents", "saleEventId", req.str("saleEventId"), 404, "没有这个专题"));
        backend.route("/cpsaleevent/findFreshGoodsOfSaleEvent", req -> array(items("saleEventGoods", "saleEventId", req.str("saleEventId"), req, "firstRowId")));
        backend.route("/cpsaleevent/findMoreGoodsOfSaleEvent", req -> array(items("saleEventGoods", "saleEventId", req.str("saleEventId"), req, "lastRowId")));
        backend.route("/cpsaleevent/findFreshGroupBuy", req -> {
            JsonArray groupBuys = new JsonArray();
            for (JsonObject groupBuy : ofType(backend.where("groupBuys", "marketStatus", 1), req)) {
                groupBuys.add(groupBuy(groupBuy, goods(groupBuy.get("goodsId").getAsString())));
            }
            return groupBuys;
        });

        // The discovery page: the series, the goods of every series, the categories, the albums, then the beauty board's first page.
        backend.route("/cpleadingseries/findFreshLeadingSeries", req -> {
            JsonArray seriesGoods = new JsonArray();
            for (JsonObject item : backend.table("seriesGoods")) {
                JsonObject goods = goods(item.get("goodsId").getAsString());
                if (!seriesGoods.contains(goods)) {
                    seriesGoods.add(goods);
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(array(backend.table("series")));
            answer.add(seriesGoods);
            answer.add(array(backend.table("goodsCategories")));
            answer.add(array(backend.table("albums")));
            answer.add(array(page(board(), req, "id", null, null, BOARD_PAGE)));
            return answer;
        });
        backend.route("/cpleadingseries/findMoreLeadingSeries", req -> array(page(board(), req, "id", null, "lastRowId", BOARD_PAGE)));
        backend.route("/cpleadingseries/findLeadingSeriesInfo", req -> backend.found("series", "id", req.str("leadingSeriesId"), 404, "没有这个专题"));
        backend.route("/cpleadingseries/findFreshGoodsOfLeadingSeries", req -> array(items("seriesGoods", "seriesId", req.str("leadingSeriesId"), req, "firstRowId")));
        backend.route("/cpleadingseries/findMoreGoodsOfLeadingSeries", req -> array(items("seriesGoods", "seriesId", req.str("leadingSeriesId"), req, "lastRowId")));

        backend.route("/collection/addWishItem", req -> {
            String goodsId = goods(req.str("goodsId")).get("id").getAsString();
            if (wish(req.myId(), goodsId) == null) {
                JsonObject wish = new JsonObject();
                wish.addProperty("id", backend.nextId());
                wish.addProperty("member_id", req.myId());
                wish.addProperty("goodsId", goodsId);
                backend.table("wishes").add(0, wish);
            }
            return new JsonPrimitive("ok");
        });
        backend.route("/collection/deleteWishItem", req -> {
            backend.table("wishes").remove(wish(req.myId(), req.str("goodsId")));
            return new JsonPrimitive("ok");
        });
        backend.route("/collection/getWishList", req -> {
            JsonArray wishes = new JsonArray();
            for (JsonObject wish : backend.where("wishes", "member_id", req.myId())) {
                String goodsId = wish.get("goodsId").getAsString();
                JsonObject answer = new JsonObject();
                answer.add("orderId", wish.get("id"));
                answer.addProperty("inCart", backend.where("carts", "member_id", req.myId()).stream()
                        .anyMatch(line -> line.get("goodsId").getAsString().equals(goodsId)));
                answer.add("goods", goods(goodsId));
                wishes.add(answer);
            }
            return wishes;
        });
    }

    /** The goods row of this id; 404 for an unknown one. */
    private JsonObject goods(String id) {
        return backend.found("goods", "id", id, 404, "没有这个商品");
    }

    /** The goods as a detail page reads it: its images, notes (with their authors) and brand, defaults where the seed has none. */
    private JsonObject detail(JsonObject row) {
        JsonObject goods = row.deepCopy();
        if (!goods.has("imageList")) {
            JsonArray images = new JsonArray();
            images.add(goods.get("mainImage"));
            goods.add("imageList", images);
        }
        if (!goods.has("discount")) {
            goods.addProperty("discount", String.format("%.1f", goods.get("price").getAsDouble() * 10 / goods.get("mktprice").getAsDouble()));
        }
        for (String key : new String[]{"displayName", "brandLogo", "country", "brandBrief"}) {
            if (!goods.has(key)) {
                goods.addProperty(key, "");
            }
        }
        JsonArray notes = new JsonArray();
        if (goods.has("userSayList")) {
            for (JsonElement say : goods.getAsJsonArray("userSayList")) {
                JsonObject note = say.getAsJsonObject().deepCopy();
                note.add("member", backend.brief(backend.memberById(note.remove("member_id"))));
                notes.add(note);
            }
        }
        goods.add("userSayList", notes);
        return goods;
    }

    /** A group buy as its list and detail read it: the row and its goods, without the seats. */
    private JsonObject groupBuy(JsonObject row, JsonObject goods) {
        JsonObject groupBuy = row.deepCopy();
        groupBuy.add("goods", goods);
        return groupBuy;
    }

    /** The rows of the type asked by wholeTypeId, all of them without one. */
    private static List<JsonObject> ofType(List<JsonObject> rows, StandInBackend.Req req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (!req.has("wholeTypeId") || row.has("wholeTypeId") && row.get("wholeTypeId").getAsString().equals(req.str("wholeTypeId"))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The shop's goods on sale (those with a type), of the type asked. */
    private List<JsonObject> shopGoods(StandInBackend.Req req) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject row : ofType(backend.where("goods", "market_enable", 1), req)) {
            if (row.has("wholeTypeId")) {
                goods.add(row);
            }
        }
        return goods;
    }

    private List<JsonObject> coudanGoods() {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject row : backend.where("goods", "market_enable", 1)) {
            if (row.has("coudanId")) {
                goods.add(row);
            }
        }
        return goods;
    }

    /** The beauty board: goods by sales, most sold first. */
    private List<JsonObject> board() {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject row : backend.table("goods")) {
            if (row.has("soldCount")) {
                goods.add(row);
            }
        }
        goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("soldCount").getAsInt()).reversed());
        return goods;
    }

    /** One page of a sale event's or series' items (by CURSOR, the first page without one), each with its goods. */
    private List<JsonObject> items(String table, String key, Object id, StandInBackend.Req req, String cursor) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject row : page(backend.where(table, key, id), req, "id", "firstRowId".equals(cursor) ? cursor : null, "lastRowId".equals(cursor) ? cursor : null, ITEM_PAGE)) {
            JsonObject item = row.deepCopy();
            item.add("goods", goods(item.remove("goodsId").getAsString()));
            items.add(item);
        }
        return items;
    }

    private JsonObject wish(int member, String goodsId) {
        for (JsonObject wish : backend.where("wishes", "member_id", member)) {
            if (wish.get("goodsId").getAsString().equals(goodsId)) {
                return wish;
            }
        }
        return null;
    }
}
