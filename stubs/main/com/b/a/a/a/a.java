/*
 * Stand-in for the barcode scanner integration, under the shrunk name the app uses. It hands on
 * to com.google.zxing:android-integration's IntentIntegrator for the texts of the download dialog,
 * the scanner apps and the parsing of the scan result.
 */
package com.b.a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Collection;
import java.util.List;

public class a {
    /** The barcode formats asked for. */
    public static final Collection<String> c = IntentIntegrator.QR_CODE_TYPES;

    final IntentIntegrator integrator;
    /** The activity that asks for the scan. */
    public final Activity h;
    /** Title, message, yes and no of the dialog that offers to install a scanner. */
    public final String i, j, k, l;

    public a(Activity activity) {
        integrator = new IntentIntegrator(activity);
        h = activity;
        i = integrator.getTitle();
        j = integrator.getMessage();
        k = integrator.getButtonYes();
        l = integrator.getButtonNo();
    }

    /** The package of an installed scanner app that answers the intent, or null. */
    public String a(Intent intent) {
        List<ResolveInfo> found = h.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (String target : integrator.getTargetApplications()) {
            for (ResolveInfo info : found) {
                if (info.activityInfo.packageName.equals(target)) {
                    return target;
                }
            }
        }
        return null;
    }

    /** The scan result of an activity result, or null when the result is not a scan's. */
    public static b a(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new b(result.getContents());
    }
}
