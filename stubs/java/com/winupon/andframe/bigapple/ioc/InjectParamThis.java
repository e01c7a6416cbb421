// Replacement for the bigapple framework's injection annotation, written from this app's callers.
package com.winupon.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that injection fills with a new instance of value(), built with the owner's Context
 * (for example new ProgressDialog(activity)).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParamThis {
	Class<?> value();
}
