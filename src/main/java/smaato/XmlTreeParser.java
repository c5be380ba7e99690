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

	private static TreeNode parseXml(String xml){
		return parseXmlStream(new ByteArrayInputStream(xml.getBytes()));
	}
	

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
			int TYPE = parser.next();
				while (TYPE != 1) { // end of document
				String value = parser.getName();
				int type = parser.getEventType();
				if (type == 2) { // start tag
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
					TreeNode newNode = new TreeNode(node, value, attributes, type);
					node = newNode;
					
				} else if (type == 3) { // end tag
					node = node.getParent();
					
				
				} else if (type == 4) { // text
					node.setValue(parser.getText());
				}
			 TYPE = parser.next();
			}
			
		} catch (Exception e) {
			throw new RuntimeException("Could not parse tree:" + e);
		} 
		
		if (root.getChildCount() == 1) {
			root = root.getChild(0);
		}
		return root;
	
	}

}
