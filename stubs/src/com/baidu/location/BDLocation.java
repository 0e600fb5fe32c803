// Stand-in for the Baidu location SDK: one location result, filled by LocationClient from the platform's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

    int locType;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;

    /**
     * 161 with a fix, 167 without one.
     */
    public int j() {
        return locType;
    }

    public String n() {
        return province;
    }

    public String o() {
        return city;
    }

    public String q() {
        return district;
    }

    /**
     * The value the app sends as bc. The platform has nothing that matches it, so it is null and
     * no bc is sent.
     */
    public String p() {
        return null;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }
}
