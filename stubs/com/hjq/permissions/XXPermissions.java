// Stand-in for XXPermissions, written for this app: checks with ContextCompat and asks Android through a
// headless fragment, then reports the answer.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final int REQUEST_CODE = 0x5A5;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String permission, String... more) {
        add(permission);
        for (String p : more) {
            add(p);
        }
        return this;
    }

    public XXPermissions permission(String[] group) {
        for (String p : group) {
            add(p);
        }
        return this;
    }

    private void add(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    /**
     * The library checks in debug builds that each permission is declared in the manifest; nothing
     * is checked here before asking.
     */
    public void request(OnPermissionCallback callback) {
        boolean allGranted = true;
        for (String p : permissions) {
            allGranted &= isGranted(context, p);
        }
        if (allGranted) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // Only a FragmentActivity gets the callback here: with a plain Activity the answer goes to
        // that activity and the callback is never called, and with no activity nothing happens,
        // whereas the library reports back through its own fragment.
        Activity activity = findActivity(context);
        String[] asked = permissions.toArray(new String[0]);
        if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = asked;
            fragment.callback = callback;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
        } else if (activity != null) {
            // A plain Activity gets the answer in its own onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks once for its permissions, passes the answer on and removes itself. */
    @SuppressWarnings("deprecation")
    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < asked.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(asked[i]);
                } else {
                    denied.add(asked[i]);
                    never |= !shouldShowRequestPermissionRationale(asked[i]);
                }
            }
            if (asked.length == 0) {
                denied.addAll(Arrays.asList(permissions));
            }
            OnPermissionCallback cb = callback;
            callback = null;
            remove();
            if (!granted.isEmpty()) {
                cb.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                cb.onDenied(denied, never);
            }
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
