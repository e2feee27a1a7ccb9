// Stand-in for xUtils 2.6 (com.lidroid.xutils), which no registry serves: binds the annotated
// method, taking (View), as View.OnClickListener.onClick of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@EventBase(listenerType = View.OnClickListener.class, listenerSetter = "setOnClickListener", methodName = "onClick")
public @interface OnClick {
	int[] value();
}
