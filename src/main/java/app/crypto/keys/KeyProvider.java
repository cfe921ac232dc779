package app.crypto.keys;

/** Abstracts the retrieval of encryption keys. */
public interface KeyProvider {

  /** Returns the KeyMaterial to use. */
  KeyMaterial getKey();
}
