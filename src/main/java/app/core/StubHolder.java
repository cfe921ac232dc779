/*
 * An empty abstract type with nothing declared in its body.
 */
package app.core;

public abstract class StubHolder {
}
