package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import static stubs.server.Store.a;
import static stubs.server.Store.i;
import static stubs.server.Store.l;
import static stubs.server.Store.s;

/**
 * What the app submits while studying and what is computed from it: module and exam results
 * (study status, gold), level-test results, the sign-in week (a day is signed when something was
 * studied on it), sign results of passed catalogs, the share reward and the recent catalogs.
 */
class StudyOps {
    private final Store st;

    StudyOps(Store store) {
        this.st = store;
    }

    void register(Map<String, StubApiServer.Op> ops) {
        ops.put("course.inner.submitmoduleresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return submitModule(i(p, "index"), i(p, "score"));
            }
        });
        ops.put("course.inner.submitexamresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject gold = submitModule(i(p, "index"), i(p, "score"));
                JsonObject answers = new JsonObject();
                answers.addProperty("index", i(p, "index"));
                answers.addProperty("add_time", Store.now());
                answers.add("question_guids", a(p, "question_guids"));
                answers.add("if_right", a(p, "if_right"));
                answers.add("remark", a(p, "remark"));
                st.examAnswers.add(answers);
                return gold;
            }
        });
        ops.put("course.qlcourse.submittestcatalog", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                int courseId = i(p, "course_id");
                int catalogId = i(p, "course_catalog_id");
                JsonObject catalog = st.catalogs.get(catalogId);
                JsonObject course = st.catalogCourse.get(catalogId);
                if (catalog == null || !catalog.has("level") || i(course, "course_id") != courseId) {
                    throw new StubApiServer.Fail("测试目录错误");
                }
                long now = Store.now();
                int seconds = 0;
                for (JsonElement e : catalog.getAsJsonArray("resources")) {
                    seconds += i(e.getAsJsonObject(), "duration");
                }
                st.studyRecords.add(new long[]{now, seconds, catalogId});
                st.catalogModified.put(catalogId, now);
                JsonObject r = st.addTestRecord(courseId, catalogId, now).deepCopy();
                r.remove("course_id");
                r.remove("catalog_id");
                return r;
            }
        });
        ops.put("course.qlcourse.getcoursetestrecord", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (int k = st.testRecords.size() - 1; k >= 0; k--) {
                    JsonObject r = st.testRecords.get(k);
                    if (i(r, "course_id") == i(p, "course_id")) {
                        JsonObject v = r.deepCopy();
                        v.remove("course_id");
                        v.remove("catalog_id");
                        list.add(v);
                    }
                }
                return list;
            }
        });
        ops.put("course.qlcourse.gettestcouresusercount", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject course = st.courses.get(i(p, "course_id"));
                if (course == null) {
                    throw new StubApiServer.Fail("课程不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("count", i(course, "tested_users") + (st.lastTestRecord(i(p, "course_id")) != null ? 1 : 0));
                return o;
            }
        });
        ops.put("course.qlcourse.getusersigninfo", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return signInfo();
            }
        });
        ops.put("course.qlcourse.signcatalog", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return signCatalog(i(p, "catalog_id"));
            }
        });
        ops.put("course.qlcourse.getsignsharereward", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                if (!st.catalogs.containsKey(i(p, "catalog_id"))) {
                    throw new StubApiServer.Fail("目录不存在");
                }
                long today = Store.day(Store.now()).toEpochDay();
                int gold = 0;
                if (st.lastShareRewardDay != today) {
                    st.lastShareRewardDay = today;
                    gold = i(st.seed, "share_reward_gold");
                    st.addGold(gold);
                }
                JsonObject o = new JsonObject();
                o.addProperty("gold", gold);
                return o;
            }
        });
        ops.put("course.qlcourse.getuserrecentcourse", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                Set<Integer> ids = new LinkedHashSet<>();
                for (int k = st.studyRecords.size() - 1; k >= 0 && ids.size() < 5; k--) {
                    int catalogId = (int) st.studyRecords.get(k)[2];
                    JsonObject course = st.catalogCourse.get(catalogId);
                    if (course != null && !st.isLevelTest(course)) {
                        ids.add(catalogId);
                    }
                }
                JsonArray list = new JsonArray();
                for (int id : ids) {
                    list.add(st.catalogView(st.catalogs.get(id)));
                }
                return list;
            }
        });
    }

    /**
     * Keeps a module's result. The module's gold is given the first time; a catalog's reward the
     * first time it is passed. The answer's gold is the module's gold, which the app keeps as
     * get_gold.
     */
    private JsonObject submitModule(int index, int score) throws StubApiServer.Fail {
        JsonObject res = st.resources.get(index);
        if (res == null) {
            throw new StubApiServer.Fail("模块不存在");
        }
        if (st.moduleGoldGiven.add(index)) {
            st.addGold(i(res, "gold"));
        }
        st.recordModule(index, score, Store.now());
        JsonObject catalog = st.resourceCatalog.get(index);
        int status = st.catalogStatus(catalog);
        int reward = 0;
        if (status == 2 && catalog.has("reward_gold") && st.catalogRewardGiven.add(i(catalog, "catalog_id"))) {
            reward = i(catalog, "reward_gold");
            st.addGold(reward);
        }
        JsonObject o = new JsonObject();
        o.addProperty("gold", i(res, "gold"));
        o.addProperty("catalog_score", score);
        o.addProperty("catalog_study_status", status);
        o.addProperty("catalog_reward_gold", reward);
        return o;
    }

    /** True when something was studied on that day. */
    static boolean signedOn(Store st, LocalDate day) {
        for (long[] r : st.studyRecords) {
            if (Store.day(r[0]).equals(day)) {
                return true;
            }
        }
        return false;
    }

    /** This week, Monday first; a day's id is its sign id (its day number) when signed, else 0. */
    private JsonObject signInfo() {
        LocalDate today = Store.day(Store.now());
        Set<LocalDate> days = new LinkedHashSet<>();
        for (long[] r : st.studyRecords) {
            days.add(Store.day(r[0]));
        }
        JsonArray week = new JsonArray();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int d = 0; d < 7; d++) {
            LocalDate day = monday.plusDays(d);
            long seconds = 0;
            long first = 0;
            for (long[] r : st.studyRecords) {
                if (Store.day(r[0]).equals(day)) {
                    seconds += r[1];
                    first = first == 0 ? r[0] : Math.min(first, r[0]);
                }
            }
            JsonObject w = new JsonObject();
            w.addProperty("id", days.contains(day) ? day.toEpochDay() : 0);
            w.addProperty("uid", l(st.user, "user_id"));
            w.addProperty("total_sign_days", signDaysUpTo(days, day));
            w.addProperty("study_duration", minutes(seconds));
            w.addProperty("sign_time", first);
            w.addProperty("day_time", Store.dayStart(day));
            week.add(w);
        }
        long todaySeconds = 0;
        for (long[] r : st.studyRecords) {
            if (Store.day(r[0]).equals(today)) {
                todaySeconds += r[1];
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_sign_days", signDaysUpTo(days, today));
        o.addProperty("today_study_duration", minutes(todaySeconds));
        o.add("week_sign_list", week);
        return o;
    }

    private static int signDaysUpTo(Set<LocalDate> days, LocalDate day) {
        int n = 0;
        for (LocalDate d : days) {
            if (!d.isAfter(day)) {
                n++;
            }
        }
        return n;
    }

    private static long minutes(long seconds) {
        return (seconds + 59) / 60;
    }

    /** Signs today in for a passed catalog: the sign record and the certificate of its level. */
    private JsonObject signCatalog(int catalogId) throws StubApiServer.Fail {
        JsonObject catalog = st.catalogs.get(catalogId);
        if (catalog == null) {
            throw new StubApiServer.Fail("目录不存在");
        }
        if (st.catalogStatus(catalog) != 2) {
            throw new StubApiServer.Fail("该目录还未通过");
        }
        long now = Store.now();
        LocalDate today = Store.day(now);
        if (!signedOn(st, today)) {
            st.studyRecords.add(new long[]{now, 0, catalogId});
        }
        st.signedCatalogs.add(catalogId);
        JsonObject course = st.catalogCourse.get(catalogId);
        JsonObject series = st.courseSeries.get(i(course, "course_id"));
        JsonObject o = new JsonObject();
        o.addProperty("sign_record_id", today.toEpochDay());
        o.addProperty("catalog_id", catalogId);
        o.addProperty("catalog_en_text", s(catalog, "catalog_en_text"));
        o.addProperty("certificate_id", catalogId);
        o.addProperty("certificate_name", catalog.has("certificate_name") ? s(catalog, "certificate_name") : s(course, "course_title"));
        o.addProperty("certificate_des", s(catalog, "certificate_des"));
        o.addProperty("course_title", s(course, "course_title"));
        o.addProperty("series_name", s(series, "series_name"));
        return o;
    }
}
