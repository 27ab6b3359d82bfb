// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
