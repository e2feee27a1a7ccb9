// Stand-in for xUtils 2.6 (com.lidroid.xutils), which no registry serves: the meta-annotation that
// makes a method annotation an event binding. ViewUtils.inject binds every annotation carrying it,
// the app's own (OnSlipCheckChanged, OnTextChange) as well as OnClick and the others here.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBase {
	/** Listener interface that is implemented by a proxy. */
	Class<?> listenerType();

	/** Public method of the view that takes the listener, e.g. "setOnClickListener". */
	String listenerSetter();

	/** Listener method that calls the annotated method; the others do nothing. */
	String methodName();
}
