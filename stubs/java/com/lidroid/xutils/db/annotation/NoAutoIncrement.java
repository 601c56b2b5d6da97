/* Stand-in for the xUtils library (the db annotation @NoAutoIncrement used on the app's entities):
 * written from the app's entity classes, which use it without arguments. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an @Id field whose value the app sets itself (the database does not generate it).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
