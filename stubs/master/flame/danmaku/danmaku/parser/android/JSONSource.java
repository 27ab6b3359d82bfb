// stand-in for DanmakuFlameMaster written for this app
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import master.flame.danmaku.danmaku.parser.IDataSource;

/** A JSON array of danmaku, from its text or a stream of it. */
public class JSONSource implements IDataSource<JSONArray> {
    private final JSONArray array;

    public JSONSource(String json) {
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            // Bad JSON throws IllegalArgumentException here; the library's constructor declares
            // JSONException instead.
            throw new IllegalArgumentException(e);
        }
    }

    public JSONSource(InputStream in) {
        this(read(in));
    }

    private static String read(InputStream in) {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public JSONArray data() {
        return array;
    }
}
