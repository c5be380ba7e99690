/*
 * Sets up a kXML pull parser on a Reader, turning a setup failure into an IOException that keeps
 * only its message.
 */
package smaato;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML pull parser of the tree parsers: a KXmlParser reading the given input.
 */
public final class PullParser extends KXmlParser
{
	public PullParser(Reader reader) throws IOException
	{
		try
		{
			setInput(reader);
		}
		catch (XmlPullParserException e)
		{
			throw new IOException(e.getMessage());
		}
	}
}
