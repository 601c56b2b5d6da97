/*
 * Registers handlers under operation names in the map it is given. Each handler takes the
 * request's JSON parameters and answers from the shared Store: the user object, the interest tags
 * with the ids the user has picked, the messages, and the seed's config, share_contents and ads
 * sections. Handlers that change state write straight into the Store, so later calls see the
 * change. Failures are reported by throwing StubApiServer.Fail with a message. Most answers are
 * deep copies, so changing an answer leaves the stored objects as they were.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.Store.i;
import static stubs.server.Store.l;
import static stubs.server.Store.s;

/**
 * The user's info and settings, and the app-wide lookups: messages, configuration values, share
 * contents and ads.
 */
class UserOps {
    private final Store st;

    UserOps(Store store) {
        this.st = store;
    }

    void register(Map<String, StubApiServer.Op> ops) {
        ops.put("information.userinfo.getuserinfo", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return st.user.deepCopy();
            }
        });
        ops.put("information.userinfo.updateuserinfo", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return updateUser(s(p, "field"), s(p, "value"), s(p, "password"));
            }
        });
        ops.put("information.userinfo.setnotificationstatus", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                st.notificationEnabled = i(p, "is_enable_notification");
                JsonObject o = new JsonObject();
                o.addProperty("is_enable_notification", st.notificationEnabled);
                return o;
            }
        });
        ops.put("information.userinfo.getuserinteresttaglist", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return tags();
            }
        });
        ops.put("information.userinfo.addinteresttag", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                String name = s(p, "tag_name").trim();
                if (name.isEmpty()) {
                    throw new StubApiServer.Fail("标签名不能为空");
                }
                for (JsonObject t : st.interestTags) {
                    if (s(t, "tag_name").equals(name)) {
                        throw new StubApiServer.Fail("标签已存在");
                    }
                }
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_id", st.interestTags.size() + 1);
                tag.addProperty("tag_name", name);
                st.interestTags.add(tag);
                st.userTagIds.add(i(tag, "tag_id"));
                JsonObject view = tag.deepCopy();
                view.addProperty("is_selected", 1);
                return view;
            }
        });
        ops.put("information.userinfo.updateuserinteresttag", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                st.userTagIds.clear();
                for (JsonElement id : Store.a(p, "tag_ids")) {
                    st.userTagIds.add((int) Double.parseDouble(id.getAsString()));
                }
                return tags();
            }
        });
        ops.put("information.userinfo.getstudentupdateinfoprocess", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject o = new JsonObject();
                o.addProperty("birthday_completed", l(st.user, "birthday") > 0 ? 1 : 0);
                o.addProperty("sex_completed", i(st.user, "sex") > 0 ? 1 : 0);
                o.addProperty("chinese_name_completed", s(st.user, "real_name").isEmpty() ? 0 : 1);
                o.addProperty("english_name_completed", s(st.user, "nick_name").isEmpty() ? 0 : 1);
                return o;
            }
        });
        // Membership is a payment: the stand-in answers "not a member".
        ops.put("pay.migu.getmigumemberinfo", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject o = new JsonObject();
                o.addProperty("is_member", 0);
                o.addProperty("expire_time", 0);
                return o;
            }
        });
        ops.put("information.message.getmessagelist", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return messages(l(p, "add_time"), i(p, "type"), i(p, "page_size"));
            }
        });
        ops.put("resource.app.getconfigbykey", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                String key = s(p, "key_name");
                JsonObject config = st.seed.getAsJsonObject("config");
                if (!config.has(key)) {
                    throw new StubApiServer.Fail("未找到配置: " + key);
                }
                JsonObject o = new JsonObject();
                o.addProperty("key_name", key);
                o.add("value", config.get(key));
                return o;
            }
        });
        ops.put("resource.app.getsharecontent", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject contents = st.seed.getAsJsonObject("share_contents");
                String style = String.valueOf(i(p, "share_style"));
                if (!contents.has(style)) {
                    throw new StubApiServer.Fail("分享内容获取失败");
                }
                JsonArray list = new JsonArray();
                list.add(contents.get(style).deepCopy());
                return list;
            }
        });
        ops.put("resource.app.getadconfig", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (JsonElement e : st.seed.getAsJsonArray("ads")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (i(ad, "position") == i(p, "type")) {
                        JsonObject v = ad.deepCopy();
                        v.remove("position");
                        st.stringify(v, "jump_op");
                        list.add(v);
                    }
                }
                return list;
            }
        });
    }

    /** Changes one user field; numbers stay numbers. A birthday in seconds also sets its text. */
    private JsonElement updateUser(String field, String value, String password) throws StubApiServer.Fail {
        JsonObject account = st.seed.getAsJsonObject("account");
        if ("password".equals(field)) {
            if (!s(account, "password").equals(password)) {
                throw new StubApiServer.Fail("原密码错误");
            }
            if (value.length() < 6) {
                throw new StubApiServer.Fail("密码至少6位");
            }
            account.addProperty("password", value);
            return st.user.deepCopy();
        }
        if (field.isEmpty() || "user_id".equals(field) || "userGold".equals(field) || !st.user.has(field)) {
            throw new StubApiServer.Fail("不能修改该信息");
        }
        JsonElement old = st.user.get(field);
        if (old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) {
            try {
                st.user.addProperty(field, Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                throw new StubApiServer.Fail("数据格式错误");
            }
        } else {
            st.user.addProperty(field, value);
        }
        if ("birthday".equals(field)) {
            st.user.addProperty("birthday_str",
                    new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(new Date(l(st.user, "birthday") * 1000)));
        }
        return st.user.deepCopy();
    }

    private JsonArray tags() {
        JsonArray list = new JsonArray();
        for (JsonObject t : st.interestTags) {
            JsonObject v = t.deepCopy();
            v.addProperty("is_selected", st.userTagIds.contains(i(t, "tag_id")) ? 1 : 0);
            list.add(v);
        }
        return list;
    }

    /** Messages of one type older than addTime, newest first. */
    private JsonArray messages(long addTime, int type, int pageSize) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : st.messages) {
            if (i(m, "type") == type && l(m, "add_time") < addTime) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "add_time"), l(a, "add_time"));
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        JsonArray list = new JsonArray();
        for (JsonObject m : found) {
            if (pageSize > 0 && list.size() >= pageSize) {
                break;
            }
            JsonObject v = m.deepCopy();
            v.add("add_time_str", new JsonPrimitive(format.format(new Date(l(m, "add_time") * 1000))));
            st.stringify(v, "jump_op");
            list.add(v);
        }
        return list;
    }
}
