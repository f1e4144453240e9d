package app.net.task;

import app.geo.GeoPoint;

public class LocationInfo {
    public String country;
    public String city;
    public String name;
    public String address;
    public GeoPoint point;

    // A failed login as failedloginlogs keeps it (FailedLoginTable); point is where it happened.
    public String failedPassword;
    public String userFaceImage;
    public String loginTime;
    public String data1;
}
