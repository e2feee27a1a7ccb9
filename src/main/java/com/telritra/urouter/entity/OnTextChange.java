/*
 * Runtime method annotation that lets xUtils event binding attach the annotated method as a
 * TextWatcher through addTextChangedListener, calling it from afterTextChanged.
 */
package com.telritra.urouter.entity;

import android.text.TextWatcher;

import com.lidroid.xutils.view.annotation.event.EventBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@EventBase(listenerSetter = "addTextChangedListener", listenerType = TextWatcher.class, methodName = "afterTextChanged")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnTextChange {
	/**
	 * Ids of the views to watch.
	 */
	int[] value();

	int[] parentId() default 0;
}
