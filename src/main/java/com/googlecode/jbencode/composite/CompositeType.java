package com.googlecode.jbencode.composite;

import com.googlecode.jbencode.Type;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A <code>Type</code> that is a list or a dictionary.
 */
public abstract class CompositeType implements Type
{
	/**
	 * Not checked against 'l' or 'd'; any byte given is written as the opener.
	 */
	private final byte prefix;

	/**
	 * Creates a CompositeType with a prefix that
	 * should be either <code>l</code> or <code>d</code>.
	 *
	 * @param prefix should be <code>l</code> or <code>d</code>
	 */
	public CompositeType(byte prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Internally writes the prefix <code>byte</code>,
	 * invokes <code>writeValue(OutputStream)</code> and then
	 * writes the ending <code>e</code>.
	 *
	 * @param os the <code>OutputStream</code> to write to
	 * @throws IOException if there was an error writing to the stream
	 */
	@Override
	public final void write(OutputStream os) throws IOException
	{
		// Order is fixed: prefix, body, then 'e'. writeValue must not write the terminator itself,
		// or the value closes twice.
		os.write(prefix);
		writeValue(os);
		os.write('e');
	}

	/**
	 * Invoked by <code>write(OutputStream)</code> to write
	 * the dictionary or list.
	 *
	 * @param os the <code>OutputStream</code> to write to
	 * @throws IOException if there was an error writing
	 */
	protected abstract void writeValue(OutputStream os) throws IOException;
}
