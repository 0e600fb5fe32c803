// Stand-in for the Baidu location SDK: the callback LocationClient hands each located BDLocation to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
