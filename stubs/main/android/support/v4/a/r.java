/*
 * Stand-in for the support library's fragment state pager adapter, under the shrunk name the app
 * uses; the stand-in ViewPager keeps only the current page's fragment, so it is a p.
 */
package android.support.v4.a;

public abstract class r extends p {

    public r(m manager) {
        super(manager);
    }
}
