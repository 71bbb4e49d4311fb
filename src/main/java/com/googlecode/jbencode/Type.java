package com.googlecode.jbencode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is just the interface that represents a complete Bencode-value,
 * like <code>i123e</code> or <code>l4:spam4:eggse</code>.
 */
public interface Type
{
	/**
	 * Write a complete Bencode-value to an <code>OutputStream</code>.
	 * This should not close the <code>OutputStream</code>.
	 *
	 * @param os the <code>OutputStream</code> to write to
	 * @throws IOException if there was an error writing to the stream.
	 */
	void write(OutputStream os) throws IOException;
}
