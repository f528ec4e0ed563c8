/*
 * Stand-in for the support library's check that an activity makes of a permission request before
 * it is sent, under the shrunk name the app uses.
 */
package android.support.v4.a.b;

public interface a {
    void a();
}
