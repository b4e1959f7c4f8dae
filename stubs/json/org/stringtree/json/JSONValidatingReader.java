/*
 * Stand-in for stringtree's JSONValidatingReader, which no package registry serves: only the members
 * that the SDK calls, with the parsing handed on to jackson-databind. An object comes back as a
 * HashMap, an array as a List, a whole number as a Long; text that is not JSON throws.
 */
package org.stringtree.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONValidatingReader
{
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.enable(DeserializationFeature.USE_LONG_FOR_INTS)
			.enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

	public Object read(String string)
	{
		try
		{
			return MAPPER.readValue(string, Object.class);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("not JSON: " + e.getMessage(), e);
		}
	}
}
