/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.net.tasks;

abstract public class BaseSession {
}
