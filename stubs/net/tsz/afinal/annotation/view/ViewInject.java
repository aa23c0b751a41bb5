/*
 * Stand-in for afinal's @ViewInject (no registry serves afinal): names the view a field is bound to
 * and the methods its clicks go to; FinalActivity.initInjectedView does the binding.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    String click() default "";

    String itemClick() default "";
}
