/*
 * Stand-in for afinal's FinalActivity (no registry serves afinal): binds each field marked
 * @ViewInject to its view, and each click / itemClick named there to the target's method.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unlike afinal's FinalActivity, which overrides setContentView to bind its views itself, this
 * class binds nothing on its own: a subclass must call initInjectedView after setting its content.
 */
public class FinalActivity extends Activity {

    /** Binds the views of an activity or a dialog (after its setContentView). */
    public static void initInjectedView(Object target) {
        View source = target instanceof Activity ? ((Activity) target).getWindow().getDecorView()
                : ((Dialog) target).getWindow().getDecorView();
        initInjectedView(target, source);
    }

    /** Binds the fields of target to the views found in source. */
    public static void initInjectedView(final Object target, View source) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = source.findViewById(inject.id());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // The methods are looked up when the click comes, as afinal does.
                final String click = inject.click();
                if (click.length() > 0) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(find(target.getClass(), click, View.class), target, v);
                        }
                    });
                }
                // Only click and itemClick are bound here; afinal's own annotation also names
                // long-click, item-long-click and selection handlers, and afinal binds those too.
                final String itemClick = inject.itemClick();
                if (itemClick.length() > 0 && view instanceof AbsListView) {
                    ((AbsListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            call(find(target.getClass(), itemClick, AdapterView.class, View.class, int.class, long.class),
                                    target, parent, v, position, id);
                        }
                    });
                }
            }
        }
    }

    private static Method find(Class<?> type, String name, Class<?>... parameters) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("no method " + name + " in " + type.getName());
    }

    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
