package dhq.beacon;

import org.altbeacon.beacon.BeaconConsumer;

/**
 * Base class for beacon consumers.
 */
public abstract class BeaconConsumerBase implements BeaconConsumer {

}
