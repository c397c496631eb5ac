/*
 * Turns a string into comma-separated numbers by adding a fixed key to each character code modulo
 * 256, inserting a random number before characters 0 and 3, so the randoms sit at output positions
 * 0 and 4. decode skips those two positions in already parsed ints.
 */
package solmerio.browser.Common;

import java.util.Random;

/**
 * a string codec used to encrypt/decrypt the database password.
 * Default key is "z".
 */
public class StringCodec {
  /**
   * the key added to every character code
   */
  private static final int CODE_KEY = 122;

  /**
   * returns the character codes shifted by the key as a comma separated
   * list of numbers, with random numbers inserted before the first and
   * before the fourth character
   */
  public static String encode(String whois) {
    char[] s = whois.toCharArray();
    String enc = "";
    Random rand = new Random(System.currentTimeMillis());
    int i, key = CODE_KEY;

    for (i = 0; i < s.length; i++) {
      if ((i == 0) || (i == 3)) {
        // The remainder lies in -255..255, so abs gives 0..255.
        enc += Math.abs(rand.nextInt() % 256) + ",";
      }
      // For 'A' (65): (65+256+122)%256 is 187, and decode computes (187+256-122)%256, which is 65
      // again.
      enc += ((s[i] + 256 + key) % 256) + ",";
    }
    return enc;
  }

  /**
   * Skip the random numbers at positions 0 and 4 and shift the
   * remaining codes back by the key
   */
  public static String decode(int[] code) {
    int i, key = CODE_KEY;
    char[] whois = new char[code.length - 2];
    int idx = 0;

    for (i = 0; i < code.length; i++) {
      if (i == 0 || i == 4) {
        continue;
      }
      whois[idx++] = (char) ((code[i] + 256 - key) % 256);
    }
    return new String(whois);
  }

}
