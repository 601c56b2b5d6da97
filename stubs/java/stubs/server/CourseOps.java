/*
 * Answers the app's course, exercise, activity and dubbing calls in this stub from the seed JSON
 * and the in-memory lists kept in Store, with register mapping each op name to a handler that
 * reads the request parameters and builds its reply. Submitted period and activity results are
 * only appended to Store's lists. Praise counts and comment deletions change the dub and comment
 * objects held in Store directly. Purchase calls give the user nothing beyond the class courses
 * already listed in Store. Translation is a word-by-word lookup in the seed words, and any word
 * not found there passes through unchanged.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.Store.a;
import static stubs.server.Store.i;
import static stubs.server.Store.s;

/**
 * The course content: series, courses, catalogs and their resources, units by module type,
 * questions, words, spoken lessons, the extended ("outward") lessons, activity questions, dubbing
 * and translation. Purchases answer unpaid: nothing is bought, locked catalogs stay locked.
 */
class CourseOps {
    private final Store st;

    CourseOps(Store store) {
        this.st = store;
    }

    void register(Map<String, StubApiServer.Op> ops) {
        ops.put("course.inner.getserieslesson", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (JsonElement e : st.seed.getAsJsonArray("series")) {
                    if (i(e.getAsJsonObject(), "type") == i(p, "type")) {
                        list.add(st.seriesView(e.getAsJsonObject()));
                    }
                }
                return list;
            }
        });
        ops.put("course.inner.getmotto", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject unit = unit(i(p, "type"));
                JsonObject o = unit == null ? new JsonObject() : Store.strip(unit);
                o.remove("type");
                o.add("course_info", unitCourses(unit));
                return o;
            }
        });
        ops.put("course.inner.getcoursebytype", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return unitCourses(unit(i(p, "type")));
            }
        });
        ops.put("course.inner.getcatalogresources", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return catalogResources(catalog(i(p, "catalog_id")));
            }
        });
        ops.put("course.inner.getcatalogresourcessign", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject catalog = catalog(i(p, "course_catalog_id"));
                JsonObject o = new JsonObject();
                o.addProperty("sign_status", StudyOps.signedOn(st, Store.day(Store.now())) ? 1 : 2);
                o.addProperty("box_status", 2);
                o.add("catalog_resource_list", catalogResources(catalog));
                return o;
            }
        });
        ops.put("course.inner.getcatalogbyid", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return st.catalogView(catalog(i(p, "catalog_id")));
            }
        });
        ops.put("course.inner.getusercurrentcourse", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject course = null;
                for (int k = st.studyRecords.size() - 1; k >= 0 && course == null; k--) {
                    JsonObject c = st.catalogCourse.get((int) st.studyRecords.get(k)[2]);
                    if (c != null && !st.isLevelTest(c)) {
                        course = c;
                    }
                }
                if (course == null) {
                    course = st.seed.getAsJsonArray("series").get(0).getAsJsonObject()
                            .getAsJsonArray("course_info").get(0).getAsJsonObject();
                }
                return st.courseView(course);
            }
        });
        // Purchases: the stand-in answers unpaid, so the user owns no class course (unless a test
        // granted one) and no extra permission.
        ops.put("course.inner.getuserqlcourselist", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (int id : st.classCourseIds) {
                    list.add(st.courseView(st.courses.get(id)));
                }
                return list;
            }
        });
        ops.put("pay.qlmember.getusercoursepermission", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return new JsonArray();
            }
        });
        ops.put("exercise.question.getquestionlist", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return st.questionViews(strings(a(p, "question_guid_list")));
            }
        });
        ops.put("course.inner.getmaterialwords", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                List<String> materials = strings(a(p, "material_ids"));
                JsonArray list = new JsonArray();
                for (String m : materials) {
                    for (JsonElement w : st.seed.getAsJsonArray("words")) {
                        if (s(w.getAsJsonObject(), "material_id").equals(number(m))) {
                            list.add(w.deepCopy());
                        }
                    }
                }
                return list;
            }
        });
        ops.put("course.extend.getwordlist", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (String id : strings(a(p, "word_ids"))) {
                    for (JsonElement w : st.seed.getAsJsonArray("words")) {
                        if (s(w.getAsJsonObject(), "id").equals(number(id))) {
                            list.add(w.deepCopy());
                        }
                    }
                }
                return list;
            }
        });
        ops.put("course.spoken.getlessonsentences", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject lesson = lesson(i(p, "lesson_id"));
                JsonArray list = new JsonArray();
                for (JsonElement e : lesson.getAsJsonArray("sentences")) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    v.addProperty("lesson_id", i(lesson, "lesson_id"));
                    list.add(v);
                }
                return list;
            }
        });
        ops.put("course.inner.getlessonentitybyid", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject lesson = lesson(i(p, "lesson_id"));
                JsonObject v = lesson.deepCopy();
                v.remove("sentences");
                v.addProperty("sentence_count", lesson.getAsJsonArray("sentences").size());
                return v;
            }
        });
        registerOutward(ops);
        registerActivity(ops);
        registerDub(ops);
        ops.put("resource.book.getbaidutranslateresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return translate(s(p, "text"));
            }
        });
    }

    // ------------------------------------------------------------------ extended lessons

    private void registerOutward(Map<String, StubApiServer.Op> ops) {
        final JsonObject outward = st.seed.getAsJsonObject("outward");
        ops.put("course.extend.getlessondata", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return select(outward.getAsJsonArray("lessons"), "source_type", i(p, "source_type"));
            }
        });
        ops.put("course.extend.getperioddata", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                return select(outward.getAsJsonArray("periods"), "lesson_id", i(p, "lesson_id"));
            }
        });
        ops.put("course.extend.getgroupdata", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonArray list = new JsonArray();
                for (JsonElement e : select(outward.getAsJsonArray("groups"), "period_id", i(p, "period_id"))) {
                    JsonObject g = e.getAsJsonObject();
                    // A group names no period: the app tags each with the period it asked for.
                    g.remove("period_id");
                    g.add("question_list", st.questionViews(strings(g.remove("question_guids").getAsJsonArray())));
                    list.add(g);
                }
                return list;
            }
        });
        ops.put("course.extend.submitperiodresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject r = p.deepCopy();
                r.remove("op_path");
                r.addProperty("add_time", Store.now());
                st.periodResults.add(r);
                return new com.google.gson.JsonPrimitive(st.periodResults.size());
            }
        });
    }

    // ------------------------------------------------------------------ activity questions

    private void registerActivity(Map<String, StubApiServer.Op> ops) {
        ops.put("activity.activityquestion.getactivityquestionlistbytype", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                for (JsonElement e : st.seed.getAsJsonArray("activities")) {
                    if (i(e.getAsJsonObject(), "activity_id") == i(p, "activity_id")) {
                        return st.questionViews(strings(e.getAsJsonObject().getAsJsonArray("question_guids")));
                    }
                }
                throw new StubApiServer.Fail("活动不存在");
            }
        });
        ops.put("activity.activityquestion.submitactivityquestionresult", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                JsonObject r = p.deepCopy();
                r.remove("op_path");
                r.addProperty("add_time", Store.now());
                st.activityResults.add(r);
                JsonObject o = new JsonObject();
                o.addProperty("total_score", i(p, "total_score"));
                return o;
            }
        });
    }

    // ------------------------------------------------------------------ dubbing

    private void registerDub(Map<String, StubApiServer.Op> ops) {
        ops.put("course.dub.getrankbymaterialid", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject d : st.dubs) {
                    if (i(d, "material_id") == i(p, "material_id")) {
                        found.add(d);
                    }
                }
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject x, JsonObject y) {
                        return i(y, "score") - i(x, "score");
                    }
                });
                JsonArray rank = new JsonArray();
                for (JsonObject d : found) {
                    rank.add(dubView(d));
                }
                JsonObject o = new JsonObject();
                o.addProperty("material_id", i(p, "material_id"));
                o.add("rank_list", rank);
                return o;
            }
        });
        ops.put("course.dub.getdubrecordbydubid", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                return dubView(dub(i(p, "dub_id")));
            }
        });
        ops.put("course.dub.getsharedubrecord", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonObject d = dub(i(p, "dub_id"));
                return new com.google.gson.JsonPrimitive(st.baseUrl + "/files/dub-" + i(d, "dub_id") + ".html");
            }
        });
        ops.put("course.dub.adddubpraise", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                JsonArray ids = a(p, "dub_ids");
                JsonArray status = a(p, "status");
                for (int k = 0; k < ids.size(); k++) {
                    JsonObject d = dub((int) Double.parseDouble(ids.get(k).getAsString()));
                    boolean praise = k < status.size() && (int) Double.parseDouble(status.get(k).getAsString()) == 1;
                    int id = i(d, "dub_id");
                    if (praise && st.praisedDubs.add(id)) {
                        d.addProperty("praise_num", i(d, "praise_num") + 1);
                    } else if (!praise && st.praisedDubs.remove(id)) {
                        d.addProperty("praise_num", i(d, "praise_num") - 1);
                    }
                }
                return new JsonObject();
            }
        });
        ops.put("course.dub.getdubcomments", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : st.dubComments) {
                    if (i(c, "dub_id") == i(p, "dub_id")) {
                        found.add(c);
                    }
                }
                return page(found, i(p, "page_no"), i(p, "page_size"));
            }
        });
        ops.put("course.dub.deldubcommentbyid", new StubApiServer.Op() {
            public JsonElement run(JsonObject p) throws StubApiServer.Fail {
                for (JsonObject c : st.dubComments) {
                    if (i(c, "dub_comment_id") == i(p, "dub_comment_id") && i(c, "dub_id") == i(p, "dub_id")) {
                        if (Store.l(c, "uid") != Store.l(st.user, "user_id")) {
                            throw new StubApiServer.Fail("只能删除自己的评论");
                        }
                        st.dubComments.remove(c);
                        return new JsonObject();
                    }
                }
                throw new StubApiServer.Fail("评论不存在");
            }
        });
    }

    private JsonObject dub(int dubId) throws StubApiServer.Fail {
        for (JsonObject d : st.dubs) {
            if (i(d, "dub_id") == dubId) {
                return d;
            }
        }
        throw new StubApiServer.Fail("配音不存在");
    }

    private JsonObject dubView(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.addProperty("is_praise", st.praisedDubs.contains(i(d, "dub_id")) ? 1 : 2);
        return v;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject catalog(int catalogId) throws StubApiServer.Fail {
        JsonObject c = st.catalogs.get(catalogId);
        if (c == null) {
            throw new StubApiServer.Fail("目录不存在");
        }
        return c;
    }

    private JsonArray catalogResources(JsonObject catalog) {
        JsonArray list = new JsonArray();
        if (catalog.has("resources")) {
            for (JsonElement e : catalog.getAsJsonArray("resources")) {
                list.add(st.resourceView(e.getAsJsonObject()));
            }
        }
        return list;
    }

    private JsonObject unit(int type) {
        for (JsonElement e : st.seed.getAsJsonArray("units")) {
            if (i(e.getAsJsonObject(), "type") == type) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The courses of a unit; none for a module type without a unit. */
    private JsonArray unitCourses(JsonObject unit) {
        JsonArray list = new JsonArray();
        if (unit != null) {
            for (JsonElement id : unit.getAsJsonArray("course_ids")) {
                list.add(st.courseView(st.courses.get(id.getAsInt())));
            }
        }
        return list;
    }

    private JsonObject lesson(int lessonId) throws StubApiServer.Fail {
        for (JsonElement e : st.seed.getAsJsonArray("spoken_lessons")) {
            if (i(e.getAsJsonObject(), "lesson_id") == lessonId) {
                return e.getAsJsonObject();
            }
        }
        throw new StubApiServer.Fail("本关暂未开放");
    }

    /** Word by word from the seed words; words it does not know stay as they are. */
    private JsonObject translate(String text) {
        StringBuilder out = new StringBuilder();
        for (String token : text.split("\\s+")) {
            String bare = token.replaceAll("[^A-Za-z']", "").toLowerCase(Locale.ROOT);
            String meaning = null;
            for (JsonElement w : st.seed.getAsJsonArray("words")) {
                if (s(w.getAsJsonObject(), "word").equalsIgnoreCase(bare)) {
                    meaning = s(w.getAsJsonObject(), "meaning");
                }
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(meaning != null ? meaning : token);
        }
        JsonObject o = new JsonObject();
        o.addProperty("src", text);
        o.addProperty("dst", out.toString());
        return o;
    }

    private static JsonArray select(JsonArray all, String key, int value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            if (i(e.getAsJsonObject(), key) == value) {
                list.add(e.deepCopy());
            }
        }
        return list;
    }

    static JsonArray page(List<JsonObject> all, int pageNo, int pageSize) {
        JsonArray list = new JsonArray();
        int from = pageSize > 0 ? pageNo * pageSize : 0;
        int to = pageSize > 0 ? Math.min(all.size(), from + pageSize) : all.size();
        for (int k = from; k < to; k++) {
            list.add(all.get(k).deepCopy());
        }
        return list;
    }

    static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** "301.0" and "301" both read as "301". */
    private static String number(String s) {
        try {
            return String.valueOf((long) Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
