package com.googlecode.jbencode.primitive;

import com.googlecode.jbencode.Value;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface has exactly what the name implies.
 * It is useful for lazy value resolving, where you
 * don't want to load a potentially large
 * <code>String</code> or <code>List</code>.
 * But some implementations will resolve the value
 * immediately. The <code>getStream</code> and <code>length</code>
 * methods are especially useful for when you want to store
 * the data from <code>resolve</code> directly to disk,
 * without loading it entirely into memory.
 *
 * @param <T> the type the <code>InputStream</code> represents
 */
public interface VariantValue<T> extends Value<T>
{
	/**
	 * Returns an <code>InputStream</code> that can
	 * be used to read the value.
	 *
	 * @return an <code>InputStream</code> representing the value
	 */
	InputStream getStream();

	/**
	 * Returns the theoretical maximum length of the stream
	 * the value is backed by.
	 *
	 * @return potential length of the stream
	 * @throws IOException if there was an error reading the stream
	 */
	long length() throws IOException;
}
