/*
 * Turns XML from a string or stream into a TreeNode tree driven by PullParser events. A nameless
 * root of type -1 collects the top-level nodes. Each start tag makes a child of the current node
 * and becomes current, each end tag moves back to the parent, and text sets the current node's
 * value. When there is exactly one top-level element, that element is returned instead of the
 * root. Errors while creating the parser or parsing come back as RuntimeException.
 */
package smaato;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class parses an xml string or stream and converts it to the TreeNode datastructure.
 */
public final class XmlTreeParser
{

	/**
	 * Same steps as parse(String), through parseXmlStream.
	 */
	private static TreeNode parseXml(String xml){
		return parseXmlStream(new ByteArrayInputStream(xml.getBytes()));
	}
	

	/**
	 * Same algorithm as parse(InputStream).
	 */
	private static TreeNode parseXmlStream(InputStream stream){
		InputStreamReader reader = new InputStreamReader(stream);
		PullParser parser = null;
		try {
			parser = new PullParser(reader);
		} catch (IOException e) {
			throw new RuntimeException("Could not create xml parser." + e);
		}
		// create a dummy TreeNode
		TreeNode root = new TreeNode(null, null, -1);
		TreeNode node = root;
		
		// start parsing
		try {
			int next = parser.next();
				while (next != PullParser.END_DOCUMENT) {
				String name = parser.getName();
				int type = parser.getEventType();
				if (type == PullParser.START_TAG) {
					Hashtable attributes = null;
					int size = parser.getAttributeCount();
					if (size > 0) {
						attributes = new Hashtable();
						for (int i = 0; i < size; i++) {
							String key = parser.getAttributeName(i);
							String avalue = parser.getAttributeValue(i);
							attributes.put(key, avalue);
						}
					}
					// The parent is only passed to the constructor, so that is where the child
					// must be linked for getChildCount to see it.
					node = new TreeNode(node, name, attributes, type);
					
				} else if (type == PullParser.END_TAG) {
					node = node.getParent();
					
				
				} else if (type == PullParser.TEXT) {
					// Text goes to whichever node is current, so text after a child's end tag is
					// set on the enclosing element.
					node.setValue(parser.getText());
				}
			 next = parser.next();
			}
			
		} catch (Exception e) {
			throw new RuntimeException("Could not parse tree:" + e);
		} 
		
		if (root.getChildCount() == 1) {
			root = root.getChild(0);
		}
		return root;
	
	}

	/**
	 * Delegates to parse(InputStream); the bytes pass through the same default encoding both ways.
	 */
	public static TreeNode parse(String raw)
	{
		// getBytes and InputStreamReader both use the platform default encoding.
		return parse(new ByteArrayInputStream(raw.getBytes()));
	}
	
	public static TreeNode parse(InputStream raw)
	{
		final InputStreamReader isr = new InputStreamReader(raw);
		PullParser xpp = null;
		try {
			xpp = new PullParser(isr);
		} catch (IOException io) {
			throw new RuntimeException("Could not create xml parser." + io);
		}
		
    	// A nameless node with type -1 collects the top-level nodes.
    	TreeNode root = new TreeNode(null, null, -1);
    	TreeNode parent = root;
    	try {
	    	// next() advances the parser and returns the event type; getEventType then reads that
	    	// same event.
	    	while (xpp.next() != PullParser.END_DOCUMENT) {
	    		String name = xpp.getName();
	    		int eventType = xpp.getEventType();
	    		if (eventType == PullParser.START_TAG) {
	    			Hashtable attributes = null;
	    			int aCount = xpp.getAttributeCount();
	    			if (aCount > 0) {
	    				attributes = new Hashtable();
	    				for (int i = 0; i < aCount; i++) {
	    					attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
	    				}
	    			}
	    			// The new node stays the parent for later events until its end tag.
	    			parent = new TreeNode(parent, name, attributes, eventType);
	    		} else if (eventType == PullParser.END_TAG) {
	    			parent = parent.getParent();
	    		} else if (eventType == PullParser.TEXT) {
	    			// Every text event the parser reports is set here, including whitespace
	    			// between elements if it is reported; requestDescriptions trims the user id it
	    			// reads.
	    			parent.setValue(xpp.getText());
	    		}
	    	}
    	} catch (Exception ex) {
    		// Parse failures reach the caller as unchecked exceptions.
    		throw new RuntimeException("Could not parse tree:" + ex);
    	}
    	
    	// a single top-level element is returned directly
    	if (root.getChildCount() == 1) {
    		return root.getChild(0);
    	} else {
    		// With zero or several top-level elements the nameless root is returned, so callers
    		// see one extra level.
    		return root;
    	}
	}
}
