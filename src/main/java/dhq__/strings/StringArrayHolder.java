/*
 * Copies the given array at construction, so values stays separate from the caller's array.
 */
package dhq__.strings;

import java.util.Arrays;

public class StringArrayHolder implements ArrayHolder{

  public StringArrayHolder(String[] strings) {
    this.values = Arrays.copyOf(strings, strings.length);
  }

  public String[] values;
}
