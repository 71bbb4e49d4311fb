/*
 * Runtime-kept type annotation tagging a value class with its one-byte prefix, such as 'i' on
 * IntegerValue.
 */
package com.googlecode.jbencode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark a <code>Value</code> with a prefix.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ValuePrefix
{
	byte value();
}
