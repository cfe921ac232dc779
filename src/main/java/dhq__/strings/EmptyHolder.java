/*
 * Implements the marker interface while holding no data of its own.
 */
package dhq__.strings;

public class EmptyHolder implements ArrayHolder {

}
