package com.googlecode.jbencode.util;

/**
 * An empty <code>Option</code>.
 *
 * @param <T> the type contained in the <code>Option</code>
 */
public final class None<T> implements Option<T>
{
	/**
	 * Always throws <code>UnsupportedOperationException</code>
	 *
	 * @return never returns
	 */
	@Override
	public T value()
	{
		// Every call throws; test for None before asking for value().
		throw new UnsupportedOperationException("Cannot resolve value on None");
	}
}
