package com.googlecode.jbencode.composite;

import com.googlecode.jbencode.Type;
import com.googlecode.jbencode.primitive.StringType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One key/value pair of a dictionary. Entries sort by the raw bytes of their keys
 * (unsigned, ascending), the order Bencode requires for dictionary keys.
 *
 * @param <V> type of the value
 */
public class EntryType<V extends Type> implements Type, Comparable<EntryType<?>>
{
	private final StringType key;
	private final V value;
	private byte[] keyBytes;

	public EntryType(StringType key, V value)
	{
		this.key = key;
		this.value = value;
	}

	@Override
	public void write(OutputStream os) throws IOException
	{
		key.write(os);
		value.write(os);
	}

	/**
	 * The bytes of the key, without its length prefix.
	 */
	private byte[] keyBytes()
	{
		if(keyBytes == null)
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				key.write(out);
			}
			catch(IOException e)
			{
				throw new IllegalStateException(e);
			}
			final byte[] encoded = out.toByteArray();
			int colon = 0;
			while(encoded[colon] != ':')
				colon++;
			keyBytes = new byte[encoded.length - colon - 1];
			System.arraycopy(encoded, colon + 1, keyBytes, 0, keyBytes.length);
		}
		return keyBytes;
	}

	/**
	 * Compares the keys byte by byte (unsigned); a key that is a prefix of the other comes first.
	 * Equal keys compare as 0, so a sorted set keeps only the first entry of a key.
	 */
	@Override
	public int compareTo(EntryType<?> another)
	{
		final byte[] a = keyBytes();
		final byte[] b = another.keyBytes();
		for(int i = 0; i < a.length && i < b.length; i++)
		{
			if(a[i] != b[i])
				return (a[i] & 0xFF) - (b[i] & 0xFF);
		}
		return a.length - b.length;
	}
}
