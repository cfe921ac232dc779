/*
 * Declares an empty abstract class with no members of its own.
 */
package app.parcel.values;

public abstract class ValueType {}
