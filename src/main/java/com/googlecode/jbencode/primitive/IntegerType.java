/*
 * Encodes a long as a Bencode integer, its decimal digits between 'i' and 'e'.
 */
package com.googlecode.jbencode.primitive;

import com.googlecode.jbencode.Type;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Bencode integer, written as <code>i&lt;n&gt;e</code>.
 */
public class IntegerType implements Type
{
	private final long value;

	public IntegerType(long value)
	{
		this.value = value;
	}

	@Override
	public void write(OutputStream os) throws IOException
	{
		os.write('i');
		// Long.toString puts a minus sign before negatives, so -42 is written as i-42e.
		os.write(Long.toString(value).getBytes("US-ASCII"));
		os.write('e');
	}
}
