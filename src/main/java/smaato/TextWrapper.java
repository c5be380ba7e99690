/*
 * Splits text into words at spaces and newlines and packs them greedily into lines no wider than
 * the given widths, where the first line has its own width.
 */
package smaato;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Word wrap of a text into lines that fit a width in a font.
 */
public final class TextWrapper
{
	private TextWrapper()
	{
	}

	/**
	 * Breaks the text into lines at spaces and at '\n'. A word wider than a line stands alone on
	 * its line.
	 * 
	 * @param text the text
	 * @param font the font that measures it
	 * @param firstLineWidth the width of the first line in pixels
	 * @param lineWidth the width of every further line in pixels
	 * @return the lines, without the spaces and line breaks they were broken at
	 */
	public static String[] wrap(String text, Font font, int firstLineWidth, int lineWidth)
	{
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int width = firstLineWidth;
		int start = 0;
		// The loop runs once past the last character so the last word is handled. Empty text
		// therefore yields one empty line, and a trailing '\n' adds an empty line.
		while (start <= text.length())
		{
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
			{
				end++;
			}
			String word = text.substring(start, end);
			// A word moves to a new line only if the current line already holds text, so an
			// overlong word stays alone. Two spaces in a row add an empty word and keep both
			// spaces in the line.
			if (line.length() > 0 && font.stringWidth(line.toString() + ' ' + word) > width)
			{
				// With "aa bb" and room for one word, "aa" is pushed here when "aa bb" is too
				// wide, and "bb" is pushed at the end.
				lines.addElement(line.toString());
				line.setLength(0);
				width = lineWidth;
			}
			if (line.length() > 0)
			{
				line.append(' ');
			}
			line.append(word);
			if (end == text.length() || text.charAt(end) == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
				width = lineWidth;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
