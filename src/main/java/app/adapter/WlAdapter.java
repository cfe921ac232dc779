package app.adapter;

/**
 * Adapter type of the reminder plugin's (unused) list field; the plugin calls none of its members.
 */
public class WlAdapter {
}
