/*
 * Runtime method annotation for xUtils event binding. EventBase attaches the annotated method to a
 * slip button's checked-change listener, registered through setOnCheckedListener and invoked as
 * onCheckedChanged.
 */
package com.telritra.urouter.entity;

import com.mivivik.ext.IPhoneSlipButton;
import com.lidroid.xutils.view.annotation.event.EventBase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@EventBase(listenerSetter = "setOnCheckedListener", listenerType = IPhoneSlipButton.OnSlipCheckChangedListener.class, methodName = "onCheckedChanged")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSlipCheckChanged {
	/**
	 * Ids of the views to bind.
	 */
	int[] value();
	int[] parentId() default 0;
}
