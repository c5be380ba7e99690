package smaato;

import java.io.IOException;
import java.io.InputStream;

public final class CompressionUtil {
	// search an array of value pairs for a particular value and
	// return the found position
	public final static int findCodeIndex(int[] codeTable, int value) {
		// Table holds (extra bits, base) pairs. Counts pairs whose base is <= value and returns
		// the last one, or -1 if value is below the first base. For example, 12 in
		// LENGTH_CODE_TABLE gives 8, the pair (1, 11).
		int i;
		for (i = 0;
				i < (codeTable.length >> 1) &&
				value >= codeTable[((i << 1) + 1)];
				i++);
		return i - 1;
	}
	// length of the binary representation of a
	// particular code can be found in the LENGTH_CODE_TABLE array. The
	// ith and (i+1)th element of this array gives the number of extra bits
	// to be read from the bitstream and the length of a block of data
	// respectively.
	public final static int[] LENGTH_CODE_TABLE = {
		// Length Codes
		0, 3, 0, 4, 0, 5, 0, 6,
		0, 7, 0, 8, 0, 9, 0, 10,
		1, 11, 1, 13, 1, 15, 1, 17,
		2, 19, 2, 23, 2, 27, 2, 31,
		3, 35, 3, 43, 3, 51, 3, 59,
		4, 67, 4, 83, 4, 99, 4, 115,
		5, 131, 5, 163, 5, 195, 5, 227, 0, 258
	};
	// The distance of a particular code can be found in the
	// DISTANCE_CODE_TABLE array. The ith and (i+1)th element of this array
	// gives the number of extra bits to be read from the bitstream and the
	// distance of the block of data respectively.
	public final static int[] DISTANCE_CODE_TABLE = {
		// Dist Codes
		0, 1, 0, 2, 0, 3, 0, 4,
		1, 5, 1, 7, 2, 9, 2, 13,
		3, 17, 3, 25, 4, 33, 4, 49,
		5, 65, 5, 97, 6, 129, 6, 193,
		7, 257, 7, 385,
		8, 513, 8, 769,
		9, 1025, 9, 1537, 10, 2049, 10, 3073,
		11, 4097, 11, 6145, 12, 8193, 12, 12289,
		13, 16385, 13, 24577
	};
	// Huffman (or prefix) codes used here are also known
	// as canonical Huffman codes. Which basically implies that
	// codes of a particular length are binary incremented representations
	// of previous codes of same length added to the first code of next
	// higher length.

	// The canonical code is that code which is formed by assigning prefix
	// values in numerical order.
	public final static void buildCanonicalCodes(int[] codes, byte[] lengths) {
		// first find the biggest length of a symbol
		int maxLengthSymbols = 0;
		for (int i = 0; i < lengths.length; i++) {
			maxLengthSymbols = maxLengthSymbols > lengths[i] ? maxLengthSymbols : lengths[i];
		}
		// Plus one so the largest length is itself a valid index into bl_count and next_code.
		maxLengthSymbols += 1;
		// calculate the number of codes for each length
		short[] bl_count = new short[maxLengthSymbols];
		for (int i = 0; i < lengths.length; i++) {
			bl_count[lengths[i]]++;
		}
		// Find the numerical value of the smallest code for each length.
		int code = 0;
		int[] next_code= new int[maxLengthSymbols];
		// Zero-length symbols are unused and must not take up code space.
		bl_count[0] = 0;
		for (int bits = 1; bits < maxLengthSymbols; bits++) {
			// For lengths {2,1,3,3}, next_code is [_,0,2,6]. The symbols get codes 10, 0, 110 and
			// 111.
			code = (code + bl_count[bits - 1]) << 1;
			next_code[bits] = code;
		}
		// Assign numerical values to all codes. The
		// code length in this implementation is represented
		// as a byte array.
		for (int n = 0; n < codes.length; n++) {
			int len = lengths[n];
			if (len != 0) {
				codes[n] = next_code[len];
				next_code[len]++;
			}
		}
	}
	// Since during the inflate process we read the
	// bitstreams in the reverse order, reverse the
	// bits of the canonical code of each symbol.
	public final static void reverseBits(int[] codes, byte[] lengths) {
		for (int i = 0; i < codes.length; i++) {
			int code = codes[i];
			int rev = 0;
			for (int j = 0; j < lengths[i]; j++) {
				// The bit is added before the shift, so one shift too many is made and undone
				// below. For example, 110 of length 3 becomes 011.
				rev |= ((code >>> j) & 1);
				rev <<= 1;
			}
			codes[i] = (rev >>> 1);
		}
	}
	// initialize the huffman tree for the fixed codes
	public final static void initFixedTables(int[] staticliteralCodes, byte[] staticliteralLengths,
			int[] staticdistanceCodes, byte[] staticdistanceLengths) {
		// initialize the static literal table
		for (int i = 0; i <= 143; i++) {
			staticliteralCodes[i] = (0x0030 + i);
			staticliteralLengths[i] = 8;
		}
		for (int i = 144; i <= 255; i++) {
			staticliteralCodes[i] = (0x0190 + i - 144);
			staticliteralLengths[i] = 9;
		}
		for (int i = 256; i <= 279; i++) {
			staticliteralCodes[i] = (0x0000 + i - 256);
			staticliteralLengths[i] = 7;
		}
		for (int i = 280; i < 286; i++) {
			staticliteralCodes[i] = (0x00c0 + i - 280);
			staticliteralLengths[i] = 8;
		}
		reverseBits(staticliteralCodes, staticliteralLengths);
		// initialize the static distance table
		for (int i = 0; i < staticdistanceCodes.length; i++) {
			staticdistanceCodes[i] = i;
			staticdistanceLengths[i] = 5;
		}
		reverseBits(staticdistanceCodes, staticdistanceLengths);
	}
	//build lengths for a given code array
	public final static void buildLengthsLimited(int[] symbols,
			byte[] lengths,
			int maximumSymbolLength) {
		// Needs at least two symbols, because nodeSize[1] is read. lengths must start at zero,
		// since it is only ever incremented.
		int treeSize = symbols.length;
		//allocate nodes tables
		int[] nodeSize = new int[treeSize];
		int[] nodeGroup = new int[treeSize];
		// Populate nodes table
		short nodeNumber = 0;
		while (nodeNumber < symbols.length) {
			if (symbols[nodeNumber] != 0) {
				nodeSize[nodeNumber] = symbols[nodeNumber];
			} else {
				// Zero-frequency symbols get the sentinel value, so they are never picked while
				// real nodes remain.
				nodeSize[nodeNumber] = 0x7FFFFFFF;
			}
			// The index is read before the increment, so each symbol starts in its own group.
			nodeGroup[nodeNumber] = nodeNumber++;
		}
		// loops to compute symbols length
		while (true) {
			int small2, small1;
			//Find first small node.
			if (nodeSize[0] < nodeSize[1]) {
				small1 = 0;
				small2 = 1;
			} else {
				small1 = 1;
				small2 = 0;
			}
			for (int i = 2; i < symbols.length; i++) {
				if (nodeSize[i] < nodeSize[small1]) {
					small2 = small1;
					small1 = i;
				} else if (nodeSize[i] < nodeSize[small2]) {
					small2 = i;
				}
			}
			// stop when only one node is left
			if (nodeSize[small2] == 0x7FFFFFFF) {
				break;
			}
			// join the two smallest entities
			nodeSize[small1] += nodeSize[small2];
			int group = nodeGroup[small2];
			nodeSize[small2] = 0x7FFFFFFF;
			// for all symbols of the joined nodes, increase its length
			for (int i = 0; i < symbols.length; i++) {
				if (nodeGroup[i] == group) {
					nodeGroup[i] = nodeGroup[small1];
					lengths[i]++;
				} else if(nodeGroup[i]==nodeGroup[small1]) {
					lengths[i]++;
				}
			}
		}
		// alter lengths if length exceeds maximum
		int oflow = 0;
		for (int i = 0; i < lengths.length; i++) {
			if (lengths[i] > maximumSymbolLength) {
				oflow++;
			}
		}
		if (oflow != 0) {
			System.out.println(" fixing "+oflow+" overflows "+" because of max="+maximumSymbolLength);
			// create table of overflows
			short[] of = new short[oflow];
			oflow = 0;
			for (short i = 0; i < lengths.length; i++) {
				if (lengths[i] > maximumSymbolLength) {
					of[oflow++] = i;
				}
			}
			// find the node with the shortest non-zero length
			int j = 0;
			for (int i = 0; i < lengths.length; i++) {
				if (lengths[i] == 0) {
					continue;
				}
				if (lengths[j] > lengths[i]) {
					j = i;
				}
			}
			while (oflow != 0) {
				// find the longest node still below the maximum
				int longest = j;
				for (int i = 0; i < lengths.length; i++) {
					if (lengths[i] < maximumSymbolLength) {
						if (lengths[longest] < lengths[i]) {
							longest = i;
						}
					}
				}
				// From the table of overflows, find the two longest entities.
				short i1 = 0, i2 = 0;
				for (int i = 0; i < of.length; i++) {
					if (lengths[of[i]]>lengths[i1]) {
						i1 = of[i];
					} else if(lengths[of[i]] == lengths[i1]) {
						i2 = of[i];
					}
				}
				lengths[longest]++;
				lengths[i1] = lengths[longest];
				lengths[i2]--;
				oflow--;
				// remove one more from overflows once it fits
				if (lengths[i2] == maximumSymbolLength) {
					oflow--;
				}
			}
		}
	}
	// the huffman tree is stored as an array of short pairs:
	// inner nodes hold the indexes of their two children,
	// leaves hold -1 followed by the symbol value.
	public final static void buildDecodeTree(int[] decodeCodes,
			byte[] decodeCodeLengths,
			int[] decodeValues,
			short[] tree) {
		// A zero child means "not allocated yet". Node 0 is the root, so no child ever points back
		// to 0.
		for (int i = 0; i < tree.length; i++) {
			tree[i] = 0;
		}
		// initialize symbols
		short treePoolIndex = 1;
		for (short i = 0; i < decodeCodes.length; i++) {
			if (decodeCodeLengths[i] != 0) {
				short dc = 0;
				for (short j = 0; j < decodeCodeLengths[i]; j++) {
					// Both children of a node are allocated together. Each node takes two shorts.
					if (tree[(dc << 1 )+ 0] == 0) {
						tree[(dc << 1 )+ 0] = treePoolIndex++;
						tree[(dc << 1 )+ 1] = treePoolIndex++;
					}
					// Codes are walked least significant bit first, which matches the reversed
					// codes.
					dc = tree[(dc << 1) + ((decodeCodes[i] >>> j) & 1)];
				}
				// -1 marks a leaf. The symbol value is narrowed to a short.
				tree[(dc << 1) + 0] = -1;
				tree[(dc << 1) + 1] = (short) decodeValues[i];
			}
		}
	}
	// decode the symbol using huffman decoding:
	// walks down the tree one bit at a time until a leaf
	// is reached and returns the value of the symbol.
	public final static int decodeSymbol(long[] bitBuffer, short[] tree)
	throws IOException {
		// bitBuffer[0] holds pending bits with the lowest bit first, and bitBuffer[1] holds their
		// count. The count is not checked here. Reaching node 0 means the bits match no code.
		int symbol = 0;
		while (tree[(symbol << 1) + 0] != -1) {
			symbol = tree[(symbol << 1) + (int) (bitBuffer[0] & 1)];
			bitBuffer[0] >>>= 1;
			bitBuffer[1]--;
			if (symbol == 0) {
				throw new IOException("5");
			}
		}
		return tree[(symbol << 1) + 1];
	}
	// set the input stream to be ready for decoding
	public final static void skipGzipHeader(InputStream zIn) throws IOException {
		// get 0x1f and 0x8b
		if (zIn.read() != 0x1f ||
				zIn.read() != 0x8b) {
			throw new IOException("0");
		}
		// next byte must be of type 8
		if (zIn.read() != 8) {
			throw new IOException("0");
		}
		// now the zip flags
		int flags = zIn.read();
		// set up skip to ignore the next six bytes
		zIn.skip(6);
		// skip the extra field
		if ((flags & 4) == 4) {
			// Two-byte little-endian length. Operands are evaluated left to right, so the first
			// read is the low byte.
			zIn.skip(zIn.read() | (zIn.read() << 8));
		}
		// skip the zero-terminated file name
		if ((flags & 8) == 8) {
			while (zIn.read() > 0);
		}
		// skip the zero-terminated comment
		if ((flags & 0x10) == 0x10) {
			while (zIn.read() > 0);
		}
		// skip the header crc
		if ((flags & 2) == 2) {
			zIn.skip(2);
		}
	}
	// crc-32 of length bytes of buffer starting at offset
	public final static int updateCrc(int[] crcTable,
			int crc,
			byte[] buffer,
			int offset,
			int length) {
		// build the crc table on first use
		if (crcTable[2] == 0) {
			buildCrcTable(crcTable);
		}
		int c = crc;
		// Inverting on entry and exit lets calls chain. Pass the previous result in, and start
		// with 0.
		c = ~c;
		int pt = length;
		for (int i = 0; i < pt; i++) {
			// The sign extension of the byte only touches high bits, which & 255 removes.
			c = crcTable[(c ^ buffer[i + offset]) & 255] ^ (c >>> 8);
		}
		return c ^ (0xffffffff);
	}
	// builds the crc table used above
	private final static void buildCrcTable(int[] crcTable) {
		for (int i = 0; i < 256; i++) {
			int r = i;
			for (int j = 0; j < 8; j++) {
				if ((r & 1) == 1) {
					r = 0xEDB88320 ^ (r >>> 1);
				} else {
					r >>>= 1;
				}
			}
			crcTable[i] = r;
		}
	}
}
