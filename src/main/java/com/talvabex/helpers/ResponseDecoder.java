/*
 * Decrypts hex-encoded AES/CBC ciphertext with a fixed key and IV and returns the plaintext,
 * decoded with the platform default charset. hexToBytes turns the hex text into the bytes the
 * cipher takes.
 */
package com.talvabex.helpers;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ResponseDecoder
{
  private static String key = "REPLACE_WITH_KEY";
  private static String hexDigits = "0123456789abcdef";
  private static String transformation = "AES/CBC/NoPadding";
  
  public static String decrypt(String encryptedHex)
    throws Exception
  {
    String keyValue = key;
    IvParameterSpec ivSpec = new IvParameterSpec("fedcba9876543210".getBytes());
    SecretKeySpec keySpec = new SecretKeySpec(keyValue.getBytes(), "AES");
    Cipher cipher = Cipher.getInstance(transformation);
    // Mode 2 is Cipher.DECRYPT_MODE. With NoPadding the input must be a multiple of 16 bytes (32
    // hex characters) or doFinal throws, and any fill bytes stay in the returned string.
    cipher.init(2, keySpec, ivSpec);
    byte[] decrypted = cipher.doFinal(hexToBytes(encryptedHex));
    return new String(decrypted);
  }
  
  private static byte[] hexToBytes(String hex)
  {
    // An odd trailing character is ignored, since the length is halved with integer division.
    int length = hex.length() / 2;
    byte[] bytes = new byte[length];
    int charIndex = 0;
    for (int byteIndex = 0;; byteIndex++)
    {
      if (byteIndex >= length) {
        return bytes;
      }
      int nextIndex = charIndex + 1;
      // Only lowercase digits are in the table: "a1" gives 0xa1, while an uppercase letter returns
      // -1 from indexOf, which the mask turns into 15.
      int high = (hexDigits.indexOf(hex.charAt(charIndex)) & 0xF) << 4;
      charIndex = nextIndex + 1;
      int value = hexDigits.indexOf(hex.charAt(nextIndex)) & 0xF | high;
      bytes[byteIndex] = ((byte)value);
    }
  }
}
