/*
 * Abstract base whose only member is a public, mutable DocumentBody field.
 */
package dhq__.store;

public abstract class BodyHolder {

    public DocumentBody body;
}
