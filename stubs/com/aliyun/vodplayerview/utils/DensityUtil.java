// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
