/*
 * Annotation kept at runtime for methods or fields, carrying two optional string values: a name
 * and a default value.
 */
package com.selsaria.download;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD, ElementType.FIELD})
public @interface TAField
{
    String name() default "";
    
    String defaultValue() default "";
}
