/*
 * Holds a latitude/longitude pair whose toString form "(lat,lng)" is also the text the String
 * constructor parses back.
 */
package app.geo;

import app.util.DateTextUtil;

public class GeoPoint {
    public double latitude;
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "(" + latitude + "," + longitude + ")";
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * For "(12.5,34.25)" the split gives "(12.5" and "34.25)"; the first loses its opening bracket
     * and the second its closing one. Text that isCoordinateFormat rejects yields (0,0).
     */
    public GeoPoint(String itemName) {
        if (DateTextUtil.isCoordinateFormat(itemName)) {
            String[] point = itemName.split(",");
            latitude = Double.valueOf(point[0].substring(1));
            longitude = Double.valueOf(point[1].substring(0, point[1].length() - 1));
        } else {
            latitude = 0;
            longitude = 0;
        }
    }

    public GeoPoint() {

    }
}
