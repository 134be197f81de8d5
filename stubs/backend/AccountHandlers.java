// Replacement backend (stand-in for the app's server, which can't be had here): accounts, verify codes, profiles, follows, blacklists and reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.State.*;

class AccountHandlers {
    private static final Random RND = new Random();

    static void add(Map<String, Backend.Handler> m) {
        m.put("ClientHandler.verifyCode", (s, d) -> {
            String cell = str(d, "cellphone");
            int type = num(d, "sms_type");
            if (cell.isEmpty()) return code(9000004);
            if (type == 1 && s.byCell(cell) != null) return code(9000016);
            if (type == 2 && s.byCell(cell) == null) return code(9000017);
            String v = String.format("%06d", RND.nextInt(1000000));
            s.verifyCodes.put(cell, v);
            System.out.println("verify code for " + cell + ": " + v);
            return ok("verifycode", md5(v));
        });
        m.put("ClientHandler.report", (s, d) -> {
            d.addProperty("report_time", s.now());
            s.reports.add(d);
            return ok();
        });
        m.put("ClientHandler.getClientVersions", (s, d) -> ok("data", s.clientVersions));

        m.put("UserBaseHandler.doLoginNew", (s, d) -> {
            User u = s.byCell(str(d, "cellphone"));
            if (u == null || !u.pswd.equals(md5(str(d, "pswd")))) return code(9000018);
            return u.banned ? code(9000003) : login(u);
        });
        m.put("UserBaseHandler.checkUser", (s, d) -> {
            User u = platformUser(s, num(d, "login_type"), str(d, "login_id"));
            if (u == null) return ok("exist", 0);
            if (u.banned) return code(9000003);
            JsonObject o = login(u);
            o.addProperty("exist", 1);
            return o;
        });
        m.put("UserBaseHandler.doLogin", (s, d) -> {
            int type = num(d, "login_type");
            String p = type == 1 ? "weibo_" : "qqkj_", id = str(d, type == 1 ? "weibo_uid" : "qqkj_openid");
            if (id.isEmpty() || type != 1 && type != 2) return code(9000004);
            User u = platformUser(s, type, id);
            if (u == null) {
                String cell = str(d, "cellphone");
                if (s.byCell(cell) != null) return code(9000016);
                u = s.addUser(cell, str(d, "pswd"), str(d, "nick_name"));
                if (type == 1) u.weiboId = id;
                else u.qqId = id;
                u.sex = str(d, p + "gender");
                u.location = str(d, p + "location");
                u.platformNick = str(d, type == 1 ? "weibo_screen_name" : "qqkj_nickname");
                String head = str(d, type == 1 ? "weibo_profile_image_url" : "qqkj_figureurl");
                if (!head.isEmpty()) u.head = head;
            }
            return u.banned ? code(9000003) : login(u);
        });
        m.put("UserBaseHandler.registNew", (s, d) -> {
            String cell = str(d, "cellphone");
            if (cell.isEmpty() || str(d, "pswd").isEmpty()) return code(9000004);
            if (s.byCell(cell) != null) return code(9000016);
            User u = s.addUser(cell, str(d, "pswd"), str(d, "nick_name"));
            u.sex = str(d, "sex");
            u.location = str(d, "location");
            return login(u);
        });
        m.put("UserBaseHandler.modifyPswd", (s, d) -> {
            User u = s.byCell(str(d, "cellphone"));
            if (u == null) return code(9000017);
            u.pswd = md5(str(d, "pswd"));
            return ok();
        });
        m.put("UserBaseHandler.modifyNick", (s, d) -> modify(s, d, "nick_name"));
        m.put("UserBaseHandler.modifySex", (s, d) -> modify(s, d, "sex"));
        m.put("UserBaseHandler.modifyLocation", (s, d) -> modify(s, d, "location"));

        m.put("UserBaseHandler.getBlackList", (s, d) -> users(s.related(s.blocks, str(d, "user_uuid"), 1), 0));
        m.put("UserBaseHandler.addBlackList", (s, d) -> {
            String me = str(d, "user_uuid"), t = str(d, "target_user_uuid");
            if (s.user(me) == null || s.user(t) == null || me.equals(t)) return code(9000013);
            s.blocks.add(me + " " + t);
            return ok();
        });
        m.put("UserBaseHandler.removeBlackList", (s, d) ->
                s.blocks.remove(str(d, "user_uuid") + " " + str(d, "target_user_uuid")) ? ok() : code(9000004));

        m.put("ConcernHandler.addAttention", (s, d) -> {
            String me = str(d, "user_uuid"), t = str(d, "target_user_uuid");
            if (s.user(me) == null || s.user(t) == null || me.equals(t)) return code(9000004);
            if (s.blocked(t, me)) return code(9000015);
            if (s.follows.add(me + " " + t)) s.event("4", t, me, null, null);
            return ok();
        });
        m.put("ConcernHandler.cancelAttention", (s, d) -> {
            s.follows.remove(str(d, "user_uuid") + " " + str(d, "target_user_uuid"));
            return ok();
        });
        m.put("ConcernHandler.getAttentions", (s, d) -> users(s.related(s.follows, str(d, "user_uuid"), 1), num(d, "page")));
        m.put("ConcernHandler.getFans", (s, d) -> users(s.related(s.follows, str(d, "user_uuid"), 0), num(d, "page")));

        m.put("PersonalHandler.getPersonalInfo", (s, d) -> {
            User t = s.user(str(d, "target_user_uuid"));
            if (t == null) {
                JsonObject o = obj("code", 9000004, "user_uuid", str(d, "target_user_uuid"));
                o.add("user_info", new JsonObject());
                return o;
            }
            int likes = 0, pics = 0;
            for (Pic p : s.pics.values()) if (p.owner.equals(t.uuid)) {
                pics++;
                likes += s.favCount(p.uuid);
            }
            return ok("user_uuid", t.uuid, "nick_name", t.nick, "head_img", t.head, "user_info", info(t),
                    "isAttend", s.follows(str(d, "user_uuid"), t.uuid) ? 1 : 0,
                    "fans_count", s.related(s.follows, t.uuid, 0).size(), "att_count", s.related(s.follows, t.uuid, 1).size(),
                    "like_count", likes, "pic_count", pics);
        });
        m.put("PersonalHandler.searchName", (s, d) -> {
            String q = str(d, "nick_name").toLowerCase();
            List<User> found = new ArrayList<>();
            for (User u : s.users.values()) if (!q.isEmpty() && u.nick.toLowerCase().contains(q)) found.add(u);
            JsonArray a = new JsonArray();
            for (User u : slice(found, num(d, "page")))
                a.add(obj("user_uuid", u.uuid, "head_img", u.head, "nick_name", u.nick, "user_info", info(u)));
            return ok("data", a);
        });
    }

    private static User platformUser(State s, int type, String id) {
        for (User u : s.users.values())
            if (!id.isEmpty() && id.equals(type == 1 ? u.weiboId : type == 2 ? u.qqId : u.uuid)) return u;
        return null;
    }

    private static JsonObject login(User u) {
        return ok("user_uuid", u.uuid, "nick_name", u.nick, "head_img", u.head);
    }

    private static JsonObject modify(State s, JsonObject d, String field) {
        User u = s.user(str(d, "user_uuid"));
        if (u == null) return code(9000004);
        String v = str(d, field);
        if (field.equals("nick_name")) u.nick = v;
        else if (field.equals("sex")) u.sex = v;
        else u.location = v;
        return ok();
    }

    private static JsonObject info(User u) {
        return obj("sex", u.sex, "location", u.location, "t_nickname", u.platformNick);
    }

    /** A page (0: all) of user rows as FansOrAttListViewHolder, BlackListActivity and HomeFragment read them. */
    private static JsonObject users(List<User> l, int page) {
        JsonArray a = new JsonArray();
        for (User u : page <= 0 ? l : slice(l, page))
            a.add(obj("user_info", obj("e_user_uuid", u.uuid, "e_head_img", u.head, "e_nickname", u.nick,
                    "e_info", obj("t_nickname", u.platformNick, "location", u.location))));
        return ok("data", a);
    }
}
