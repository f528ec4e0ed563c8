/*
 * Stand-in for the support library's fragment manager, under the shrunk name the app uses:
 * the platform's FragmentManager does the work.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class m {
    public final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public s a() {
        return new s(manager.beginTransaction());
    }
}
