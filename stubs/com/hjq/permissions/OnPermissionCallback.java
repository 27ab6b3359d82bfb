// Stand-in for XXPermissions, written for this app.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when Android will not ask again for at least one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
