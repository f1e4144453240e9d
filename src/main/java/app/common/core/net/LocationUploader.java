package app.common.core.net;

import app.location.LocationHelper;

/**
 * Locates the phone for a login record (LocationHelper.requestLocation), under the name the
 * lockout screen uses.
 */
public class LocationUploader extends LocationHelper {
}
