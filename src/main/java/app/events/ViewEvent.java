package app.events;

/**
 * An event dispatched by a GestureView to its EventListener.
 */
public class ViewEvent {
}
