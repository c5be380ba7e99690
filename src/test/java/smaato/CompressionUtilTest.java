/*
 * Checks CompressionUtil's deflate helpers: the CRC, the length-code lookup, and Huffman lengths
 * built from frequencies, then turned into canonical, bit-reversed codes and a decode tree. It
 * also checks skipping a gzip header that has every optional field, handing the rest to
 * java.util.zip.Inflater.
 */
package smaato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressionUtilTest
{
	@Test
	public void crc32OfCheckString()
	{
		int[] table = new int[256];
		byte[] data = "123456789".getBytes();
		assertEquals(0xCBF43926, CompressionUtil.updateCrc(table, 0, data, 0, data.length));
		// The CRC of the first four bytes, passed back in together with the other five, must equal
		// one call over all nine, so updateCrc continues from its second argument.
		int part = CompressionUtil.updateCrc(table, 0, data, 0, 4);
		assertEquals(0xCBF43926, CompressionUtil.updateCrc(table, part, data, 4, 5));
	}

	@Test
	public void codeTablesAreSearchedByBase()
	{
		// The expected indices follow the deflate length codes: index 8 has base 11 with one extra
		// bit and so covers 12, no code exists below length 3, and 258 has index 28.
		assertEquals(8, CompressionUtil.findCodeIndex(CompressionUtil.LENGTH_CODE_TABLE, 12));
		assertEquals(-1, CompressionUtil.findCodeIndex(CompressionUtil.LENGTH_CODE_TABLE, 2));
		assertEquals(28, CompressionUtil.findCodeIndex(CompressionUtil.LENGTH_CODE_TABLE, 258));
	}

	@Test
	public void huffmanCodesBuildAndDecode() throws IOException
	{
		byte[] lengths = new byte[5];
		CompressionUtil.buildLengthsLimited(new int[] {8, 4, 2, 1, 1}, lengths, 15);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 4}, lengths);

		int[] codes = new int[5];
		CompressionUtil.buildCanonicalCodes(codes, lengths);
		// Canonical codes count up within a length and shift left at the next: 0, then (0+1)<<1 =
		// 2, (2+1)<<1 = 6, (6+1)<<1 = 14 and 15.
		assertArrayEquals(new int[] {0, 2, 6, 14, 15}, codes);
		CompressionUtil.reverseBits(codes, lengths);
		// Each code is reversed within its length, so 10 becomes 1, 110 becomes 3 and 1110 becomes
		// 7, because bits are read lowest first.
		assertArrayEquals(new int[] {0, 1, 3, 7, 15}, codes);

		short[] tree = new short[40];
		CompressionUtil.buildDecodeTree(codes, lengths, new int[] {'a', 'b', 'c', 'd', 'e'}, tree);
		// c (110), a (0), e (1111), b (10), lowest bit first
		long[] bits = {0x3 | (0x0 << 3) | (0xF << 4) | (0x1 << 8), 10};
		// bits[0] holds the stream and bits[1] the 10 bits left; the four symbols use 3 + 1 + 4 +
		// 2 of them, so the count must end at 0.
		StringBuffer decoded = new StringBuffer();
		for (int i = 0; i < 4; i++)
		{
			decoded.append((char) CompressionUtil.decodeSymbol(bits, tree));
		}
		assertEquals("caeb", decoded.toString());
		assertEquals(0, bits[1]);
	}

	@Test
	public void lengthsAreLimited()
	{
		byte[] lengths = new byte[5];
		CompressionUtil.buildLengthsLimited(new int[] {8, 4, 2, 1, 1}, lengths, 3);
		int kraft = 0;
		for (int i = 0; i < lengths.length; i++)
		{
			assertEquals(true, lengths[i] >= 1 && lengths[i] <= 3);
			// A length L adds 2^(3-L), and a prefix code keeps the sum within 8; for example,
			// 2,2,2,3,3 sums to exactly 8.
			kraft += 1 << (3 - lengths[i]);
		}
		assertEquals(true, kraft <= 8);
	}

	@Test
	public void fixedTablesHoldReversedCodes()
	{
		int[] literalCodes = new int[288];
		byte[] literalLengths = new byte[288];
		int[] distanceCodes = new int[30];
		byte[] distanceLengths = new byte[30];
		CompressionUtil.initFixedTables(literalCodes, literalLengths, distanceCodes, distanceLengths);
		// literal 0 is 00110000 (8 bits), end of block 256 is 0000000 (7 bits), distance 1 is 00001
		assertEquals(0x0C, literalCodes[0]);
		assertEquals(8, literalLengths[0]);
		assertEquals(0, literalCodes[256]);
		assertEquals(7, literalLengths[256]);
		assertEquals(0x10, distanceCodes[1]);
	}

	@Test
	public void gzipHeaderIsSkippedUpToTheDeflateData() throws Exception
	{
		byte[] text = "banner banner banner".getBytes();
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(text);
		deflater.finish();
		byte[] deflated = new byte[100];
		int deflatedLength = deflater.deflate(deflated);

		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		// magic, deflate, flags FHCRC|FEXTRA|FNAME|FCOMMENT, mtime, xfl, os
		gzip.write(new byte[] {0x1f, (byte) 0x8b, 8, 2 | 4 | 8 | 0x10, 0, 0, 0, 0, 0, 3});
		// FEXTRA is a length of 3, written low byte first, followed by three extra bytes.
		gzip.write(new byte[] {3, 0, 'x', 'y', 'z'});
		gzip.write("name.txt\0a comment\0".getBytes());
		// These are the two FHCRC bytes, which the test expects to be skipped whatever their
		// value.
		gzip.write(new byte[] {0x12, 0x34});
		gzip.write(deflated, 0, deflatedLength);

		ByteArrayInputStream in = new ByteArrayInputStream(gzip.toByteArray());
		CompressionUtil.skipGzipHeader(in);
		byte[] rest = new byte[in.available()];
		in.read(rest);
		Inflater inflater = new Inflater(true);
		inflater.setInput(rest);
		byte[] inflated = new byte[text.length];
		assertEquals(text.length, inflater.inflate(inflated));
		assertArrayEquals(text, inflated);
	}

	@Test(expected = IOException.class)
	public void notGzipIsRefused() throws IOException
	{
		// The second magic byte is 0x8c instead of 0x8b.
		CompressionUtil.skipGzipHeader(new ByteArrayInputStream(new byte[] {0x1f, (byte) 0x8c, 8, 0}));
	}
}
