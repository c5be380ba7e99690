package smaato;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML pull parser of the tree parsers: a KXmlParser reading the given input. Its event types
 * are 1 end of document, 2 start tag, 3 end tag and 4 text.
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
