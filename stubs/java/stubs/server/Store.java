package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Stand-in for the API server's database: the seed data (stubs/seed.json) and everything the app
 * has sent since the server started. One Store per server, so a fresh server holds the seed state.
 * Scores and gold are x100 as the app reads them.
 */
class Store {
    /** Keys of the seed that describe the data to the server and are not sent to the app. */
    private static final String[] SEED_ONLY = {"resources", "level", "reward_gold", "certificate_name",
            "certificate_des", "duration", "tested_users", "course_ids"};

    final JsonObject seed;
    final long startTime;
    String baseUrl = "";

    // --- account
    final JsonObject user;
    final Set<String> tokens = new HashSet<>();

    // --- course tree, indexed
    final Map<Integer, JsonObject> catalogs = new LinkedHashMap<>();      // catalog_id -> seed catalog
    final Map<Integer, JsonObject> catalogCourse = new HashMap<>();       // catalog_id -> seed course
    final Map<Integer, JsonObject> courseSeries = new HashMap<>();        // course_id -> seed series
    final Map<Integer, JsonObject> courses = new LinkedHashMap<>();       // course_id -> seed course
    final Map<Integer, JsonObject> resources = new LinkedHashMap<>();     // resource index -> seed resource
    final Map<Integer, JsonObject> resourceCatalog = new HashMap<>();     // resource index -> seed catalog
    final Map<String, JsonObject> questions = new LinkedHashMap<>();      // question_guid -> seed question

    // --- kept study state
    /** Best score per resource index; present once the module was submitted. */
    final Map<Integer, Integer> moduleScores = new HashMap<>();
    /** Resource indexes whose gold was given. */
    final Set<Integer> moduleGoldGiven = new HashSet<>();
    /** Catalogs whose pass reward was given. */
    final Set<Integer> catalogRewardGiven = new HashSet<>();
    /** Last submission time (seconds) per catalog. */
    final Map<Integer, Long> catalogModified = new HashMap<>();
    /** Every study result: when and for how long (seconds), and for which catalog (0 for none). */
    final List<long[]> studyRecords = new ArrayList<>();
    /** Level-test results (306), oldest first. */
    final List<JsonObject> testRecords = new ArrayList<>();
    /** Catalogs signed in through 404. */
    final Set<Integer> signedCatalogs = new HashSet<>();
    long lastShareRewardDay = Long.MIN_VALUE;
    /** Exam answers (196), kept as sent. */
    final List<JsonObject> examAnswers = new ArrayList<>();

    // --- daily English
    final List<JsonObject> dailyResults = new ArrayList<>();
    final Set<Integer> praisedRecords = new HashSet<>();
    final Set<Integer> sharedRecords = new HashSet<>();
    int nextRecordId = 1;

    // --- user side
    int notificationEnabled = -1;
    final List<JsonObject> interestTags = new ArrayList<>();
    final List<Integer> userTagIds = new ArrayList<>();
    final List<JsonObject> messages = new ArrayList<>();
    /** Class courses the user owns (302); none unless a test grants one. */
    final List<Integer> classCourseIds = new ArrayList<>();

    // --- other kept things
    final List<JsonObject> periodResults = new ArrayList<>();
    final List<JsonObject> activityResults = new ArrayList<>();
    final List<JsonObject> dubs = new ArrayList<>();
    final List<JsonObject> dubComments = new ArrayList<>();
    final Set<Integer> praisedDubs = new HashSet<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    Store() {
        seed = loadSeed();
        startTime = System.currentTimeMillis() / 1000;
        user = seed.getAsJsonObject("user").deepCopy();
        indexCourses();
        for (JsonElement e : seed.getAsJsonArray("questions")) {
            questions.put(e.getAsJsonObject().get("question_guid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("study_history")) {
            JsonObject h = e.getAsJsonObject();
            int index = h.get("index").getAsInt();
            long time = startTime - h.get("days_ago").getAsLong() * 86400;
            // Gold of the seed history is already part of the seed user's gold.
            moduleGoldGiven.add(index);
            recordModule(index, h.get("score").getAsInt(), time);
        }
        for (JsonElement e : seed.getAsJsonArray("test_records")) {
            JsonObject t = e.getAsJsonObject();
            addTestRecord(t.get("course_id").getAsInt(), t.get("catalog_id").getAsInt(),
                    startTime - t.get("days_ago").getAsLong() * 86400);
        }
        for (JsonElement e : seed.getAsJsonArray("daily_results")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("record_id", nextRecordId++);
            dailyResults.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("interest_tags")) {
            interestTags.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("add_time", startTime - m.remove("hours_ago").getAsLong() * 3600);
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("dubs")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("add_time", startTime - d.remove("days_ago").getAsLong() * 86400);
            dubs.add(d);
        }
        for (JsonElement e : seed.getAsJsonArray("dub_comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("add_time", startTime - c.remove("hours_ago").getAsLong() * 3600);
            dubComments.add(c);
        }
    }

    private static JsonObject loadSeed() {
        InputStream in = StubApiServer.class.getResourceAsStream("/stubs/seed.json");
        if (in == null) {
            throw new IllegalStateException("stubs/seed.json is not on the class path");
        }
        try (Reader r = new InputStreamReader(in, "UTF-8")) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read stubs/seed.json", e);
        }
    }

    private void indexCourses() {
        for (JsonElement se : seed.getAsJsonArray("series")) {
            JsonObject series = se.getAsJsonObject();
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement ce : series.getAsJsonArray("course_info")) {
                all.add(ce.getAsJsonObject());
            }
            all.add(series.getAsJsonObject("level_test_course"));
            for (JsonObject course : all) {
                int courseId = course.get("course_id").getAsInt();
                courses.put(courseId, course);
                courseSeries.put(courseId, series);
                for (JsonElement ke : course.getAsJsonArray("course_catalog_list")) {
                    JsonObject catalog = ke.getAsJsonObject();
                    int catalogId = catalog.get("catalog_id").getAsInt();
                    catalogs.put(catalogId, catalog);
                    catalogCourse.put(catalogId, course);
                    if (catalog.has("resources")) {
                        for (JsonElement re : catalog.getAsJsonArray("resources")) {
                            JsonObject res = re.getAsJsonObject();
                            resources.put(res.get("index").getAsInt(), res);
                            resourceCatalog.put(res.get("index").getAsInt(), catalog);
                        }
                    }
                }
            }
        }
    }

    /** True for the level-test course of a series. */
    boolean isLevelTest(JsonObject course) {
        return courseSeries.get(i(course, "course_id")).getAsJsonObject("level_test_course") == course;
    }

    // ------------------------------------------------------------------ time

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    // ------------------------------------------------------------------ study state

    /** Keeps a module result and the study time it stands for. */
    void recordModule(int index, int score, long time) {
        Integer best = moduleScores.get(index);
        moduleScores.put(index, best == null ? score : Math.max(best, score));
        JsonObject catalog = resourceCatalog.get(index);
        int catalogId = catalog.get("catalog_id").getAsInt();
        catalogModified.put(catalogId, time);
        studyRecords.add(new long[]{time, i(resources.get(index), "duration"), catalogId});
    }

    /** 0 not started, 1 in progress (or a test not passed), 2 finished (or a test passed). */
    int catalogStatus(JsonObject catalog) {
        if (!catalog.has("resources")) {
            return 0;
        }
        JsonArray list = catalog.getAsJsonArray("resources");
        if (catalog.has("standard_score") && i(catalog, "catalog_type") != 1) {
            Integer best = bestScore(catalog);
            if (best == null) {
                return 0;
            }
            return best >= i(catalog, "standard_score") ? 2 : 1;
        }
        int done = 0;
        int modules = 0;
        for (JsonElement e : list) {
            // listen-and-translate (module 7) is read through, it sends no result
            if (i(e.getAsJsonObject(), "module_id") == 7) {
                continue;
            }
            modules++;
            if (moduleScores.containsKey(i(e.getAsJsonObject(), "index"))) {
                done++;
            }
        }
        return done == 0 ? 0 : (done == modules ? 2 : 1);
    }

    /** The best score among the catalog's submitted modules, or null before any. */
    Integer bestScore(JsonObject catalog) {
        Integer best = null;
        if (catalog.has("resources")) {
            for (JsonElement e : catalog.getAsJsonArray("resources")) {
                Integer s = moduleScores.get(i(e.getAsJsonObject(), "index"));
                if (s != null && (best == null || s > best)) {
                    best = s;
                }
            }
        }
        return best;
    }

    void addGold(int gold) {
        JsonObject g = user.getAsJsonObject("userGold");
        g.addProperty("gold", i(g, "gold") + gold);
    }

    JsonObject addTestRecord(int courseId, int catalogId, long time) {
        JsonObject level = catalogs.get(catalogId).getAsJsonObject("level");
        JsonObject r = new JsonObject();
        r.addProperty("add_time", time);
        r.addProperty("level_id", level.get("level_id").getAsLong());
        r.addProperty("recommend_course_id", level.get("recommend_course_id").getAsLong());
        r.addProperty("level_des", level.get("level_des").getAsString());
        r.addProperty("level_name", level.get("level_name").getAsString());
        r.addProperty("course_id", courseId);
        r.addProperty("catalog_id", catalogId);
        testRecords.add(r);
        return r;
    }

    /** The latest level-test record of a level-test course, or null. */
    JsonObject lastTestRecord(int courseId) {
        JsonObject last = null;
        for (JsonObject r : testRecords) {
            if (i(r, "course_id") == courseId) {
                last = r;
            }
        }
        return last;
    }

    // ------------------------------------------------------------------ views sent to the app

    /** A copy of a seed object without the keys only the server reads. */
    static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : SEED_ONLY) {
            c.remove(k);
        }
        return c;
    }

    JsonObject catalogView(JsonObject catalog) {
        JsonObject c = strip(catalog);
        int catalogId = i(catalog, "catalog_id");
        JsonObject course = catalogCourse.get(catalogId);
        JsonObject series = courseSeries.get(i(course, "course_id"));
        c.addProperty("study_status", catalogStatus(catalog));
        Integer best = bestScore(catalog);
        if (best != null) {
            c.addProperty("score", best);
        }
        Long modified = catalogModified.get(catalogId);
        if (modified != null) {
            c.addProperty("last_modify_time", modified);
        }
        c.addProperty("course_id", i(course, "course_id"));
        c.addProperty("course_title", s(course, "course_title"));
        c.addProperty("series_type", i(series, "series_type"));
        c.addProperty("course_type", i(series, "series_type"));
        c.addProperty("course_type_name", s(series, "series_name"));
        return c;
    }

    JsonObject courseView(JsonObject course) {
        JsonObject c = strip(course);
        JsonObject series = courseSeries.get(i(course, "course_id"));
        JsonArray list = new JsonArray();
        boolean all = true;
        boolean any = false;
        for (JsonElement e : course.getAsJsonArray("course_catalog_list")) {
            JsonObject v = catalogView(e.getAsJsonObject());
            if (e.getAsJsonObject().has("resources")) {
                all &= i(v, "study_status") == 2;
                any |= i(v, "study_status") != 0;
            }
            list.add(v);
        }
        c.add("course_catalog_list", list);
        c.addProperty("study_status", all && any ? 2 : (any ? 1 : 0));
        c.addProperty("series_type", i(series, "series_type"));
        c.addProperty("course_type", i(series, "series_type"));
        c.addProperty("series_name", s(series, "series_name"));
        c.addProperty("current_time", now());
        JsonObject test = lastTestRecord(i(course, "course_id"));
        if (test != null) {
            c.addProperty("recommend_course_id", i(test, "recommend_course_id"));
            c.addProperty("last_test_time", i(test, "add_time"));
            c.addProperty("last_test_level", i(test, "level_id"));
            c.addProperty("last_test_catalog_id", i(test, "catalog_id"));
        }
        return c;
    }

    JsonObject seriesView(JsonObject series) {
        JsonObject c = strip(series);
        c.remove("type");
        JsonArray list = new JsonArray();
        for (JsonElement e : series.getAsJsonArray("course_info")) {
            list.add(courseView(e.getAsJsonObject()));
        }
        c.add("course_info", list);
        c.add("level_test_course", courseView(series.getAsJsonObject("level_test_course")));
        return c;
    }

    JsonObject resourceView(JsonObject res) {
        JsonObject c = strip(res);
        int index = i(res, "index");
        JsonObject catalog = resourceCatalog.get(index);
        c.addProperty("catalog_id", i(catalog, "catalog_id"));
        c.addProperty("lock", i(catalog, "lock"));
        c.addProperty("get_gold", moduleGoldGiven.contains(index) ? i(res, "gold") : 0);
        Integer score = moduleScores.get(index);
        if (score != null) {
            c.addProperty("score", score);
        }
        if (c.has("content")) {
            for (JsonElement m : c.getAsJsonArray("content")) {
                stringify(m.getAsJsonObject(), "material_content");
            }
        }
        return c;
    }

    /** A question as QInfoEntity reads it: its content is a JSON text. */
    JsonObject questionView(String guid) {
        JsonObject q = questions.get(guid);
        if (q == null) {
            return null;
        }
        JsonObject c = q.deepCopy();
        stringify(c, "content");
        return c;
    }

    JsonArray questionViews(Iterable<String> guids) {
        JsonArray list = new JsonArray();
        for (String g : guids) {
            JsonObject q = questionView(g.trim());
            if (q != null) {
                list.add(q);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ JSON helpers

    /** Turns an object or array under key into its JSON text, with its server URLs made absolute. */
    void stringify(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && (e.isJsonObject() || e.isJsonArray())) {
            o.addProperty(key, absolute(e).toString());
        }
    }

    /** A copy in which every string starting with "/files/" carries this server's address. */
    JsonElement absolute(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isString() && p.getAsString().startsWith("/files/")) {
                return new JsonPrimitive(baseUrl + p.getAsString());
            }
            return p;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(absolute(x));
            }
            return a;
        }
        JsonObject o = new JsonObject();
        for (Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            o.add(x.getKey(), absolute(x.getValue()));
        }
        return o;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String t = e.getAsString().trim();
            if (t.isEmpty()) {
                return 0;
            }
            if ("true".equals(t) || "false".equals(t)) {
                return "true".equals(t) ? 1 : 0;
            }
            return (int) Double.parseDouble(t);
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean() ? 1 : 0;
        }
        return (int) e.getAsDouble();
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String t = e.getAsString().trim();
            return t.isEmpty() ? 0 : (long) Double.parseDouble(t);
        }
        return (long) e.getAsDouble();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A list parameter: a JSON array, or a JSON text of one, or a comma-separated text. */
    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        String t = e.getAsString().trim();
        if (t.startsWith("[")) {
            return JsonParser.parseString(t).getAsJsonArray();
        }
        JsonArray list = new JsonArray();
        for (String part : t.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
