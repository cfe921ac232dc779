/*
 * Marker interface with no methods; PullListener's constructor accepts one but does not keep it.
 */
package app.cloudant.sync;

public interface CloudantListener {
}
