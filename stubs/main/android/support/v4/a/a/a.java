/*
 * Stand-in for the support library's receiver of permission request results, under the shrunk
 * name the app uses.
 */
package android.support.v4.a.a;

public interface a {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
