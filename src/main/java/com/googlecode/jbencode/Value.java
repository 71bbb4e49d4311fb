package com.googlecode.jbencode;

import java.io.IOException;

/**
 * A Bencode-value not in the "raw" sense.
 * Could represent <code>i1337e</code> as a Java <code>Long</code>.
 *
 * @param <T> type of the Java representation of this value.
 */
public interface Value<T>
{
	/**
	 * Retrieves the value as a Java type.
	 * Throws an <code>IOException</code> if reading the value fails.
	 *
	 * @return the value as a Java type
	 * @throws IOException if reading the value fails
	 */
	T resolve() throws IOException;

	/**
	 * Returns whether the value is resolved.
	 *
	 * @return true if the value is resolved, false otherwise
	 */
	boolean isResolved();
}
