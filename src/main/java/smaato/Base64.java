/*
 * Supplies the standard Base64 alphabet and a decode table, and encodes or decodes one 4-character
 * group per call. Callers loop over the groups themselves.
 */
package smaato;

/**
 * Base64 tables and the coding of one group: 1 to 3 bytes as 4 characters.
 */
public final class Base64
{
	/**
	 * Decode table value of white space and of characters outside the alphabet; readers skip
	 * values of -5 and below.
	 */
	private static final byte SKIP = -9;
	/**
	 * Decode table value of the padding character '='.
	 */
	private static final byte PAD = -1;
	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	private Base64()
	{
	}

	/**
	 * @param options not used; there is one alphabet
	 * @return the 64 characters by value
	 */
	public static byte[] getEncodeTable(int options)
	{
		return ALPHABET;
	}

	/**
	 * @param options not used; there is one alphabet
	 * @return for each of the 128 ASCII characters its value, PAD for '=' and SKIP for the rest
	 */
	public static byte[] getDecodeTable(int options)
	{
		byte[] table = new byte[128];
		for (int i = 0; i < table.length; i++)
		{
			table[i] = SKIP;
		}
		for (int i = 0; i < ALPHABET.length; i++)
		{
			// Each alphabet character maps to its position, so 'A' gives 0 and '/' gives 63.
			table[ALPHABET[i]] = (byte) i;
		}
		table['='] = PAD;
		return table;
	}

	/**
	 * Encodes len (1 to 3) bytes of in as 4 characters into out, padded with '='.
	 * 
	 * @return out
	 */
	public static byte[] encodeGroup(byte[] out, byte[] in, int len, byte[] table)
	{
		// Up to three bytes fill a 24-bit number from the top, and each 6-bit slice picks one
		// character. The single byte 0x4D gives 'T', 'Q', then two '='.
		int bits = (in[0] & 0xff) << 16;
		if (len > 1)
		{
			bits |= (in[1] & 0xff) << 8;
		}
		if (len > 2)
		{
			bits |= in[2] & 0xff;
		}
		out[0] = table[(bits >>> 18) & 0x3f];
		out[1] = table[(bits >>> 12) & 0x3f];
		out[2] = (len > 1) ? table[(bits >>> 6) & 0x3f] : (byte) '=';
		out[3] = (len > 2) ? table[bits & 0x3f] : (byte) '=';
		return out;
	}

	/**
	 * Decodes the 4 characters at in[inOff] into out at outOff.
	 * 
	 * @return the number of bytes decoded: 3, or fewer where the group is padded
	 */
	public static int decodeGroup(byte[] in, int inOff, byte[] out, int outOff, int options)
	{
		// The table is built anew on each call.
		byte[] table = getDecodeTable(options);
		int bits = 0;
		int chars = 0;
		for (int i = 0; i < 4; i++)
		{
			// The first negative value, whether padding, white space or a non-alphabet character,
			// ends the group. Masking with 0x7f keeps the index inside the 128-entry table.
			byte value = table[in[inOff + i] & 0x7f];
			if (value < 0)
			{
				break;
			}
			bits |= value << (18 - 6 * i);
			chars++;
		}
		// Only whole bytes are kept: 4 characters give 3 bytes, 3 give 2, 2 give 1, and 1 gives 0.
		int len = (chars * 6) / 8;
		for (int i = 0; i < len; i++)
		{
			out[outOff + i] = (byte) (bits >>> (16 - 8 * i));
		}
		return len;
	}
}
