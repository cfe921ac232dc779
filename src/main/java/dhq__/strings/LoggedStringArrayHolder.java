/*
 * Keeps a copy of a string array made at construction, so later writes to the caller's array don't
 * reach values. Passing null throws NullPointerException.
 */
package dhq__.strings;

import java.util.Arrays;
import java.util.logging.Logger;

public class LoggedStringArrayHolder implements ArrayHolder {

  public static final Logger logger = Logger.getLogger(LoggedStringArrayHolder.class.getName());

  public LoggedStringArrayHolder(String[] strings) {
    this.values = Arrays.copyOf(strings, strings.length);
  }

  public String[] values;
}
