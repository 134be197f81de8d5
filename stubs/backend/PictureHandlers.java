// Replacement backend (stand-in for the app's server, which can't be had here): feeds, pictures, comments, favourites, Qiniu tokens, shares, stickers and activities.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.State.*;

class PictureHandlers {
    static void add(Map<String, Backend.Handler> m) {
        Backend.Handler home = (s, d) -> ok("data", s.feed(str(d, "user_uuid"), lng(d, "date_time"), p -> true));
        Backend.Handler concern = (s, d) -> {
            String me = str(d, "user_uuid");
            return ok("data", s.feed(me, lng(d, "date_time"), p -> p.owner.equals(me) || s.follows(me, p.owner)));
        };
        Backend.Handler byUser = (s, d) -> {
            String u = str(d, "user_uuid");
            return ok("data", s.feed("", lng(d, "date_time"), p -> p.owner.equals(u)));
        };
        for (String v : new String[]{"New", "New2"}) {
            m.put("DateLineHandler.getPicReflash" + v, home);
            m.put("DateLineHandler.getPicPrefix" + v, home);
            m.put("DateLineHandler.getConcerPicReflash" + v, concern);
            m.put("DateLineHandler.getConcerPicPrefix" + v, concern);
        }
        m.put("DateLineHandler.getPicReflashByUserNew2", byUser);
        m.put("DateLineHandler.getPicPrefixByUserNew2", byUser);
        m.put("DateLineHandler.getEventPicCommentsNormal", (s, d) -> {
            Pic p = s.pics.get(str(d, "pic_uuid"));
            if (p == null) return code(-99999);
            JsonObject item = s.picItem(p, str(d, "user_uuid"));
            item.remove("comments");
            Act a = p.actid == null ? null : s.acts.get(p.actid);
            if (a != null) item.add("pic_action", action(a));
            JsonArray all = new JsonArray();
            for (Comment c : s.commentsOf(p.uuid)) all.add(s.commentJson(c));
            return ok("data", obj("pic_datas", item, "comments_data", all));
        });
        Backend.Handler commentsAfter = (s, d) -> {
            Pic p = s.pics.get(str(d, "pic_uuid"));
            if (p == null) return code(-99999);
            long after = lng(d, "date_time");
            JsonArray a = new JsonArray();
            for (Comment c : s.commentsOf(p.uuid)) if (c.time > after && a.size() < PAGE) a.add(s.commentJson(c));
            return ok("data", a);
        };
        m.put("DateLineHandler.getPicCommentsToLast", commentsAfter);
        m.put("DateLineHandler.getPicCommentsReflash", commentsAfter);

        m.put("PicHandler.addFavorite", (s, d) -> favourite(s, d, true));
        m.put("PicHandler.cancelFavorite", (s, d) -> favourite(s, d, false));
        m.put("PicHandler.deletePic", (s, d) -> {
            Pic p = s.pics.get(str(d, "pic_uuid"));
            if (p == null) return code(-99999);
            if (!p.owner.equals(str(d, "user_uuid"))) return code(9000004);
            s.pics.remove(p.uuid);
            s.comments.removeIf(c -> c.pic.equals(p.uuid));
            s.favs.removeIf(k -> k.endsWith(" " + p.uuid));
            return ok();
        });

        m.put("CommentsHandler.postPicComment", (s, d) -> comment(s, d, false));
        m.put("CommentsHandler.postCommentReply", (s, d) -> comment(s, d, true));

        m.put("QiniuHandler.getUptoken", (s, d) -> token(s, d, "pic"));
        m.put("QiniuHandler.getActivityUptoken", (s, d) -> token(s, d, "act"));
        m.put("QiniuHandler.getHeadUptoken", (s, d) -> token(s, d, "head"));
        m.put("QiniuHandler.getDownloadtoken", (s, d) -> {
            Pic p = s.pics.get(str(d, "pic_uuid"));
            String key = str(d, "qiniu_key");
            if (key.isEmpty() && p != null) key = p.key;
            if (!s.files.containsKey(key)) return obj("code", -99999, "qiniu_downtoken", "");
            return ok("qiniu_downtoken", url(key));
        });

        m.put("ShareHandler.getShareContent", (s, d) -> {
            String[] t = s.share.get(num(d, "type"));
            if (t == null) return code(9000004);
            if (!s.pics.containsKey(str(d, "pic_uuid"))) return code(-99999);
            return ok("title", t[0], "content", t[1]);
        });
        m.put("ExpressionHandler.getExpressionDataByVersion", (s, d) -> ok("version", s.expressionVersion,
                "data", num(d, "version") < s.expressionVersion ? s.expressions : new JsonArray()));

        m.put("ActivityHandler.getActivityInfo", (s, d) -> {
            Act a = s.acts.get(str(d, "actid"));
            if (a == null) return code(9000004);
            return ok("actid", a.actid, "activity_title", a.title, "activity_content", a.text, "activity_banner", a.banner);
        });
        Backend.Handler actPics = (s, d) -> {
            String id = str(d, "actid");
            if (!s.acts.containsKey(id)) return code(9000004);
            return ok("data", s.feed(str(d, "user_uuid"), lng(d, "date_time"), p -> id.equals(p.actid)));
        };
        m.put("ActivityHandler.getActivityPicReflash", actPics);
        m.put("ActivityHandler.getActivityPicPrefix", actPics);
    }

    static JsonObject action(Act a) {
        return obj("actid", a.actid, "title", a.title, "desc", a.text);
    }

    private static JsonObject favourite(State s, JsonObject d, boolean add) {
        String me = str(d, "user_uuid");
        User u = s.user(me);
        Pic p = s.pics.get(str(d, "pic_uuid"));
        if (p == null) return code(-99999);
        if (u == null) return code(9000004);
        if (u.banned) return code(9000003);
        if (s.blocked(p.owner, me)) return code(9000015);
        if (!(add ? s.favs.add(me + " " + p.uuid) : s.favs.remove(me + " " + p.uuid))) return code(9000004);
        if (add) s.event("2", p.owner, me, p.uuid, null);
        return ok();
    }

    private static JsonObject comment(State s, JsonObject d, boolean reply) {
        String me = str(d, "user_uuid"), target = str(d, "target_user_uuid");
        User u = s.user(me);
        Pic p = s.pics.get(str(d, "pic_uuid"));
        if (p == null) return code(-99999);
        if (u == null) return code(9000004);
        if (u.banned) return code(9000003);
        if (s.blocked(p.owner, me) || s.blocked(target, me)) return code(9000015);
        if (str(d, "comment").isEmpty()) return code(9000008);
        Comment c = new Comment();
        c.pic = p.uuid;
        c.user = me;
        c.target = target;
        c.comment = str(d, "comment");
        c.bubble = num(d, "bubble_id");
        c.newbubble = str(d, "newbubble_id");
        c.newexpre = str(d, "newexpre_id");
        c.offset = or(str(d, "offset"), "0");
        c.scale = or(str(d, "scale"), "1");
        c.x = or(str(d, "pic_locationx"), "0");
        c.y = or(str(d, "pic_locationy"), "0");
        c.time = s.now();
        s.comments.add(c);
        if (reply) s.event("5", target, me, p.uuid, c.uuid);
        if (!reply || !p.owner.equals(target)) s.event("1", p.owner, me, p.uuid, c.uuid);
        return ok("comment_uuid", c.uuid, "date_time", c.time);
    }

    private static String or(String v, String dflt) {
        return v.isEmpty() ? dflt : v;
    }

    /** Issues an upload token remembered with what it is for; Backend.upload acts on it. */
    private static JsonObject token(State s, JsonObject d, String kind) {
        User u = s.user(str(d, "user_uuid"));
        if (u == null) return code(9000004);
        Token t = new Token();
        t.kind = kind;
        t.user = u.uuid;
        t.pic = id();
        String tok = id().replace("-", "");
        s.tokens.put(tok, t);
        return kind.equals("head") ? ok("qiniu_uptoken", tok) : ok("qiniu_uptoken", tok, "pic_uuid", t.pic);
    }
}
