/* Stand-in for the xUtils library (the @ViewInject field annotation read by ViewUtils.inject):
 * written from the app's callers, which put @ViewInject(R.id.x) on view fields. */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that {@link com.lidroid.xutils.ViewUtils#inject} fills with the view whose id is
 * {@link #value()}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /** The view id, e.g. R.id.tv_title. */
    int value();
}
