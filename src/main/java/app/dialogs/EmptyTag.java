/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package app.dialogs;

public abstract class EmptyTag {

}
