/*
 * Stand-in for afinal's @ManyToOne (no registry serves afinal): a marker on entity fields, read by
 * EntityParser to leave the field out of JSON.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
}
