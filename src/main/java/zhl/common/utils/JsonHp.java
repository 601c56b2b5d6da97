/*
 * Builds one Gson with an exclusion strategy and hands it out. RequestManager uses it for
 * parameters, cache keys and response data, so fields marked Exclude never reach the server and
 * are never filled from it.
 */
package zhl.common.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The one Gson of the app. A field marked {@link Exclude} is left out of JSON both ways.
 */
public class JsonHp {

    /** Marks a field that is local only: never written to nor read from JSON. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Exclude {
    }

    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only fields are checked; no class is ever skipped.
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * Gson's runtime failures become the checked JSONException here, while fromJson lets them
     * through unchanged.
     */
    public static String toJson(Object object) throws JSONException {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
