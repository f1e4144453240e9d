package app.ads.core;

/**
 * A companion ad (banner or end card) shown beside a VAST video.
 */
public class AdCompanion {
}
