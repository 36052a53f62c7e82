/*
 * Stand-in for Realm Java 0.88, written from the generated DefaultRealmModule (not the vendor's
 * code): marks the module that holds the model classes; its mediator is the class of the same
 * name ending in "Mediator".
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean allClasses() default false;
}
