package com.googlecode.jbencode.primitive;

import com.googlecode.jbencode.Type;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Bencode string, written as <code>&lt;length&gt;:&lt;bytes&gt;</code>.
 * Subclasses give the length and the bytes.
 */
public abstract class StringType implements Type
{
	public StringType()
	{
	}

	/**
	 * @return number of bytes <code>writeValue(OutputStream)</code> writes
	 */
	protected abstract long getLength();

	/**
	 * Writes the bytes of the string, without the length prefix.
	 *
	 * @param os the <code>OutputStream</code> to write to
	 * @throws IOException if there was an error writing
	 */
	protected abstract void writeValue(OutputStream os) throws IOException;

	@Override
	public final void write(OutputStream os) throws IOException
	{
		os.write(Long.toString(getLength()).getBytes("US-ASCII"));
		os.write(':');
		writeValue(os);
	}
}
