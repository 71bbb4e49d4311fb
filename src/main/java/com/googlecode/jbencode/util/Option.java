package com.googlecode.jbencode.util;

/**
 * This is a crude implementation of the <code>Maybe</code> monad.
 *
 * @param <T> the type contained in the <code>Option</code>
 */
public interface Option<T>
{
	/**
	 * Tries to return the value of an <code>Optional</code>,
	 * might throw an unchecked <code>Exception</code>.
	 *
	 * @return the contained value
	 */
	T value();
}
