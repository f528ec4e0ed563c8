/*
 * Part of the phone stand-in: Robolectric's own TabHost shadows keep tabs in a list of their own and
 * look for the tab widget in the activity only, so a TabHost that a view builds in its constructor
 * has none. These shadows, named in robolectric.properties, let the platform's TabHost and TabSpec
 * run as on a device.
 */
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
