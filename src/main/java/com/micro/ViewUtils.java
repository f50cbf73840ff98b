/*
 * Walks the target's class chain from its own class up to the first android., java. or javax.
 * class, so annotated members declared in app superclasses are handled too. At each level fields
 * are filled before methods are bound, and every id is resolved through a Finder wrapping the
 * activity's or the view's findViewById. Must run after the layout is set, or every lookup finds
 * nothing and is skipped.
 */
package com.micro;

import android.app.Activity;
import android.view.View;

import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection view injector: fills the @ViewInject fields of an activity or view with the views
 * found by id, and binds its @OnClick methods as click listeners. Fields and methods may be
 * private; superclasses are walked up to the framework classes. An id without a view is skipped.
 */
public class ViewUtils {

    /**
     * Lets one injection routine serve both activities and views by abstracting the lookup.
     */
    private interface Finder {
        View find(int id);
    }

    public static void inject(final Activity activity) {
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    public static void inject(final View view) {
        inject(view, new Finder() {
            @Override
            public View find(int id) {
                return view.findViewById(id);
            }
        });
    }

    private static void inject(final Object target, Finder finder) {
        // The framework check ends the walk, e.g. an activity subclass stops at its first
        // android.* superclass, so framework members are never scanned.
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View v = finder.find(viewInject.value());
                if (v == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be assigned.
                    field.setAccessible(true);
                    field.set(target, v);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                // Made accessible once, before any listener exists, so private handlers can be
                // invoked on click.
                method.setAccessible(true);
                // One method may serve several ids; each found view gets its own listener,
                // replacing any listener set earlier.
                for (int id : onClick.value()) {
                    View v = finder.find(id);
                    if (v == null) {
                        continue;
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The clicked view is passed as the only argument, so the method
                                // must take exactly one View parameter.
                                method.invoke(target, view);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                // Unwraps the handler's own exception so a runtime exception
                                // reaches the caller unchanged; checked ones are wrapped.
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                throw new RuntimeException(cause);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
