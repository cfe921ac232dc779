/*
 * toArray hands out a clone, so editing the returned array leaves values unchanged.
 */
package app.request;

/**
 * Values bound to the "?" placeholders of a selection, in order.
 */
public class SelectionArgs {

    public final String[] values;

    public SelectionArgs(String... values) {
        this.values = values;
    }

    public String[] toArray() {
        return values.clone();
    }
}
