/*
 * Stand-in for Realm Java 0.88, written from the app's models (not the vendor's code): marks a
 * model's primary key field. The generated proxies carry what it means.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
