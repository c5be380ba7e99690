/*
 * Renders text with a bitmap font loaded from a resource stream. The stream holds a
 * case-sensitivity flag, a UTF charset, one advance byte per character, and then an image strip
 * with the glyphs side by side. Fonts are cached per path in a static Hashtable. Each font loads
 * lazily on the first call to layout, charWidth, textWidth or getHeight. If loading fails, those
 * calls return null or -1 and try again on the next call. layout turns text into charset indexes
 * for BitmapTextLayout.
 */
package smaato;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	private static Hashtable cache = new Hashtable();
	private int imageHeight;
	private byte[] advances;
	private short[] offsets;
	private String charset;
	private Image image;
	private int spaceIndex;
	private boolean caseSensitive;
	private String resourcePath;

	private BitmapFont(String path)
	{
		resourcePath = path;
	}

	private void load()
	{
		InputStream is = null;

		try
		{
			is = getClass().getResourceAsStream(resourcePath);

			if (is != null)
			{
				DataInputStream in = new DataInputStream(is);

				caseSensitive = in.readBoolean();
				charset = in.readUTF();
				// -1 when the charset holds no space character.
				spaceIndex = charset.indexOf(32);

				int charCount = charset.length();

				advances = new byte[charCount];
				offsets = new short[charCount];
				// Offsets are running sums of the advances: advances 4, 6, 5 give offsets 0, 4,
				// 10, which are each glyph's x position in the strip.
				for (int i = 0, x = 0; i < charCount; i++)
				{
					byte a = in.readByte();

					advances[i] = a;
					offsets[i] = (short) x;
					x += a;
				}

				// The image is decoded from the same stream, right after the advance bytes.
				image = Image.createImage(is);
				imageHeight = image.getHeight();

				// The path is cleared only on success; later calls skip load because image is no
				// longer null.
				resourcePath = null;
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private BitmapTextLayout layout(String text)
	{
		if (image == null)
		{
			load();
			if (image == null)
			{
				return null;
			}
		}

		if (!caseSensitive)
		{
			text = text.toLowerCase();
		}

		int length = text.length();
		int[] indexes = new int[length];

		for (int i = length - 1; i >= 0; --i)
		{
			char c = text.charAt(i);

			if (c == '\n')
			{
				// line break marker
				indexes[i] = -2;
			}
			else
			{
				// Characters missing from the charset get -1 from indexOf.
				indexes[i] = charset.indexOf(c);
			}
		}

		return new BitmapTextLayout(image, indexes, offsets, advances, imageHeight, spaceIndex, 1);
	}

	private static BitmapFont forName(String path)
	{
		BitmapFont font = (BitmapFont) cache.get(path);

		if (font == null)
		{
			font = new BitmapFont(path);
			cache.put(path, font);
		}

		return font;
	}

	private static void evict(String path)
	{
		cache.remove(path);
	}

	private int charWidth(char ch)
	{
		if (image == null)
		{
			load();
			if (image == null)
			{
				return -1;
			}
		}

		if (!caseSensitive)
		{
			// as in layout, the charset then holds lowercase characters
			ch = Character.toLowerCase(ch);
		}

		for (int i = 0; i < charset.length(); i++)
		{
			char c = charset.charAt(i);
			if (c == ch)
				return advances[i];
		}

		return -1;
	}

	private int textWidth(String text)
	{
		if (image == null)
		{
			load();
			if (image == null)
			{
				return -1;
			}
		}

		if (!caseSensitive)
		{
			// as in layout, the charset then holds lowercase characters
			text = text.toLowerCase();
		}

		int width = 0;

		// Characters not found in the charset add no width.
		for (int index = 0; index < text.length(); index++)
		{
			char c = text.charAt(index);
			for (int i = 0; i < charset.length(); i++)
			{
				char code = charset.charAt(i);
				if (code == c)
				{
					width += advances[i];
					break;
				}
			}
		}
		return width;
	}

	private int getHeight()
	{
		if (image == null)
		{
			load();
			if (image == null)
			{
				return -1;
			}
		}

		return imageHeight;
	}
}
