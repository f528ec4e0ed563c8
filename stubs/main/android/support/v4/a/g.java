/*
 * Stand-in for the support library's dialog fragment, under the shrunk name the app uses: a
 * fragment whose view a platform Dialog shows while the fragment is started.
 */
package android.support.v4.a;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class g extends h implements DialogInterface.OnDismissListener {

    /** The dialog that shows the fragment's view. */
    public Dialog f;
    /** Whether the dialog was dismissed. */
    public boolean h = true;
    /** Whether the fragment was added to be shown as a dialog, and so goes when it is dismissed. */
    public boolean i;

    /** Called when the fragment is created. */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f = new Dialog(getActivity());
        f.setOnDismissListener(this);
        a(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            f.setContentView(getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        f.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        f.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        h = true;
        f.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!h) {
            h = true;
            if (i) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
