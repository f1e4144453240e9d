/*
 * Plain holder for a place's country, city, name, address and coordinates, with no behavior.
 */
package app.net.task;

import app.geo.GeoPoint;

public class LocationInfo {
    public String country;
    public String city;
    public String name;
    public String address;
    public GeoPoint point;
}
