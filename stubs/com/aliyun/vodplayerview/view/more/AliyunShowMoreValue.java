// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.more;

public class AliyunShowMoreValue {
    private float speed = 1f;
    private int volume;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
