package com.googlecode.jbencode.primitive;

import com.googlecode.jbencode.Parser;
import com.googlecode.jbencode.Value;
import com.googlecode.jbencode.ValuePrefix;

import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>Value</code> representing a Java <code>Long</code>
 */
@ValuePrefix('i')
public class IntegerValue implements Value<Long>
{
	private boolean resolved;
	private final InputStream is;

	/**
	 * Create an <code>IntegerValue</code> backed by an <code>InputStream</code>.
	 *
	 * @param parser the <code>Parser</code> that created this value
	 * @param is the <code>InputStream</code> that backs the value
	 */
	public IntegerValue(Parser parser, InputStream is)
	{
		resolved = false;
		this.is = is;
	}

	/**
	 * Resolves the backing <code>InputStream</code> as a Java <code>Long</code>.
	 * An <code>IOException</code> is thrown if the value has already been resolved.
	 *
	 * @return the resolved Java <code>Long</code>
	 * @throws IOException if the value has been resolved
	 */
	@Override
	public Long resolve() throws IOException
	{
		// Single use: the first call consumes the stream, so a second call throws instead of
		// reading later bytes.
		if(resolved)
			throw new IOException("Value already resolved");

		resolved = true;

		int i;
		long result = 0;
		boolean negative = false;
		// The leading 'i' must already be consumed. Reading stops at 'e' or end of stream, so
		// "42e" and "42" both give 42, and "e" gives 0.
		while((i = is.read()) >= 0)
		{
			i -= '0';
			if(i >= 0 && i <= 9)
			{
				result *= 10;
				result += i;
				continue;
			}

			// The sign is applied only after all digits, e.g. "-42e" builds 42, then returns -42.
			if(i + '0' == '-')
			{
				negative = true;
				continue;
			}

			if(i + '0' == 'e')
				break;

			throw new IOException("Unexpected character in integer value: "
				+ (char) (i + '0'));
		}

		if(negative)
			result *= -1;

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
}
