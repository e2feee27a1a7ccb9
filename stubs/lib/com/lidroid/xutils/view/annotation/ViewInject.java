// Stand-in for xUtils 2.6 (com.lidroid.xutils), which no registry serves: the field annotation that
// ViewUtils.inject reads. Only the members the app uses.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** Id of the view to put in the field. */
	int value();

	/** When not 0, the view is looked up inside the view with this id. */
	int parentId() default 0;
}
