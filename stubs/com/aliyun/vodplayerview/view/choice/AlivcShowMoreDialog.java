// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.choice;

import android.app.Dialog;
import android.content.Context;

public class AlivcShowMoreDialog extends Dialog {
    public AlivcShowMoreDialog(Context context) {
        super(context);
    }
}
