/*
 * Declares an empty abstract base type with no fields or methods.
 */
package dhq.beacon;

public abstract class BeaconComponent {
}
