package smaato;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Helper to build a lightweight XML node tree from a pull parser.
 */
public final class XmlTreeParser2
{
	public static TreeNode parse(String raw)
	{
		// getBytes and InputStreamReader both use the platform default encoding.
		final InputStream is = new ByteArrayInputStream(raw.getBytes());
		return parse(is);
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
		
    	TreeNode parent       = null;
    	// A nameless node with type -1 collects the top-level nodes.
    	TreeNode root = new TreeNode(parent, null, -1);
    	parent = root;
    	try {
	    	// event types: 1 end of document, 2 start tag, 3 end tag, 4 text
	    	while (xpp.next() != 1) {
	    		String name = xpp.getName();
	    		int eventType = xpp.getEventType();
	    		if (eventType == 2) {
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
	    		} else if (eventType == 3) {
	    			parent = parent.getParent();
	    		} else if (eventType == 4) {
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
    		return root;
    	}
	}
}
