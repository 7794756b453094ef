/*
 * A Writer that collects text in a StringBuilder. toString returns everything written so far.
 * Closing and flushing do nothing.
 */
package com.tortatix.dfga.sdk.util;

import java.io.Serializable;
import java.io.Writer;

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
		buffer = new StringBuilder(initialSize);
	}

	@Override
	public final Writer append(char c)
	{
		buffer.append(c);
		return this;
	}

	@Override
	public final Writer append(CharSequence buf)
	{
		buffer.append(buf);
		return this;
	}

	@Override
	public final Writer append(CharSequence buf, int start, int end)
	{
		buffer.append(buf, start, end);
		return this;
	}

	/**
	 * Because close has no effect, text written after close is still appended.
	 */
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
	public final void write(String str)
	{
		// A null string is ignored instead of throwing.
		if (str != null)
			buffer.append(str);
	}

	@Override
	public final void write(char cbuf[], int off, int len)
	{
		// A null array is ignored; off and len are not checked here, so StringBuilder rejects an
		// invalid range.
		if (cbuf != null)
			buffer.append(cbuf, off, len);
	}

}
