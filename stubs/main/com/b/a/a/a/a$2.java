/*
 * Stand-in for the barcode scanner integration's "no" answer, under the shrunk name the app uses:
 * it closes the dialog.
 */
package com.b.a.a.a;

import android.content.DialogInterface;

public class a$2 implements DialogInterface.OnClickListener {

    public a$2(a integrator) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
