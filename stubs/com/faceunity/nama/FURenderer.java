// Stand-in for the FaceUnity beauty renderer (FURenderer) written for this app.
package com.faceunity.nama;

import android.content.Context;

/** The beauty filter renderer. The stand-in camera gives no frames, so there is nothing to set up or filter. */
public class FURenderer {
    public static void initFURenderer(Context context) {
    }
}
