/*
 * Stand-in for the barcode scanner integration's "install" answer, under the shrunk name the app
 * uses: it opens the store page of the first scanner app that the integration names.
 */
package com.b.a.a.a;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class a$1 implements DialogInterface.OnClickListener {
    private final a integrator;

    public a$1(a integrator) {
        this.integrator = integrator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String scanner = integrator.integrator.getTargetApplications().iterator().next();
        try {
            integrator.h.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + scanner)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
