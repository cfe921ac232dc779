package app.counting;

/**
 * Provides a count.
 */
public interface CountProvider {

  /** Returns a number. */
  int getCount();
}
