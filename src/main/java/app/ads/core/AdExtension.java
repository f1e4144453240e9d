package app.ads.core;

/**
 * A VAST extension of an ad; the AdSource keeps one of them as its listener.
 */
public class AdExtension {
}
