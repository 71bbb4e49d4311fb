package com.googlecode.jbencode.primitive;

import com.googlecode.jbencode.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>VariantValue</code> representing a Java <code>byte[]</code>.
 */
public class StringValue implements VariantValue<byte[]>
{
	private boolean resolved;
	private final InputStream is;
	private final long length;

	/**
	 * Creates a <code>StringValue</code> backed by an <code>InputStream</code>.
	 *
	 * @param parser the <code>Parser</code> that created this value
	 * @param is the <code>InputStream</code> that backs the value
	 * @throws IOException if length of the string could not be read from the <code>InputStream</code>
	 */
	public StringValue(Parser parser, InputStream is) throws IOException
	{
		resolved = false;
		this.is = is;
		// Length is whatever available() reports now, so it reflects only bytes the stream can
		// report without blocking.
		this.length = is.available();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the backing <code>InputStream</code>
	 */
	@Override
	public InputStream getStream()
	{
		// Reading this stream directly drains it, so a later resolve() throws or returns fewer
		// bytes.
		return is;
	}

	/**
	 * Byte-copies the backing <code>InputStream</code> as a <code>byte[]</code>.
	 * An <code>IOException</code> is thrown if the value has already been resolved.
	 *
	 * @return the resolved <code>byte[]</code>
	 * @throws IOException if the value has been resolved
	 */
	@Override
	public byte[] resolve() throws IOException
	{
		// A drained stream that had data at construction also counts as resolved; an empty string
		// (length 0) still resolves once.
		if(resolved || is.available() == 0 && length > 0)
			throw new IOException("Value already resolved");

		resolved = true;

		// Sized from available() at this moment, not from the stored length.
		final byte[] result = new byte[is.available()];
		is.read(result);
		return result;
	}

	/**
	 * @return true if <code>resolve()</code> has been called, false otherwise.
	 */
	@Override
	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * The length of the backing <code>InputStream</code> measured at construction.
	 *
	 * @return the length of the backing <code>InputStream</code>
	 */
	@Override
	public long length() throws IOException
	{
		return length;
	}
}
