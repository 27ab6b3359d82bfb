/*
 * Reads every jar entry into memory, sends each .class entry through rewrite, and writes all
 * entries into a new in-memory zip that then overwrites the original file. rewrite walks the
 * class-file constant pool and sends only UTF-8 constants through map, which applies the MAP
 * replacements in order; everything after the pool is copied unchanged.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

/**
 * Jetify.java <jar>: rewrites, in place, the support-library class names in the constant pools of the
 * jar's classes to their AndroidX names (the part of Android's jetifier that SmartRefreshLayout 2.1.0
 * and RoundedImageView 2.3.0 need; they were published against the support library).
 */
public class Jetify {
    /**
     * Replacements run in array order, so ViewPager and the animation prefix must come before the
     * general android/support/v4/view/ prefix; otherwise android/support/v4/view/ViewPager would
     * become androidx/core/view/ViewPager.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        File jar = new File(args[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewrite(data);
                // A fresh ZipEntry carries none of the original's size or CRC, so the stream
                // computes them for the possibly changed data.
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(data);
            }
        }
        // The original file is overwritten only after the input stream has been closed.
        try (FileOutputStream f = new FileOutputStream(jar)) { out.writeTo(f); }
    }

    static byte[] rewrite(byte[] c) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Copies the magic number, then the minor and major versions.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The pool count is one more than the number of entries because index 0 is unused, so the
        // loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class format's modified UTF-8 with a two-byte
                // length, so a longer name gets a correct new length.
                case 1: out.writeUTF(map(in.readUTF())); break;
                // Long and double constants take two pool slots, so i skips the unused second
                // slot.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant tag " + tag);
            }
        }
        // The rest of the class refers to the pool only by index, and no index changes.
        in.transferTo(out);
        return buf.toByteArray();
    }

    static String map(String s) {
        if (!s.contains("android/support/")) return s;
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        return s;
    }
}
