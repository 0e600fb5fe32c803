// Stand-in for the Baidu location SDK: the client's options; LocationClient here always makes one platform read per start(), so the settings are taken and not used.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void a(String coorType) {
    }

    public void a(int scanSpan) {
    }

    public void a(boolean b) {
    }

    public void b(boolean b) {
    }

    public void c(boolean b) {
    }

    public void d(boolean b) {
    }

    public void e(boolean b) {
    }

    public void f(boolean b) {
    }

    public void g(boolean b) {
    }

    public void h(boolean b) {
    }
}
