/*
 * Geometric and alpha transforms on ARGB pixel buffers, each held as an int array with one int per
 * pixel in row-major order and its row width passed alongside. The two box-filter downscalers
 * first fill the output by nearest-neighbour sampling through resampleIntoBuffer. They then
 * recompute each pixel whose colour differs from a neighbour as a coverage-weighted average, built
 * by sampleAveragedRow and accumulatePixel; scaleBilinear uses the same averaging in two passes, a
 * per-column vertical squeeze and then an in-place horizontal shrink. Rotations size the output
 * from the rotated corners and fill it by inverse mapping in rotatePixels, while the wedge and fan
 * transforms build trapezoid-shaped outputs and read the source through sourceIndex. No method
 * writes the static fields, so the only state is the caller's arrays, which are filled in place or
 * replaced by newly allocated ones.
 */
package smaato;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransforms {

    /**
     * Fixed-point 1.0 with 10 fractional bits: a scale of 2048 means two source pixels per target
     * pixel, and 1536 means one and a half.
     */
    private static final int FIXED_ONE = 1024;
    /**
     * Shifting a fixed-point position right by this gives the whole pixel index, e.g. 2560 >> 10
     * is 2.
     */
    private static final int FIXED_SHIFT = 10;
    /**
     * Same 1.0 as FIXED_ONE; scaleBilinear uses it to build mulDiv, the number of source rows per
     * target row in fixed point.
     */
    private static final int FIXED_SCALE = 1024;
    /**
     * Keeps the fractional part of a fixed-point position: 2560 & 1023 is 512, half a pixel, which
     * the box filters turn into partial coverage weights.
     */
    private static final int FRACTION_MASK = 1023;
    /**
     * sampleUpperLimit is shifted right by this to get the smallest weight that sampleAveragedRow
     * and accumulatePixel still count.
     */
    private static final int SAMPLE_SHIFT = 3;

    /**
     * When scaleBilinear gets this mask it box-averages every pixel instead of copying pixels that
     * match the neighbour below or to the right.
     */
    private static int ALL_BITS = 0xffffffff;
    private static int EDGE_MASK = 0xFEFEFEFE;
    private static int ALPHA_MASK_HIGH = 0xF0E0F0E0;
    private static int ALPHA_MASK_LOW = 0xF0C0C0C0;
    private static int DEFAULT_MODE = 0;

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private ImageTransforms() {
    }

    /**
     * Scales a width x height image about its centre into a buffer of the same size; both arrays
     * must hold at least width*height pixels.
     */
    private static void copyScaledCentered(int percent, int width, int height, int[] sourcePixels, int[] destinationPixels) {
        // Shrinking uses forward mapping: every source pixel is written once into a centred,
        // smaller rectangle. For width 100 and percent 50, deltaX is 25, so x 0 lands at 25 and x
        // 99 at 74. Destination pixels outside that rectangle are not written, so they keep
        // whatever the caller left in them.
        if (percent < 100) {
            int deltaX = (width * 100 - width * percent) / 200;
            int deltaY = (height * 100 - height * percent) / 200;
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int newX = x * percent / 100 + deltaX;
                    int newY = y * percent / 100 + deltaY;
                    destinationPixels[newX + newY * width] = sourcePixels[x + y * width];
                }
            }
            return;
        }
        // Percent 100 or more uses inverse mapping: every destination pixel picks the source pixel
        // at x*100/percent past a centred offset, so the middle of the source is enlarged to fill
        // the buffer. Percent 100 makes both offsets 0 and gives a plain copy.
        int denomX = 100;
        int denomY = 100;
        // For width 100 and percent 200, sx is (100 - 50) / 2 = 25, so destination x 99 reads
        // source column 25 + 49 = 74.
        int sx = (width - width * 100 / percent) / 2;
        // The row offset is multiplied by width here, so src below already holds a row start index
        // rather than a row number.
        int sy = (height - height * 100 / percent) / 2 * width;
        for (int y = 0; y < height; ++y) {
            int dst = y * width;
            int src = sy + y * denomY / percent * width;
            for (int x = 0; x < width; ++x) {
                destinationPixels[dst + x] = sourcePixels[src + sx + x * denomX / percent];
            }
        }
    }

    /**
     * Enlarges a width x height image about its centre by forward mapping: only the central source
     * window that stays visible is walked, and each pixel is pushed to its scaled position.
     */
    private static void scaleIntoBufferInverse(int percent, int width, int height, int[] sourcePixels, int[] destinationPixels) {
        // The destination is cleared to transparent first because forward mapping leaves gaps: at
        // percent 200, neighbouring source pixels land two target pixels apart, and every other
        // target pixel stays 0.
        for (int i = 0; i < destinationPixels.length; ++i) {
            destinationPixels[i] = 0x00000000;
        }
        int cx = width >> 1;
        int cy = height >> 1;
        // For width 100 and percent 200, startX is 25 and endX 75, so only source columns 25 to 74
        // are read.
        int startX = (width - width * 100 / percent) >> 1;
        int endX = width - startX;
        int startY = (height - height * 100 / percent) >> 1;
        int endY = height - startY;
        for (int y = startY; y < endY; ++y) {
            for (int x = startX; x < endX; ++x) {
                // The distance from the centre column is multiplied by percent/100: with cx 50 and
                // percent 200, x 25 maps to 0 and x 74 to 98.
                int newX = cx - (cx - x) * percent / 100;
                // Target positions that fall outside the image are dropped, so rounding at the
                // window edges cannot write out of range.
                if (newX < 0 || newX >= width) {
                } else {
                    int newY = cy - (cy - y) * percent / 100;
                    if (newY < 0 || newY >= height) {
                    } else {
                        destinationPixels[newX + newY * width] = sourcePixels[x + y * width];
                    }
                }
            }
        }
    }

    /**
     * Same centred scaling as copyScaledCentered, with forward mapping below 100 percent and
     * inverse mapping otherwise, but every copied pixel gets its alpha byte replaced by alpha,
     * expected in 0..255.
     */
    private static void copyScaledWithAlpha(int alpha, int percent, int width, int height, int[] sourcePixels, int[] destinationPixels) {
        int maskalpha = alpha << 24;
        // For alpha 128, fillmask is 0x80FFFFFF; OR-ing 0xff000000 into a pixel and then AND-ing
        // with this mask leaves the colour bits and sets the alpha byte to exactly 0x80, whatever
        // the source alpha was.
        int fillmask = maskalpha | 0x00ffffff;
        if (percent < 100) {
            int sx = (width * 100 - width * percent) / 200;
            int sy = (height * 100 - height * percent) / 200;
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int newX = x * percent / 100 + sx;
                    int newY = y * percent / 100 + sy;
                    destinationPixels[newX + newY * width] = (sourcePixels[x + y * width] | 0xff000000) & fillmask;
                }
            }
            return;
        }
        int sy = (height - height * 100 / percent) / 2 * width;
        int sx = (width - width * 100 / percent) / 2;
        for (int y = 0; y < height; ++y) {
            int dst = y * width;
            int src = sy + y * 100 / percent * width;
            for (int x = 0; x < width; ++x) {
                destinationPixels[dst + x] = (sourcePixels[src + sx + x * 100 / percent] | 0xff000000) & fillmask;
            }
        }
    }

    /**
     * Nearest-neighbour resize into a newly allocated targetWidth x targetHeight array.
     * targetRowStride is used as the row width of sourcePixels, so it must match that buffer's
     * layout.
     */
    private static int[] resampleArray(int targetWidth, int targetHeight, int targetRowStride, int sourceWidth, int sourceHeight, int[] sourcePixels) {
        int[] result = new int[targetWidth * targetHeight];
        for (int y = 0; y < targetHeight; ++y) {
            int dstRow = y * targetWidth;
            // Source row y*sourceHeight/targetHeight times the stride: for sourceHeight 200 and
            // targetHeight 100, target row 7 reads source row 14.
            int srcRow = y * sourceHeight / targetHeight * targetRowStride;
            for (int x = 0; x < targetWidth; ++x) {
                result[dstRow + x] = sourcePixels[srcRow + x * sourceWidth / targetWidth];
            }
        }
        return result;
    }

    // Box-filter downscale: pixels whose colour differs from a neighbour are re-averaged from the source.
    private static void scaleAveraged(int[] destinationPixels, int[] sourcePixels, int units, int width, int height, int alpha, boolean smooth) {
        // Only downscaling between 1x and 5x is accepted. units is the source row width, the
        // source height is its length divided by units, and width/height give the target size,
        // where a 0 in one of them is derived from the other through the common scale. alpha,
        // 0..255, scales the averaged alpha of recomputed pixels. smooth sets a weight floor so
        // that thin slivers of coverage are ignored.
        boolean isAntiAlias = smooth;
        int alphaProftyMask = 0xFEFEFEFE;
        int offset = 0;
        int alphaScale = alpha;
        int heightDst = height;
        int widthDst = width;
        int srcRowStride = units;
        // The local names are swapped: dstPicture holds the source pixels and srcPicture is the
        // output buffer that gets written.
        int[] dstPicture = sourcePixels;
        int[] srcPicture = destinationPixels;
        // srcW is the source row count, and srcH repeats it; both are used as the source height.
        int srcW = dstPicture.length / srcRowStride;
        int srcH = srcW;
        int scale = 0;
        // Scale is source pixels per target pixel in fixed point: units 200 and width 100 give
        // 2048. With width 0 the ratio is taken from the heights instead.
        if (widthDst != 0) {
            scale = (srcRowStride << FIXED_SHIFT) / widthDst;
        } else {
            scale = (srcH << FIXED_SHIFT) / heightDst;
        }
        // A scale of exactly 1.0 copies the whole source; the output must then be at least as long
        // as the source.
        if (scale == FIXED_ONE) {
            System.arraycopy(dstPicture, 0, srcPicture, 0, dstPicture.length);
            return;
        } else if (scale < FIXED_ONE) {
            throw new IllegalArgumentException();
        } else if (scale > 5 * FIXED_ONE) {
            throw new IllegalArgumentException(" scale >5 may lead to internal overflows use perspectiveShear instead");
        }
        // A zero target size is derived from the scale: source height 300 at scale 1536 gives
        // 300*1024/1536 = 200 rows.
        if (heightDst == 0) {
            heightDst = (srcH << FIXED_SHIFT) / scale;
        }
        if (widthDst == 0) {
            widthDst = (srcRowStride << FIXED_SHIFT) / scale;
        }
        int px, py;
        int oldPy = 0;
        int premulColor;
        int[] sum = new int[5];
        px = py = 0;
        // With smooth, the floor is scale squared over 1024: scale 1536 gives 2304, and after the
        // >> SAMPLE_SHIFT in the samplers any weight under 288, about 28% of a pixel, is skipped.
        // Without smooth it is 0 and every sample counts. The shift count is 20, because + binds
        // tighter than >>.
        int sampleUpperLimit = isAntiAlias ? (int) ((long) scale * FIXED_ONE * scale >> SAMPLE_SHIFT + 7 + FIXED_SHIFT) : 0;
        premulColor = 0;
        // The nearest-neighbour pass fills every output pixel first; the loop below then only
        // recomputes pixels where the colour changes.
        resampleIntoBuffer(dstPicture, widthDst, heightDst, srcRowStride, srcH, srcPicture);
        int opaqueCount = 0;
        // Here x walks target rows and y target columns; px and py track the matching source
        // position in fixed point.
        for (int x = 0; x < heightDst; ++x) {
            for (int y = 0; y < widthDst; ++y) {
                int index = x * widthDst + y;
                // Masking with 0xFEFEFEFE drops the lowest bit of each channel, so colours that
                // differ only in that bit still count as equal.
                int color = srcPicture[index] & alphaProftyMask;
                // A pixel keeps its nearest-neighbour value only when it is not on the first or
                // last row and matches all four neighbours under the mask. Every other pixel,
                // including all pixels of the first and last rows, is box-averaged.
                if (!(x == heightDst - 1 || x == 0)
                        && !((color ^ (srcPicture[index + 1] & alphaProftyMask)) != 0)
                        && !((color ^ (srcPicture[index - 1] & alphaProftyMask)) != 0)
                        && !((color ^ (srcPicture[index + widthDst] & alphaProftyMask)) != 0)
                        && !((color ^ (srcPicture[index - widthDst] & alphaProftyMask)) != 0)) {
                } else {
                    int wy1, wy2, wx1, wx2;
                    // wy1 is how much of the first source row this pixel covers, and wy2 how much
                    // of the last. For scale 1536 and py 0, wy1 is 1024 and wy2 is 512, so row 0
                    // counts fully and row 1 by half, which adds up to 1.5 rows.
                    wy1 = FIXED_ONE - (py & FRACTION_MASK);
                    if ((wy2 = (py + scale) & FRACTION_MASK) == 0) {
                        wy2 = FIXED_ONE;
                    }
                    wx1 = FIXED_ONE - (px & FRACTION_MASK);
                    if ((wx2 = (px + scale) & FRACTION_MASK) == 0) {
                        wx2 = FIXED_ONE;
                    }
                    // The accumulators are cleared per pixel because sampleAveragedRow and
                    // accumulatePixel add into the same array and return it.
                    sum[0] = 0;
                    sum[1] = 0;
                    sum[2] = 0;
                    sum[3] = 0;
                    sum[4] = 0;
                    sum = sampleAveragedRow(dstPicture, sum, srcRowStride, px, py >> FIXED_SHIFT, scale, wy1, wx1, wx2, sampleUpperLimit);
                    int sy = (py >> FIXED_SHIFT) + 1;
                    // Rows lying wholly inside the footprint are added at full vertical weight.
                    while (sy <= ((py + scale) >> FIXED_SHIFT) - 1) {
                        sum = sampleAveragedRow(dstPicture, sum, srcRowStride, px, sy, scale, FIXED_ONE, wx1, wx2, sampleUpperLimit);
                        sy++;
                    }
                    // A last row below the source adds nothing, because accumulatePixel ignores
                    // the colour 0.
                    if (sy < srcH) {
                        sum = sampleAveragedRow(dstPicture, sum, srcRowStride, px, sy, scale, wy2, wx1, wx2, sampleUpperLimit);
                    } else {
                        sum = accumulatePixel(sum, 0x00000000, wy2, sampleUpperLimit);
                    }
                    // If no sample had visible alpha, the pixel becomes fully transparent.
                    // Otherwise alpha is the weighted mean alpha times alpha/255, and each channel
                    // is the alpha-weighted sum divided by the alpha sum, so transparent samples
                    // do not darken the colour.
                    if (sum[1] == 0) {
                        srcPicture[index] = 0;
                    } else {
                        srcPicture[index] = (((sum[1] * alphaScale) / (0xff * sum[0])) << 24)
                                | (((sum[2] / sum[1])) << 16)
                                | (((sum[3] / sum[1])) << 8)
                                | ((sum[4] / sum[1]));
                    }
                }
                // Moves the footprint one target pixel to the right; px is reset for each row and
                // py moves down by one scale per row.
                px += scale;
                opaqueCount = py >> FIXED_SHIFT;
            }
            px = 0;
            py += scale;
            oldPy = py >> FIXED_SHIFT;
        }
    }

    /**
     * Same box-filter downscale as scaleAveraged, with unswapped names: it reads sourcePixels
     * (units wide) and writes destinationPixels, and the caller picks the neighbour-compare mask
     * through alphaProftyMask.
     */
    private static void scaleAveragedWithBounds(int[] destinationPixels, int[] sourcePixels, int units, int left, int width, int height, int alpha, int alphaProftyMask, boolean smooth) {
        int srcH = sourcePixels.length / units;
        int heightDst = height;
        int widthDst = width;
        int alphaScale = alpha;
        int scale;
        if (widthDst != 0) {
            scale = (units << FIXED_SHIFT) / widthDst;
        } else {
            scale = (srcH << FIXED_SHIFT) / heightDst;
        }
        if (scale == FIXED_ONE) {
            System.arraycopy(sourcePixels, 0, destinationPixels, 0, sourcePixels.length);
            return;
        } else if (scale < FIXED_ONE) {
            throw new IllegalArgumentException();
        } else if (scale > 5 * FIXED_ONE) {
            throw new IllegalArgumentException(" scale >5 may lead to internal overflows use perspectiveShear instead");
        }
        if (heightDst == 0) {
            heightDst = (srcH << FIXED_SHIFT) / scale;
        }
        if (widthDst == 0) {
            widthDst = (units << FIXED_SHIFT) / scale;
        }
        int opaqueCount = 0;
        int px, py;
        int oldPy = 0;
        int premulColor;
        int[] sum = new int[5];
        px = py = 0;
        boolean isAntiAlias = smooth;
        // Same weight floor as in scaleAveraged: scale 2048 with smooth gives 4096, and after the
        // >> SAMPLE_SHIFT anything weighted under 512 is skipped.
        int sampleUpperLimit = isAntiAlias ? (int) ((long) scale * FIXED_ONE * scale>>((SAMPLE_SHIFT + 7) + FIXED_SHIFT)) :  0;
        premulColor = 0;
        // The nearest-neighbour result lands straight in destinationPixels, so the neighbour test
        // below compares already scaled pixels.
        resampleIntoBuffer(sourcePixels, widthDst, heightDst, units, srcH, destinationPixels);
        int boundaryCount = 0;
        for (int x = 0; x < heightDst; ++x) {
            for (int y = 0; y < widthDst; ++y) {
                int index = x * widthDst + y;
                // The caller's mask decides which bits must agree; passing all ones demands exact
                // equality with all four neighbours.
                int color = destinationPixels[index] & alphaProftyMask;
                if (!(x == heightDst - 1 || x == 0)
                  &&    !((color ^ (destinationPixels[index+1]&alphaProftyMask))!=0)
                  &&    !((color ^ (destinationPixels[index-1]&alphaProftyMask))!=0)
                  &&    !((color ^ (destinationPixels[index+widthDst]&alphaProftyMask))!=0)
                  &&    !((color ^ (destinationPixels[index-widthDst]&alphaProftyMask))!=0)){
                } else {
                    int wx1, wx2;
                    int wy1, wy2;
                    wy1 = FIXED_ONE - (py & FRACTION_MASK);
                    if ((wy2 = (py + scale) & FRACTION_MASK) == 0) {
                        wy2 = FIXED_ONE;
                    }
                    wx1 = FIXED_ONE - (px & FRACTION_MASK);
                    if ((wx2 = (px + scale) & FRACTION_MASK) == 0) {
                        wx2 = FIXED_ONE;
                    }
                    sum[0] = 0;
                    sum[1] = 0;
                    sum[2] = 0;
                    sum[3] = 0;
                    sum[4] = 0;
                    sum = sampleAveragedRow(sourcePixels, sum, units, px, py >> FIXED_SHIFT, scale, wy1, wx1, wx2, sampleUpperLimit);
                    int sy = (py >> FIXED_SHIFT) + 1;
                    while (sy <= ((py + scale) >> FIXED_SHIFT) - 1) {
                        sum = sampleAveragedRow(sourcePixels, sum, units, px, sy, scale, FIXED_ONE, wx1, wx2, sampleUpperLimit);
                        sy++;
                    }
                    if (sy < srcH) {
                        sum = sampleAveragedRow(sourcePixels, sum, units, px, sy, scale, wy2, wx1, wx2, sampleUpperLimit);
                    } else {
                        sum = accumulatePixel(sum, 0x00000000, wy2, sampleUpperLimit);
                    }
                    if (sum[1] == 0) {
                        destinationPixels[index] = 0;
                    } else {
                        // alphaScale scales the averaged alpha; the colour channels are the
                        // alpha-weighted means, as in scaleAveraged.
                        destinationPixels[index] = (((sum[1] * alphaScale) / (0xff * sum[0])) << 24)
                                | (((sum[2] / sum[1])) << 16)
                                | (((sum[3] / sum[1])) << 8)
                                | ((sum[4] / sum[1]));
                    }
                }
                px += scale;
                opaqueCount = py >> FIXED_SHIFT;
            }
            px = 0;
            py += scale;
            oldPy = py >> FIXED_SHIFT;
        }
    }

    // Adds one source row, weighted by its vertical coverage, to the running sums.
    private static int[] sampleAveragedRow(int[] dstPicture, int[] sum, int width, int px, int sy, int scale, int wy1, int wx1, int wx2, int sampleUpperLimit) {
        // A row whose vertical weight is below the floor is skipped as a whole. Otherwise the
        // first partial column gets weight wx1*wy1 >> 10, full columns get wy1, and the last
        // column gets wx2*wy1 >> 10. The width parameter is the source row stride. For px 0, scale
        // 1536 and wy1 1024, column 0 counts 1024 and column 1 counts 512.
        if (!(wy1 < (sampleUpperLimit >> SAMPLE_SHIFT))) {
            int co = dstPicture[((sy) * (width)) + (px >> FIXED_SHIFT)];
            sum = accumulatePixel(sum, co, (wx1 * wy1) >> FIXED_SHIFT, sampleUpperLimit);
            int sx = (px >> FIXED_SHIFT) + 1;
            while (sx <= ((px + scale) >> FIXED_SHIFT) - 1) {
                co = dstPicture[((sy) * (width)) + sx];
                sum = accumulatePixel(sum, co, wy1, sampleUpperLimit);
                sx++;
            }
            // A last column past the row end adds nothing, since accumulatePixel ignores colour 0.
            if (sx < width) {
                co = dstPicture[((sy) * (width)) + sx];
                sum = accumulatePixel(sum, co, (wx2 * wy1) >> FIXED_SHIFT, sampleUpperLimit);
            } else {
                sum = accumulatePixel(sum, 0x00000000, (wx2 * wy1) >> FIXED_SHIFT, sampleUpperLimit);
            }
        }
        return sum;
    }

    // sum = {weight, alpha*weight, red*weight*alpha, green*weight*alpha, blue*weight*alpha}
    private static int[] accumulatePixel(int[] sum, int co, final int wx2, int sampleUpperLimit) {
        // A pixel equal to 0, transparent black, is skipped and adds no weight, so it does not
        // dilute the average. Other pixels with alpha 0 still add weight to sum[0].
        if (!(co == 0)) {
            // Weights under the floor passed down as sampleUpperLimit >> 3 are dropped; a floor of
            // 0 keeps everything.
            if (!(wx2 < sampleUpperLimit >> (SAMPLE_SHIFT))) {
                final int alpha = co >>> 24; // alpha
                sum[0] += wx2;
                sum[1] += (co >>> 24) * wx2;
                sum[2] += (((co >>> 16) & 0xFF) * wx2) * alpha;
                sum[3] += (((co >>> 8) & 0xFF) * wx2) * alpha;
                sum[4] += ((co & 0xFF) * wx2) * alpha;
            }
        }
        return sum;
    }

    /**
     * Trapezoid squeeze of a units-wide source: column heights change linearly from from at the
     * left edge to to at the right, each column centred vertically, and rows are then shrunk to
     * width. It only reduces size, scales alpha by alpha/255 in the first pass, and writes into
     * destinationPixels, which must be as large as the source.
     */
    private static void scaleBilinear(int[] sourcePixels, final int[] destinationPixels, int units, int width, int from, int to, int alpha, int alphaProftyMask) {
        int heightSrc = sourcePixels.length / units;
        int larger = -1;
        int smaller = -1;
        if (from > to) {
            larger = from;
            smaller = to;
        } else {
            larger = to;
            smaller = from;
        }
        // Neither the larger height may exceed the source height nor the target width the source
        // width.
        if (larger > heightSrc || width > units) {
            throw new IllegalArgumentException("just downscaling possible");
        }
        int sy = 0;
        int sx = 0;
        long st = System.currentTimeMillis();
        // The whole output is cleared because the first pass leaves the area above and below each
        // squeezed column untouched.
        for (int k = 0; k < destinationPixels.length; ++k) {
            destinationPixels[k] = 0x00000000;
        }
        int blend, px, py;
        // Half the height change per source column in fixed point: source 100 x 100 with from 80
        // and to 40 gives 1024*40/100/2 = 204.
        int sParisClimit = 1024 * (larger - smaller) / units / 2;
        int centerY, oldSY, mulDiv, trgY, oldSX, trgX, targetSX;
        blend = trgX = trgY = targetSX = oldSX = oldSY = sx = sy = 0;
        int[] sum = new int[5];
        px = py = 0;
        // First pass: squeeze each column vertically between the "from" and "to" heights.
        for (int x = 0; x < units; ++x) {
            // centerY is the top margin of this column. Continuing the example, with from > to
            // column 0 gets (100 - 80) / 2 = 10, a column 80 high, and column 99 gets 10 + (204*99
            // >> 10) = 29, a column 42 high. With from < to the margin instead starts at
            // (heightSrc - smaller)/2 and shrinks across the columns.
            if (from > to) {
                centerY = sParisClimit * x >> FIXED_SHIFT;
                centerY = (heightSrc - larger) / 2 + centerY;
            } else {
                centerY = sParisClimit * x >> FIXED_SHIFT;
                centerY = (heightSrc - smaller) / 2 - centerY;
            }
            // Source rows per output row in fixed point: a margin of 10 leaves 80 rows, so mulDiv
            // is 100*1024/80 = 1280, or 1.25.
            mulDiv = heightSrc * FIXED_SCALE / (heightSrc - (centerY << 1));
            for (int y = 0; y < heightSrc - (centerY << 1); ++y) {
                sy = mulDiv * y >> FIXED_SHIFT;
                blend = mulDiv * y;
                trgY = (y + centerY);
                trgX = x;
                int index = trgY * units + trgX;
                final int dstRow = sy * units;
                // A pixel is box-averaged when the mask is all ones, on the last source row, or
                // when it differs under the mask from the pixel below; otherwise it is copied.
                if (alphaProftyMask == ALL_BITS || sy == heightSrc - 1
                        || ((sourcePixels[sy * units + x] ^ sourcePixels[(sy + 1) * units + x]) & alphaProftyMask) != 0) {
                    sum[0] = 0;
                    sum[1] = 0;
                    sum[2] = 0;
                    sum[3] = 0;
                    sum[4] = 0;
                    int wy1, wy2;
                    // For mulDiv 1280 and output row 1, blend is 1280: row 1 counts 768, row 2
                    // counts 512, and nothing lies between, which adds up to 1.25 rows.
                    wy1 = FIXED_ONE - (blend & FRACTION_MASK);
                    if ((wy2 = (blend + mulDiv) & FRACTION_MASK) == 0) {
                        wy2 = FIXED_ONE;
                    }
                    // A floor of 0 means no sample is dropped for low weight in this method.
                    sum = accumulatePixel(sum, sourcePixels[dstRow + x], wy1, 0);
                    sy += 1;
                    while (sy <= ((blend + mulDiv) >> FIXED_SHIFT) - 1) {
                        sum = accumulatePixel(sum, sourcePixels[(sy) * (units) + x], FIXED_ONE, 0);
                        ++sy;
                    }
                    if (sy < heightSrc) {
                        sum = accumulatePixel(sum, sourcePixels[(sy) * (units) + x], wy2, 0);
                    } else {
                        sum = accumulatePixel(sum, 0x00000000, wy2, 0);
                    }
                    if (sum[1] == 0) {
                        destinationPixels[index] = 0;
                    } else {
                        // Alpha is scaled by alpha/255 here and not again in the second pass.
                        destinationPixels[index] = (((sum[1] * alpha) / (0xff * sum[0])) << 24)
                                | (((sum[2] / sum[1])) << 16)
                                | (((sum[3] / sum[1])) << 8)
                                | ((sum[4] / sum[1]));
                    }
                } else {
                    // A copied pixel keeps its colour, and its alpha is multiplied by alpha/255,
                    // e.g. 200 becomes 100 for alpha 128 (200*128/255, truncated).
                    destinationPixels[index] = sourcePixels[dstRow + x];
                    destinationPixels[index] = (destinationPixels[index] & 0x00ffffff) | ((destinationPixels[index] >>> 24) * alpha / 0xff) << 24;
                }
            }
        }

        // Second pass: shrink each row horizontally to the target width.
        int widthSrc = units;
        // sParisClimit is reused as the horizontal scale, source columns per output column in
        // fixed point. When width equals units, no horizontal pass is needed.
        if ((sParisClimit = widthSrc * FIXED_ONE / width) == FIXED_ONE) {
            return;
        }
        // Only the band the first pass may have filled is processed, from the margin of the
        // tallest column down to the same distance above the bottom.
        int forget = (heightSrc - larger) / 2;
        // Each row is shrunk in place. The scale is at least 1.0 here, so the source column read
        // for output x is never left of x, and every read happens before that position is
        // overwritten.
        for (int y = forget; y < heightSrc - forget; ++y) {
            final int srow = y * widthSrc;
            trgY = y;
            for (int x = 0; x < width; ++x) {
                blend = sParisClimit * x;
                trgX = (x);
                int index = trgX + srow;
                // The edge test compares the source pixel with its right neighbour, and the last
                // source row is always averaged.
                if (alphaProftyMask == ALL_BITS || trgY == heightSrc - 1
                        || ((destinationPixels[srow + (blend >> FIXED_SHIFT)] ^ destinationPixels[srow + (blend >> FIXED_SHIFT) + 1]) & alphaProftyMask) != 0) {
                    sum[0] = 0;
                    sum[1] = 0;
                    sum[2] = 0;
                    sum[3] = 0;
                    sum[4] = 0;
                    int wy1, wy2;
                    wy1 = FIXED_ONE - (blend & FRACTION_MASK);
                    if ((wy2 = (blend + sParisClimit) & FRACTION_MASK) == 0) {
                        wy2 = FIXED_ONE;
                    }
                    sum = accumulatePixel(sum, destinationPixels[srow + (blend >> FIXED_SHIFT)], wy1, 0);
                    sx = (blend >> FIXED_SHIFT) + 1;
                    while (sx <= ((blend + sParisClimit) >> FIXED_SHIFT) - 1) {
                        sum = accumulatePixel(sum, destinationPixels[srow + (sx)], FIXED_ONE, 0);
                        sx++;
                    }
                    if (sx < widthSrc) {
                        sum = accumulatePixel(sum, destinationPixels[srow + (sx)], wy2, 0);
                    } else {
                        sum = accumulatePixel(sum, 0x00000000, wy2, 0);
                    }
                    if (sum[1] == 0) {
                        destinationPixels[index] = 0;
                    } else {
                        // Alpha is the plain weighted mean, since the first pass already applied
                        // the alpha factor.
                        destinationPixels[index] = ((sum[1] / sum[0]) << 24) | ((sum[2] / sum[1])) << 16
                                | (((sum[3] / sum[1])) << 8)
                                | ((sum[4] / sum[1]));
                    }
                } else {
                    destinationPixels[index] = destinationPixels[srow + (blend >> FIXED_SHIFT)];
                }
            }
            // Columns past the new width still hold the old pixels, so they are cleared to
            // transparent.
            for (int u = width; u < widthSrc; ++u) {
                destinationPixels[srow + u] = 0;
            }
        }
    }

    /**
     * Rotates the bitmap's pixels by angle degrees about their centre into a buffer big enough for
     * the rotated rectangle, then gives the bitmap the new pixels and size. Pixels that map
     * outside the source become transparent white.
     */
    private static void rotateBitmap(ArgbBitmap in, final int angle) {
        final int[] pal = in.getPixels();
        final int sourceWidth = in.getWidth();
        final int sourceHeight = in.getHeight();
        final double rcos = Math.cos(angle * Math.PI / 180);
        final double rsin = Math.sin(angle * Math.PI / 180);
        // rotatedHeight yields the horizontal extent and rotatedWidth the vertical one, so w is
        // the new width and h the new height.
        final int w = rotatedHeight(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int h = rotatedWidth(angle, sourceWidth, sourceHeight, rcos, rsin);
        // The centre of the larger target buffer meets the source centre.
        final int cx = w / 2;
        final int cy = h / 2;
        final int fillcol = 0x00FFFFFF;
        final int[] nw = new int[w * h];
        rotatePixels(pal, sourceWidth, sourceHeight, cx, cy, fillcol, rcos, rsin, nw, w, h);
        in.setPixels(nw, w);
        in.setWidth(w);
        in.setHeight(h);
    }

    /**
     * Like rotateBitmap, but the source centre is placed at (cx, cy) in the new buffer instead of
     * at its middle.
     */
    private static void rotateBitmapAbout(ArgbBitmap in, final int angle, final int cx, final int cy) {
        final int[] pal = in.getPixels();
        final int sourceWidth = in.getWidth();
        final int sourceHeight = in.getHeight();
        final double rcos = Math.cos(angle * Math.PI / 180);
        final double rsin = Math.sin(angle * Math.PI / 180);
        final int w = rotatedHeight(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int h = rotatedWidth(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int fillcol = 0x00FFFFFF;
        final int[] nw = new int[w * h];
        rotatePixels(pal, sourceWidth, sourceHeight, cx, cy, fillcol, rcos, rsin, nw, w, h);
        in.setPixels(nw, w);
        in.setWidth(w);
        in.setHeight(h);
    }

    /**
     * Rotation about the centre into a new, enlarged array, filling uncovered pixels with fillcol.
     */
    private static int[] rotateBuffer(final int[] pi, final int sourceWidth, final int sourceHeight, final int angle, final int fillcol) {
        final double rcos = Math.cos(angle * Math.PI / 180);
        final double rsin = Math.sin(angle * Math.PI / 180);
        final int w = rotatedHeight(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int h = rotatedWidth(angle, sourceWidth, sourceHeight, rcos, rsin);
        // The centre of the larger target buffer meets the source centre.
        final int cx = w / 2;
        final int cy = h / 2;
        final int[] nw = new int[w * h];
        rotatePixels(pi, sourceWidth, sourceHeight, cx, cy, fillcol, rcos, rsin, nw, w, h);
        return nw;
    }

    /**
     * Rotation into a new array with the source centre placed at (cx, cy) of the output.
     */
    private static int[] rotateToNewBuffer(final int[] pi, final int sourceWidth, final int sourceHeight, final int angle, final int cx, final int cy, final int fillcol) {
        final double rcos = Math.cos(angle * Math.PI / 180);
        final double rsin = Math.sin(angle * Math.PI / 180);
        final int w = rotatedHeight(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int h = rotatedWidth(angle, sourceWidth, sourceHeight, rcos, rsin);
        final int[] nw = new int[w * h];
        rotatePixels(pi, sourceWidth, sourceHeight, cx, cy, fillcol, rcos, rsin, nw, w, h);
        return nw;
    }

    // Inverse mapping: every target pixel looks up its rotated source pixel, or gets fillcol.
    private static void rotatePixels(final int[] pi, final int sourceWidth, final int sourceHeight, final int cx, final int cy, final int fillcol, final double rcos, final double rsin, final int[] nw, final int w, final int h) {
        // The output is walked column by column; each target pixel is independent, so the order
        // does not affect the result.
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                final int txf = x - cx;
                final int tyf = y - cy;
                // Offsets from (cx, cy) are rotated by the inverse angle and moved to the source
                // centre. The cast truncates toward zero, so positions between -1 and 0 still map
                // to row or column 0.
                final int dxf = (int) (txf * rcos + tyf * rsin) + sourceWidth / 2;
                final int dyf = (int) (tyf * rcos - txf * rsin) + sourceHeight / 2;
                // Positions outside the source get fillcol, so corners uncovered by the rotated
                // image get no source colour.
                if (dxf < 0 || dxf >= sourceWidth || dyf < 0 || dyf >= sourceHeight) {
                    nw[x + y * w] = fillcol;
                } else {
                    nw[x + y * w] = pi[dxf + dyf * sourceWidth];
                }
            }
        }
    }

    /**
     * Returns the height of the rotated bounding box. For multiples of 90 it skips the
     * trigonometry: quarter turns give sourceWidth and 0, 180 or 360 give sourceHeight.
     */
    private static int rotatedWidth(final int angle, final int sourceWidth, final int sourceHeight, final double rcos, final double rsin) {
        if (angle == -90 || angle == 90 || angle == 270 || angle == -270) {
            return sourceWidth;
        }
        if (angle == 360 || angle == 180 || angle == 0) {
            return sourceHeight;
        }
        // Vertical positions of the four corners after rotation (x sin + y cos); the spread
        // between the smallest and the largest is the height. For a 100 x 100 image at 45 degrees
        // the corners lie at about 0, 71, 71 and 141, so the result is roughly 141.
        final long x0 = MathUtil.round(0 * rsin + 0 * rcos);
        final long x2 = MathUtil.round(sourceWidth * rsin + 0 * rcos);
        final long x3 = MathUtil.round(0 * rsin + sourceHeight * rcos);
        final long x4 = MathUtil.round(sourceWidth * rsin + sourceHeight * rcos);
        final long minxf = ((x0 < x2) ? x0 : x2) < ((x3 < x4) ? x3 : x4) ? ((x0 < x2) ? x0 : x2) : ((x3 < x4) ? x3 : x4);
        final long maxxf = ((x0 > x2) ? x0 : x2) > ((x3 > x4) ? x3 : x4) ? ((x0 > x2) ? x0 : x2) : ((x3 > x4) ? x3 : x4);
        final int w = (int) (maxxf - minxf);
        return w;
    }

    /**
     * Returns the width of the rotated bounding box, the horizontal spread of the corners under x
     * cos - y sin; quarter turns give sourceHeight and 0, 180 or 360 give sourceWidth.
     */
    private static int rotatedHeight(int angle, final int sourceWidth, final int sourceHeight, final double rcos, final double rsin) {
        if (angle == -90 || angle == 90 || angle == 270 || angle == -270) {
            return sourceHeight;
        }
        if (angle == 360 || angle == 180 || angle == 0) {
            return sourceWidth;
        }
        final long x0 = MathUtil.round(sourceWidth * rcos);
        final long x2 = MathUtil.round(-sourceHeight * rsin);
        final long x3 = MathUtil.round(sourceWidth * rcos - sourceHeight * rsin);
        // The corner at the origin always rotates to 0, so 0 joins the three other corners in the
        // min and max.
        final long miny = 0 < (((x0 < x2) ? x0 : x2) < x3 ? ((x0 < x2) ? x0 : x2) : x3) ? 0 : (((x0 < x2) ? x0 : x2) < x3 ? ((x0 < x2) ? x0 : x2) : x3);
        final long maxyf = 0 >(((x0 > x2) ? x0 : x2) > x3 ? ((x0 > x2) ? x0 : x2) : x3) ? 0 : (((x0 > x2) ? x0 : x2) > x3 ? ((x0 > x2) ? x0 : x2) : x3);
        final int h = (int) (maxyf - miny);
        return h;
    }

    /**
     * Exact quarter-turn rotation of a w x h image into desti, which must hold w*h pixels; the
     * result is h wide for 90 and 270 and w wide for 180. Any other angle throws.
     */
    private static void rotateQuarterTurn(final int[] dstPicture, final int[] desti, final int w, final int h, final int angle) {
        if (angle == 90) {
            for (int x = 0; x < h; ++x) {
                for (int y = 0; y < w; ++y) {
                    // 90 turns clockwise: source (column y, row x) goes to row y, column h-1-x of
                    // an h-wide buffer, so the top-left pixel ends up top-right.
                    desti[y * h + (h - 1 - x)] = dstPicture[y + x * w];
                }
            }
        } else if (angle == 180) {
            for (int x = 0; x < h; ++x) {
                for (int y = 0; y < w; ++y) {
                    desti[(h - 1 - x) * w + (w - 1 - y)] = dstPicture[y + x * w];
                }
            }
        } else if (angle == 270) {
            for (int x = 0; x < h; ++x) {
                for (int y = 0; y < w; ++y) {
                    // 270 turns counter-clockwise: the top-left source pixel lands at row w-1,
                    // column 0, the bottom-left corner.
                    desti[(w - 1 - y) * h + x] = dstPicture[y + x * w];
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Nearest-neighbour resize of a fixWidth x fixHeight source into a new width x height array,
     * capping alpha at alpha unless it is 255. The ratios are whole percentages, so they round
     * down.
     */
    private static int[] tileWithAlpha(int alpha, int[] source, int width, int height, int fixWidth, int fixHeight) {
        int[] nui = new int[width * height];
        int x, y;
        // One step before (0, 0): each pass first moves to its own pixel.
        x = width - 1;
        y = -1;
        int[] inpix = source;
        int[] outpix = nui;
        int inpixLength = inpix.length;
        int outpixLength = outpix.length;
        // Target size as a percentage of the source, e.g. width 200 from fixWidth 100 gives
        // xRelation 200.
        int yRelation = height * 100 / fixHeight;
        int xRelation = width * 100 / fixWidth;
        int index;
        int pixValue;
        int a;
        int newA = alpha;
        newA = newA << 24;
        for (int z = 0; z < outpixLength; ++z) {
            x = (x + 1) % width;
            if (x == 0) {
                ++y;
            }
            // With both ratios at 200 and fixWidth 100, output (10, 4) reads 10*100/200 +
            // 100*(4*100/200) = 205. The index is clamped into the source so rounding cannot run
            // past either end.
            index = x * 100 / xRelation + fixWidth * (y * 100 / yRelation);
            if (index >= inpixLength) {
                index = inpixLength - 1;
            }
            if (index < 0) {
                index = 0;
            }
            pixValue = inpix[index];
            // Pixels more opaque than alpha are lowered to it, while less opaque ones keep their
            // own alpha.
            if (!(alpha == 255)) {
                a = (pixValue & (~0xFFFFFF)) >>> 24;
                if (a > alpha) {
                    pixValue &= 0x00ffffff;
                    pixValue |= newA;
                }
            }
            outpix[z] = pixValue;
        }

        return nui;

    }

    /**
     * Allocates a w x h array and fills it by nearest-neighbour from the sourceWidth x
     * sourceHeight buffer.
     */
    private static int[] resizeToNewBuffer(final int[] pi, final int w, final int h, final int sourceWidth, final int sourceHeight) {
        final int[] nu = new int[w * h];
        resampleIntoBuffer(pi, w, h, sourceWidth, sourceHeight, nu);
        return nu;
    }

    /**
     * Builds a trapezoid h rows high whose centred row length goes from offset% of w to offset% of
     * w2; pixels outside each row's span are transparent. The output is as wide as the larger of
     * the two lengths.
     */
    private static int[] wedgeTransform(int[] source, int w, int w2, int offset, int h) {
        // Offset is a percentage: offset 50 with w 200 gives a first row 100 pixels long.
        int startWidth = offset * w / 100;
        int endWidth = offset * w2 / 100;
        int step;
        int horizAlingDst = startWidth;
        // The per-row change is the length difference divided by h, so start 100, end 60 and h 20
        // give 2 pixels per row. A difference smaller than h gives 0, which is raised to 1 below
        // so the length still moves.
        if (startWidth < endWidth) {
            step = (endWidth - startWidth) / h;
            horizAlingDst = endWidth;
        } else {
            step = (startWidth - endWidth) / h;
        }
        int[] dst = new int[horizAlingDst * h];
        int stepWidth = step;
        int aligned = startWidth;
        int dstWidth = horizAlingDst;
        int transformW2 = endWidth;
        int[] src = source;
        if (stepWidth == 0) {
            stepWidth = stepWidth + 1;
        }
        int dstlength = dst.length;
        int srclength = src.length;
        int y, x, row, delta, start, end, sx, xRelation;
        x = y = delta = row = sx = 0;
        start = (dstWidth - aligned) / 2;
        end = dstWidth - (dstWidth - aligned) / 2;
        xRelation = offset;
        int scaleH = h;
        for (int i = 0; i < dstlength; ++i) {
            x = (x + 1) % dstWidth;
            if (x == 0) {
                // The span is updated only when x wraps to 0. It grows or shrinks by stepWidth
                // until it meets transformW2, and is centred by splitting the leftover width
                // equally.
                if (aligned < transformW2) {
                    aligned += stepWidth;
                    start = (dstWidth - aligned) / 2;
                    end = dstWidth - (dstWidth - aligned) / 2;
                } else if (aligned > transformW2) {
                    aligned -= stepWidth;
                    start = (dstWidth - aligned) / 2;
                    end = dstWidth - (dstWidth - aligned) / 2;
                }
                ++row;
                sx = 0;
            }
            if (x >= start && x < end) {
                sx = (sx + 1) % aligned;
                // sourceIndex gets offset as the source row stride and h for both vertical terms,
                // so source rows follow output rows one to one while columns are stretched by
                // offset/aligned.
                dst[i] = src[sourceIndex(srclength, xRelation, scaleH, aligned, h, sx, row)];
            } else {
                dst[i] = 0;
            }
        }
        return dst;

    }

    /**
     * Trapezoid pass where the caller gives the start and end lengths, the step and the output
     * buffer directly; offset is the output row length, and the source is read with row stride
     * fromStride.
     */
    private static int[] wedgeTransformVertical(int[] source, int w, int w2, int offset, int fromStride, int fromHeight, int step, int[] dst) {
        int startWidth = w;
        int endWidth = w2;
        int stepWidth = step;
        if (stepWidth == 0) {
            stepWidth = stepWidth + 1;
        }
        int aligned = startWidth;
        int dstWidth = offset;
        int dstlength = dst.length;
        int srclength = source.length;
        int y, x, row, delta, start, end, sx, xRelation;
        x = y = delta = row = sx = 0;
        start = (dstWidth - aligned) / 2;
        end = dstWidth - (dstWidth - aligned) / 2;
        xRelation = fromHeight;
        int scaleH = fromStride;
        for (int i = 0; i < dstlength; ++i) {
            x = (x + 1) % dstWidth;
            if (x == 0) {
                // startWidth itself is the current span here, so growth or shrinking stops once it
                // matches endWidth.
                if (startWidth < endWidth) {
                    startWidth += stepWidth;
                    start = (dstWidth - startWidth) / 2;
                    end = dstWidth - (dstWidth - startWidth) / 2;
                } else if (startWidth > endWidth) {
                    startWidth -= stepWidth;
                    start = (dstWidth - startWidth) / 2;
                    end = dstWidth - (dstWidth - startWidth) / 2;
                }
                ++row;
                sx = 0;
            }
            if (x >= start && x < end) {
                sx = (sx + 1) % startWidth;
                // Source rows map one to one, since fromHeight is passed for both vertical terms;
                // columns are stretched by fromStride/startWidth.
                dst[i] = source[sourceIndex(srclength, scaleH, xRelation, startWidth, xRelation, sx, row)];
            } else {
                dst[i] = 0;
            }
        }
        return dst;

    }

    // Maps a position in a stretched row back to a clamped index into the source buffer.
    private static int sourceIndex(int srclength, int units, int xRelation, int aligned, int offset, int sx, int centerY) {
        // Column is sx*units/aligned and row is centerY*xRelation/offset, both with integer
        // percentages. For units 100, aligned 50, sx 10, offset 50, xRelation 100, centerY 3:
        // column 20, row 6, index 620.
        int trgX = units;
        int yRelation = offset * 100 / xRelation;
        int scaleH = aligned;
        int index = sx * 100 / (scaleH * 100 / trgX) + trgX * (centerY * 100 / yRelation);
        // Clamping keeps rounding and out-of-range rows within the source instead of throwing.
        if (index >= srclength) {
            index = srclength - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    /**
     * Column-wise counterpart of wedgeTransform: the output has h pixels per row and as many rows
     * as the larger length, and each output column gets a centred vertical run whose length
     * changes by the step from column to column.
     */
    private static int[] fanTransform(int[] source, int w, int w2, int h, int offset) {
        int startWidth = offset * w / 100;
        int endWidth = offset * w2 / 100;
        int step;
        int horizAlingDst = startWidth;
        if (startWidth < endWidth) {
            step = (endWidth - startWidth) / h;
            horizAlingDst = endWidth;
        } else {
            step = (startWidth - endWidth) / h;
        }
        int[] dst = new int[horizAlingDst * h];
        int stepWidth = step;
        int aligned = startWidth;
        // dstWidth is the row stride of the output and dstHeight the number of pixels walked per
        // column.
        int dstWidth = h;
        int dstHeight = horizAlingDst;
        int transformW2 = endWidth;
        int[] src = source;
        if (stepWidth == 0) {
            stepWidth = stepWidth + 1;
        }
        int dstlength = dst.length;
        int srclength = src.length;
        int y, x, row, delta, start, end, sx, xRelation;
        x = y = delta = row = sx = 0;
        start = (dstHeight - aligned) / 2;
        end = dstHeight - (dstHeight - aligned) / 2;
        xRelation = offset;
        int scaleH = h;
        for (int i = 0; i < dstlength; ++i) {
            // The run is inclusive at both ends; row counts positions inside it and wraps at
            // aligned.
            if (start <= x && end >= x) {
                // Source column y is read unchanged, and the source row is row*offset/aligned: run
                // length 50 with offset 100 turns row 10 into source row 20.
                dst[delta] = src[sourceIndex(srclength, dstWidth, offset, dstWidth, aligned, y, row)];
                row = (row + 1) % aligned;
            } else {
                dst[delta] = 0;
            }
            x = (x + 1) % dstHeight;
            // delta is worked out after moving down, so the next pass writes the next pixel; the
            // starting 0 matches column 0, row 0.
            delta = y + x * dstWidth;
            if (x == 0) {
                ++y;
                row = 0;
                sx = 0;
                // startWidth and transformW2 do not change inside the loop, so every column moves
                // the run length in the same direction.
                if (startWidth < transformW2) {
                    aligned += stepWidth;
                } else if (startWidth > transformW2) {
                    aligned -= stepWidth;
                }
                start = (dstHeight - aligned) / 2;
                end = dstHeight - (dstHeight - aligned) / 2;
            }
        }
        return dst;

    }

    /**
     * Caller-sized column variant: each output column x, walked top to bottom over offset rows,
     * gets a centred run of aligned pixels into which the whole source column is compressed.
     */
    private static int[] fanTransformVertical(int[] source, int w, int w2, int offset, int fromStride, int fromHeight, int step, int[] dst) {
        int startWidth = w;
        int endWidth = w2;
        int stepWidth = step;
        if (stepWidth == 0) {
            stepWidth = stepWidth + 1;
        }
        int aligned = startWidth;
        int dstWidth = offset;
        int dstHeight = offset;
        int transformW2 = endWidth;
        int dstlength = dst.length;
        int srclength = source.length;
        int y, x, row, delta, start, end, sx, xRelation;
        x = y = delta = row = sx = 0;
        start = (dstHeight - aligned) / 2;
        end = dstHeight - (dstHeight - aligned) / 2;
        xRelation = fromHeight;
        int scaleH = fromStride;
        for (int i = 0; i < dstlength; ++i) {
            if (start <= row && end >= row) {
                // Source row is y*fromHeight/aligned: source height 100 in a run of 50 makes run
                // position 10 read source row 20.
                dst[delta] = source[sourceIndex(srclength, fromStride, fromHeight, fromStride, aligned, x, y)];
                y = (y + 1) % aligned;
            } else {
                dst[delta] = 0;
            }
            row = (row + 1) % dstHeight;
            // The output row stride is fromStride, so dst must hold at least offset rows of
            // fromStride pixels.
            delta = x + row * fromStride;
            if (row == 0) {
                ++x;
                y = 0;
                sx = 0;
                if (startWidth < transformW2) {
                    aligned += stepWidth;
                } else if (startWidth > transformW2) {
                    aligned -= stepWidth;
                }
                start = (dstHeight - aligned) / 2;
                end = dstHeight - (dstHeight - aligned) / 2;
            }
        }
        return dst;

    }

    // Nearest-neighbour resize of sourcePixels (units x sourceHeight) into destinationPixels (width x height).
    private static void resampleIntoBuffer(final int[] sourcePixels, final int width, final int height, final int units, final int sourceHeight, final int[] destinationPixels) {
        // The loop runs over the whole destination length, so it should hold width*height pixels.
        int destinationPixelsSize = destinationPixels.length;
        int sourcePixelSize = sourcePixels.length;
        // Scale ratios as whole percentages: source 200 x 100 into 100 x 50 gives 50 for both, so
        // output (10, 3) reads 20 + 200*6 = 1220.
        int realy = height * 100 / sourceHeight;
        int realx = width * 100 / units;

        // One step before (0, 0): each pass first moves to its own pixel.
        int y = -1;
        int x = width - 1;
        for (int z = 0; z < destinationPixelsSize; ++z) {
            x = (x + 1) % width;
            if (x == 0) {
                ++y;
            }
            int xReal = x * 100 / realx;
            int yReal = y * 100 / realy;
            int index = xReal + units * yReal;
            // The clamp keeps a source index produced by rounding or by a longer destination
            // inside the source array.
            if (index >= sourcePixelSize) {
                index = sourcePixelSize - 1;
            }
            if (index < 0) {
                index = 0;
            }
            int pixel = sourcePixels[index];
            destinationPixels[z] = pixel;

        }

    }

    /**
     * Nearest-neighbour resize like resampleIntoBuffer that also caps alpha at alpha in the same
     * pass, unless alpha is 255.
     */
    private static void resampleNearestWithAlpha(int alpha, final int[] sourcePixels, final int width, final int height, final int sourceWidth, final int sourceHeight, final int[] target) {
        int x, y;
        // One step before (0, 0): each pass first moves to its own pixel.
        x = width - 1;
        y = -1;
        int targetLength = target.length;
        int sourcePixelSize = sourcePixels.length;
        int realy = height * 100 / sourceHeight;
        int realx = width * 100 / sourceWidth;

        boolean isAlphaFull = (alpha == 255) ? true : false;
        int newA = alpha << 24;
        for (int z = 0; z < targetLength; ++z) {
            x = (x + 1) % width;
            if (x == 0) {
                ++y;
            }
            int xReal = x * 100 / realx;
            int yReal = y * 100 / realy;
            int index = xReal + sourceWidth * yReal;
            if (index >= sourcePixelSize) {
                index = sourcePixelSize - 1;
            }
            if (index < 0) {
                index = 0;
            }
            int pixel = sourcePixels[index];
            final int a = (pixel & (~0xFFFFFF)) >>> 24;
            // Only pixels more opaque than alpha are lowered; e.g. with alpha 128, a pixel at 0xFF
            // becomes 0x80 and one at 0x40 stays.
            if (!isAlphaFull && a > alpha) {
                pixel &= 0x00ffffff;
                pixel |= newA;
            }
            target[z] = pixel;
        }
    }

    /**
     * Overwrites the alpha byte of every pixel with alpha, keeping the colour; alpha is expected
     * in 0..255.
     */
    private static void setAlpha(int alpha, final int[] pixels) {
        alpha = alpha << 24;
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] &= 0x00ffffff;
            pixels[i] |= alpha;
        }
    }

    /**
     * Like setAlpha, but fully transparent pixels keep alpha 0, so invisible areas stay invisible.
     */
    private static void setAlphaIfVisible(int alpha, final int[] pixels) {
        alpha = alpha << 24;
        for (int i = 0; i < pixels.length; ++i) {
            int old = pixels[i];
            if (((old & 0xff000000) != 0)) {
                pixels[i] &= 0x00ffffff;
                pixels[i] |= alpha;
            }
        }
    }

    /**
     * With background true, alpha is only capped at alpha. With background false, every pixel that
     * is not fully transparent gets exactly alpha. For alpha 100, a pixel at 50 stays 50 in the
     * first case and becomes 100 in the second; 0 stays 0 in both.
     */
    private static void clampAlpha(int alpha, final int[] pixels, final boolean background) {
        int newA = alpha << 24;
        for (int i = 0; i < pixels.length; ++i) {
            int old = pixels[i];

            // The assignment inside the test strips the colour, so old holds only the alpha byte
            // for both comparisons.
            if (((old &= 0xff000000) >>> 24 > alpha) || (!background && ((old >>> 24) != 0))) {
                pixels[i] &= 0x00ffffff;
                pixels[i] |= newA;
            }
        }
    }

    // Returns the ARGB value the device actually renders for the given colour.
    private static int normalizeColor(final int colorValue) {
        // Draws the colour into a 1 x 1 mutable image and reads it back, so the result shows the
        // device's colour depth. MIDP setColor ignores the top byte, so the alpha of colorValue
        // does not reach the result.
        Image image = Image.createImage(1, 1);
        Graphics graphics = image.getGraphics();
        graphics.setColor(colorValue);
        graphics.fillRect(0, 0, 1, 1);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }
}
