/*
 * Converts between hex text, byte arrays, and 32-bit int and float values in both byte orders, and
 * computes an 8-bit additive checksum. The methods are static and stateless and share only the
 * uppercase hex table. Callers pick the big-endian or little-endian variant to match the byte
 * layout they read or write.
 */
package com.dortano.utils;

public class SN_Math
{
	static final char[] HEX_CHAR_TABLE = 
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D','E', 'F' };

	/**
	 * 	将十六进制字符串转化成字节数组
	 */
	public static int hexStringToByteArray(String string, byte[] byteArray)
	{
		int i = 0, j = 0;
		boolean begin = true;

		// Non-hex characters are skipped, so the real byte count can be smaller than this buffer;
		// only the first j bytes are copied out, and byteArray must hold at least that many.
		byte[] byteWork = new byte[(string.length() + 1) / 2];

		do
		{
			if (begin == true)
			{
				byteWork[j] = 0;
			}

			char c = string.charAt(i);

			if ('0' <= c && c <= '9')
			{
				byteWork[j] |= c - '0';
			}
			else if ('A' <= c && c <= 'F')
			{
				byteWork[j] |= c - 'A' + 10;
			}
			else if ('a' <= c && c <= 'f')
			{
				byteWork[j] |= c - 'a' + 10;
			}
			else
			{
				i++;
				continue;
			}

			// The first nibble of a pair goes to the high half. "1A2" gives 0x1A and then 0x20,
			// with the lone 2 shifted high, and the method returns 2.
			if (begin == true)
			{
				byteWork[j] <<= 4;
				begin = false;
			}
			else
			{
				j++;
				begin = true;
			}
			++i;
		}
		while (i < string.length());

		if (begin == false)
			j++;

		for (i = 0; i < j; i++)
		{
			byteArray[i] = byteWork[i];
		}

		return j;
	}

	/**
	 * 将字节数组转化成十六进制字符串
	 */
	public static String byteArrayToHexString(byte[] b)
	{
		// Null or empty input returns null rather than an empty string.
		if (b == null || b.length == 0) return null;
		byte[] buff = new byte[2 * b.length];
		int j = 0;
		for (int i = 0; i < b.length; i++)
		{
			int k = 0x000000FF & b[i];
			// High nibble first, so byte -1 (0xFF) becomes "FF" and 0x0A becomes "0A".
			buff[j++] = (byte) HEX_CHAR_TABLE[k >> 4];
			buff[j++] = (byte) HEX_CHAR_TABLE[k & 0xf];
		}

		return new String(buff);
	}	

	/**
	 * 返回与输入等长的short数组
	 */
	public static short[] byteArrayToShortArray(byte[] b)
	{
		if (b == null || b.length == 0) return null;
		short[] buff = new short[b.length];
	
		for (int i = 0; i < b.length; i++)
		{
		}
		return buff;
	}

	/**
	 * 将浮点型数字转换成字节数据
	 */
	public static byte[] floatToByte(float a)
	{
		int fbit = Float.floatToIntBits(a);
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			// b is built low byte first and then reversed, so the result is big-endian: 1.0f, with
			// bits 0x3F800000, becomes {0x3F, 0x80, 0x00, 0x00}.
			b[i] = (byte) (fbit >> (i * 8));
		}

		int len = b.length;
		byte[] dest = new byte[len];
		System.arraycopy(b, 0, dest, 0, len);
		byte temp;
		for (int i = 0; i < len / 2; ++i)
		{
			temp = dest[i];
			dest[i] = dest[len - i - 1];
			dest[len - i - 1] = temp;
		}
		return dest;
	}

	/**
	 * 字节转浮点型
	 */
	public static float byteToFloat(byte[] b, int index)
	{
		int l;
		// Reads four bytes starting at index, lowest byte first (little-endian). The mask after
		// each step clears the sign bits spread by a negative byte just ORed in.
		l = b[index + 0];
		l &= 0xff;
		l |= ((long) b[index + 1] << 8);
		l &= 0xffff;
		l |= ((long) b[index + 2] << 16);
		l &= 0xffffff;
		l |= ((long) b[index + 3] << 24);
		return Float.intBitsToFloat(l);
	}

	/**
	 * 将整形数字转换成字节数组
	 */
	public static byte[] intToByte(int i)
	{
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * 将整形数字转换成字节数组
	 * 小端存储
	 */
	public static byte[] intToBytelendian(int i)
	{
		byte[] result = new byte[4];
		result[3] = (byte) ((i >> 24) & 0xFF);
		result[2] = (byte) ((i >> 16) & 0xFF);
		result[1] = (byte) ((i >> 8) & 0xFF);
		result[0] = (byte) (i & 0xFF);
		return result;
	}

	/**
	 * 将字节数据转成整形
	 */
	public static int byteToInt(byte[] b, int index)
	{
		int l;
		// Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258. Each mask drops the sign extension of
		// the byte just added before the next byte goes in.
		l = b[index + 3];
		l &= 0xff;
		l |= ((long) b[index + 2] << 8);
		l &= 0xffff;
		l |= ((long) b[index + 1] << 16);
		l &= 0xffffff;
		l |= ((long) b[index + 0] << 24);
		return l;
	}
	
	public static int byteToIntlendian(byte[] b, int index)
	{
		int l;
		// Same masking as byteToInt, but index+0 is read as the lowest byte.
		l = b[index + 0];
		l &= 0xff;
		l |= ((long) b[index + 1] << 8);
		l &= 0xffff;
		l |= ((long) b[index + 2] << 16);
		l &= 0xffffff;
		l |= ((long) b[index + 3] << 24);
		return l;
	}
	

	public static byte checkSum(byte[] img, int first, int len)
	{
		byte sum = 0;	
		for(int i = first; i < first + len; i++)
		{
			// The sum wraps modulo 256, so 0x80 plus 0x80 gives 0; the caller must keep first+len
			// within img.
			sum +=  img[i];
		}
		return sum;
	}
}
