/*
 * Reader-to-string helpers with platform constants. The line separator is taken once, at class
 * load, from what PrintWriter writes for an empty line. readToString copies the decoded characters
 * into an in-memory writer in 4096-character chunks.
 */
package com.tortatix.dfga.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtil
{

	public static final char FILE_SEPARATOR = File.separatorChar;
	public static final String LINE_SEPARATOR;
	
	static
	{
		// Capturing println output keeps LINE_SEPARATOR the same as the terminator PrintWriter
		// itself writes on this platform.
		StringBuilderWriter writer = new StringBuilderWriter(4);
		PrintWriter printer = new PrintWriter(writer);
		printer.println();
		LINE_SEPARATOR = writer.toString();
		printer.close();
	}
	
	private static int copy(Reader input, Writer output)
	throws IOException
	{
		char buffer[] = new char[4096];
		long count = 0L;
		do
		{
			int n = input.read(buffer);
			if (-1 == n)
				break;
			output.write(buffer, 0, n);
			count += n;
		}
		while (true);
		// Gives the number of characters copied, or -1 once the total passes Integer.MAX_VALUE;
		// readToString ignores this value.
		return count <= Integer.MAX_VALUE ? (int)count : -1;
	}
	
	public static String readToString(InputStream inputStream, String encodingName)
	throws IOException
	{
		StringBuilderWriter outputString = new StringBuilderWriter();
		// A null encoding name falls back to the platform default charset. The stream is not
		// closed here, so the caller still owns it.
		if(null == encodingName)
			copy(new InputStreamReader(inputStream), outputString); // system's default encoding name
		else
			copy(new InputStreamReader(inputStream, encodingName), outputString);
		return outputString.toString();
	}

}
