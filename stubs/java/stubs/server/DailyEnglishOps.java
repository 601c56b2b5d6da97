package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.Store.a;
import static stubs.server.Store.i;
import static stubs.server.Store.l;
import static stubs.server.Store.s;

/**
 * Daily English: one item a day (the seed's items in turn), the results users sent for it, praise
 * on results and the share reward of a result.
 */
class DailyEnglishOps {
    private final Store st;

    DailyEnglishOps(Store store) {
        this.st = store;
    }

    void register(Map<String, StubApiServer.Op> ops) {
        ops.put("course.dailyenglish.getqldailyenglishinfo", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return itemView(today());
            }
        });
        ops.put("course.dailyenglish.getqldailyenglishrecord", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                item(i(p, "resource_id"));
                List<JsonObject> views = new ArrayList<>();
                for (JsonObject r : results(i(p, "resource_id"))) {
                    views.add(resultView(r));
                }
                return CourseOps.page(views, i(p, "page_no"), i(p, "page_size"));
            }
        });
        ops.put("course.dailyenglish.submitqldailyenglishresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return submit(p);
            }
        });
        ops.put("course.dailyenglish.getqldailyenglishreward", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject r = record(i(p, "record_id"));
                if (l(r, "uid") != l(st.user, "user_id")) {
                    throw new StubApiServer.Fail("只能领取自己的奖励");
                }
                int gold = 0;
                if (st.sharedRecords.add(i(r, "record_id"))) {
                    gold = i(item(i(r, "resource_id")), "share_reward_gold");
                    st.addGold(gold);
                }
                JsonObject o = new JsonObject();
                o.addProperty("gold", gold);
                return o;
            }
        });
        ops.put("course.dailyenglish.praiseqldailyenglishrecord", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject r = record(i(p, "record_id"));
                if (l(r, "uid") == l(st.user, "user_id")) {
                    throw new StubApiServer.Fail("不能给自己点赞哦");
                }
                int id = i(r, "record_id");
                if (st.praisedRecords.remove(id)) {
                    r.addProperty("praise_num", i(r, "praise_num") - 1);
                } else {
                    st.praisedRecords.add(id);
                    r.addProperty("praise_num", i(r, "praise_num") + 1);
                }
                return resultView(r);
            }
        });
    }

    /** Today's item: the seed items take turns by day. */
    private JsonObject today() {
        JsonArray items = st.seed.getAsJsonArray("daily_english");
        long day = Store.day(Store.now()).toEpochDay();
        return items.get((int) (day % items.size())).getAsJsonObject();
    }

    private JsonObject item(int resourceId) throws StubApiServer.Fail {
        for (JsonElement e : st.seed.getAsJsonArray("daily_english")) {
            if (i(e.getAsJsonObject(), "resource_id") == resourceId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubApiServer.Fail("每日英语不存在");
    }

    private JsonObject record(int recordId) throws StubApiServer.Fail {
        for (JsonObject r : st.dailyResults) {
            if (i(r, "record_id") == recordId) {
                return r;
            }
        }
        throw new StubApiServer.Fail("记录不存在");
    }

    /** The results of an item in the order they were sent. */
    private List<JsonObject> results(int resourceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.dailyResults) {
            if (i(r, "resource_id") == resourceId) {
                list.add(r);
            }
        }
        return list;
    }

    private JsonObject userResult(int resourceId) {
        for (JsonObject r : results(resourceId)) {
            if (l(r, "uid") == l(st.user, "user_id")) {
                return r;
            }
        }
        return null;
    }

    /** A result as the app reads it: its floor (1 = first to answer) and whether the user praised it. */
    private JsonObject resultView(JsonObject r) {
        JsonObject v = r.deepCopy();
        v.remove("resource_id");
        v.addProperty("sort", results(i(r, "resource_id")).indexOf(r) + 1);
        v.addProperty("is_praise", st.praisedRecords.contains(i(r, "record_id")) ? 1 : 2);
        return v;
    }

    private JsonObject itemView(JsonObject item) {
        JsonObject v = Store.strip(item);
        v.remove("question_guids");
        v.add("question_list", st.questionViews(CourseOps.strings(item.getAsJsonArray("question_guids"))));
        JsonObject mine = userResult(i(item, "resource_id"));
        v.addProperty("status", mine != null ? 1 : 0);
        if (mine != null) {
            v.add("user_result", resultView(mine));
        }
        return v;
    }

    /** Keeps the user's result of an item; its reward gold is given with the first result. */
    private JsonObject submit(JsonObject p) throws StubApiServer.Fail {
        JsonObject item = item(i(p, "resource_id"));
        JsonObject r = userResult(i(item, "resource_id"));
        int gold = 0;
        if (r == null) {
            r = new JsonObject();
            r.addProperty("record_id", st.nextRecordId++);
            r.addProperty("resource_id", i(item, "resource_id"));
            r.addProperty("uid", l(st.user, "user_id"));
            r.addProperty("praise_num", 0);
            st.dailyResults.add(r);
            gold = i(item, "result_reward_gold");
            st.addGold(gold);
        }
        r.addProperty("user_name", s(st.user, "real_name"));
        r.addProperty("avatar_url", s(st.user, "avatar_url"));
        r.addProperty("score", i(p, "score"));
        r.addProperty("audio_url", s(p, "audio_url"));
        r.addProperty("audio_span_time", i(p, "audio_span_time"));
        r.addProperty("audio_result_json", s(p, "audio_result_json"));
        r.add("remark", a(p, "remark"));
        st.studyRecords.add(new long[]{Store.now(), i(item, "duration"), 0});
        JsonObject o = new JsonObject();
        o.addProperty("gold", gold);
        return o;
    }
}
