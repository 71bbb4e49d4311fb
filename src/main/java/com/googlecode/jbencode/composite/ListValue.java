package com.googlecode.jbencode.composite;

import com.googlecode.jbencode.Parser;
import com.googlecode.jbencode.Value;
import com.googlecode.jbencode.ValuePrefix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A <code>Value</code> representing a Bencode list. Its elements are read when it is
 * created (the leading 'l' already consumed, up to and including the closing 'e').
 */
@ValuePrefix('l')
public class ListValue implements Value<List<Value<?>>>, Iterable<Value<?>>
{
	private final List<Value<?>> elements = new ArrayList<Value<?>>();
	private boolean resolved;

	public ListValue(Parser parser, InputStream is) throws IOException
	{
		Value<?> element;
		while((element = parser.parse(is)) != null)
			elements.add(element);
	}

	@Override
	public List<Value<?>> resolve()
	{
		resolved = true;
		return Collections.unmodifiableList(elements);
	}

	@Override
	public boolean isResolved()
	{
		return resolved;
	}

	@Override
	public Iterator<Value<?>> iterator()
	{
		return resolve().iterator();
	}
}
