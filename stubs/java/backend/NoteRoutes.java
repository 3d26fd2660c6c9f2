/*
 * Registers handlers with StandInBackend in the constructor, each reading request parameters
 * through Req and answering with JSON built from the backend's in-memory tables of JsonObject
 * rows. Shared builders turn stored rows into the returned shapes: noteJson derives like, comment,
 * collection and follow state per viewer from the noteLikes, comments, collectionNotes and follows
 * tables, and card does the same for feed cards, dropping those the viewer dismissed. Writes
 * change the tables in place, so later calls see them, and deleting a note also removes its feed,
 * comment, like and collection rows. Seed like counts of advert objects are taken once, at
 * construction.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in server's note paths: feed, notes, comments, likes, search, tags, brands, regions and collections (see StandInBackend). */
class NoteRoutes {
    /** Feed cards of the advert stream (the app's second cursor); every other card with an objId is of the info stream. */
    private static final List<Integer> ADV_TYPES = Arrays.asList(2, 3, 4, 11, 19, 23);
    /** Info cards in one feed page. */
    private static final int FEED_PAGE = 20;
    private static final int PAGE = 20;

    private final StandInBackend backend;
    /** Likes of each advert object ("type:id") in its seed, so that a card's seeded count moves only by later likes. */
    private final Map<String, Integer> seedAdsLikes = new HashMap<>();

    NoteRoutes(StandInBackend backend) {
        this.backend = backend;
        for (JsonObject like : backend.table("adsLikes")) {
            seedAdsLikes.merge(like.get("type").getAsInt() + ":" + like.get("objectId").getAsInt(), 1, Integer::sum);
        }
        routeNotes();
        routeComments();
        routeFeed();
        routeSearch();
        routeCollections();
    }

    // ---- shapes the app reads ----

    private JsonObject member(Object id) {
        JsonObject row = backend.memberById(id);
        JsonObject json = backend.brief(row);
        JsonObject level = new JsonObject();
        String name = row.has("level") ? row.get("level").getAsString() : "普通会员";
        level.addProperty("lev_id", "金卡会员".equals(name) ? 2 : 1);
        level.addProperty("name", name);
        json.add("memberLevel", level);
        return json;
    }

    private static int viewerId(JsonObject viewer) {
        return viewer == null ? -1 : viewer.get("member_id").getAsInt();
    }

    private static int num(JsonObject row, String key) {
        return row.get(key).getAsInt();
    }

    private JsonObject note(String id) {
        return backend.found("notes", "id", id, 1, "笔记不存在");
    }

    /** A note as the lists and noteInfo show it to the viewer: author, tags, counts, like, collect and follow state. */
    private JsonObject noteJson(JsonObject row, JsonObject viewer) {
        JsonObject json = row.deepCopy();
        int id = num(row, "id");
        int me = viewerId(viewer);
        json.remove("member_id");
        json.add("member", member(row.get("member_id")));
        json.addProperty("timestamp", row.get("timestamp").getAsString().substring(0, 16));
        JsonArray tags = new JsonArray();
        int i = 0;
        for (JsonElement tag : row.getAsJsonArray("tags")) {
            JsonObject rel = tag.getAsJsonObject().deepCopy();
            rel.addProperty("id", String.valueOf(id * 10 + i++));
            rel.addProperty("noteId", String.valueOf(id));
            tags.add(rel);
        }
        json.add("tags", tags);
        List<JsonObject> likes = backend.where("noteLikes", "noteId", id);
        json.addProperty("numberOfLike", likes.size());
        json.addProperty("likeCount", likes.size());
        json.addProperty("reviewCount", backend.where("comments", "noteId", id).size());
        json.addProperty("isLike", likes.stream().anyMatch(l -> num(l, "member_id") == me) ? 1 : 0);
        json.addProperty("collectionId", 0);
        for (JsonObject kept : backend.where("collectionNotes", "noteId", id)) {
            if (num(kept, "member_id") == me) {
                json.addProperty("collectionId", num(kept, "collectionId"));
            }
        }
        json.addProperty("isFollow", backend.table("follows").stream().anyMatch(f ->
                num(f, "follower") == me && f.get("followee").getAsString().equals(row.get("member_id").getAsString())) ? 1 : 0);
        return json;
    }

    private JsonObject commentJson(JsonObject row) {
        JsonObject json = new JsonObject();
        json.add("id", row.get("id"));
        json.add("noteid", row.get("noteId"));
        json.add("member", member(row.get("member_id")));
        json.add("comment", row.get("content"));
        json.addProperty("timestamp", row.get("createTime").getAsString().substring(0, 16));
        json.add("type", row.get("type"));
        json.add("replyTo", row.get("replyTo"));
        return json;
    }

    /** Rows after the id LAST (-1 or none: from the top), at most one page. */
    private static List<JsonObject> after(List<JsonObject> rows, StandInBackend.Req req, String last) {
        if ("-1".equals(req.str(last)) || "0".equals(req.str(last))) {
            req.params.remove(last);
        }
        return StandInBackend.page(rows, req, "id", null, last, PAGE);
    }

    private static boolean holds(JsonObject row, String key, String word) {
        return row.has(key) && row.get(key).getAsString().toLowerCase().contains(word.toLowerCase());
    }

    // ---- notes ----

    private void routeNotes() {
        backend.route("/cpnote/noteInfo", req -> noteJson(note(req.str("noteId")), req.member()));
        backend.route("/cpnote/noteOfUser", req -> {
            JsonObject owner = req.has("username") ? backend.memberByUname(req.str("username")) : req.member();
            List<JsonObject> notes = owner == null ? new ArrayList<>() : backend.where("notes", "member_id", owner.get("member_id"));
            JsonArray page = new JsonArray();
            for (JsonObject row : after(notes, req, "lastRowId")) {
                page.add(noteJson(row, req.member()));
            }
            return page;
        });
        backend.route("/cpnote/post", req -> {
            int me = req.myId();
            JsonObject sent = JsonParser.parseString(req.str("noteInfo")).getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", backend.nextId());
            row.addProperty("member_id", me);
            row.add("content", sent.get("content"));
            row.addProperty("timestamp", StandInBackend.now());
            row.add("tags", sent.has("tags") && sent.get("tags").isJsonArray() ? sent.get("tags") : new JsonArray());
            JsonArray images = sent.has("imageInfoList") ? sent.getAsJsonArray("imageInfoList") : new JsonArray();
            for (int i = 0; i < images.size(); i++) {
                JsonObject image = images.get(i).getAsJsonObject();
                StandInBackend.Upload file = req.files.get("image-" + i);
                if (file != null) {
                    image.addProperty("imgPath", backend.keep(file));
                    image.add("imageName", image.get("imgPath"));
                }
                JsonArray audioTags = image.has("audioTagList") ? image.getAsJsonArray("audioTagList") : new JsonArray();
                for (int j = 0; j < audioTags.size(); j++) {
                    StandInBackend.Upload audio = req.files.get("image-" + i + "-audio-" + j);
                    if (audio != null) {
                        audioTags.get(j).getAsJsonObject().addProperty("audioPath", backend.keep(audio));
                        audioTags.get(j).getAsJsonObject().remove("audioFullPath");
                    }
                }
            }
            row.add("imageInfoList", images);
            row.add("coverImg", images.size() > 0 ? images.get(0).getAsJsonObject().get("imgPath") : new JsonPrimitive(""));
            backend.table("notes").add(0, row);
            JsonObject card = new JsonObject();
            card.addProperty("dataType", 1);
            card.addProperty("objId", backend.nextId());
            card.add("noteId", row.get("id"));
            backend.table("feed").add(0, card);
            return row.get("id");
        });
        backend.route("/cpnote/deleteNote", req -> {
            JsonObject row = note(req.str("noteId"));
            if (num(row, "member_id") != req.myId()) {
                throw new StandInBackend.Fault(1, "只能删除自己的笔记");
            }
            backend.table("notes").remove(row);
            for (String table : new String[]{"feed", "comments", "noteLikes", "collectionNotes"}) {
                backend.table(table).removeAll(backend.where(table, "noteId", row.get("id")));
            }
            return new JsonPrimitive(true);
        });
        backend.route("/cpnote/shareNote", req -> {
            JsonObject row = note(req.str("noteId"));
            row.addProperty("shareCount", (row.has("shareCount") ? num(row, "shareCount") : 0) + 1);
            return new JsonPrimitive(true);
        });
        backend.route("/cpnote/relatedGoods", req -> {
            // the goods of the brands that the note's goods tags name
            List<String> brands = new ArrayList<>();
            for (JsonElement image : note(req.str("noteId")).getAsJsonArray("imageInfoList")) {
                JsonObject img = image.getAsJsonObject();
                for (JsonElement tag : img.has("goodsTagList") ? img.getAsJsonArray("goodsTagList") : new JsonArray()) {
                    JsonObject t = tag.getAsJsonObject();
                    if (t.has("brandInfo") && t.getAsJsonObject("brandInfo").has("id")) {
                        brands.add(t.getAsJsonObject("brandInfo").get("id").getAsString());
                    }
                }
            }
            JsonArray related = new JsonArray();
            for (JsonObject goods : backend.table("goods")) {
                if (num(goods, "market_enable") == 1 && goods.has("brandId") && brands.contains(goods.get("brandId").getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("goods", goods);
                    related.add(item);
                }
            }
            return related;
        });
        backend.route("/cpnote/getNumOfNeedForClub", req -> {
            // a member joins the club with 8 notes
            JsonObject need = new JsonObject();
            need.addProperty("num", Math.max(0, 8 - backend.where("notes", "member_id", req.myId()).size()));
            return need;
        });
        backend.route("/cptopic/sharetopics", req -> StandInBackend.array(backend.table("topics")));
        backend.route("/cpme/allInterestTag", req -> {
            int me = viewerId(req.member());
            JsonArray tags = new JsonArray();
            for (JsonObject tag : backend.table("interestTags")) {
                JsonObject json = tag.deepCopy();
                json.addProperty("checked", backend.where("interestTagPairs", "tagId", tag.get("id")).stream().anyMatch(p -> num(p, "member_id") == me));
                tags.add(json);
            }
            return tags;
        });
        backend.route("/cpme/addInterestTagPair", req -> {
            int me = req.myId();
            List<JsonObject> pairs = backend.table("interestTagPairs");
            pairs.removeAll(backend.where("interestTagPairs", "member_id", me));
            for (String id : req.has("interestTagIdList") ? req.str("interestTagIdList").split(",") : new String[0]) {
                JsonObject pair = new JsonObject();
                pair.addProperty("id", backend.nextId());
                pair.addProperty("member_id", me);
                pair.addProperty("tagId", Integer.parseInt(id.trim()));
                pairs.add(pair);
            }
            return new JsonPrimitive("ok");
        });
    }

    // ---- comments and likes ----

    private void routeComments() {
        backend.route("/cpcomment/commentOfNote", req -> {
            // oldest first: the comments after the last one shown
            int last = req.num("lastRowId", -1);
            JsonArray comments = new JsonArray();
            for (JsonObject row : backend.where("comments", "noteId", req.str("noteId"))) {
                if (num(row, "id") > last) {
                    comments.add(commentJson(row));
                }
            }
            return comments;
        });
        backend.route("/cpcomment/addcomment", req -> {
            JsonObject note = note(req.str("noteId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", backend.nextId());
            row.add("noteId", note.get("id"));
            row.addProperty("member_id", req.myId());
            // a reply goes to the author of the comment replied to, a comment to the note's owner
            JsonObject replied = req.num("type", 1) == 2 ? backend.find("comments", "id", req.num("replyTo", -1)) : null;
            row.add("toMemberId", (replied != null ? replied : note).get("member_id"));
            row.addProperty("content", req.str("comment"));
            row.addProperty("createTime", StandInBackend.now());
            row.addProperty("type", req.num("type", 1));
            row.addProperty("replyTo", req.num("replyTo", -1));
            backend.table("comments").add(row);
            return commentJson(row);
        });
        backend.route("/cpcomment/mycommented", req -> {
            int me = req.myId();
            JsonArray mine = new JsonArray();
            for (JsonObject row : backend.where("comments", "toMemberId", me)) {
                if (num(row, "member_id") == me) {
                    continue;
                }
                JsonObject json = commentJson(row);
                JsonObject replied = backend.find("comments", "id", row.get("replyTo"));
                if (replied != null) {
                    json.add("commentedContent", replied.get("content"));
                }
                json.add("coverImage", note(row.get("noteId").getAsString()).get("coverImg"));
                mine.add(json);
                backend.members.read(me, MemberRoutes.COMMENTS, num(row, "id"));
            }
            return mine;
        });
        backend.route("/cpcomment/like", req -> {
            JsonObject note = note(req.str("noteId"));
            int me = req.myId();
            if (backend.where("noteLikes", "noteId", note.get("id")).stream().noneMatch(l -> num(l, "member_id") == me)) {
                JsonObject like = new JsonObject();
                like.addProperty("id", backend.nextId());
                like.add("noteId", note.get("id"));
                like.addProperty("member_id", me);
                like.add("toMemberId", note.get("member_id"));
                like.addProperty("createTime", StandInBackend.now());
                backend.table("noteLikes").add(like);
            }
            return new JsonPrimitive(true);
        });
        backend.route("/cpcomment/delike", req -> {
            int me = req.myId();
            backend.table("noteLikes").removeIf(l -> l.get("noteId").getAsString().equals(req.str("noteId")) && num(l, "member_id") == me);
            return new JsonPrimitive(true);
        });
        backend.route("/cpcomment/likeOfNote", req -> {
            JsonArray likers = new JsonArray();
            for (JsonObject like : backend.where("noteLikes", "noteId", req.str("noteId"))) {
                likers.add(member(like.get("member_id")));
            }
            return likers;
        });
        backend.route("/cpcomment/mylikes", req -> {
            int me = req.myId();
            JsonArray likes = new JsonArray();
            for (JsonObject like : backend.where("noteLikes", "toMemberId", me)) {
                if (num(like, "member_id") == me) {
                    continue;
                }
                JsonObject liker = backend.memberById(like.get("member_id"));
                JsonObject json = new JsonObject();
                json.add("likeid", like.get("id"));
                json.add("avatar", liker.get("avatar"));
                json.add("nickname", liker.get("nickname"));
                json.addProperty("timestamp", like.get("createTime").getAsString().substring(0, 16));
                json.add("notecover", note(like.get("noteId").getAsString()).get("coverImg"));
                json.addProperty("noteId", like.get("noteId").getAsString());
                likes.add(json);
                backend.members.read(me, MemberRoutes.LIKES, num(like, "id"));
            }
            return likes;
        });
    }

    // ---- home feed and the statistics of its advert objects ----

    private static boolean isInfo(JsonObject card) {
        return card.has("objId") && !ADV_TYPES.contains(num(card, "dataType"));
    }

    /** The advert object a card shows ("type:id" as /adsstatistic keys it) and the object holding its isLike and likeCount. */
    private static Object[] adsObject(JsonObject card) {
        int type = num(card, "dataType");
        String[][] nested = {{"adsBanner", "3"}, {"pagePost", "19"}, {"pageVideo", "23"}, {"orderNote", "15"}};
        for (String[] n : nested) {
            if (card.has(n[0])) {
                return new Object[]{n[1] + ":" + num(card.getAsJsonObject(n[0]), "id"), n[0].equals("adsBanner") ? card : card.getAsJsonObject(n[0])};
            }
        }
        if (card.has("adsGoodsList")) {
            return new Object[]{"11:" + num(card.getAsJsonArray("adsGoodsList").get(0).getAsJsonObject(), "id"), card};
        }
        if (Arrays.asList(3, 11, 15, 19, 23).contains(type) && card.has("id")) {
            return new Object[]{type + ":" + num(card, "id"), card};
        }
        return null;
    }

    /** The card as the viewer sees it: notes and members filled in, counts and like state computed; null when the viewer dealt with it. */
    private JsonObject card(JsonObject row, JsonObject viewer) {
        int me = viewerId(viewer);
        JsonObject card = row.deepCopy();
        int type = num(card, "dataType");
        if (card.has("noteId")) {
            JsonObject note = noteJson(note(card.remove("noteId").getAsString()), viewer);
            if (type == 1) {
                for (Map.Entry<String, JsonElement> e : note.entrySet()) {
                    card.add(e.getKey(), e.getValue());
                }
            } else {
                card.add("note", note);
            }
        }
        if (type == 16 && backend.isDismissed(me, "recommend", num(card, "id"))) {
            return null;
        }
        if (card.has("candidates")) {
            // the members that /member/friendCandidates offers the viewer
            JsonArray offered = new JsonArray();
            for (JsonObject candidate : backend.members.candidates(me)) {
                if (candidate.has("member_id")) {
                    offered.add(candidate);
                }
            }
            card.add("candidates", offered);
        }
        if (card.has("loveGifts")) {
            card.add("loveGifts", gifts(type == 17, me));
        }
        for (String[] list : new String[][]{{"loveGifts", "gift", "id"}, {"candidates", "candidate", "member_id"}}) {
            if (card.has(list[0])) {
                JsonArray left = new JsonArray();
                for (JsonElement item : card.getAsJsonArray(list[0])) {
                    if (!backend.isDismissed(me, list[1], num(item.getAsJsonObject(), list[2]))) {
                        left.add(item);
                    }
                }
                if (left.size() == 0) {
                    return null;
                }
                card.add(list[0], left);
            }
        }
        Object[] ads = adsObject(card);
        if (ads != null) {
            String[] key = ((String) ads[0]).split(":");
            JsonObject holder = (JsonObject) ads[1];
            List<JsonObject> likes = new ArrayList<>();
            for (JsonObject like : backend.where("adsLikes", "objectId", key[1])) {
                if (like.get("type").getAsString().equals(key[0])) {
                    likes.add(like);
                }
            }
            int base = holder.has("likeCount") ? num(holder, "likeCount") : 0;
            holder.addProperty("likeCount", base + likes.size() - seedAdsLikes.getOrDefault(ads[0], 0));
            holder.addProperty("isLike", likes.stream().anyMatch(l -> num(l, "member_id") == me) ? 1 : 0);
            if (card.has("reviewCount")) {
                card.addProperty("reviewCount", num(card, "reviewCount") + (int) backend.table("adsReviews").stream()
                        .filter(r -> (r.get("type").getAsString() + ":" + r.get("objectId").getAsString()).equals(ads[0])).count());
            }
        }
        return card;
    }

    /**
     * A gift card's gifts from the gifts table: to send (17), the viewer's gifts made out to another member and not
     * sent yet (status 0); received (18), the gifts sent to him (status 1).
     */
    private JsonArray gifts(boolean send, int me) {
        JsonArray gifts = new JsonArray();
        for (JsonObject row : backend.table("gifts")) {
            int other = num(row, send ? "receiverId" : "senderId");
            if (num(row, send ? "senderId" : "receiverId") == me && other != me && num(row, "status") == (send ? 0 : 1)) {
                JsonObject gift = new JsonObject();
                gift.add("id", row.get("id"));
                gift.add("desc", row.get("desc"));
                gift.add(send ? "receiver" : "sender", member(other));
                gifts.add(gift);
            }
        }
        return gifts;
    }

    private static int position(List<JsonObject> cards, StandInBackend.Req req, String param) {
        if (!req.has(param)) {
            return -2;
        }
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).has("objId") && cards.get(i).get("objId").getAsString().equals(req.str(param))) {
                return i;
            }
        }
        return -1;
    }

    /** Cards FROM..TO (exclusive) until a page holds FEED_PAGE info cards, as the viewer sees them. */
    private JsonArray feedPage(List<JsonObject> cards, int from, int to, JsonObject viewer) {
        JsonArray page = new JsonArray();
        int infos = 0;
        for (int i = from; i < to && infos < FEED_PAGE; i++) {
            JsonObject card = card(cards.get(i), viewer);
            if (card != null) {
                page.add(card);
                infos += isInfo(card) ? 1 : 0;
            }
        }
        return page;
    }

    private void routeFeed() {
        backend.route("/cpnote/freshHomeData6", req -> {
            // with cursors: the cards newer than both
            List<JsonObject> cards = backend.table("feed");
            int to = cards.size();
            for (String cursor : new String[]{"firstInfoId", "firstAdvId"}) {
                int at = position(cards, req, cursor);
                to = at >= 0 ? Math.min(to, at) : to;
            }
            return feedPage(cards, 0, to, req.member());
        });
        backend.route("/cpnote/moreHomeData6", req -> {
            // the cards after both cursors; none past the end or after a card no longer there
            List<JsonObject> cards = backend.table("feed");
            int from = 0;
            for (String cursor : new String[]{"lastInfoId", "lastAdvId"}) {
                int at = position(cards, req, cursor);
                if (at == -1) {
                    return new JsonArray();
                }
                from = Math.max(from, at + 1);
            }
            return feedPage(cards, from, cards.size(), req.member());
        });
        backend.route("/cpshop/updateGoodsRecommendStatus", req -> {
            backend.dismiss(req.myId(), "recommend", req.num("id", 0));
            return new JsonPrimitive(1);
        });
        backend.route("/adsstatistic/like", req -> {
            int me = req.myId();
            String type = req.str("type");
            if (backend.where("adsLikes", "objectId", req.str("objectId")).stream()
                    .noneMatch(l -> l.get("type").getAsString().equals(type) && num(l, "member_id") == me)) {
                JsonObject like = new JsonObject();
                like.addProperty("id", backend.nextId());
                like.addProperty("type", req.num("type", 0));
                like.addProperty("objectId", req.num("objectId", 0));
                like.addProperty("member_id", me);
                backend.table("adsLikes").add(like);
            }
            return new JsonPrimitive(true);
        });
        backend.route("/adsstatistic/delike", req -> {
            int me = req.myId();
            backend.table("adsLikes").removeIf(l -> l.get("type").getAsString().equals(req.str("type"))
                    && l.get("objectId").getAsString().equals(req.str("objectId")) && num(l, "member_id") == me);
            return new JsonPrimitive(true);
        });
        backend.route("/adsstatistic/addReview", req -> {
            JsonObject review = new JsonObject();
            review.addProperty("id", backend.nextId());
            review.addProperty("type", req.num("type", 0));
            review.addProperty("objectId", req.num("objectId", 0));
            review.addProperty("member_id", req.myId());
            review.addProperty("review", req.str("review"));
            review.addProperty("createTime", StandInBackend.now());
            backend.table("adsReviews").add(review);
            return review.get("id");
        });
        backend.route("/adsstatistic/share", req -> {
            req.myId();
            return new JsonPrimitive(true);
        });
        // the read status of a card: recorded by the server, shown nowhere
        backend.route("/adsstatistic/update", req -> new JsonPrimitive("ok"));
    }

    // ---- search, tags, brands and regions ----

    private void routeSearch() {
        backend.route("/cpsearch/searchAll", req -> {
            // each keyword: its name held by tag and goods names and by note texts and tags; a tag keyword also by its id
            List<String> words = new ArrayList<>();
            List<String> tagIds = new ArrayList<>();
            for (JsonElement k : JsonParser.parseString(req.str("searchText")).getAsJsonObject().getAsJsonArray("keywords")) {
                JsonObject keyword = k.getAsJsonObject();
                if (keyword.has("name") && !keyword.get("name").getAsString().trim().isEmpty()) {
                    words.add(keyword.get("name").getAsString().trim());
                }
                if (keyword.has("id") && !keyword.get("id").isJsonNull()) {
                    tagIds.add(keyword.get("id").getAsString());
                }
            }
            JsonArray tags = new JsonArray();
            for (JsonObject tag : backend.table("tags")) {
                if (words.stream().anyMatch(w -> holds(tag, "name", w))) {
                    tags.add(tag);
                }
            }
            JsonArray goodsList = new JsonArray();
            for (JsonObject goods : backend.table("goods")) {
                if (num(goods, "market_enable") == 1 && words.stream().anyMatch(w -> holds(goods, "name", w))) {
                    JsonObject item = new JsonObject();
                    item.add("goods", goods);
                    goodsList.add(item);
                }
            }
            JsonArray notes = new JsonArray();
            for (JsonObject note : backend.table("notes")) {
                boolean found = words.stream().anyMatch(w -> holds(note, "content", w));
                for (JsonElement t : note.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject();
                    found |= tagIds.contains(tag.get("tagId").getAsString()) || words.stream().anyMatch(w -> holds(tag, "tagName", w));
                }
                if (found) {
                    notes.add(noteJson(note, req.member()));
                }
            }
            JsonObject result = new JsonObject();
            result.add("tagList", tags);
            result.add("goodsList", goodsList);
            result.add("noteList", notes);
            return result;
        });
        backend.route("/cpnote/findTextTags", req -> {
            JsonArray texts = new JsonArray();
            for (JsonObject tag : backend.table("textTags")) {
                if (!req.has("key") || holds(tag, "text", req.str("key"))) {
                    texts.add(tag.get("text"));
                }
            }
            return texts;
        });
        backend.route("/cpnote/brand", req -> backend.found("brands", "id", req.str("brandId"), 1, "品牌不存在"));
        backend.route("/cpnote/searchBrand", req -> {
            JsonArray brands = new JsonArray();
            for (JsonObject brand : backend.table("brands")) {
                String word = req.has("keyword") ? req.str("keyword") : "";
                if (holds(brand, "name", word) || holds(brand, "displayName", word) || holds(brand, "keywords", word)) {
                    brands.add(brand);
                }
            }
            return brands;
        });
        backend.route("/cpnote/searchGoodsOfBrand", req -> {
            JsonArray found = new JsonArray();
            for (JsonObject goods : backend.table("goods")) {
                if ((!req.has("brandId") || req.str("brandId").equals(goods.get("brandId").getAsString()))
                        && holds(goods, "name", req.has("keyword") ? req.str("keyword") : "")) {
                    found.add(goods);
                }
            }
            return found;
        });
        backend.route("/cpnote/region", req -> backend.found("regions", "region_id", req.str("regionId"), 1, "地区不存在"));
        backend.route("/cpnote/searchCountry", req -> regions(null, req.str("keyword")));
        backend.route("/cpnote/searchCityOfCountry", req -> regions(req.has("countryId") ? req.str("countryId") : "", req.str("keyword")));
    }

    /** Countries (PARENT null), or the cities of PARENT (any country when empty), whose names hold the word. */
    private JsonArray regions(String parent, String word) {
        JsonArray found = new JsonArray();
        for (JsonObject region : backend.table("regions")) {
            boolean city = region.has("p_region_id");
            if ((parent == null ? !city : city && (parent.isEmpty() || parent.equals(region.get("p_region_id").getAsString())))
                    && holds(region, "local_name", word == null ? "" : word)) {
                found.add(region);
            }
        }
        return found;
    }

    // ---- collections ----

    private JsonObject collection(StandInBackend.Req req) {
        JsonObject collection = backend.find("collections", "id", req.str("collectionId"));
        if (collection == null || num(collection, "member_id") != req.myId()) {
            throw new StandInBackend.Fault(1, "专辑不存在");
        }
        return collection;
    }

    private void routeCollections() {
        StandInBackend.Route refresh = req -> {
            List<JsonObject> mine = backend.where("collectionNotes", "member_id", req.myId());
            JsonArray page = new JsonArray();
            for (JsonObject row : after(mine, req, "lastRowId")) {
                JsonObject item = new JsonObject();
                item.add("id", row.get("id"));
                item.add("note", noteJson(note(row.get("noteId").getAsString()), req.member()));
                page.add(item);
            }
            return page;
        };
        backend.route("/collection/findRefreshCollection", refresh);
        backend.route("/collection/findMoreCollection", refresh);
        backend.route("/collection/createCollection", req -> {
            JsonObject collection = new JsonObject();
            collection.addProperty("id", backend.nextId());
            collection.addProperty("member_id", req.myId());
            collection.addProperty("name", req.str("collectionName"));
            collection.addProperty("description", req.str("description"));
            collection.addProperty("toPublic", Boolean.parseBoolean(req.str("toPublic")));
            backend.table("collections").add(collection);
            return collection.get("id");
        });
        backend.route("/collection/updateCollection", req -> {
            JsonObject collection = collection(req);
            collection.addProperty("name", req.str("collectionName"));
            collection.addProperty("description", req.str("description"));
            collection.addProperty("toPublic", Boolean.parseBoolean(req.str("toPublic")));
            return new JsonPrimitive(true);
        });
        backend.route("/collection/deleteCollection", req -> {
            JsonObject collection = collection(req);
            backend.table("collections").remove(collection);
            backend.table("collectionNotes").removeAll(backend.where("collectionNotes", "collectionId", collection.get("id")));
            return new JsonPrimitive(true);
        });
        backend.route("/collection/addNoteToCollection", req -> {
            // collection 0: the member's first collection, made when there is none
            JsonObject note = note(req.str("noteId"));
            int me = req.myId();
            JsonObject collection;
            if (req.num("collectionId", 0) == 0) {
                List<JsonObject> mine = backend.where("collections", "member_id", me);
                collection = mine.isEmpty() ? null : mine.get(0);
                if (collection == null) {
                    collection = new JsonObject();
                    collection.addProperty("id", backend.nextId());
                    collection.addProperty("member_id", me);
                    collection.addProperty("name", "默认专辑");
                    collection.addProperty("toPublic", true);
                    backend.table("collections").add(collection);
                }
            } else {
                collection = collection(req);
            }
            int id = num(collection, "id");
            if (backend.where("collectionNotes", "noteId", note.get("id")).stream().noneMatch(r -> num(r, "collectionId") == id)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", backend.nextId());
                row.addProperty("collectionId", id);
                row.add("noteId", note.get("id"));
                row.addProperty("member_id", me);
                backend.table("collectionNotes").add(0, row);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", id);
            return result;
        });
        backend.route("/collection/deleteNoteFromCollection", req -> {
            int me = req.myId();
            backend.table("collectionNotes").removeIf(r -> r.get("noteId").getAsString().equals(req.str("noteId"))
                    && r.get("collectionId").getAsString().equals(req.str("collectionId")) && num(r, "member_id") == me);
            return new JsonPrimitive(true);
        });
    }
}
