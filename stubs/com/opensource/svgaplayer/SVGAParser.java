// stand-in for SVGAPlayer written for this app
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

/** Reads the stream; a readable, non-empty file completes with an entity, anything else reports an error. Results arrive on the main thread. */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream in, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        int count = 0;
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) count += n;
        } catch (IOException e) {
            count = 0;
        } finally {
            if (closeInputStream) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        final SVGAVideoEntity entity = count > 0 ? new SVGAVideoEntity(cacheKey, count) : null;
        handler.post(() -> {
            if (entity != null) callback.onComplete(entity);
            else callback.onError();
        });
    }
}
