// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.more;

public enum SpeedValue {
    One(1f), OneQuartern(1.25f), OneHalf(1.5f), Twice(2f);

    public final float value;

    SpeedValue(float value) {
        this.value = value;
    }
}
