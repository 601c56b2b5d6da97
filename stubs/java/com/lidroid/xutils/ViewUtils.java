/* Stand-in for the xUtils library (ViewUtils.inject and the @ViewInject annotation): written from
 * the app's callers. It binds every @ViewInject(R.id.x) field of the target, and of the target's
 * own superclasses, to the view with that id, found by reflection and findViewById. */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * View injection by reflection.
 * <ul>
 * <li>{@link #inject(Activity)}: looks the ids up with {@code activity.findViewById}.</li>
 * <li>{@link #inject(View)}: a view injects its own fields from itself.</li>
 * <li>{@link #inject(Object, View)}: any object (fragment, dialog, view holder) from a root view.</li>
 * </ul>
 * A field is set only when the id is found; a field whose id is absent from the root keeps its
 * value, so a second inject over another root fills only the fields whose views that root has.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        injectObject(activity, activity, null);
    }

    public static void inject(View view) {
        injectObject(view, null, view);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, null, root);
    }

    private static void injectObject(Object handler, Activity activity, View root) {
        for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type);
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(inject.value())
                        : root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e(TAG, "cannot inject " + type.getName() + "." + field.getName()
                            + " with " + view.getClass().getName(), e);
                }
            }
        }
    }

    /** The walk up the class chain stops at the platform and library classes. */
    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
