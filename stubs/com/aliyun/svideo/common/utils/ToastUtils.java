// stand-in for the Aliyun svideo common utils written for this app
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String msg) {
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
