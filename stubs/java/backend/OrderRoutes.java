/*
 * The constructor first stamps the seed data, giving cart lines without one a createTime and
 * giving each groupon an endTime in milliseconds from its endsIn, and then registers its handlers
 * with backend.route. Cart handlers answer a resultCode object (0 done, 3001 over the amount
 * allowed by most, 3004 off sale), while order, groupon and address handlers throw
 * StandInBackend.Fault on bad input. Each new order is built by the private order builder, which
 * prices the items, adds shipping, takes off coupons, keeps the amount from going below zero and
 * attaches the default address. A groupon goes from status 0 to 1 when its captain, the first of
 * its members, starts it, and to 2 when join fills its last seat.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stand-in server's order paths: cart, orders, group orders, coupons, addresses and payment (see StandInBackend).
 * Tables (rows of member_id): carts (id, goodsId, num, createTime; the goods' price and store come from goods),
 * orders (as orderDetail answers them, plus member_id and grouponId), addresses (as addressList answers them),
 * coupons (id, couponId, value, couponName, bottomLimitation, timeLimit, status 0 usable / 1 used / 2 expired),
 * groupons (id, groupBuyId, groupBuy, goodsId, size, status, members: ids with the captain first, endsIn seconds at the seed, endTime ms)
 * and logistics (getLogisticInfo's answer per orderCode).
 */
class OrderRoutes {
    static final double FREE_SHIPPING = 299;
    static final double SHIPPING = 10;

    private final StandInBackend backend;

    OrderRoutes(StandInBackend backend) {
        this.backend = backend;
        // The seed's cart lines count as just added, so its countdown runs.
        for (JsonObject line : backend.table("carts")) {
            if (!line.has("createTime")) {
                line.addProperty("createTime", StandInBackend.now());
            }
        }
        for (JsonObject groupon : backend.table("groupons")) {
            groupon.addProperty("endTime", System.currentTimeMillis() + groupon.get("endsIn").getAsLong() * 1000);
        }

        backend.route("/auction/newCart", req -> {
            JsonObject goods = backend.find("goods", "id", req.str("goodsId"));
            if (goods == null || !onSale(goods)) {
                return code(3004);
            }
            JsonObject line = null;
            for (JsonObject row : mine("carts", req)) {
                line = row.get("goodsId").getAsString().equals(req.str("goodsId")) ? row : line;
            }
            int num = line == null ? 1 : line.get("num").getAsInt() + 1;
            if (num > most(goods)) {
                return code(3001);
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("id", backend.nextId());
                line.addProperty("member_id", req.myId());
                line.addProperty("goodsId", req.str("goodsId"));
                backend.table("carts").add(line);
            }
            line.addProperty("num", num);
            line.addProperty("createTime", StandInBackend.now());
            return code(0);
        });
        backend.route("/cpcart/modifyNumOfCart", req -> {
            JsonObject line = line(req);
            JsonObject goods = goods(line);
            int num = Math.max(1, line.get("num").getAsInt() + req.num("changeQuantity", 0));
            if (!onSale(goods)) {
                return code(3004);
            }
            if (num > most(goods)) {
                return code(3001);
            }
            line.addProperty("num", num);
            return code(0);
        });
        backend.route("/cpcart/reAddToCart", req -> {
            JsonObject line = line(req);
            JsonObject goods = goods(line);
            if (!onSale(goods)) {
                return code(3004);
            }
            if (line.get("num").getAsInt() > most(goods)) {
                return code(3001);
            }
            line.addProperty("createTime", StandInBackend.now());
            return code(0);
        });
        backend.route("/cpcart/removeItem", req -> {
            backend.table("carts").remove(line(req));
            return new JsonPrimitive("ok");
        });
        backend.route("/cpcart/allCartInfo", req -> {
            JsonArray valid = new JsonArray();
            JsonArray invalid = new JsonArray();
            double goodsFee = 0;
            double saveFee = 0;
            String maxTime = null;
            for (JsonObject line : mine("carts", req)) {
                JsonObject goods = goods(line);
                int num = line.get("num").getAsInt();
                JsonObject cart = new JsonObject();
                cart.addProperty("id", line.get("id").getAsString());
                cart.addProperty("goodsId", goods.get("id").getAsString());
                for (String key : new String[]{"name", "price", "mktprice", "mainImage", "store"}) {
                    cart.add(key, goods.get(key));
                }
                cart.addProperty("isTodaySale", 0);
                cart.addProperty("num", num);
                cart.add("createTime", line.get("createTime"));
                if (valid(line)) {
                    valid.add(cart);
                    goodsFee += price(goods, "price") * num;
                    saveFee += (price(goods, "mktprice") - price(goods, "price")) * num;
                } else {
                    invalid.add(cart);
                }
                String time = line.get("createTime").getAsString();
                maxTime = maxTime == null || time.compareTo(maxTime) > 0 ? time : maxTime;
            }
            JsonObject info = new JsonObject();
            info.addProperty("goodsFee", round(goodsFee));
            info.addProperty("saveFee", round(saveFee));
            info.addProperty("shippingFee", shipping(goodsFee, valid.size() > 0));
            info.addProperty("originalShippingFee", valid.size() > 0 ? SHIPPING : 0);
            info.addProperty("totalFee", round(goodsFee + shipping(goodsFee, valid.size() > 0)));
            info.addProperty("freeShippingLimitation", FREE_SHIPPING);
            info.add("validCarts", valid);
            info.add("invalidCarts", invalid);
            info.addProperty("maxCreateTime", maxTime);
            JsonObject profile = new JsonObject();
            profile.add("userType", req.me().get("userType"));
            info.add("userProfile", profile);
            return info;
        });
        backend.route("/cpcart/cartCountAndTime", req -> {
            int count = 0;
            String maxTime = "";
            for (JsonObject line : mine("carts", req)) {
                if (valid(line)) {
                    count += line.get("num").getAsInt();
                    String time = line.get("createTime").getAsString();
                    maxTime = time.compareTo(maxTime) > 0 ? time : maxTime;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", count);
            answer.addProperty("maxTime", maxTime);
            return answer;
        });

        backend.route("/cporder/createOrder", req -> {
            List<JsonObject> lines = new ArrayList<>();
            JsonArray items = new JsonArray();
            double goodsFee = 0;
            for (JsonObject line : mine("carts", req)) {
                if (valid(line)) {
                    lines.add(line);
                    items.add(item(goods(line), line.get("num").getAsInt(), null));
                    goodsFee += price(goods(line), "price") * line.get("num").getAsInt();
                }
            }
            if (lines.isEmpty()) {
                throw new StandInBackend.Fault(3002, "购物车里没有可结算的商品");
            }
            List<JsonObject> coupons = new ArrayList<>();
            double couponFee = 0;
            if (req.has("coupons")) {
                for (JsonElement id : JsonParser.parseString(req.str("coupons")).getAsJsonArray()) {
                    JsonObject coupon = null;
                    for (JsonObject row : mine("coupons", req)) {
                        coupon = row.get("couponId").getAsString().equals(id.getAsString()) && row.get("status").getAsInt() == 0 ? row : coupon;
                    }
                    if (coupon == null || coupon.get("bottomLimitation").getAsDouble() > goodsFee) {
                        throw new StandInBackend.Fault(3003, "优惠券不可用");
                    }
                    coupons.add(coupon);
                    couponFee += coupon.get("value").getAsDouble();
                }
            }
            double shipping = "true".equals(req.str("shippingFee")) ? shipping(goodsFee, true) : 0;
            JsonObject order = order(req, items, shipping, couponFee, null);
            for (JsonObject coupon : coupons) {
                coupon.addProperty("status", 1);
                coupon.addProperty("timeLimit", "已于" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "使用");
            }
            backend.table("carts").removeAll(lines);
            return order.get("sn");
        });
        backend.route("/cporder/createOrderWithGoodsId", req -> {
            JsonObject goods = backend.find("goods", "id", req.str("goodsId"));
            if (goods == null || !onSale(goods)) {
                throw new StandInBackend.Fault(3004, "商品已下架");
            }
            if (most(goods) < 1) {
                throw new StandInBackend.Fault(3001, "库存不足");
            }
            JsonArray items = new JsonArray();
            items.add(item(goods, 1, null));
            return order(req, items, shipping(price(goods, "price"), true), 0, null).get("sn");
        });
        backend.route("/cporder/createGroupBuyOrder", req -> {
            if (req.has("grouponId")) {
                return join(req, req.str("grouponId"));
            }
            JsonObject model = backend.found("groupons", "groupBuyId", req.str("groupBuyId"), 404, "没有这个团购");
            JsonObject groupon = model.deepCopy();
            groupon.addProperty("id", backend.nextId());
            groupon.addProperty("status", 0);
            JsonArray members = new JsonArray();
            members.add(req.myId());
            groupon.add("members", members);
            backend.table("groupons").add(groupon);
            groupon.addProperty("endTime", System.currentTimeMillis() + 24 * 3600 * 1000L);
            JsonObject answer = new JsonObject();
            answer.add("orderSn", grouponOrder(req, groupon).get("sn"));
            answer.add("grouponId", groupon.get("id"));
            return answer;
        });
        backend.route("/cpgroupon/joinAAGroupon", req -> join(req, req.str("grouponId")).get("orderSn"));
        backend.route("/cporder/startGroupon", req -> {
            JsonObject groupon = groupon(req.str("grouponId"));
            if (groupon.get("members").getAsJsonArray().get(0).getAsInt() != req.myId()) {
                throw new StandInBackend.Fault(403, "只有团长能开团");
            }
            if (groupon.get("status").getAsInt() == 0) {
                groupon.addProperty("status", 1);
                groupon.addProperty("endTime", System.currentTimeMillis() + 24 * 3600 * 1000L);
            }
            return new JsonPrimitive("ok");
        });
        backend.route("/cporder/modifyOrderAddress", req -> {
            JsonObject order = order(req, req.str("orderNumber"));
            JsonObject address = address(req, req.str("addressId"));
            order.add("address", address);
            return address;
        });
        backend.route("/cporder/orderlistOfUser", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject order : newestFirst(mine("orders", req))) {
                JsonObject first = order.getAsJsonArray("orderItemList").get(0).getAsJsonObject();
                int count = 0;
                for (JsonElement item : order.getAsJsonArray("orderItemList")) {
                    count += item.getAsJsonObject().get("goodsAmount").getAsInt();
                }
                JsonObject row = new JsonObject();
                row.add("orderId", order.get("order_id"));
                row.add("orderNumber", order.get("sn"));
                row.add("statusInt", order.get("status"));
                row.add("goodsName", first.get("goodsName"));
                row.add("unitPrice", first.get("unitPrice"));
                row.addProperty("goodsAmount", String.valueOf(count));
                row.add("mainImage", first.get("mainImage"));
                row.addProperty("orderAmount", order.get("order_amount").getAsString());
                row.addProperty("paymoney", order.get("paymoney").getAsString());
                if (order.has("grouponId")) {
                    row.add("grouponId", order.get("grouponId"));
                }
                list.add(row);
            }
            return list;
        });
        backend.route("/cporder/orderDetail", req -> order(req, req.str("orderNumber")));
        backend.route("/cporder/grouponsOfUser", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject order : newestFirst(mine("orders", req))) {
                if (order.has("grouponId")) {
                    JsonObject groupon = groupon(order.get("grouponId").getAsString());
                    JsonObject groupBuy = groupon.getAsJsonObject("groupBuy").deepCopy();
                    groupBuy.addProperty("price", groupBuy.get("price").getAsString());
                    JsonObject brief = new JsonObject();
                    brief.add("id", groupon.get("id"));
                    brief.addProperty("type", 0);
                    brief.add("status", groupon.get("status"));
                    brief.add("groupBuy", groupBuy);
                    JsonObject row = new JsonObject();
                    row.add("id", order.get("order_id"));
                    row.add("orderSn", order.get("sn"));
                    row.add("payStatus", order.get("pay_status"));
                    row.add("groupon", brief);
                    list.add(row);
                }
            }
            return list;
        });
        backend.route("/cpshop/getGrouponDetail", req -> {
            JsonObject groupon = groupon(req.str("grouponId"));
            JsonObject goods = backend.find("goods", "id", groupon.get("goodsId").getAsString());
            JsonObject head = new JsonObject();
            for (String key : new String[]{"id", "size", "status", "groupBuy"}) {
                head.add(key, groupon.get(key));
            }
            JsonObject goodsDetail = new JsonObject();
            for (String key : new String[]{"id", "name", "mainImage"}) {
                goodsDetail.add(key, goods.get(key));
            }
            JsonArray members = new JsonArray();
            for (JsonElement id : groupon.getAsJsonArray("members")) {
                members.add(backend.brief(backend.memberById(id.getAsInt())));
            }
            JsonObject detail = new JsonObject();
            detail.add("groupon", head);
            detail.add("goodsDetail", goodsDetail);
            detail.add("members", members);
            detail.addProperty("howlongToEndTime", Math.max(0, (groupon.get("endTime").getAsLong() - System.currentTimeMillis()) / 1000));
            JsonObject me = req.member();
            if (me != null && members.size() > 0 && members.get(0).getAsJsonObject().get("member_id").equals(me.get("member_id"))) {
                detail.addProperty("isCaptain", true);
            } else if (me != null && groupon.getAsJsonArray("members").contains(me.get("member_id"))) {
                detail.addProperty("isMember", true);
            }
            return detail;
        });
        backend.route("/cporder/getLogisticInfo", req -> {
            JsonObject order = order(req, req.str("orderSN"));
            JsonObject trace = backend.find("logistics", "orderCode", order.get("sn").getAsString());
            if (order.get("pay_status").getAsInt() == 1 && trace != null) {
                return trace;
            }
            JsonObject none = new JsonObject();
            none.addProperty("success", false);
            none.add("orderCode", order.get("sn"));
            none.addProperty("reason", order.get("pay_status").getAsInt() == 1 ? "暂无物流信息" : "订单尚未付款");
            return none;
        });
        // The payment services' signs: fixed answers (the payment stand-ins answer unpaid); the sign asked sets the order's way to pay.
        backend.route("/cporder/getPrepayId", req -> {
            order(req, req.str("orderNumber")).addProperty("payment_id", 2);
            return JsonParser.parseString("{\"appid\":\"wx0000000000000000\",\"partnerid\":\"1900000001\","
                    + "\"prepayid\":\"wx201412140001\",\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1418560000\","
                    + "\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
        });
        backend.route("/cporder/getAliPaySign", req -> {
            JsonObject order = order(req, req.str("orderNumber"));
            order.addProperty("payment_id", 1);
            JsonObject sign = new JsonObject();
            sign.addProperty("alipaySign", "partner=\"2088000000000000\"&out_trade_no=\"" + order.get("sn").getAsString()
                    + "\"&total_fee=\"" + String.format("%.2f", order.get("order_amount").getAsDouble()) + "\"&sign=\"stand-in\"");
            return sign;
        });

        backend.route("/cpshop/coupons", req -> {
            JsonArray tabs = new JsonArray();
            for (int status = 0; status < 3; status++) {
                JsonArray tab = new JsonArray();
                for (JsonObject row : mine("coupons", req)) {
                    if (row.get("status").getAsInt() == status) {
                        JsonObject coupon = new JsonObject();
                        coupon.add("id", row.get("id"));
                        coupon.add("value", row.get("value"));
                        coupon.add("description", row.get("couponName"));
                        coupon.add("timeLimit", row.get("timeLimit"));
                        tab.add(coupon);
                    }
                }
                tabs.add(tab);
            }
            return tabs;
        });
        backend.route("/cpshop/usableCoupons", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : mine("coupons", req)) {
                if (row.get("status").getAsInt() == 0) {
                    JsonObject coupon = new JsonObject();
                    for (String key : new String[]{"couponId", "couponName", "timeLimit", "value", "bottomLimitation"}) {
                        coupon.add(key, row.get(key));
                    }
                    list.add(coupon);
                }
            }
            return list;
        });

        backend.route("/member/createAddress", req -> {
            JsonObject address = new JsonObject();
            address.addProperty("addr_id", backend.nextId());
            address.addProperty("member_id", req.myId());
            address.addProperty("country", "中国");
            address.addProperty("def_addr", mine("addresses", req).isEmpty() ? 1 : 0);
            fill(address, req);
            backend.table("addresses").add(address);
            return new JsonPrimitive("ok");
        });
        backend.route("/member/modifyAddress", req -> {
            JsonObject address = address(req, req.str("addressId"));
            fill(address, req);
            if (req.num("defAddr", 0) == 1) {
                makeDefault(req, address);
            }
            return new JsonPrimitive("ok");
        });
        backend.route("/member/deleteAddress", req -> {
            JsonObject address = address(req, req.str("addressId"));
            backend.table("addresses").remove(address);
            List<JsonObject> left = mine("addresses", req);
            if (address.get("def_addr").getAsInt() == 1 && !left.isEmpty()) {
                makeDefault(req, left.get(0));
            }
            return new JsonPrimitive("ok");
        });
        backend.route("/member/setAddressToDefault", req -> {
            makeDefault(req, address(req, req.str("addressId")));
            return new JsonPrimitive("ok");
        });
        backend.route("/member/addressList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject address : mine("addresses", req)) {
                list.add(shown(address));
            }
            return list;
        });
        backend.route("/member/defAddressInfo", req -> {
            for (JsonObject address : mine("addresses", req)) {
                if (address.get("def_addr").getAsInt() == 1) {
                    return shown(address);
                }
            }
            return null;
        });
    }

    // ---- cart ----

    private List<JsonObject> mine(String table, StandInBackend.Req req) {
        return backend.where(table, "member_id", req.myId());
    }

    private static JsonObject code(int resultCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", resultCode);
        return answer;
    }

    private static boolean onSale(JsonObject goods) {
        return goods.get("market_enable").getAsInt() == 1;
    }

    /** How many one member may have of the goods: its store, and its purchase limit when it has one. */
    private static int most(JsonObject goods) {
        int store = goods.get("store").getAsInt();
        return goods.has("limit") ? Math.min(store, goods.get("limit").getAsInt()) : store;
    }

    private static double price(JsonObject goods, String key) {
        return goods.get(key).getAsDouble();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double shipping(double goodsFee, boolean any) {
        return any && goodsFee < FREE_SHIPPING ? SHIPPING : 0;
    }

    private JsonObject goods(JsonObject line) {
        return backend.find("goods", "id", line.get("goodsId").getAsString());
    }

    /** A line is valid while its goods are on sale and in store. */
    private boolean valid(JsonObject line) {
        JsonObject goods = goods(line);
        return onSale(goods) && most(goods) >= 1;
    }

    /** The session member's cart line of the request's cartId. */
    private JsonObject line(StandInBackend.Req req) {
        for (JsonObject line : mine("carts", req)) {
            if (line.get("id").getAsString().equals(req.str("cartId"))) {
                return line;
            }
        }
        throw new StandInBackend.Fault(404, "购物车里没有这件商品");
    }

    // ---- orders ----

    private static JsonObject item(JsonObject goods, int num, Double price) {
        double unit = price == null ? goods.get("price").getAsDouble() : price;
        JsonObject item = new JsonObject();
        item.addProperty("goodsId", goods.get("id").getAsString());
        item.add("goodsName", goods.get("name"));
        item.addProperty("unitPrice", String.valueOf(unit));
        item.addProperty("goodsAmount", String.valueOf(num));
        item.addProperty("paymoney", String.valueOf(round(unit * num)));
        item.add("mainImage", goods.get("mainImage"));
        return item;
    }

    /** A new unpaid order of the session member, sent to the default address. */
    private JsonObject order(StandInBackend.Req req, JsonArray items, double shipping, double coupon, Integer grouponId) {
        JsonObject order = new JsonObject();
        int id = backend.nextId();
        String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
        double goodsFee = 0;
        for (JsonElement item : items) {
            item.getAsJsonObject().addProperty("orderId", String.valueOf(id));
            item.getAsJsonObject().addProperty("orderSn", sn);
            goodsFee += item.getAsJsonObject().get("paymoney").getAsDouble();
        }
        order.addProperty("order_id", id);
        order.addProperty("sn", sn);
        order.addProperty("member_id", req.myId());
        order.addProperty("status", 0);
        order.addProperty("pay_status", 0);
        order.addProperty("payment_id", 0); // no way chosen yet: the pay sign asked sets it
        order.addProperty("order_amount", round(Math.max(0, goodsFee + shipping - coupon)));
        order.addProperty("goods_amount", round(goodsFee));
        order.addProperty("shipping_amount", shipping);
        order.addProperty("coupon_amount", coupon);
        order.addProperty("paymoney", 0.0);
        for (JsonObject address : mine("addresses", req)) {
            if (address.get("def_addr").getAsInt() == 1) {
                order.add("address", shown(address));
            }
        }
        order.add("orderItemList", items);
        if (grouponId != null) {
            order.addProperty("grouponId", grouponId);
        }
        backend.table("orders").add(order);
        return order;
    }

    /** The session member's order of this number. */
    private JsonObject order(StandInBackend.Req req, String sn) {
        for (JsonObject order : mine("orders", req)) {
            if (order.get("sn").getAsString().equals(sn)) {
                return order;
            }
        }
        throw new StandInBackend.Fault(404, "没有这个订单");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> orders) {
        orders.sort((a, b) -> b.get("order_id").getAsInt() - a.get("order_id").getAsInt());
        return orders;
    }

    // ---- group orders ----

    private JsonObject groupon(String id) {
        return backend.found("groupons", "id", id, 404, "没有这个团");
    }

    /** The group-price order of one seat in the groupon (free shipping). */
    private JsonObject grouponOrder(StandInBackend.Req req, JsonObject groupon) {
        JsonArray items = new JsonArray();
        items.add(item(backend.find("goods", "id", groupon.get("goodsId").getAsString()), 1, groupon.getAsJsonObject("groupBuy").get("price").getAsDouble()));
        return order(req, items, 0, 0, groupon.get("id").getAsInt());
    }

    /** The session member takes a seat in an open groupon: the group is done when the seats are full. */
    private JsonObject join(StandInBackend.Req req, String grouponId) {
        JsonObject groupon = groupon(grouponId);
        JsonArray members = groupon.getAsJsonArray("members");
        if (groupon.get("status").getAsInt() != 1 || members.size() >= groupon.get("size").getAsInt()) {
            throw new StandInBackend.Fault(3005, "该团已结束");
        }
        if (members.contains(new JsonPrimitive(req.myId()))) {
            throw new StandInBackend.Fault(3006, "你已经在这个团里了");
        }
        members.add(req.myId());
        if (members.size() >= groupon.get("size").getAsInt()) {
            groupon.addProperty("status", 2);
        }
        JsonObject answer = new JsonObject();
        answer.add("orderSn", grouponOrder(req, groupon).get("sn"));
        answer.add("grouponId", groupon.get("id"));
        return answer;
    }

    // ---- addresses ----

    /** The session member's address of this id. */
    private JsonObject address(StandInBackend.Req req, String id) {
        for (JsonObject address : mine("addresses", req)) {
            if (address.get("addr_id").getAsString().equals(id)) {
                return address;
            }
        }
        throw new StandInBackend.Fault(404, "没有这个地址");
    }

    /** An address as the app reads it (without its owner). */
    private static JsonObject shown(JsonObject address) {
        JsonObject copy = address.deepCopy();
        copy.remove("member_id");
        return copy;
    }

    private static void fill(JsonObject address, StandInBackend.Req req) {
        String[][] fields = {{"name", "receiverName"}, {"mobile", "mobile"}, {"province", "province"}, {"city", "city"},
            {"region", "region"}, {"addr", "detailAddress"}};
        for (String[] field : fields) {
            if (req.has(field[1])) {
                address.addProperty(field[0], req.str(field[1]));
            }
        }
        String[][] ids = {{"province_id", "provinceId"}, {"city_id", "cityId"}, {"region_id", "regionId"}};
        for (String[] id : ids) {
            if (req.has(id[1])) {
                address.addProperty(id[0], req.num(id[1], 0));
            }
        }
    }

    private void makeDefault(StandInBackend.Req req, JsonObject address) {
        for (JsonObject other : mine("addresses", req)) {
            other.addProperty("def_addr", other == address ? 1 : 0);
        }
    }
}
