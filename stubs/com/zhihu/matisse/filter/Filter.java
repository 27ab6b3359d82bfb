// Stand-in for Matisse, written for this app: a rule a picked image must pass to be handed back.
package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

public abstract class Filter {
    public static final int K = 1024;

    /** Returns false to drop the picked image at uri. */
    public abstract boolean accept(Context context, Uri uri);
}
