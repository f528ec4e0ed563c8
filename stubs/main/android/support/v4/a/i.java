/*
 * Stand-in for the support library's fragment activity, under the shrunk name the app uses.
 * It hands the fragment work on to the platform's Activity and FragmentManager.
 */
package android.support.v4.a;

import android.app.Activity;

public class i extends Activity {

    /** The activity's fragment manager. */
    public m b() {
        return new m(getFragmentManager());
    }
}
