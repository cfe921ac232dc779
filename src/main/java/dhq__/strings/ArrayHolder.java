/*
 * Declares a marker interface with no methods, implemented by the string holders.
 */
package dhq__.strings;

public interface ArrayHolder {

}
