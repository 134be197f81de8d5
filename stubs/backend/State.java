// Replacement backend (stand-in for the app's server, which can't be had here): the in-memory state and the JSON built from it.
package backend;

import cn.briveto.fun.common.DigestUtils;
import cn.briveto.fun.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class State {
    public static final String PIC_HOST = "http://pic.backend.example:12300";
    public static final int PAGE = 10;
    static final Gson GSON = new Gson();

    public static class User {
        public String uuid = id(), cellphone = "", pswd = "", nick = "", sex = "0", location = "",
                head = url("head_default"), qqId, weiboId, platformNick = "";
        public boolean banned;
    }

    public static class Pic {
        public String uuid, owner, key, actid, bg = "0";
        public int type = 1;
        public long time;
    }

    public static class Comment {
        public String uuid = id(), pic, user, target, comment, offset, scale, x, y, newbubble, newexpre;
        public int bubble;
        public long time;
    }

    public static class Letter {
        public String uuid = id(), from, to, message;
        public long time;
    }

    /** type: "1" comment on my picture, "2" like, "3" letter, "4" new fan, "5" reply to me; ref: comment or letter uuid. */
    public static class Event {
        public String type, to, from, pic, ref;
        public long time;
    }

    public static class Act {
        public String actid = id(), title, text, banner;
        public long start, end;
    }

    public static class Token {
        public String kind, user, pic;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Pic> pics = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    /** "user pic" for favourites, "a b" for a follows b and a blocks b. */
    public final Set<String> favs = new LinkedHashSet<>(), follows = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
    public final List<Letter> letters = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<String, Act> acts = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    public final Map<String, Long> seen = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final Map<Integer, String[]> share = new HashMap<>();
    public final JsonArray clientVersions = new JsonArray();
    public JsonArray expressions = new JsonArray();
    public int expressionVersion = 1;
    private long clock;

    public State() {
        files.put("head_default", Backend.png("head_default"));
        JsonArray stickers = new JsonArray();
        for (int i = 1; i <= 8; i++) stickers.add(obj("picUuid", "sticker_" + i, "picUrl", PIC_HOST + "/cdn/sticker_" + i));
        expressions.add(obj("iconUrl", PIC_HOST + "/cdn/sticker_icon", "typeNew", 1, "singleTypeData", stickers));
        for (int type : new int[]{1, 6, 22, 23, 24}) share.put(type, new String[]{"{nick}的趣图", "{nick}分享了一张趣图，快来看看吧！"});
    }

    /** Milliseconds, strictly increasing, so time cursors never tie. */
    public long now() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    public User addUser(String cellphone, String pswd, String nick) {
        User u = new User();
        u.cellphone = cellphone;
        u.pswd = md5(pswd);
        u.nick = nick;
        users.put(u.uuid, u);
        return u;
    }

    public Pic addPic(String uuid, String owner, String key, String actid) {
        Pic p = new Pic();
        p.uuid = uuid;
        p.owner = owner;
        p.key = key;
        p.actid = actid;
        p.time = now();
        pics.put(uuid, p);
        return p;
    }

    public Act addAct(String title, String text) {
        Act a = new Act();
        a.title = title;
        a.text = text;
        files.put("act_" + a.actid, Backend.png(a.actid));
        a.banner = url("act_" + a.actid);
        a.start = now();
        a.end = a.start + 30L * 24 * 3600 * 1000;
        acts.put(a.actid, a);
        return a;
    }

    public User user(String uuid) {
        return uuid == null ? null : users.get(uuid);
    }

    public User byCell(String cell) {
        for (User u : users.values()) if (!cell.isEmpty() && cell.equals(u.cellphone)) return u;
        return null;
    }

    public String nick(String uuid) {
        User u = user(uuid);
        return u == null ? "" : u.nick;
    }

    public String head(String uuid) {
        User u = user(uuid);
        return u == null ? "" : u.head;
    }

    public boolean follows(String a, String b) {
        return follows.contains(a + " " + b);
    }

    public boolean blocked(String by, String whom) {
        return blocks.contains(by + " " + whom);
    }

    /** The users b such that "a b" is in the set (side 1), or the a such that "a b" (side 0). */
    public List<User> related(Set<String> set, String uuid, int side) {
        List<User> r = new ArrayList<>();
        for (String k : set) {
            String[] ab = k.split(" ");
            if (ab[1 - side].equals(uuid) && user(ab[side]) != null) r.add(0, user(ab[side]));
        }
        return r;
    }

    public void event(String type, String to, String from, String pic, String ref) {
        if (to == null || to.isEmpty() || to.equals(from)) return;
        Event e = new Event();
        e.type = type;
        e.to = to;
        e.from = from;
        e.pic = pic;
        e.ref = ref;
        e.time = now();
        events.add(e);
    }

    /** Events for me of these types since the list was last read, newest first. */
    public List<Event> unread(String me, String list, String... types) {
        long since = seen.getOrDefault(me + " " + list, 0L);
        List<Event> r = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (me.equals(e.to) && e.time > since && Arrays.asList(types).contains(e.type)) r.add(e);
        }
        return r;
    }

    public void markSeen(String me, String list) {
        seen.put(me + " " + list, now());
    }

    public List<Comment> commentsOf(String pic) {
        List<Comment> r = new ArrayList<>();
        for (Comment c : comments) if (c.pic.equals(pic)) r.add(c);
        return r;
    }

    public int favCount(String pic) {
        int n = 0;
        for (String k : favs) if (k.endsWith(" " + pic)) n++;
        return n;
    }

    public JsonObject commentJson(Comment c) {
        return obj("comment_uuid", c.uuid, "user_uuid", c.user, "nick_name", nick(c.user), "head_img", head(c.user),
                "date_time", c.time, "bubble_id", c.bubble, "newbubble_id", c.newbubble, "newexpre_id", c.newexpre,
                "comment", c.comment, "offset", c.offset, "scale", c.scale, "pic_locationx", c.x, "pic_locationy", c.y);
    }

    /** A feed row as the viewer sees it, with the first page of comments, oldest first. */
    public JsonObject picItem(Pic p, String viewer) {
        List<Comment> cs = commentsOf(p.uuid);
        JsonArray first = new JsonArray();
        for (Comment c : slice(cs, 1)) first.add(commentJson(c));
        return obj("pic_uuid", p.uuid, "pic_url", url(p.key), "qiniu_key", p.key, "pic_type", p.type, "user_uuid", p.owner,
                "nick_name", nick(p.owner), "head_img", head(p.owner), "date_time", p.time, "bg", p.bg,
                "favorite", favCount(p.uuid), "isFavorite", favs.contains(viewer + " " + p.uuid) ? 1 : 0,
                "commentsCount", cs.size(), "comments", first);
    }

    /** One page of pictures older than before (0: the newest), newest first, without those of users the viewer blocked. */
    public JsonArray feed(String viewer, long before, Predicate<Pic> f) {
        List<Pic> l = new ArrayList<>(pics.values());
        l.sort((a, b) -> Long.compare(b.time, a.time));
        JsonArray r = new JsonArray();
        for (Pic p : l)
            if (r.size() < PAGE && (before <= 0 || p.time < before) && !blocked(viewer, p.owner) && f.test(p)) r.add(picItem(p, viewer));
        return r;
    }

    public static <T> List<T> slice(List<T> l, int page) {
        int from = Math.min(l.size(), (Math.max(page, 1) - 1) * PAGE);
        return l.subList(from, Math.min(l.size(), from + PAGE));
    }

    public static String url(String key) {
        return PIC_HOST + "/qiniu/" + key;
    }

    public static String id() {
        return UUID.randomUUID().toString();
    }

    public static String md5(String s) {
        return DigestUtils.md5(s);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject code(int code) {
        return obj("code", code);
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = code(9000000);
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static String str(JsonObject d, String k) {
        return JsonUtil.jsonElementToString(d.get(k));
    }

    static long lng(JsonObject d, String k) {
        try {
            return Long.parseLong(str(d, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int num(JsonObject d, String k) {
        return (int) lng(d, k);
    }
}
