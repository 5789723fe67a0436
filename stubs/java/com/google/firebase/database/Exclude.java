/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): no server can be had
 * here. Marks a method the database leaves out when it maps a bean.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Exclude {
}
