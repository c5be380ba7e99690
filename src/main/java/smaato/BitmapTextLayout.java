package smaato;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapTextLayout
{
	/**
	 * Break markers are stored as negative widths in charWidths, which paint uses to tell breaks
	 * from glyphs.
	 */
	private static int LINE_BREAK = -2;
	/**
	 * While line breaks have a permanent defined width in the
	 * charWidths array, soft breaks change based on where they
	 * break on a line.
	 */
	private static int SOFT_BREAK = -3;
	
	/**
	 * The image containing the glyphs.
	 */
	private final Image image;
	/**
	 * An array mapping characters to their glyph index.
	 */
	private final int[] charIndexes;
	/**
	 * An array of the x offsets of the characters in the image.
	 */
	private final short[] charOffsets;
	/**
	 * An array of the character widths in pixels.
	 */
	private final byte[] charWidths;
	/**
	 * An array of the unaltered glyph widths, for use in doing alignment.
	 */
	private final byte[] glyphWidths;
	/**
	 * An array saving the total width of each line
	 */
	private short[] lineWidths;
	/**
	 * The height of a line.
	 */
	private final int lineHeight;
	/**
	 * Spacing between lines in pixels.
	 */
	private int lineSpacing;
	/**
	 * The total height taken for drawing all lines.
	 */
	private int totalHeight;
	
	/**
	 * The maximum line width of all lines.
	 */
	private int maxLineWidth;
	
	/**
	 * The total number of lines.
	 */
	private int lineCount;
	
	/**
	 * Glyph index of the space character.
	 */
	private final int spaceIndex;
	
	/**
	 * Alignment used when drawing text.
	 */
	private int alignment;
	
	/**
	 * Create a new text layout object using an image with multiple text glyphs.
	 * 
	 * @param textImage Image file that contains the glyphs.
	 * @param charset An array that maps the index of a character from the string being
	 * displayed to an index in the charOffsets array.
	 * @param charOffsets An array specifying the x offset of each glyph within
	 * the glyph image that contains the text. 
	 * @param widths An array containing the width in pixels for each character.
	 * @param height The height of each line in pixels.
	 */
	public BitmapTextLayout(Image textImage, int[] charset, short[] charOffsets, byte[] widths, int height, int spaceIndex, int rowSize)
	{
		// charset holds one glyph index per text position: -1 has width 0 and draws nothing, -2 is
		// a line break, any other value indexes charOffsets and widths.
		this.image = textImage;
		this.charIndexes = charset;
		
		this.glyphWidths = widths;
		this.spaceIndex = spaceIndex;
		
		// initial capacity for line widths
		lineWidths = new short[20];
		
		// default to one pixel between lines
		lineSpacing = 1;

		// Both arrays are per text position, not per glyph.
		this.charOffsets = new short[charset.length];
		this.charWidths  = new byte[charset.length];
		short longestLine = 0;
		short currentLength = 0;
		short lineIndex = 0;
		for (int i = 0; i < charset.length; i++) {
			int currentCharacterIndex = charset[i];
			if (currentCharacterIndex == -1) {
				// A null character
			} else if (currentCharacterIndex == -2) {
				// remember line width
				if (currentLength > longestLine) {
					longestLine = currentLength;
				}
				lineWidths[lineIndex] = currentLength;
				currentLength = 0;
				charWidths[i] = (byte)LINE_BREAK;
				lineIndex++;
				// Growing here keeps room for the final line width written after the loop.
				if (lineIndex >= lineWidths.length) {
					lineWidths = growArray(lineWidths, (byte)10);
				}
			} else {
				this.charOffsets[i] = charOffsets[currentCharacterIndex];
				this.charWidths[i] = widths[currentCharacterIndex];
				currentLength += charWidths[i];
			}
		}
		
		// save the last line - there may not have been a
		// final line break
		lineWidths[lineIndex] = currentLength;
		if (currentLength > longestLine) {
			longestLine = currentLength;
		}
		lineCount = lineIndex + 1;
		
		// No spacing follows the last line: 3 lines of height 10 with spacing 1 give 3 * 11 - 1 =
		// 32.
		this.totalHeight = (lineCount * (height + lineSpacing)) - lineSpacing;
		this.maxLineWidth = longestLine;
		this.lineHeight = height;
	}

	private void paint(int x, int y, Graphics g)
	{
		// Save to restore after we're done
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int clipMaxX = clipX + clipWidth; 
	
		final int startX = x;
		final boolean right = (alignment == Graphics.RIGHT);
		final boolean center = (alignment == Graphics.HCENTER);
		
		if (center) {
			// Centered lines start half their width left of x, e.g. x 100 and width 40 start at
			// 80.
			x = startX - (lineWidths[0] / 2);
		} else if (right) {
			x = startX - (lineWidths[0]);
		}
		
		int lineNumber = 0;
		
		for (int i = 0; i < charOffsets.length; i++) {
			int byteWidth = charWidths[i];
			// Zero widths draw nothing and do not advance x.
			if (byteWidth != 0) {
				// Hard and soft breaks are both negative, so the breaking space of a soft break is
				// never drawn.
				if (byteWidth < 0) {
					// this is a line break, or soft break (return as well)
					lineNumber ++;
					
					if (center) {
						x = startX - (lineWidths[lineNumber] / 2); 
					} else if (right) {
						x = startX - (lineWidths[lineNumber]);
					} else {
						x = startX;
					}
					y += lineHeight + lineSpacing;
				} else {
					// A glyph starting at or past the clip's right edge is skipped without
					// advancing x, so the rest of that line is skipped as well.
					if (x < clipMaxX) {
						// The clip is narrowed to one glyph cell and the whole image is shifted
						// left, e.g. a glyph at offset 30 drawn at x 5 puts the image at -25.
						g.clipRect(x, y, byteWidth, lineHeight);
						int drawX = x - charOffsets[i];
						g.drawImage(image, drawX, y, Graphics.LEFT|Graphics.TOP);
						x = x + byteWidth;
						// clipRect can only narrow, so the saved clip is restored after every
						// glyph.
						g.setClip(clipX, clipY, clipWidth, clipHeight);
					}
				}
			}
		}
	}
	
	private int getWidth()
	{
		return maxLineWidth;
	}
	
	private int getHeight()
	{
		return totalHeight;
	}
	
	/**
	 * Perform text layout on the text.
	 * 
	 * @param wrappingWidth wrapping width used for the first character
	 * @param defaultWidth wrapping width used for all following characters
	 * @param lineSpacing spacing between lines
	 * @param alignment alignment used when drawing
	 */
	private void layout(int wrappingWidth, int defaultWidth, int lineSpacing, int alignment)
	{
		// wrappingWidth applies only to the first character; from the second on, defaultWidth is
		// used.
		this.alignment = alignment;
		this.lineSpacing = lineSpacing;
		
		
		
		int lineWidth = 0;
		int breakWidth = 0;
		
		int lineCount = 0;
		
		int breakIndex = -1;
		int lineStartIndex = 0;

		int maxLineWidth = 0;
			
		for (int i = 0; i < charWidths.length; i++) {	
			int binCheck = charWidths[i];
			// Soft breaks from a previous layout are turned back into spaces, so layout can be
			// rerun with another width.
			if (binCheck == SOFT_BREAK) {
				binCheck = glyphWidths[charIndexes[i]];
				charWidths[i] = (byte)binCheck;
			} else if (binCheck == LINE_BREAK) {
				lineWidths[lineCount] = (short)lineWidth;
				if (lineWidth > maxLineWidth) {
					maxLineWidth = lineWidth;
				}
				lineStartIndex = i + 1;
				lineCount ++;
				if (lineCount >= lineWidths.length) {
					lineWidths = growArray(lineWidths, (byte)10);
				}
				lineWidth = 0;
				continue;
			}
			
			int currentIndex = charIndexes[i];

			// breakWidth is the line width before this space, which becomes the width of the line
			// if it breaks here.
			if (currentIndex == spaceIndex) {
				breakIndex = i;
				breakWidth = lineWidth;
			}
			
			lineWidth += binCheck;
			// Only a space after the line start can break, so a line with no usable space runs
			// past wrappingWidth.
			if (lineWidth > wrappingWidth && breakIndex > lineStartIndex) {
				// store which space was used as a breakpoint
				charWidths[breakIndex] = (byte)SOFT_BREAK;
				lineStartIndex = breakIndex + 1;
				
				lineWidths[lineCount] = (short)breakWidth;
				if (breakWidth > maxLineWidth) {
					maxLineWidth = (short)breakWidth;
				}
				
				// Deduct alteration of line width from the soft break
				int spaceWidth = glyphWidths[spaceIndex];
				// What follows the space carries over: a line width of 70 with breakWidth 50 and a
				// 4-pixel space leaves 16.
				lineWidth -= (breakWidth + spaceWidth);
		
				lineCount ++;
				if (lineCount >= lineWidths.length) {
					lineWidths = growArray(lineWidths, (byte)10);
				}
			}
			
			wrappingWidth = defaultWidth;
		}
		
		lineWidths[lineCount] = (short)lineWidth;
		if (lineWidth > maxLineWidth) {
			maxLineWidth = lineWidth;
		}
		
		this.lineCount = lineCount + 1;
		this.maxLineWidth = maxLineWidth;
		// Recomputed because lineSpacing may have changed.
		this.totalHeight = (this.lineCount * (lineHeight + lineSpacing)) - lineSpacing;
	}
	
	private void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}
	
	private int getLineHeight()
	{
		return lineHeight;
	}
	
	private int getLineCount()
	{
		return lineCount;
	}
	
	/**
	 * The array always grows by 10 slots; increment is not used.
	 */
	private static short[] growArray(short[] existing, byte increment)
	{
		short[] newList = new short[existing.length + 10];
		System.arraycopy(existing, 0, newList, 0, existing.length);
		return newList;
	}
	
	/**
	 * Changes to the copy do not affect the layout.
	 */
	private byte[] copyCharWidths()
	{
		byte[] copy = new byte[charWidths.length];
		System.arraycopy(charWidths, 0, copy, 0, copy.length);
		return copy;
	}
}
