/*
 * Parses small XML strings with XmlTreeParser and navigates the resulting TreeNode tree by index,
 * name, attribute and parent.
 */
package smaato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlTreeParserTest
{
	@Test
	public void treeIsNavigatedByNameAndIndex()
	{
		TreeNode root = XmlTreeParser.parse("<a><b k=\"v\">x</b><c>y &amp; z</c><B>w</B></a>");
		assertEquals(3, root.getChildCount());
		assertEquals("x", root.getChild(0).getValue());
		assertEquals("y & z", root.getChild(1).getValue());
		assertEquals("w", root.getChild(2).getValue());
		assertEquals("v", root.findChild("b").getAttribute("k"));
		assertSame(root, root.findChild("c").getParent());
	}

	@Test
	public void exactNameWinsThenLowercaseIsTried()
	{
		TreeNode root = XmlTreeParser.parse("<a><b>x</b><B>w</B><c>y</c></a>");
		// b and B both exist and B is found exactly; C exists only as c, which is found by trying
		// lowercase.
		assertEquals("w", root.findChild("B").getValue());
		assertEquals("y", root.findChild("C").getValue());
		assertNull(root.findChild("d"));
	}

	@Test
	public void malformedXmlIsAnUncheckedError()
	{
		try
		{
			// The end tag a does not close the open b.
			XmlTreeParser.parse("<a><b></a>");
			fail();
		}
		catch (RuntimeException expected)
		{
		}
	}
}
