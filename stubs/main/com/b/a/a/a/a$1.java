/*
 * Stand-in for the barcode scanner integration's "install" answer, under the shrunk name the app
 * uses: it opens the store page of Barcode Scanner when the integration names it, else of the
 * first scanner app that it names.
 */
package com.b.a.a.a;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Collection;

public class a$1 implements DialogInterface.OnClickListener {
    private static final String BARCODE_SCANNER = "com.google.zxing.client.android";
    private final a integrator;

    public a$1(a integrator) {
        this.integrator = integrator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Collection<String> scanners = integrator.integrator.getTargetApplications();
        String scanner = scanners.contains(BARCODE_SCANNER) ? BARCODE_SCANNER : scanners.iterator().next();
        try {
            integrator.h.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + scanner)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
