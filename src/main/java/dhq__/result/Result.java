package dhq__.result;

/**
 * A result handed to a dispatch target.
 */
public interface Result {
}
