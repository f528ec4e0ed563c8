/*
 * Stand-in for the support library's fragment transaction, under the shrunk name the app uses:
 * the platform's FragmentTransaction does the work.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment without a container, under a tag. */
    public s a(h fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** Commits the transaction. */
    public int a() {
        return transaction.commit();
    }
}
