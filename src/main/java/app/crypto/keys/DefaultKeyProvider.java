package app.crypto.keys;

/**
 * Key provider that supplies no key material.
 */
public class DefaultKeyProvider implements KeyProvider {

  @Override
  public KeyMaterial getKey() {
    // Always null, so callers must handle a missing key.
    return null;
  }
}
