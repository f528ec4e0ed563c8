/*
 * Stand-in for the support library's permission request on Android versions without runtime
 * permissions, under the shrunk name the app uses: it reports whether the app holds each
 * permission to the activity, with the request code the app uses (1).
 */
package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;

public class a$1 implements Runnable {
    private final String[] permissions;
    private final Activity activity;

    public a$1(String[] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void run() {
        int[] grantResults = new int[permissions.length];
        PackageManager packageManager = activity.getPackageManager();
        for (int index = 0; index < permissions.length; index++) {
            grantResults[index] = packageManager.checkPermission(permissions[index], activity.getPackageName());
        }
        ((android.support.v4.a.a.a) activity).onRequestPermissionsResult(1, permissions, grantResults);
    }
}
