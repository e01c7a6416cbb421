/*
 * Marker annotation with no members, kept at runtime so that fields carrying it can be found by
 * reflection.
 */
package com.selsaria.download;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TATransparent
{
}
