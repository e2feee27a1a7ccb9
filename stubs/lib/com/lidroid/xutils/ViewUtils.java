// Stand-in for xUtils 2.6 ViewUtils (com.lidroid.xutils), which no registry serves. A working
// replacement of its view injection only (no resource or preference injection):
// - inject(Activity) sets the content view from @ContentView, then binds within the activity;
// - inject(handler, root) binds within root.
// Binding: each @ViewInject field gets the view with its id (inside parentId's view when set);
// each method with an annotation meta-annotated by @EventBase gets a proxy of listenerType, set
// on every view of the annotation's value() with listenerSetter (a parentId() there, which the
// app's own event annotations declare but never set, is not read).
// A view that is not found is skipped. Fields and methods of the handler's own classes are
// bound, superclasses first, stopping at android.* and java.* classes.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.EventBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
	private static final String TAG = "ViewUtils";

	public static void inject(Activity activity) {
		ContentView contentView = null; // the most derived class's one
		for (Class<?> c = activity.getClass(); contentView == null && !isFramework(c); c = c.getSuperclass()) {
			contentView = c.getAnnotation(ContentView.class);
		}
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		injectObject(activity, activity);
	}

	public static void inject(Object handler, View root) {
		injectObject(handler, root);
	}

	private static boolean isFramework(Class<?> c) {
		return c == null || c.getName().startsWith("android.") || c.getName().startsWith("java.");
	}

	/** The handler's class and its superclasses below the framework, superclass first. */
	private static List<Class<?>> ownClasses(Object handler) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); !isFramework(c); c = c.getSuperclass()) {
			list.add(0, c);
		}
		return list;
	}

	/** root is the Activity or the View to search; parentId 0 means none. */
	private static View find(Object root, int id, int parentId) {
		if (parentId != 0) {
			View parent = find(root, parentId, 0);
			return parent == null ? null : parent.findViewById(id);
		}
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static void injectObject(Object handler, Object root) {
		for (Class<?> c : ownClasses(handler)) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = find(root, vi.value(), vi.parentId());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (Exception e) {
					Log.e(TAG, "can not inject " + c.getSimpleName() + "." + field.getName() + ": " + e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				for (Annotation ann : method.getDeclaredAnnotations()) {
					EventBase eb = ann.annotationType().getAnnotation(EventBase.class);
					if (eb != null) {
						bindEvent(handler, root, method, ann, eb);
					}
				}
			}
		}
	}

	private static void bindEvent(Object handler, Object root, Method method, Annotation ann, EventBase eb) {
		try {
			Object ids = ann.annotationType().getMethod("value").invoke(ann);
			method.setAccessible(true);
			Object listener = Proxy.newProxyInstance(eb.listenerType().getClassLoader(),
					new Class<?>[] { eb.listenerType() }, new EventHandler(handler, method, eb.methodName()));
			for (int i = 0; i < Array.getLength(ids); i++) {
				View view = find(root, Array.getInt(ids, i), 0);
				if (view != null) {
					view.getClass().getMethod(eb.listenerSetter(), eb.listenerType()).invoke(view, listener);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "can not bind " + method.getName() + " for @" + ann.annotationType().getSimpleName() + ": " + e);
		}
	}

	/** Calls the handler's method for methodName; any other listener call returns a zero value. */
	private static class EventHandler implements InvocationHandler {
		private final Object mHandler;
		private final Method mMethod;
		private final String mMethodName;

		EventHandler(Object handler, Method method, String methodName) {
			mHandler = handler;
			mMethod = method;
			mMethodName = methodName;
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			if (m.getDeclaringClass() == Object.class) {
				if (m.getName().equals("equals")) {
					return proxy == args[0];
				} else if (m.getName().equals("hashCode")) {
					return System.identityHashCode(proxy);
				}
				return "EventHandler{" + mMethod + "}";
			}
			Object result = null;
			if (m.getName().equals(mMethodName)) {
				try {
					result = mMethod.invoke(mHandler, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
			return result != null || !m.getReturnType().isPrimitive() ? result : zero(m.getReturnType());
		}

		// false, 0, 0L, 0f ... boxed to the primitive return type; null for void.
		private static Object zero(Class<?> type) {
			return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
		}
	}
}
