// Replacement backend (stand-in for the app's server, which can't be had here): letters and the trends lists built from recorded events.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.State.*;

/** Each trends list answers the events since it was last read (the app keeps older rows in its own tables). */
class SocialHandlers {
    static void add(Map<String, Backend.Handler> m) {
        m.put("MessageHandler.sendMessage", (s, d) -> {
            String me = str(d, "user_uuid"), to = str(d, "target_user_uuid");
            if (s.user(me) == null || s.user(to) == null || str(d, "message").isEmpty()) return code(9000009);
            if (s.blocked(to, me)) return code(9000015);
            Letter l = new Letter();
            l.from = me;
            l.to = to;
            l.message = str(d, "message");
            l.time = s.now();
            s.letters.add(l);
            s.event("3", to, me, null, l.uuid);
            return ok();
        });
        m.put("MessageHandler.getMessageListReflashNew", (s, d) -> {
            String me = str(d, "user_uuid"), t = str(d, "target_user_uuid");
            List<Letter> both = new ArrayList<>();
            for (Letter l : s.letters)
                if (l.from.equals(me) && l.to.equals(t) || l.from.equals(t) && l.to.equals(me)) both.add(0, l);
            JsonArray a = new JsonArray();
            for (Letter l : slice(both, num(d, "page")))
                a.add(obj("date_time", l.time, "from_user_uuid", l.from, "to_user_uuid", l.to, "message", l.message, "message_uuid", l.uuid));
            return ok("data", obj("target_head_img", s.head(t), "target_nick_name", s.nick(t), "messages", a));
        });

        m.put("UserEventsHandler.getDynamicLike", (s, d) -> list(s, str(d, "user_uuid"), "like", "2"));
        m.put("UserEventsHandler.getDynamicComment", (s, d) -> list(s, str(d, "user_uuid"), "comment", "1", "5"));
        m.put("UserEventsHandler.getDynamicMessage", (s, d) -> list(s, str(d, "user_uuid"), "message", "3"));
        m.put("UserEventsHandler.getDynamicAttention", (s, d) -> {
            String me = str(d, "user_uuid");
            JsonArray a = new JsonArray();
            for (Event e : s.unread(me, "fans", "4"))
                a.add(obj("action_type", e.type, "action_time", String.valueOf(e.time), "att_type", s.follows(me, e.from) ? "1" : "0",
                        "info", obj("e_user_uuid", e.from, "e_nickname", s.nick(e.from), "e_head_img", s.head(e.from)),
                        "last_message", "", "pic_uuid", "", "pic_key", ""));
            s.markSeen(me, "fans");
            return ok("data", a);
        });
        m.put("UserEventsHandler.getDynamicActivity", (s, d) -> {
            JsonArray a = new JsonArray();
            for (Act act : current(s)) {
                a.add(obj("pic_uuid", act.actid, "pic_url", act.banner, "qiniu_key", "", "pic_type", 4, "user_uuid", "",
                        "nick_name", act.title, "head_img", act.banner, "date_time", act.start, "bg", "0", "favorite", 0,
                        "isFavorite", 0, "commentsCount", 0, "comments", new JsonArray(), "pic_new_action", PictureHandlers.action(act)));
            }
            s.markSeen(str(d, "user_uuid"), "act");
            return ok("data", a);
        });
        m.put("UserEventsHandler.getCurrentEvents", (s, d) -> counts(s, str(d, "user_uuid")));
        m.put("DateLineHandler.getDynamicPicReflash", (s, d) -> {
            String me = str(d, "user_uuid");
            JsonObject o = counts(s, me);
            Map<String, Event> latest = new LinkedHashMap<>();
            Map<String, Set<String>> names = new LinkedHashMap<>();
            for (Event e : s.unread(me, "trends", "1", "5")) {
                if (!s.pics.containsKey(e.pic)) continue;
                latest.putIfAbsent(e.pic, e);
                names.computeIfAbsent(e.pic, k -> new LinkedHashSet<>()).add(s.nick(e.from));
            }
            JsonArray a = new JsonArray();
            for (Event e : latest.values()) {
                Pic p = s.pics.get(e.pic);
                Set<String> all = new LinkedHashSet<>();
                for (Comment c : s.commentsOf(p.uuid)) all.add(c.user);
                StringBuilder parters = new StringBuilder("[");
                for (String n : names.get(e.pic)) parters.append(n).append(',');
                a.add(obj("pic_uuid", p.uuid, "qiniu_key", p.key, "parters", parters.append(']').toString(), "count", all.size(),
                        "date_time", String.valueOf(e.time), "pic_type", String.valueOf(p.type)));
            }
            s.markSeen(me, "trends");
            o.add("data", a);
            return o;
        });
    }

    /** Rows for LikeActivty, CommentActivty and TrendsLetterlistActiviet (one row per sender, latest letter). */
    private static JsonObject list(State s, String me, String list, String... types) {
        JsonArray a = new JsonArray();
        Set<String> senders = new LinkedHashSet<>();
        for (Event e : s.unread(me, list, types)) {
            if (list.equals("message") && !senders.add(e.from)) continue;
            Pic p = e.pic == null ? null : s.pics.get(e.pic);
            JsonObject row = obj("user_uuid", e.from, "nickname", s.nick(e.from), "headimg", s.head(e.from), "action_type", e.type,
                    "action_time", String.valueOf(e.time), "isAttend", s.follows(me, e.from) ? "1" : "0",
                    "pic_uuid", p == null ? "" : p.uuid, "pic_key", p == null ? "" : p.key, "last_message", "");
            for (Letter l : s.letters) if (l.uuid.equals(e.ref)) row.addProperty("last_message", l.message);
            for (Comment c : s.comments)
                if (c.uuid.equals(e.ref)) {
                    row.addProperty("comment", c.comment);
                    row.addProperty("comment_uuid", c.uuid);
                }
            a.add(row);
        }
        s.markSeen(me, list);
        return ok("data", a);
    }

    private static List<Act> current(State s) {
        long now = s.now();
        List<Act> r = new ArrayList<>();
        for (Act a : s.acts.values()) if (a.start <= now && now <= a.end) r.add(0, a);
        return r;
    }

    /** Unread counts for TrendsFragment's badges, as strings. */
    private static JsonObject counts(State s, String me) {
        long since = s.seen.getOrDefault(me + " act", 0L);
        int acts = 0;
        for (Act a : current(s)) if (a.start > since) acts++;
        return ok("activity_count", String.valueOf(acts), "comment_count", String.valueOf(s.unread(me, "comment", "1", "5").size()),
                "message_count", String.valueOf(s.unread(me, "message", "3").size()),
                "like_count", String.valueOf(s.unread(me, "like", "2").size()),
                "attention_count", String.valueOf(s.unread(me, "fans", "4").size()));
    }
}
