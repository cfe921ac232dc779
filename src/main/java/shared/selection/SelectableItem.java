/*
 * A list row with a display name and a checked flag that the list reads and sets.
 */
package shared.selection;

/**
 * A row that can be ticked in a selection list (users and groups).
 */
public interface SelectableItem {

    String getName();

    boolean isChecked();

    void setChecked(boolean checked);
}
