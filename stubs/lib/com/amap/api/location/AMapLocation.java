// Stand-in for the AMap location SDK's fix (Java, as the SDK's, so `address` is a platform type): a Location with
// an error code (0 = ok) and the address of the nearest known place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode = 0;
    private String address;

    public AMapLocation(String provider) { super(provider); }

    public AMapLocation(Location location) { super(location); }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }
}
