/*
 * Pairs a StringValue key with the Value parsed right after it, as DictionaryValue builds them
 * while reading; both are set once in the constructor.
 */
package com.googlecode.jbencode.composite;

import com.googlecode.jbencode.Value;
import com.googlecode.jbencode.primitive.StringValue;

/**
 * One key/value pair read from a dictionary.
 */
public class EntryValue
{
	private final StringValue key;
	private final Value<?> value;

	public EntryValue(StringValue key, Value<?> value)
	{
		this.key = key;
		this.value = value;
	}

	public StringValue getKey()
	{
		return key;
	}

	public Value<?> getValue()
	{
		return value;
	}
}
