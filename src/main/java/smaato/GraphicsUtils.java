package smaato;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtils {

	private static void fillColorRect(int left, int top, int width, int height, int color, Graphics g) {
		// setColor ignores the alpha byte, so a colour with alpha 0 is painted opaque. Any other
		// alpha is blended by drawRGB with processAlpha set.
		if ((color & 0xFF000000) == 0) {
			g.setColor(color);
			g.fillRect(left, top, width, height);
		} else {
			int[] rgb = new int[width];
			for (int i = rgb.length - 1; i >= 0; --i) {
				rgb[i] = color;
			}

			// Negative origins are trimmed to 0. A rectangle lying wholly above or left of the
			// origin draws nothing.
			if (left < 0) {
				width += left;
				left = 0;
			}
			if (width <= 0) {
				return;
			}

			if (top < 0) {
				height += top;
				top = 0;
			}
			if (height <= 0) {
				return;
			}

			// With a scan length of 0, drawRGB reuses the single row in rgb for every line, so one
			// row of colour fills the whole height. The row was sized before clipping, so it is
			// never shorter than the clipped width.
			g.drawRGB(rgb, 0, 0, left, top, width, height, true);
		}
	}

	/**
	 * Draws a polygon of arbitrary shape.
	 *
	 * @param dstX polygon x coordinates
	 * @param dstY polygon y coordinates
	 * @param c polygon color
	 * @param g graphics object to paint to
	 */
	private static void drawPolygon(final int[] dstX, final int[] dstY, int c, Graphics g) {
		// At least one vertex is required. A single vertex draws a zero-length line to itself.
		int n = dstX.length - 1;
		g.setColor(c);
		for (int i = 0; i < n; i++) {
			g.drawLine(dstX[i], dstY[i], dstX[i+1], dstY[i+1]);
		}
		g.drawLine(dstX[n], dstY[n], dstX[0], dstY[0]); // close shape
	}

	/**
	 * Fills a polygon of arbitrary shape.<br/>
	 * The shape doesn't have to be convex.<br/>
	 * The drawing backend will fill the necessary triangles of the specified color.
	 *
	 * @param dstX polygon x coordinates
	 * @param dstY polygon y coordinates
	 * @param c polygon color
	 * @param g graphics object to paint to
	 */
	private static void fillPolygon(int[] dstX, int[] dstY, final int c, final Graphics g) {
		// Fewer than three vertices enclose no area; every recursion ends here.
		if (dstX.length <= 2) {
			return;
		}

		// the leftmost vertex and its two neighbours form the candidate triangle
		final int i = indexOfMin(dstX);
		// j and k are the neighbours after and before i, wrapping around the array ends.
		final int j = (i + 1) % dstX.length;
		final int k = (i > 0) ? (i - 1) : (dstX.length - 1);

		// determine whether any other vertex lies inside triangle i,j,k
		int r = -1;
		boolean foundR = false;
		if (dstX.length > 3) { // shortcut - for triangles, no check needed
			for (int l = 0; l < dstX.length; l++) {
				if (l != i && l != j && l != k) { // only include other points
					final int xl = dstX[l];
					final int yl = dstY[l];
					final int xi = dstX[i];
					final int yi = dstY[i];
					final int xj = dstX[j];
					final int yj = dstY[j];
					final int xk = dstX[k];
					final int yk = dstY[k];
					boolean inside = (xl >= Math.min(xi, Math.min(xj, xk))) &&
							(xl <= Math.max(xi, Math.max(xj, xk))) &&
							(yl >= Math.min(yi, Math.min(yj, yk))) &&
							(yl <= Math.max(yi, Math.max(yj, yk))) &&
							 // same side checks
							 sameSideOfEdge(xl, yl, xi, yi, xj, yj, xk, yk) &&
							 sameSideOfEdge(xl, yl, xj, yj, xi, yi, xk, yk) &&
							 sameSideOfEdge(xl, yl, xk, yk, xi, yi, xj, yj);

					// Of the vertices inside the triangle, the leftmost is kept. A vertex on a
					// triangle edge counts as inside, because sameSideOfEdge accepts zero.
					if (inside && ((!foundR) || xl < dstX[r])) {
						foundR = true;
						r = l;
					}
				}
			}
		}

		// No vertex lies in triangle i,j,k, so it is filled and i is dropped, leaving one vertex
		// fewer.
		if (!foundR) {
			// split by ijk triangle

			// draw triangle ijk first:
			g.setColor(c);
			g.fillTriangle(dstX[i], dstY[i], dstX[j], dstY[j], dstX[k], dstY[k]);

			// remove point i and recombine sides:
			int[][] vx = removeVertex(dstX, dstY, i);
			dstX = vx[0];
			dstY = vx[1];
			fillPolygon(dstX, dstY, c, g);

		} else {
			// split by IR line
			int[][][] split = splitPolygon(dstX, dstY, i, r);
			// Each half has between 3 and n-1 vertices, because r is never i or one of its
			// neighbours, so the recursion always shrinks.
			int[][] f1 = split[0];
			int[][] f2 = split[1];
			fillPolygon(f1[0], f1[1], c, g);
			fillPolygon(f2[0], f2[1], c, g);
		}
	}

	/**
	 * A simple triangle filling utility function
	 */
	private static void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3, Graphics g) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	private static int median(int i, int j, int k) {
		int max = Math.max(i, Math.max(j, k));
		int min = Math.min(i, Math.min(j, k));
		// This is the midpoint of the smallest and largest values, rounded toward the smaller,
		// e.g. (2,3,10) gives 6.
		return min + (max - min) / 2;
	}

	private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, Graphics g) {
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x3, y3, x1, y1);
	}

	private static int indexOfMin(int[] arr) {
		int index = 0;
		int min = arr[0];
		for (int i = 1; i < arr.length; i++) {
			// Strict < keeps the first index on ties. An empty array throws.
			if (arr[i] < min) {
				index = i;
				min = arr[i];
			}
		}

		return index;
	}

	/**
	 * Checks whether point l is inside triangle i,j,k.
	 *
	 * @param xl point x coordinate
	 * @param yl point y coordinate
	 * @param xi triangle corner x coordinate
	 * @param yi triangle corner y coordinate
	 * @param xj triangle corner x coordinate
	 * @param yj triangle corner y coordinate
	 * @param xk triangle corner x coordinate
	 * @param yk triangle corner y coordinate
	 */
	private static boolean isPointInTriangle(int xl, int yl, int xi, int yi, int xj, int yj, int xk, int yk) {
		// The cheap bounding-box tests reject most points before any cross products are computed.
		return (xl >= Math.min(xi, Math.min(xj, xk))) &&
				(xl <= Math.max(xi, Math.max(xj, xk))) &&
				(yl >= Math.min(yi, Math.min(yj, yk))) &&
				(yl <= Math.max(yi, Math.max(yj, yk))) &&
				 // same side checks
				 sameSideOfEdge(xl, yl, xi, yi, xj, yj, xk, yk) &&
				 sameSideOfEdge(xl, yl, xj, yj, xi, yi, xk, yk) &&
				 sameSideOfEdge(xl, yl, xk, yk, xi, yi, xj, yj);
	}

	/**
	 * Checks whether the point p lies on the same side of the line through b and c
	 * as the point a (points on the line count as the same side).
	 *
	 * @param px point x coordinate
	 * @param py point y coordinate
	 * @param ax reference corner x coordinate
	 * @param ay reference corner y coordinate
	 * @param bx 1st line point x coordinate
	 * @param by 1st line point y coordinate
	 * @param cx 2nd line point x coordinate
	 * @param cy 2nd line point y coordinate
	 */
	private static boolean sameSideOfEdge(int px, int py, int ax, int ay, int bx, int by, int cx, int cy) {
		long p1 = (px - bx) * (cy - by) - (cx - bx) * (py - by);
		long p2 = (ax - bx) * (cy - by) - (cx - bx) * (ay - by);
		// A zero product means p or a lies on the line, which counts as the same side.
		return p1 * p2 >= 0;
	}

	/**
	 * Removes one vertex (coordinate pair) from point lists dstX and dstY. Returns the new (smaller) coordinate lists
	 *
	 * @param dstX x values vector
	 * @param dstY y values vector
	 * @param ix index of vertex to be removed
	 * @return copy of dstX,dstY without element ix
	 */
	private static int[][] removeVertex(int[] dstX, int[] dstY, int ix) {
		int[] x2 = new int[dstX.length - 1];
		int[] y2 = new int[dstY.length - 1];
		int[][] result = {x2, y2};
		int j = 0;
		for (int k = 0; k < dstX.length; k++) {
			// ix must be a valid index; otherwise nothing is skipped and x2 overflows.
			if (k != ix) {
				x2[j] = dstX[k];
				y2[j] = dstY[k];
				j++;
			}
		}

		return result;
	}

	/**
	 * Splits the specified polygon into two parts, along a line between vertices i and r.
	 *
	 * @param dstX x polygon points
	 * @param dstY y polygon points
	 * @param i index of first split-line corner
	 * @param r index of second split-line corner
	 */
	private static int[][][] splitPolygon(int[] dstX, int[] dstY, int i, int r) {
		int fLen;
		if (r < i) {
			fLen = dstX.length - i + r + 1;
		} else {
			fLen = r - i + 1;
		}

		// Both pieces share vertices i and r, so their sizes add to n+2. For n=6, i=4, r=1: fLen=4
		// (4,5,0,1) and secondLen=4 (1,2,3,4).
		int secondLen = dstX.length - fLen + 2;
		int[][] first = new int[2][fLen];
		int[][] second = new int[2][secondLen];

		for (int k = 0; k < first[0].length; k++) {
			int index = (i + k) % dstX.length;
			first[0][k] = dstX[index];
			first[1][k] = dstY[index];
		}

		for (int k = 0; k < second[0].length; k++) {
			int index = (r + k) % dstX.length;
			second[0][k] = dstX[index];
			second[1][k] = dstY[index];
		}

		return new int[][][] {first, second};
	}
	
	/**
	 * Creates a linear ARGB color gradient starting at colValFrom and ending at colValTo.
	 * Each channel (alpha, red, green, blue) is interpolated separately.
	 *
	 * <pre>
	 *
	 * 0xAARRGGBB
	 *
	 * - AA: [0-255] alpha
	 * - RR: [0-255] red
	 * - GG: [0-255] green
	 * - BB: [0-255] blue
	 *
	 * </pre>
	 *
	 * @param colValFrom first color (0xAARRGGBB)
	 * @param colValTo last color (0xAARRGGBB)
	 * @param steps number of colors to create
	 * @return array of length steps consisting of the linear gradient
	 */
	public final static int[] createGradient(int colValFrom, int colValTo, int steps) {
		int[] gradient = new int[steps];
		fillGradient(colValFrom, colValTo, gradient);
		return gradient;
	}
	
	private static void fillGradient(int colValFrom, int colValTo, int[] gradient) {
		int steps = gradient.length;
		if (steps == 0) {
			// nothing to generate
		} else if (steps == 1) {
			gradient[0] = colValFrom;
		} else {
			int a = colValFrom >>> 24;
			int r = (colValFrom >>> 16) & 0xff;
			int g = (colValFrom >>> 8) & 0xff;
			int b = colValFrom & 0xff;

			int endA = colValTo >>> 24;
			int endR = (colValTo >>> 16) & 0xff;
			int endG = (colValTo >>> 8) & 0xff;
			int endB = colValTo & 0xff;

			// Steps are 8.8 fixed point. From 0 to 255 over 4 steps: (255<<8)/3 = 21760, giving 0,
			// 85, 170, 255. From 0 to 100 over 4 steps, truncation ends at 99, so the last entry
			// can fall short of colValTo.
			int stepA = ((endA - a) << 8) / (steps - 1);
			int stepR = ((endR - r) << 8) / (steps - 1);
			int stepG = ((endG - g) << 8) / (steps - 1);
			int stepB = ((endB - b) << 8) / (steps - 1);

			int a2 = a << 8;
			int r2 = r << 8;
			int g2 = g << 8;
			int b2 = b << 8;

			gradient[0] = colValFrom;
			for (int i = 1; i < steps; i++) {
				a2 += stepA;
				r2 += stepR;
				g2 += stepG;
				b2 += stepB;

				// Each channel's integer part is shifted back into its byte, and the fraction bits
				// are masked off.
				gradient[i] = ((a2 << 16) & 0xff000000) | ((r2 << 8) & 0xff0000) | (g2 & 0xff00) | (b2 >>> 8);
			}
		}
	}

	/**
	 * Method to interpolate the color between 2 others.
	 *
	 * The given parameters are the 2 colors and the value of the phase of variation [0..1000] meaning 0=startColor, 1000=endColor
	 *
	 * @param startColor the starting color
	 * @param endColor the ending color
	 * @param phase where the interpolation will get the values
	 * @return the interpolated color
	 */
	private static int interpolateColor(int startColor, int endColor, int phase /* / 1000 */) {
		int sa = startColor >>> 24;
		int sr = (startColor >>> 16) & 0xff;
		int sg = (startColor >>> 8) & 0xff;
		int sb = startColor & 0xff;

		int ea = endColor >>> 24;
		int er = (endColor >>> 16) & 0xff;
		int eg = (endColor >>> 8) & 0xff;
		int eb = endColor & 0xff;

		// Division truncates toward zero: from 0 to 255 at phase 500 gives 127.
		sa += (ea - sa) * phase / 1000;
		sr += (er - sr) * phase / 1000;
		sg += (eg - sg) * phase / 1000;
		sb += (eb - sb) * phase / 1000;

		return (sa << 24) | (sr << 16) | (sg << 8) | sb;
	}

	/* Returns the color lying numerador/denominador of the way from colB1 to colB2
	 * (the ratio is computed in thousandths) */
	private static int mixColors(int colB1, int colB2, int numerador, int denominador) {
		// A zero denominador throws ArithmeticException. A ratio of 1 of 3 becomes phase 333.
		int finalPerc = (numerador * 1000) / denominador;

		return interpolateColor(colB1, colB2, finalPerc);
	}

	private static int invertColor(final int c) {
		// Alpha is kept and each colour channel becomes 255 minus itself, e.g. 0xFF102030 becomes
		// 0xFFEFDFCF.
		int col = c & 0xff000000;
		col |= (255 - ((c & 0xff0000) >> 16)) << 16;
		col |= (255 - ((c & 0xff00) >> 8)) << 8;
		col |= (255 - (c & 0xff));

		return col;
	}

	/**
	 * Function which can paint a halo effect around the final image
	 * NOTE: the image needs to have normal format to calculate the gradients
	 *
	 * endColor value needs to have the alpha part detailed to a high value
	 * like for example 255 to have from white to fully transparent
	 * or 0 to have complete color to transparent gradient.
	 *
	 * For most of the time we will seek a white to transparent gradient to make normal glow effect
	 *
	 * @param rgb Original image with normal format
	 * @param width image width to do the process
	 * @param height image height to do the process
	 * @param glowRight the right px you want to add/crop to your original image for the glow effect
	 * @param glowBottom the bottom px you want to add/crop to your original image for the glow effect
	 * @param glowRadio the radio of the glow effect
	 * @param startColor the start color to do the gradient (to paint near the original image)
	 * @param endColor the final color to do the gradient (to paint far from the original image)
	 */
	private static void applyGlow(int[] rgb, int width, int height, int glowRight, int glowBottom, int glowRadio, int startColor, int endColor) {

		int leftOffset = ((glowRadio - glowRight) < 0)  ? 0 : glowRadio - glowRight;
		int rightOffset = ((glowRadio + glowRight) < 0) ? 0 : glowRadio + glowRight;
		int topOffset = ((glowRadio - glowBottom) < 0)  ? 0 : glowRadio - glowBottom;
		int bottomOffset = ((glowRadio + glowBottom) < 0) ? 0 : glowRadio + glowBottom;

		// There is one colour per whole-pixel distance. The sqrt < glowRadio test keeps the index
		// in range. A negative glowRadio throws NegativeArraySizeException; 0 draws nothing.
		int[] glowArray = createGradient(startColor, endColor, glowRadio);

		for (int i = -glowRadio + 1; i < glowRadio; i++) {
			for (int j = -glowRadio + 1; j < glowRadio; j++) {
				int sqrt = (int) Math.sqrt(i * i + j * j);
				if (sqrt < glowRadio) {
					int color = glowArray[sqrt];

					for (int k = leftOffset; k < width - rightOffset; k++) {
						for (int l = topOffset; l < height - bottomOffset - 1; l++) {
							// Only fully opaque pixels spread glow. A target is replaced only when
							// the glow colour has the higher alpha.
							if (rgb[l * width + k] >>> 24 == 255 && rgb[(l + glowBottom + j) * width + k + glowRight + i] >>> 24 < color >>> 24) {
								rgb[(l + glowBottom + j) * width + k + glowRight + i] = color;
							}
						}
					}
				}
			}
		}
	}

	private static int channelMask = 255;
	private static byte[][] kernel3x3;
	private static byte[][] kernel5x5;

	static {
		byte[][] kernel3 = {{1, 2, 1}, {2, 4, 2}, {1, 2, 1}};
		byte[][] kernel5 = {{0, 1, 2, 1, 0}, {1, 3, 5, 3, 1}, {2, 5, 9, 5, 2}, {1, 3, 5, 3, 1}, {0, 1, 2, 1, 0}};
	}

	/**
	 * Convolves the ARGB image with the given odd-sized kernel in place, scaling the result by intensity percent.
	 * Only pixels with a non-zero alpha contribute to the sums.
	 *
	 * @param kernel convolution weights, both dimensions odd
	 * @param intensity result scale in percent
	 * @param rgb image data, modified in place
	 * @param width image width
	 * @param height image height
	 */
	private static void applyKernel(byte[][] kernel, int intensity, int[] rgb, int width, int height) {
		// Both kernel dimensions must be odd, or IllegalArgumentException is thrown below.
		if (kernel.length % 2 == 1 && kernel[0].length % 2 == 1) {
			int halfRows = kernel.length / 2 + 1;
			int halfCols = kernel[0].length / 2 + 1;
			int kernelSum = 0;
			for (int row = 0; row < kernel.length; row++) {
				for (int col = 0; col < kernel[0].length; col++) {
					kernelSum += kernel[row][col];
				}
			}
			// A zero kernel sum would divide by zero, so the image is left unchanged.
			if (kernelSum == 0) {
				return;
			}

			// rows of the unmodified source currently covered by the kernel
			int[] source = new int[width * kernel.length];
			// This window holds the original rows under the kernel, so values written into rgb are
			// never read back as input. height must be at least kernel.length.
			System.arraycopy(rgb, 0, source, 0, width * kernel.length);
			// Only pixels where the whole kernel fits are written; a border of kernel.length/2
			// keeps its values. For 3x3 that is rows 1 to height-2.
			for (int y = halfRows - 1; y + halfRows < height + 1; y++) {
				for (int x = halfCols - 1; x + halfCols < width + 1; x++) {
					int sumA = 0;
					int sumR = 0;
					int sumG = 0;
					int sumB = 0;
					for (int row = 0; row < kernel.length; row++) {
						for (int col = 0; col < kernel[0].length; col++) {
							int pixel = source[row * width + x + col - halfCols + 1];
							// Transparent neighbours add nothing, but the divisor stays the full
							// kernel sum, so pixels beside transparency come out fainter.
							if ((pixel >>> 24 & channelMask) != 0) {
								sumA += kernel[row][col] * (pixel >>> 24 & channelMask);
								sumR += kernel[row][col] * (pixel >>> 16 & channelMask);
								sumG += kernel[row][col] * (pixel >>> 8 & channelMask);
								sumB += kernel[row][col] * (pixel & channelMask);
							}
						}
					}
					// For the 3x3 kernel (sum 16), all neighbours at 255 and intensity 100 give
					// 255. Higher intensities are clamped to 255 below.
					int a = sumA * intensity / 100 / kernelSum;
					int r = sumR * intensity / 100 / kernelSum;
					int g = sumG * intensity / 100 / kernelSum;
					int b = sumB * intensity / 100 / kernelSum;
					rgb[y * width + x] = Math.max(0, Math.min(255, a)) << 24 | Math.max(0, Math.min(255, r)) << 16
							| Math.max(0, Math.min(255, g)) << 8 | Math.max(0, Math.min(255, b));
				}
				// On the last row, y+halfRows equals height and there is no further row to load.
				if (y + halfRows != height) {
					// shift the source window down by one row
					System.arraycopy(source, width, source, 0, width * (kernel.length - 1));
					// This loads row y+halfRows, the row that enters the window for the next y.
					System.arraycopy(rgb, width * (y + halfRows), source, width * (kernel.length - 1), width);
				}
			}
			return;
		}
		throw new IllegalArgumentException();
	}

	public static final class ProgressGradient {
		private static final int MODE_FIRST = 1;
		private static final int MODE_SECOND = 2;
		private static final int MODE_THIRD = 3;
		private static final int MODE_NONE = 0;

		private int colorStart = -16744193;
		private int colorEnd = -8323328;

		private int fadeInSteps = 5;
		private int holdSteps = 10;
		private int fadeOutSteps = 5;
		private int fadeOutPad = 0;
		private int totalSteps;

		private int mode = MODE_THIRD;

		private int[] gradient;
		private boolean updated;
		private int stepCounter;
		private int currentColor;
		private int phaseOffset = 0;

		/**
		 * Prepares an empty animation. (The animation will start to appear depending on the mode).
		 */
		private void reset() {
			stepCounter = 0;

			// The zeroed step counts persist, so a later reset keeps them.
			switch(mode){
				case MODE_SECOND: {
					fadeInSteps = 0;
					holdSteps = 0;
					currentColor = colorEnd;
					break;
				}
				// There is no break: MODE_FIRST falls through and also starts at colorStart.
				case MODE_FIRST: {
					fadeOutSteps = 0;
					fadeOutPad = 0;
				}
				default: {
					currentColor = colorStart;
					break;
				}
			}

			totalSteps = fadeInSteps + fadeOutSteps + holdSteps;
			// One gradient serves fade-in forwards and fade-out backwards, so it takes the longer
			// length.
			gradient = createGradient(colorStart, colorEnd, Math.max(fadeInSteps, fadeOutSteps));
		}

		/**
		 *
		 * @return true if color updated
		 */
		private boolean nextColor() {
			// The counter advances before the lazy reset zeroes it, so the first call shows step
			// 0.
			stepCounter++;

			if (gradient == null) {
				reset();
			}
			updated = false;

			if (mode == MODE_NONE) {
				return false;
			}

			// A negative counter reports a change but keeps the colour.
			if (stepCounter < 0) {
				return true;
			}

			// MODE_THIRD loops. Other modes switch to MODE_NONE and report one last change.
			if (stepCounter == totalSteps) {
				stepCounter = 0;
				if (mode != MODE_THIRD) {
					mode = MODE_NONE;

					return true;
				}
			}
			if (stepCounter < fadeInSteps) {
				currentColor = gradient[stepCounter];
				return true;
			} else {
				if (stepCounter < fadeInSteps + holdSteps) {
					// During hold, true is returned only on the step that changes the colour.
					if (currentColor != colorEnd) {
						currentColor = colorEnd;

						return true;
					}
				} else if (stepCounter < fadeInSteps + holdSteps + fadeOutSteps) {
					// This walks the gradient backwards. With 5/10/5 steps, step 15 reads index 4
					// and step 19 reads index 0.
					currentColor = gradient[fadeInSteps + holdSteps + fadeOutSteps - stepCounter - 1];
					return true;
				} else if (currentColor != colorStart) {
					currentColor = colorStart;

					return true;
				}
			}

			return false;
		}
	}


	private static void fillSolidRect(int fillColor, int x1, int y1, int x2, int y2, Graphics g) {
		// Corners are swapped so that the widths and heights below are non-negative.
		if (y2 < y1) {
			int temp = y2;
			y2 = y1;
			y1 = temp;
		}

		if (x2 < x1) {
			int temp = x2;
			x2 = x1;
			x1 = temp;
		}

		int width = x2 - x1;
		// A zero-length side is widened to 1 so a horizontal or vertical line is one pixel
		// thick.
		if (width == 0) {
			width = 1;
		}
		int height = y2 - y1;
		if (height == 0) {
			height = 1;
		}
		int[] rgb = new int[Math.max(width, height)];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = fillColor;
		}
		// With scan length 0 every row reuses the start of rgb; a vertical line reads only
		// rgb[0].
		g.drawRGB(rgb, 0, 0, x1, y1, width, height, true);
	}

	/**
	 * Draws the RGB-data array rgb onto the graphics object g, restricted to the current clip of g.
	 * The coordinates given within x,y,width,height are absolute; only the part inside the clip is drawn.
	 *
	 * @param rgb the RGB data array containing pixel data.
	 * @param x the x coordinate of the image
	 * @param y the y coordinate of the image
	 * @param width the width of the image
	 * @param height the height of the image
	 * @param processAlpha whether RGB data should be treated as RGBA data (Alpha compositing)
	 * @param g graphics object to paint to
	 */
	public static void drawClippedRGB(final int[] rgb, int x, int y, final int width, final int height, final boolean processAlpha, final Graphics g) {

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// cases where this image is out of the clip rect:
		if (x + width < clipX
			 || x > clipX + clipWidth
			 || y + height < clipY
			 || y > clipY + clipHeight) { return; }

		// else paint visible part of the image
		int imgOffset = 0; // consumed data count from array rgb
		if (x < clipX) { // partial left
			// For x=-3, clipX=0 and width 10: skip 3 pixels and draw 7.
			imgOffset += clipX - x;
			x = clipX;
		}
		int w = width - imgOffset;
		if (x + w > clipX + clipWidth) { // partial right
			w = clipX + clipWidth - x;
		}
		// An image that exactly touches the clip edge passes the rejection test above and is
		// caught here or at the h check.
		if (w <= 0) {
			return;
		}
		int h = height;
		if (y < clipY) { // partial top
			// Skipped rows advance the offset by the full width, because the scan length stays
			// width.
			imgOffset += (clipY - y) * width;
			h -= clipY - y;
			y = clipY;
		}
		if (y + h > clipY + clipHeight) { // partial bottom
			h = clipY + clipHeight - y;
		}
		if (h <= 0) { return; }
		g.drawRGB(rgb, imgOffset, width, x, y, w, h, processAlpha);
	}

	/**
	 * This works like drawClippedRGB but against the given rectangle; the clip of g is not read.
	 */
	private static void drawClippedRGBInRegion(int[] rgb, int x, int y, int width, int height, boolean processAlpha, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
		// cases where this image is out of the clip rect:
		if (x + width < clipX
			 || x > clipX + clipWidth
			 || y + height < clipY
			 || y > clipY + clipHeight) { return; }

		// else paint visible part of the image
		int imgOffset = 0; // consumed data count from array rgb
		int w = width;
		if (x < clipX) { // partial left
			imgOffset += clipX - x;
			x = clipX;
		}
		w -= imgOffset;
		if (x + w > clipX + clipWidth) { // partial right
			w = clipX + clipWidth - x;
		}
		if (w <= 0) {
			return;
		}
		int h = height;
		if (y < clipY) { // partial top
			imgOffset += (clipY - y) * width;
			h -= clipY - y;
			y = clipY;
		}
		if (y + h > clipY + clipHeight) { // partial bottom
			h = clipY + clipHeight - y;
		}
		if (h <= 0) { return; }
		g.drawRGB(rgb, imgOffset, width, x, y, w, h, processAlpha);
	}
}
