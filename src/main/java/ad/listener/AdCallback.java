package ad.listener;

/**
 * What an ad instance's load and play listeners have in common: both are told of its events.
 */
public interface AdCallback {
}
