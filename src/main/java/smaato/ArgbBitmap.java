/*
 * Holds an ARGB pixel array with its width and height. The height is derived from the array or set
 * directly.
 */
package smaato;

/**
 * An ARGB pixel buffer, one int a pixel, row by row.
 */
public final class ArgbBitmap
{
	private int[] pixels;
	private int width;
	private int height;

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int[] getPixels()
	{
		return pixels;
	}

	/**
	 * Takes the pixels, width pixels a row; the height follows from their number.
	 */
	public void setPixels(int[] pixels, int width)
	{
		this.pixels = pixels;
		this.width = width;
		// Only whole rows count: 10 pixels at width 4 give height 2, and a width of 0 or less
		// gives height 0.
		this.height = (width > 0) ? pixels.length / width : 0;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
