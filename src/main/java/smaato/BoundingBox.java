/*
 * Grows one rectangle that encloses every rectangle given to include, by tracking the lowest and
 * highest edges seen so far; the extreme starting values mark an empty box, and each getter
 * returns 0 while its edge still holds that starting value.
 */
package smaato;

/**
 * Maintains the upper and lower bounds of a collection of rectangles.
 *
 */
public final class BoundingBox
{
	private int minX =  Integer.MAX_VALUE;
	private int minY =  Integer.MAX_VALUE;
	private int maxX =  Integer.MIN_VALUE;
	private int maxY =  Integer.MIN_VALUE;
	
	private boolean hasPoints;
	
	private void reset()
	{
		minX =  Integer.MAX_VALUE;
		minY =  Integer.MAX_VALUE;
		maxX =  Integer.MIN_VALUE;
		maxY =  Integer.MIN_VALUE;
		
		hasPoints = false;
	}
	
	private void include(int x, int y, int w, int h)
	{
		if (x < minX)
			minX = x;
		if (y < minY)
			minY = y;
		// Edges are exclusive: include(2, 3, 4, 5) then include(0, 10, 1, 1) leaves width 6 - 0 =
		// 6 and height 11 - 3 = 8.
		if (x + w > maxX)
			maxX = x + w;
		if (y + h > maxY)
			maxY = y + h;
		
		hasPoints = true;
	}
	
	private boolean hasPoints()
	{
		return hasPoints;
	}
	
	private int getX()
	{
		if (minX == Integer.MAX_VALUE) {
			return 0;
		} else {
			return minX;
		}
	}
	
	private int getY()
	{
		if (minY == Integer.MAX_VALUE) {
			return 0;
		} else {
			return minY;
		}
	}
	
	private int getWidth()
	{
		if (maxX == Integer.MIN_VALUE) {
			return 0;
		} else {
			return maxX - minX;
		}
	}
	
	private int getHeight()
	{
		if (maxY == Integer.MIN_VALUE) {
			return 0;
		} else {
			return maxY - minY;
		}
	}
}
