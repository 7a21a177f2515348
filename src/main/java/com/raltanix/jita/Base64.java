/*
 * Converts bytes to URL-safe Base64 text and back. Encoding turns each group of up to three bytes
 * into four characters and pads with '='. Decoding strips the padding and maps each character
 * through a reverse table, rejecting bad lengths or characters. The static block fills both tables
 * when the class loads.
 */
package com.raltanix.jita;

/**
 * <p>Encodes and decodes Base64 using the URL-safe alphabet ('-' and '_').</p>
 */
public final class Base64
{
  private Base64(){}

  public static char[] encode(byte[] buf)
  {
    int size = buf.length;
    // There are four characters per started group of three bytes, so 4 bytes give (6/3)*4 = 8
    // characters and empty input gives none.
    char[] ar = new char[((size + 2) / 3) * 4];
    int a = 0;
    int i = 0;
    while (i < size)
    {
      byte b0 = buf[i++];
      byte b1 = (i < size) ? buf[i++] : 0;
      byte b2 = (i < size) ? buf[i++] : 0;

      int mask = 0x3F;
      ar[a++] = ALPHABET[(b0 >> 2) & mask];
      // Masking b1 with 0xFF stops a negative byte's sign bits from leaking in, and the final mask
      // keeps six bits.
      ar[a++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
      ar[a++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
      ar[a++] = ALPHABET[b2 & mask];
    }
    // The cases fall through: one leftover byte overwrites the last two characters with '=', and
    // two leftover bytes overwrite only the last.
    switch(size % 3)
    {
      case 1: ar[--a] = '=';
      case 2: ar[--a] = '=';
    }
    return ar;
  }


  public static byte[] decode(String s)
  {
    char[] in = s.toCharArray();

    int iLen = in.length;
    if ((iLen & 0x3) != 0) throw new IllegalArgumentException(
      "Length of Base64 encoded input string is not a multiple of 4.");
    while (iLen > 0 && in[iLen-1] == '=') iLen--;
    // The output size comes from the unpadded length: "QQ==" leaves 2 characters, so 2*3/4 = 1
    // byte.
    int oLen = (iLen * 3) / 4;
    byte[] out = new byte[oLen];
    int ip = 0;
    int iEnd = iLen;
    int op = 0;
    while (ip < iEnd)
    {
      char i0 = in[ip++];
      char i1 = in[ip++];
      // Characters missing after the padding read as 'A', which is worth zero, and the guards
      // below drop their bytes.
      char i2 = ip < iEnd ? in[ip++] : 'A';
      char i3 = ip < iEnd ? in[ip++] : 'A';
      if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) throw new IllegalArgumentException(
        "Illegal character in Base64 encoded data.");
      byte b0 = DECODE_TABLE[i0];
      byte b1 = DECODE_TABLE[i1];
      byte b2 = DECODE_TABLE[i2];
      byte b3 = DECODE_TABLE[i3];
      if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) throw new IllegalArgumentException(
        "Illegal character in Base64 encoded data.");
      int o0 = (b0 << 2) | (b1 >>> 4);
      int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
      int o2 = ((b2 & 3) << 6) | b3;
      out[op++] = (byte) o0;
      if (op < oLen) out[op++] = (byte) o1;
      if (op < oLen) out[op++] = (byte) o2;
    }
    return out;
  }

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  private static char[] ALPHABET = new char[64];
  private static byte[] DECODE_TABLE;

  static
  {
    int i = 0;
    for (char c = 'A'; c <= 'Z'; c++) ALPHABET[i++] = c;
    for (char c = 'a'; c <= 'z'; c++) ALPHABET[i++] = c;
    for (char c = '0'; c <= '9'; c++) ALPHABET[i++] = c;
    ALPHABET[i++] = '-';
    ALPHABET[i++] = '_';

    DECODE_TABLE = new byte[128];
    for (i = 0; i < DECODE_TABLE.length; i++)  DECODE_TABLE[i] = -1;
    for (i = 0; i < 64; i++) DECODE_TABLE[ALPHABET[i]] = (byte) i;

  }

}
