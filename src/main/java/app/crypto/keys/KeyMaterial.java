package app.crypto.keys;

import java.util.Arrays;

/**
 * Holds a copy of 32 bytes of key material.
 */
public class KeyMaterial {

  private static final int KEY_LENGTH = 32;

  private final byte[] keyBytes;

  /**
   * Creates a KeyMaterial from a copy of the given 32 key bytes.
   *
   * @param key key to the data
   */
  public KeyMaterial(byte[] key) {
    if (key == null) {
      throw new IllegalArgumentException("Key array must not be null");
    }
    if (key.length != KEY_LENGTH) {
      throw new IllegalArgumentException("Key array must be 32 bytes");
    }
    // The copy keeps later changes to the caller's array from altering the stored key.
    keyBytes = Arrays.copyOf(key, KEY_LENGTH);
  }

  /** Returns a copy of the key as a byte array. */
  public byte[] getKeyBytes() {
    // A copy is returned so callers cannot change the held bytes.
    return Arrays.copyOf(keyBytes, keyBytes.length);
  }
}
