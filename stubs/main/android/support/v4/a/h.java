/*
 * Stand-in for the support library's fragment, under the shrunk name the app uses: a platform
 * Fragment whose view comes from a(LayoutInflater, ViewGroup).
 */
package android.support.v4.a;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {

    /** The fragment's arguments. */
    public Bundle r;

    /** Makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** Sets the fragment's arguments. */
    public void e(Bundle arguments) {
        r = arguments;
        setArguments(arguments);
    }

    /** A string of the app's resources. */
    public final String a(int resId) {
        return getString(resId);
    }

    /** The app's resources. */
    public final Resources h() {
        return getResources();
    }

    /** The manager of the fragments inside this one. */
    public final m i() {
        return new m(getChildFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }
}
