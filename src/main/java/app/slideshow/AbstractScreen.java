/*
 * Declares an empty abstract base class with no fields or methods.
 */
package app.slideshow;

public abstract class AbstractScreen {
}
