/*
 * Registers one handler per path with backend.route in its constructor; each handler reads the
 * request's parameters, reads or changes JSON rows in the backend's shared tables and returns a
 * JSON answer, while private helpers do the row lookups. A friendship is a single friends row
 * whichever member asked, so friendship and other match either column, and acceptFriend lets only
 * the asked member set status 1. Unread counts work by a high-water mark: list routes call read to
 * raise a data type's noticeReads lastId, which never goes down, and newNotices counts the rows
 * whose id is above it. The login handler finds or creates the member row and passes it to
 * req.bind; candidates and read are not private.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's member paths: login, profiles, follows, friends, gifts, chat and notices (see StandInBackend).
 * Tables: members, follows (follower, followee), friends (member_id asked friend_id; status 0 waiting, 1 friends),
 * contacts (member_id's phone book), ignoredCandidates, gifts, chats, notices, and noticeReads (the newest id of each
 * notice type that a member has read).
 */
class MemberRoutes {
    private static final int PAGE = 20;
    private static final int CHAT_PAGE = 12;
    // NoticeCounter.dataType: new friends, fans, comments, likes, notices, chat (the order the server sends)
    static final int FRIENDS = 7, FANS = 1, COMMENTS = 3, LIKES = 2, NOTICES = 6, CHAT = 5;

    private final StandInBackend backend;
    /** How many of the backend's seen requests newNotices has looked through for reads of the note helper's lists. */

    MemberRoutes(StandInBackend backend) {
        this.backend = backend;

        backend.route("/member/login.json", this::login);
        backend.route("/member/bindAccount", req -> {
            JsonObject me = req.me();
            if ("weixin".equals(req.str("bindType"))) {
                me.addProperty("weixin", req.str("token"));
                me.addProperty("userType", me.get("userType").getAsInt() | 2);
            } else {
                me.addProperty("mobile", req.str("phone"));
                me.addProperty("userType", me.get("userType").getAsInt() | 1);
            }
            return displayInfo(me);
        });
        backend.route("/member/updateDeviceToken", req -> {
            req.me().addProperty("deviceToken", req.str("deviceToken"));
            return ok();
        });
        backend.route("/member/modifyprofile", req -> {
            String[] columns = {null, "nickname", "city", "sign", "gender"};
            int column = req.num("column", 0);
            if (column == 4) {
                req.me().addProperty("gender", req.num("value", 0));
            } else {
                req.me().addProperty(columns[column], req.str("value"));
            }
            return ok();
        });
        backend.route("/member/modifyPortrait", req -> {
            // The app shows "/static/avatar/" + avatar: the member's avatar is the kept file's name.
            String name = backend.keep(req.files.get("portraitName"));
            req.me().addProperty("avatar", name);
            return new JsonPrimitive(name);
        });
        backend.route("/member/profile", req -> profile(req, target(req, "userName")));
        backend.route("/member/displayInfo", req -> displayInfo(target(req, "userName")));
        backend.route("/member/chatProfiles", req -> {
            JsonObject me = req.me();
            JsonObject you = backend.memberById(req.num("yourId", 0));
            JsonObject profiles = new JsonObject();
            for (String side : new String[]{"my", "your"}) {
                JsonObject member = side.equals("my") ? me : you;
                profiles.add(side + "_id", member.get("member_id"));
                profiles.add(side + "_nickname", member.get("nickname"));
                profiles.add(side + "_avatar", member.get("avatar"));
            }
            return profiles;
        });

        // follows
        backend.route("/cpfollow/follow", req -> {
            int me = req.myId();
            int who = mid(target(req, "who"));
            if (who != me && follow(me, who) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("id", backend.nextId());
                row.addProperty("follower", me);
                row.addProperty("followee", who);
                backend.table("follows").add(row);
            }
            return ok();
        });
        backend.route("/cpfollow/defollow", req -> {
            backend.table("follows").remove(follow(req.myId(), mid(target(req, "who"))));
            return ok();
        });
        backend.route("/cpfollow/myfollowing", req -> follows(req, "follower", "followee"));
        backend.route("/cpfollow/myMoreFollowing", req -> follows(req, "follower", "followee"));
        backend.route("/cpfollow/myfollowed", req -> {
            read(req.myId(), FANS, newest(backend.where("follows", "followee", req.myId())));
            return follows(req, "followee", "follower");
        });
        backend.route("/cpfollow/myMoreFollowed", req -> follows(req, "followee", "follower"));

        // friends
        backend.route("/member/addFriend2", req -> {
            int me = req.myId();
            int friendId = req.num("friendId", 0);
            if (friendship(me, friendId) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("id", backend.nextId());
                row.addProperty("member_id", me);
                row.addProperty("friend_id", friendId);
                row.addProperty("status", 0);
                JsonObject topic = req.has("topicId") ? backend.find("topics", "id", req.str("topicId")) : null;
                if (topic != null) {
                    row.add("topicName", topic.get("name"));
                    row.add("topicImage", topic.get("image"));
                }
                backend.table("friends").add(row);
            }
            backend.dismiss(me, "candidate", friendId);
            return ok();
        });
        backend.route("/member/acceptFriend", req -> {
            JsonObject row = friendship(req.myId(), req.num("friendId", 0));
            if (row != null && row.get("friend_id").getAsInt() == req.myId()) {
                row.addProperty("status", 1);
            }
            return ok();
        });
        // Also what a friend candidate's card sends when the member dismisses it.
        backend.route("/member/removeFriend", req -> {
            int me = req.myId();
            int friendId = req.num("friendId", 0);
            JsonObject row = friendship(me, friendId);
            if (row != null) {
                backend.table("friends").remove(row);
            } else {
                ignore(me, friendId);
            }
            return ok();
        });
        backend.route("/member/addIgnoredCandidate", req -> {
            ignore(req.myId(), req.num("candidateId", 0));
            return ok();
        });
        backend.route("/member/friends", req -> {
            int member = mid(target(req, "uname"));
            int after = req.num("lastRowId", 0);
            List<JsonObject> friends = new ArrayList<>();
            for (JsonObject row : backend.table("friends")) {
                int other = other(row, member);
                if (other > 0 && row.get("status").getAsInt() == 1 && id(row) > after && friends.size() < PAGE) {
                    JsonObject friend = backend.brief(backend.memberById(other));
                    friend.add("relationId", row.get("id"));
                    friends.add(friend);
                }
            }
            return StandInBackend.array(friends);
        });
        backend.route("/cpcomment/mynewfriends", req -> {
            int me = req.myId();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : backend.table("friends")) {
                if (other(row, me) > 0) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingInt(this::id).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject row : rows) {
                boolean incoming = row.get("friend_id").getAsInt() == me;
                JsonObject other = backend.memberById(other(row, me));
                JsonObject item = new JsonObject();
                item.add("id", row.get("id"));
                String side = incoming ? "owner" : "accepter";
                item.addProperty("type", incoming ? 7 : 8);
                if (incoming) {
                    item.add("ownerId", other.get("member_id"));
                    item.addProperty("accepted", row.get("status").getAsInt());
                    for (String key : new String[]{"topicName", "topicImage"}) {
                        if (row.has(key)) {
                            item.add(key, row.get(key));
                        }
                    }
                } else {
                    item.addProperty("added", row.get("status").getAsInt() == 1 ? 1 : 2);
                }
                item.add(side + "Uname", other.get("uname"));
                item.add(side + "Nickname", other.get("nickname"));
                item.add(side + "Avatar", other.get("avatar"));
                JsonObject contact = contact(me, other);
                if (contact != null) {
                    item.add("contactName", contact.get("name"));
                }
                if (incoming || row.get("status").getAsInt() == 1 || "true".equals(req.str("includeWaiting"))) {
                    answer.add(item);
                }
            }
            read(me, FRIENDS, newest(incomingRequests(me)));
            return answer;
        });
        backend.route("/member/importContacts", req -> {
            int me = req.myId();
            for (JsonElement entry : JsonParser.parseString(req.str("contacts")).getAsJsonArray()) {
                // each contact is [phone, name]
                String phone = entry.getAsJsonArray().get(0).getAsString();
                JsonObject contact = null;
                for (JsonObject row : backend.where("contacts", "member_id", me)) {
                    if (row.get("mobile").getAsString().equals(phone)) {
                        contact = row;
                    }
                }
                if (contact == null) {
                    contact = new JsonObject();
                    contact.addProperty("id", backend.nextId());
                    contact.addProperty("member_id", me);
                    contact.addProperty("mobile", phone);
                    backend.table("contacts").add(contact);
                }
                contact.add("name", entry.getAsJsonArray().get(1));
            }
            return ok();
        });
        backend.route("/member/friendCandidates", req ->
                StandInBackend.array(StandInBackend.page(candidates(req.myId()), req, "uname", null, "lastUname", PAGE)));

        // gifts
        backend.route("/member/findSenderGift", req -> StandInBackend.array(backend.where("gifts", "senderId", req.myId())));
        backend.route("/member/sendGift", req -> {
            int me = req.myId();
            JsonObject gift = backend.find("gifts", "id", req.num("giftId", 0));
            if (gift != null && gift.get("senderId").getAsInt() == me) {
                gift.addProperty("status", 1);
                gift.addProperty("sendTime", StandInBackend.now());
                if (req.has("receiverId")) {
                    gift.addProperty("receiverId", req.num("receiverId", 0));
                }
            }
            backend.dismiss(me, "gift", req.num("giftId", 0));
            return ok();
        });
        // ignored=false sends the sender a gift of the same kind back; ignored=true declines.
        backend.route("/member/regift", req -> {
            int me = req.myId();
            JsonObject gift = backend.find("gifts", "id", req.num("giftId", 0));
            if (gift != null && gift.get("receiverId").getAsInt() == me && !"true".equals(req.str("ignored"))) {
                JsonObject back = gift.deepCopy();
                back.addProperty("id", backend.nextId());
                back.addProperty("srcType", "1");
                back.addProperty("senderId", me);
                back.add("receiverId", gift.get("senderId"));
                back.addProperty("objValue", String.valueOf(me));
                back.addProperty("sendTime", StandInBackend.now());
                back.addProperty("status", 1);
                backend.table("gifts").add(back);
            }
            backend.dismiss(me, "gift", req.num("giftId", 0));
            return ok();
        });

        // chat
        backend.route("/cpchat/addChatMsg", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("id", backend.nextId());
            row.addProperty("msg", req.str("msg"));
            row.addProperty("type", "text");
            row.addProperty("sendTime", StandInBackend.now());
            row.addProperty("senderId", req.myId());
            row.addProperty("receiverId", req.num("receiverId", 0));
            backend.table("chats").add(row);
            return row.get("id");
        });
        // The newest page, oldest first; with lastRowId (the oldest message shown) the page before it.
        backend.route("/cpchat/chatMsgOfUser", req -> {
            int me = req.myId();
            int before = req.num("lastRowId", Integer.MAX_VALUE);
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject row : backend.table("chats")) {
                if ((row.get("senderId").getAsInt() == me || row.get("receiverId").getAsInt() == me) && id(row) < before) {
                    messages.add(row);
                }
            }
            messages = messages.subList(Math.max(0, messages.size() - CHAT_PAGE), messages.size());
            JsonArray answer = new JsonArray();
            for (JsonObject row : messages) {
                JsonObject message = row.deepCopy();
                message.add("sender", memberRef(message.remove("senderId")));
                message.add("receiver", memberRef(message.remove("receiverId")));
                message.addProperty("readStatus", 1);
                answer.add(message);
            }
            read(me, CHAT, newest(backend.where("chats", "receiverId", me)));
            return answer;
        });

        // notices
        backend.route("/cpcomment/mynotices", req -> {
            List<JsonObject> notices = backend.where("notices", "member_id", req.myId());
            JsonArray answer = new JsonArray();
            int seen = seen(req.myId(), NOTICES);
            for (JsonObject row : notices) {
                JsonObject notice = row.deepCopy();
                notice.remove("member_id");
                notice.addProperty("readStatus", id(row) <= seen);
                answer.add(notice);
            }
            read(req.myId(), NOTICES, newest(notices));
            return answer;
        });
        backend.route("/cpnotice/newNotices", req -> {
            int me = req.myId();
            Map<Integer, List<JsonObject>> rows = new LinkedHashMap<>();
            rows.put(FRIENDS, incomingRequests(me));
            rows.put(FANS, backend.where("follows", "followee", me));
            rows.put(COMMENTS, fromOthers(backend.where("comments", "toMemberId", me), me));
            rows.put(LIKES, fromOthers(backend.where("noteLikes", "toMemberId", me), me));
            rows.put(NOTICES, backend.where("notices", "member_id", me));
            rows.put(CHAT, backend.where("chats", "receiverId", me));
            JsonArray answer = new JsonArray();
            for (Map.Entry<Integer, List<JsonObject>> type : rows.entrySet()) {
                int seen = seen(me, type.getKey());
                int count = 0;
                for (JsonObject row : type.getValue()) {
                    if (id(row) > seen) {
                        count++;
                    }
                }
                JsonObject counter = new JsonObject();
                counter.addProperty("dataType", type.getKey());
                counter.addProperty("count", count);
                counter.addProperty("lastId", String.valueOf(newest(type.getValue())));
                answer.add(counter);
            }
            return answer;
        });
        backend.route("/cpversion/checkUpdate", req -> {
            JsonObject current = new JsonObject();
            current.addProperty("updateType", 0);
            current.addProperty("pkgUrl", "");
            return current;
        });
    }

    // ---- login ----

    /** By phone (zone/phone/code; the SMS service checks the code) or by a WeChat token: that member, or a new one. */
    private JsonElement login(StandInBackend.Req req) {
        boolean byPhone = req.has("phone");
        if (!byPhone && !req.has("token")) {
            throw new StandInBackend.Fault(1, "请输入手机号");
        }
        JsonObject member = byPhone ? backend.find("members", "mobile", req.str("phone")) : backend.find("members", "weixin", req.str("token"));
        boolean created = member == null;
        if (created) {
            int id = backend.nextId();
            member = new JsonObject();
            member.addProperty("member_id", id);
            member.addProperty("uname", "u" + id);
            member.addProperty("nickname", String.format("新朋友%06d", id % 1000000));
            member.addProperty("mobile", byPhone ? req.str("phone") : "");
            member.addProperty("city", "");
            member.addProperty("sign", "");
            member.addProperty("level", "普通会员");
            member.addProperty("gender", 0);
            member.addProperty("userType", byPhone ? 1 : 2);
            member.addProperty("avatar", "default.png");
            if (!byPhone) {
                member.addProperty("weixin", req.str("token"));
            }
            backend.table("members").add(member);
        }
        req.bind(member);
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"member_id", "uname", "nickname", "mobile", "avatar", "gender"}) {
            answer.add(key, member.get(key));
        }
        answer.addProperty("isNewCreated", created);
        return answer;
    }

    // ---- members ----

    /** The member named by PARAM (a uname), or the session's member without it. */
    private JsonObject target(StandInBackend.Req req, String param) {
        if (!req.has(param)) {
            return req.me();
        }
        return backend.found("members", "uname", req.str(param), 1, "没有这个用户");
    }

    private JsonObject displayInfo(JsonObject member) {
        JsonObject info = backend.brief(member);
        info.add("userType", member.get("userType"));
        return info;
    }

    /** The member's page as the session's member (if any) sees it. */
    private JsonObject profile(StandInBackend.Req req, JsonObject member) {
        int id = mid(member);
        JsonObject viewer = req.member();
        int me = viewer == null ? 0 : mid(viewer);
        JsonObject profile = new JsonObject();
        profile.addProperty("memberId", id);
        for (String key : new String[]{"uname", "nickname", "avatar", "level", "sign", "gender", "userType"}) {
            profile.add(key, member.get(key));
        }
        profile.add("location", member.get("city"));
        profile.addProperty("numberOfNote", backend.where("notes", "member_id", id).size());
        profile.addProperty("numberOfFans", backend.where("follows", "followee", id).size());
        profile.addProperty("numberOfFollowing", backend.where("follows", "follower", id).size());
        // the notes the member collected, in the note routes' collectionNotes table
        profile.addProperty("favoriteCount", backend.where("collectionNotes", "member_id", member.get("member_id")).size());
        profile.addProperty("isFollowed", follow(me, id) == null ? 0 : 1);
        // 0 none, 1 the viewer asked, 2 friends, 3 the member asked the viewer
        JsonObject friendship = friendship(me, id);
        int state = friendship == null ? 0 : friendship.get("status").getAsInt() == 1 ? 2 : friendship.get("member_id").getAsInt() == me ? 1 : 3;
        profile.addProperty("isFriend", state);
        if (state == 3) {
            JsonObject request = new JsonObject();
            request.add("ownerNickname", member.get("nickname"));
            for (String key : new String[]{"topicName", "topicImage"}) {
                if (friendship.has(key)) {
                    request.add(key, friendship.get(key));
                }
            }
            profile.add("friendRequest", request);
        }
        return profile;
    }

    private static JsonObject memberRef(JsonElement id) {
        JsonObject member = new JsonObject();
        member.add("member_id", id);
        return member;
    }

    // ---- follows and friends ----

    private JsonObject follow(int follower, int followee) {
        for (JsonObject row : backend.table("follows")) {
            if (row.get("follower").getAsInt() == follower && row.get("followee").getAsInt() == followee) {
                return row;
            }
        }
        return null;
    }

    /** A list of follows rows whose MINE column is the session's member, newest first, after lastRowId; each shows the OTHER column's member. */
    private JsonElement follows(StandInBackend.Req req, String mine, String other) {
        int me = req.myId();
        List<JsonObject> rows = backend.where("follows", mine, me);
        rows.sort(Comparator.comparingInt(this::id).reversed());
        JsonArray answer = new JsonArray();
        for (JsonObject row : StandInBackend.page(rows, req, "id", null, "lastRowId", PAGE)) {
            JsonObject member = backend.memberById(row.get(other).getAsInt());
            JsonObject item = backend.brief(member);
            item.add("followid", row.get("id"));
            item.addProperty("numberOfFollowed", backend.where("follows", "followee", mid(member)).size());
            item.addProperty("numberOfNote", backend.where("notes", "member_id", mid(member)).size());
            item.addProperty("isFollowed", follow(me, mid(member)) == null ? 0 : 1);
            answer.add(item);
        }
        return answer;
    }

    /** The friends row between two members, either way round, or null. */
    private JsonObject friendship(int a, int b) {
        for (JsonObject row : backend.table("friends")) {
            if (other(row, a) == b) {
                return row;
            }
        }
        return null;
    }

    /** The other member of a friends row that holds MEMBER, or 0. */
    private static int other(JsonObject row, int member) {
        int asker = row.get("member_id").getAsInt();
        int asked = row.get("friend_id").getAsInt();
        return asker == member ? asked : asked == member ? asker : 0;
    }

    private List<JsonObject> incomingRequests(int member) {
        return backend.where("friends", "friend_id", member);
    }

    private JsonObject contact(int member, JsonObject other) {
        for (JsonObject row : backend.where("contacts", "member_id", member)) {
            if (row.get("mobile").getAsString().equals(other.get("mobile").getAsString())) {
                return row;
            }
        }
        return null;
    }

    private void ignore(int member, int candidate) {
        JsonObject row = new JsonObject();
        row.addProperty("member_id", member);
        row.addProperty("candidate_id", candidate);
        backend.table("ignoredCandidates").add(row);
        backend.dismiss(member, "candidate", candidate);
    }

    /**
     * Members the member may know: those in the phone book (with the contact's name), then friends of friends (with the
     * count of friends in common); then phone book numbers of no member. Never the member, a friend or one ignored.
     */
    List<JsonObject> candidates(int me) {
        List<Integer> excluded = new ArrayList<>();
        excluded.add(me);
        for (JsonObject row : backend.table("friends")) {
            if (other(row, me) > 0 && row.get("status").getAsInt() == 1) {
                excluded.add(other(row, me));
            }
        }
        List<Integer> friends = new ArrayList<>(excluded.subList(1, excluded.size()));
        for (JsonObject row : backend.where("ignoredCandidates", "member_id", me)) {
            excluded.add(row.get("candidate_id").getAsInt());
        }
        Map<Integer, JsonObject> members = new LinkedHashMap<>();
        List<JsonObject> strangers = new ArrayList<>();
        for (JsonObject contact : backend.where("contacts", "member_id", me)) {
            JsonObject member = backend.find("members", "mobile", contact.get("mobile").getAsString());
            if (member == null) {
                JsonObject stranger = new JsonObject();
                stranger.add("uname", contact.get("mobile"));
                stranger.add("name", contact.get("name"));
                strangers.add(stranger);
            } else if (!excluded.contains(mid(member))) {
                JsonObject candidate = backend.brief(member);
                candidate.add("name", contact.get("name"));
                members.put(mid(member), candidate);
            }
        }
        Map<Integer, Integer> common = new HashMap<>();
        for (JsonObject row : backend.table("friends")) {
            for (int friend : friends) {
                int other = other(row, friend);
                if (other > 0 && row.get("status").getAsInt() == 1 && !excluded.contains(other)) {
                    common.merge(other, 1, Integer::sum);
                }
            }
        }
        for (Map.Entry<Integer, Integer> entry : common.entrySet()) {
            JsonObject candidate = members.computeIfAbsent(entry.getKey(), id -> backend.brief(backend.memberById(id)));
            candidate.addProperty("count", entry.getValue());
        }
        List<JsonObject> candidates = new ArrayList<>(members.values());
        for (JsonObject candidate : candidates) {
            JsonObject asked = friendship(me, mid(candidate));
            if (asked != null && asked.get("member_id").getAsInt() == me) {
                candidate.addProperty("invited", true);
            }
        }
        candidates.addAll(strangers);
        return candidates;
    }

    // ---- notices ----

    private int seen(int member, int dataType) {
        for (JsonObject row : backend.where("noticeReads", "member_id", member)) {
            if (row.get("dataType").getAsInt() == dataType) {
                return row.get("lastId").getAsInt();
            }
        }
        return 0;
    }

    /** The member has read the list of DATATYPE up to row LASTID (the note routes report their comments and likes). */
    void read(int member, int dataType, int lastId) {
        for (JsonObject row : backend.where("noticeReads", "member_id", member)) {
            if (row.get("dataType").getAsInt() == dataType) {
                row.addProperty("lastId", Math.max(lastId, row.get("lastId").getAsInt()));
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("member_id", member);
        row.addProperty("dataType", dataType);
        row.addProperty("lastId", lastId);
        backend.table("noticeReads").add(row);
    }

    /** Comments and likes on the member's notes by others. */
    private static List<JsonObject> fromOthers(List<JsonObject> rows, int me) {
        rows.removeIf(row -> row.get("member_id").getAsInt() == me);
        return rows;
    }

    private int newest(List<JsonObject> rows) {
        int newest = 0;
        for (JsonObject row : rows) {
            newest = Math.max(newest, id(row));
        }
        return newest;
    }

    private int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    private static int mid(JsonObject member) {
        return member.get("member_id").getAsInt();
    }

    private static JsonElement ok() {
        return new JsonPrimitive("ok");
    }
}
