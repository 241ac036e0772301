/*
 * Decrypts data blocks with an XXTEA-style routine under a key given as a string or bytes.
 * decryptToString and decryptBytes turn the key into UTF-8 bytes, decrypt packs data and key into
 * little-endian int words, btea reverses the rounds in place, and toBytes unpacks the words again.
 * Failures come back as null rather than exceptions.
 */
package app.monitor;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class XxteaCipher {
  /**
   * Round function: mixes the neighbouring words y and z with sum and the key word chosen by (p &
   * 3) ^ e.
   */
  private static int mix(final int sum, final int y, final int z,
      final int p, final int e, final int[] k) {
    return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
  }

  public static final byte[] decryptBytes(byte[] d, String k) {
	  try {
		return decrypt(d, k.getBytes("UTF-8"));
	} catch (UnsupportedEncodingException e) {
		return null;
	}
  }
  
  public static final byte[] decrypt(final byte[] data, final byte[] key) {
    // Empty input is returned as is; otherwise the output is a whole number of 4-byte words, so 10
    // input bytes give 12 output bytes, the last two zero-padded.
    if (data.length == 0) {
      return data;
    }
    return toBytes(btea(toInts(data, false), toInts(padKey(key), false)), false);
  }

  private static int[] btea(int[] v, final int[] k) {
	  final int DELTA=0x9e3779b9;
    final int n = v.length - 1;
    // Input of fewer than two words is returned unchanged.
    if (n < 1) {
      return v;
    }
    int z;
    int y = v[0];
    // Round count shrinks as data grows, e.g. 8 words gives n = 7 and 6 + 52/8 = 12 rounds; sum
    // starts at rounds times DELTA and reaches 0 after the last round through int wraparound.
    final int q = 6 + 52 / (n + 1);
    int sum = q * (DELTA);
    while (sum != 0) {
      final int e = sum >>> 2 & 3;
      int p = n;
      while (p > 0) {
        z = v[p - 1];
        y = v[p] -= mix(sum, y, z, p, e, k);
        p--;
      }
      z = v[n];
      y = v[0] -= mix(sum, y, z, p, e, k);
      sum = sum - (DELTA);
    }

    return v;
  }
  
  public static final String decryptToString(byte[] in, String k) {
	  try {
	byte[] outToBytes = decryptBytes(in, k);
	if(outToBytes==null) {
		 Log.d("MapItFast", "bytes null decrypt");
		return null;
	}
	return new String(outToBytes,"UTF-8");
	} catch (UnsupportedEncodingException e) {
		Log.d("MapItFast", "Unsupported Encoding decrypt");
		return null;
	}
  }
  
  /**
   * Keys are zero-padded or truncated to exactly 16 bytes, i.e. four int words.
   */
  private static byte[] padKey(final byte[] key) {
    if (key.length == 16) {
      return key;
    }
    final byte[] fixedKey = new byte[16];
    if (key.length < 16) {
      System.arraycopy(key, 0, fixedKey, 0, key.length);
    } else {
      System.arraycopy(key, 0, fixedKey, 0, 16);
    }
    return fixedKey;
  }

  private static byte[] toBytes(final int[] v, final boolean includeLength) {
    int length = v.length << 2;
    if (includeLength) {
      final int m = v[v.length - 1];
      length -= 4;
      if (m < length - 3 || m > length) {
        return null;
      }
      length = m;
    }
    final byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) {
      // Word i/4 supplies byte i from its low byte upward, little-endian.
      bytes[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
    }
    return bytes;
  }

  private static int[] toInts(final byte[] bytes, final boolean includeLength) {
    int i;
    int[] result;
    // Rounds the word count up, e.g. 5 bytes give 2 words; bytes {1,2,3,4} pack to 0x04030201.
    int n = (bytes.length & 3) == 0 ? bytes.length >>> 2
        : (bytes.length >>> 2) + 1;
    if (includeLength) {
      result = new int[n + 1];
      result[n] = bytes.length;
    } else {
      result = new int[n];
    }
    n = bytes.length;
    for (i = 0; i < n; ++i) {
      final int[] words = result;
      final int wordIndex = i >>> 2;
      words[wordIndex] = words[wordIndex] | ((bytes[i] & 255) << ((i & 3) << 3));
    }
    return result;
  }
}
