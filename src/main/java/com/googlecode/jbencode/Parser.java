package com.googlecode.jbencode;

import com.googlecode.jbencode.composite.DictionaryValue;
import com.googlecode.jbencode.composite.ListValue;
import com.googlecode.jbencode.primitive.IntegerValue;
import com.googlecode.jbencode.primitive.StringValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Bencode values from a stream. Each value read takes exactly its own bytes
 * from the stream: strings and integers are copied into a stream of their own,
 * lists and dictionaries read all their elements, so the next value can be read
 * right after, while the values themselves still resolve when asked.
 */
public class Parser
{
	/**
	 * Reads the next value of the stream.
	 *
	 * @param is the stream, positioned at the first byte of a value
	 * @return the value, as a StringValue, IntegerValue, ListValue or DictionaryValue,
	 *         or null when the byte read is the 'e' that closes the list or dictionary being read
	 * @throws IOException if the stream ends early or holds no Bencode value
	 */
	public Value<?> parse(InputStream is) throws IOException
	{
		final int prefix = read(is);
		if(prefix >= '0' && prefix <= '9')
		{
			// <length>:<bytes>
			int length = prefix - '0';
			int b;
			while((b = read(is)) != ':')
			{
				if(b < '0' || b > '9')
					throw new IOException("Unexpected character in string length: " + (char) b);
				length = length * 10 + (b - '0');
			}
			final byte[] bytes = new byte[length];
			for(int i = 0; i < length; i++)
				bytes[i] = (byte) read(is);
			return new StringValue(this, new ByteArrayInputStream(bytes));
		}

		switch(prefix)
		{
			case 'i':
			{
				// the digits up to 'e', for IntegerValue to read when resolved
				final ByteArrayOutputStream digits = new ByteArrayOutputStream();
				int b;
				while((b = read(is)) != 'e')
					digits.write(b);
				return new IntegerValue(this, new ByteArrayInputStream(digits.toByteArray()));
			}
			case 'l':
				return new ListValue(this, is);
			case 'd':
				return new DictionaryValue(this, is);
			case 'e':
				return null;
			default:
				throw new IOException("Unknown value prefix: " + (char) prefix);
		}
	}

	private static int read(InputStream is) throws IOException
	{
		final int b = is.read();
		if(b < 0)
			throw new EOFException("Bencode value ends early");
		return b;
	}
}
