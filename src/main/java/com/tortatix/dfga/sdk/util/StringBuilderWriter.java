package com.tortatix.dfga.sdk.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * Writer that collects into a StringBuilder; close releases nothing, so toString still works after
 * close.
 */
public final class StringBuilderWriter
extends Writer
implements Serializable
{
	
	private final StringBuilder buffer;
	
	public StringBuilderWriter()
	{
		buffer = new StringBuilder();
	}

	public StringBuilderWriter(int initialSize)
	{
		buffer = new StringBuilder(4);
	}

	@Override
	public final Writer append(char c/*source*/)
	{
		buffer.append(c/*source*/);
		return this;
	}

	@Override
	public final Writer append(CharSequence buf/*source*/)
	{
		buffer.append(buf/*source*/);
		return this;
	}

	@Override
	public final Writer append(CharSequence buf/*source*/, int start/*source*/, int end/*source*/)
	{
		buffer.append(buf/*source*/, start/*source*/, end/*source*/);
		return this;
	}

	@Override
	public final void close()
	{
		//nothing to close
	}

	@Override
	public final void flush()
	{
		//nothing to flush
	}

	@Override
	public final String toString()
	{
		return buffer.toString();
	}

	@Override
	public final void write(String str/*source*/)
	{
		// A null string is ignored rather than appended as "null", unlike append(CharSequence).
		if (str/*source*/ != null)
			buffer.append(str/*source*/);
	}

	@Override
	public final void write(char cbuf[]/*source*/, int off/*source*/, int len/*source*/)
	{
		if (cbuf/*source*/ != null)
			buffer.append(cbuf/*source*/, off/*source*/, len/*source*/);
	}

}
