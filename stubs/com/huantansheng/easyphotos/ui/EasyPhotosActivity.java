// Stand-in for EasyPhotos, written for this app: runs the system camera or image picker and returns the picture.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_FILE_PROVIDER = "fileProvider";
    private static final String STATE_FILE = "cameraFile";
    private static final int REQUEST = 1;
    private File cameraFile;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(STATE_FILE);
            if (saved != null) {
                cameraFile = new File(saved);
                cameraUri = uriOf(cameraFile);
            }
            return;
        }
        boolean cameraOnly = getIntent().getBooleanExtra(EXTRA_CAMERA, false);
        Intent camera = null;
        if (cameraOnly || getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            try {
                camera = cameraIntent();
            } catch (IllegalArgumentException noProvider) {
                cameraFile = null;
            }
        }
        Intent launch = camera;
        if (!cameraOnly) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            launch = Intent.createChooser(pick, null);
            if (camera != null) {
                launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        } else if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(launch, REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_FILE, cameraFile.getAbsolutePath());
        }
    }

    private Intent cameraIntent() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraUri = uriOf(cameraFile);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private Uri uriOf(File file) {
        if (getIntent().getBooleanExtra(EXTRA_FILE_PROVIDER, true)) {
            // The authority is always the package name plus .fileprovider; EasyPhotos takes it
            // from the builder's setFileProviderAuthority.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Photo photo = null;
        if (resultCode == RESULT_OK) {
            Uri picked = data == null ? null : data.getData();
            if (picked != null) {
                photo = new Photo(picked, pathOf(picked));
            } else if (cameraFile != null && cameraFile.length() > 0) {
                photo = new Photo(cameraUri, cameraFile.getAbsolutePath());
            }
        }
        if (photo == null) {
            setResult(RESULT_CANCELED);
        } else {
            // At most one photo is returned; EasyPhotos can return several, up to the count set on
            // its builder.
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(photo);
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0) && new File(cursor.getString(0)).canRead()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // the provider has no DATA column; fall back to a copy
        }
        File copy = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
