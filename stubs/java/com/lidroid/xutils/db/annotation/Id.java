/* Stand-in for the xUtils library (the db annotation @Id used on the app's entities):
 * written from the app's entity classes, which use it without arguments. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that is the entity's primary key in the xUtils database mapping.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
