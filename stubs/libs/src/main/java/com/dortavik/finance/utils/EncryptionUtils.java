// Stand-in for the finance library's EncryptionUtils: keyed, reversible encoding of a string as hex
// (AES with a 128-bit key taken from the SHA-256 of the key string).
package com.dortavik.finance.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionUtils {

  private EncryptionUtils() {
  }

  public static String hexEncode(String plain, String key) {
    try {
      byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(keyBytes, 16), "AES"));
      StringBuilder hex = new StringBuilder();
      for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
