package com.googlecode.jbencode.composite;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A Bencode dictionary. Subclasses add their entries in <code>populate</code>;
 * they are written in key order.
 */
public abstract class DictionaryType extends CompositeType
{
	public DictionaryType()
	{
		super((byte) 'd');
	}

	/**
	 * Adds the entries of this dictionary to the given set.
	 *
	 * @param v the entries, kept sorted by key
	 * @throws IOException if an entry can not be made
	 */
	protected abstract void populate(SortedSet<EntryType<?>> v) throws IOException;

	@Override
	protected void writeValue(OutputStream os) throws IOException
	{
		final SortedSet<EntryType<?>> entries = new TreeSet<EntryType<?>>();
		populate(entries);
		for(EntryType<?> entry : entries)
			entry.write(os);
	}
}
