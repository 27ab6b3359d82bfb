// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.utils;

import android.content.Context;
import android.widget.Toast;

public class FixedToastUtils {
    public static void show(Context context, int resId) {
        if (context != null) Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
