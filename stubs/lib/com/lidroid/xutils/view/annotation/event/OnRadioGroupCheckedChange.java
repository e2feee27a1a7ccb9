// Stand-in for xUtils 2.6 (com.lidroid.xutils), which no registry serves: binds the annotated
// method, taking (RadioGroup, int), as RadioGroup.OnCheckedChangeListener.
package com.lidroid.xutils.view.annotation.event;

import android.widget.RadioGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@EventBase(listenerType = RadioGroup.OnCheckedChangeListener.class, listenerSetter = "setOnCheckedChangeListener", methodName = "onCheckedChanged")
public @interface OnRadioGroupCheckedChange {
	int[] value();
}
