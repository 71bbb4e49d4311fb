package com.googlecode.jbencode.composite;

import com.googlecode.jbencode.Parser;
import com.googlecode.jbencode.Value;
import com.googlecode.jbencode.ValuePrefix;
import com.googlecode.jbencode.primitive.StringValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A <code>Value</code> representing a Bencode dictionary as its entries, in the order
 * they were read. The entries are read when it is created (the leading 'd' already
 * consumed, up to and including the closing 'e').
 */
@ValuePrefix('d')
public class DictionaryValue implements Value<List<EntryValue>>, Iterable<EntryValue>
{
	private final List<EntryValue> entries = new ArrayList<EntryValue>();
	private boolean resolved;

	public DictionaryValue(Parser parser, InputStream is) throws IOException
	{
		Value<?> key;
		while((key = parser.parse(is)) != null)
		{
			final Value<?> value = parser.parse(is);
			if(!(key instanceof StringValue) || value == null)
				throw new IOException("Malformed dictionary entry");
			entries.add(new EntryValue((StringValue) key, value));
		}
	}

	@Override
	public List<EntryValue> resolve()
	{
		resolved = true;
		return Collections.unmodifiableList(entries);
	}

	@Override
	public boolean isResolved()
	{
		return resolved;
	}

	@Override
	public Iterator<EntryValue> iterator()
	{
		return resolve().iterator();
	}
}
