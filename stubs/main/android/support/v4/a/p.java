/*
 * Stand-in for the support library's fragment pager adapter, under the shrunk name the app uses:
 * it names the pages of a ViewPager, which shows them through the fragment manager it holds.
 */
package android.support.v4.a;

public abstract class p {
    public final m manager;

    public p(m manager) {
        this.manager = manager;
    }

    /** The fragment of a page. */
    public abstract h a(int position);

    /** The number of pages. */
    public abstract int c();

    /** The title of a page. */
    public CharSequence b(int position) {
        return null;
    }
}
