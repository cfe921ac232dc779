/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.net.tasks;

public abstract class BaseNotifier {
}
