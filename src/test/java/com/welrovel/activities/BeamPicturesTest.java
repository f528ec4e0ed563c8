/*
 * Drives the picture gallery opened from the remote: it fills a media store with pictures and
 * thumbnails, checks grid cells and toggling, and follows play through to the view command, the
 * remote's status bar and what the phone's server on port 8085 serves. Each gallery() call logs in
 * afresh and settles, so the grid is filled before it is read. Further cases cover a missing
 * thumbnail, a port already in use, a Wi-Fi state the gallery refuses, and an empty store.
 */
package com.welrovel.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import standin.HostedTest;
import standin.MediaStoreProvider;
import standin.Phone;

public class BeamPicturesTest extends HostedTest {
    private final File media = new File(Phone.app().getFilesDir(), "media");
    private Activity remote;

    /**
     * Logs in, presses the remote's picture button, opens the started gallery screen and lets it
     * settle for 300 before returning it.
     */
    private ActivityController<? extends Activity> gallery() {
        remote = logIn("room1001");
        remote.findViewById(R.id.btn_picture).performClick();
        ActivityController<? extends Activity> gallery = Phone.screen(nextStarted());
        Phone.settle(300);
        return gallery;
    }

    /**
     * Builds a new cell view from the grid's adapter for the given position, with no view to
     * reuse.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void checkedPicturesAreShownFromThePhonesServer() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.install();
        File beach = MediaStoreProvider.picture(media, "beach.png", 200, 0xF9A825);
        File beachThumb = MediaStoreProvider.picture(media, "beach-thumb.png", 40, 0xF9A825);
        File pool = MediaStoreProvider.picture(media, "pool.png", 200, 0x00ACC1);
        File poolThumb = MediaStoreProvider.picture(media, "pool-thumb.png", 40, 0x00ACC1);
        store.addImage(beach, beachThumb);
        store.addImage(pool, poolThumb);
        store.addImage(MediaStoreProvider.picture(media, "bar.png", 200, 0x6D4C41), MediaStoreProvider.picture(media, "bar-thumb.png", 40, 0x6D4C41));
        ActivityController<? extends Activity> gallery = gallery();
        GridView grid = gallery.get().findViewById(R.id.grid_images);
        // Three pictures were added, so the adapter holds three cells; a cell's image is the
        // 40-pixel thumbnail, not the 200-pixel picture.
        assertEquals(3, grid.getAdapter().getCount());
        View first = cell(grid, 0);
        Phone.settle(300);
        assertEquals(40, ((ImageView) first.findViewById(R.id.img_thumb)).getDrawable().getIntrinsicWidth());

        // Cells 1 and 2 are checked and cell 0 is checked then unchecked, so two pictures remain
        // and the command carries images = 2.
        grid.performItemClick(cell(grid, 1), 1, 1);
        grid.performItemClick(cell(grid, 2), 2, 2);
        View checked = cell(grid, 0);
        // The same cell view is clicked twice so its check mark can be seen going from visible to
        // invisible.
        grid.performItemClick(checked, 0, 0);
        assertEquals(View.VISIBLE, checked.findViewById(R.id.img_thumb_checked).getVisibility());
        grid.performItemClick(checked, 0, 0);
        assertEquals(View.INVISIBLE, checked.findViewById(R.id.img_thumb_checked).getVisibility());

        gallery.get().findViewById(R.id.btn_play).performClick();
        Phone.await(() -> server.commands.size() == 1);
        assertEquals(Map.of("value", "view", "device_name", "android", "address", "127.0.0.1:8085", "images", "2"), server.commands.get(0));
        assertTrue(gallery.get().isFinishing());
        shadowOf(remote).receiveResult(shadowOf(remote).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.bottom_status_bar).getVisibility());
        assertEquals(R.drawable.now_beaming_picture, shadowOf(((ImageView) remote.findViewById(R.id.img_type_service)).getDrawable()).getCreatedFromResId());

        // Checked pictures are served as /imgN and their thumbnails as /timgN, counting from 1;
        // /img1 and /timg1 are the pool files.
        assertArrayEquals(Files.readAllBytes(pool.toPath()), fetch("127.0.0.1", 8085, "GET /img1 HTTP/1.1").body);
        assertArrayEquals(Files.readAllBytes(poolThumb.toPath()), fetch("127.0.0.1", 8085, "GET /timg1 HTTP/1.1").body);
        assertEquals("", fetch("127.0.0.2", 8085, "GET /img1 HTTP/1.1").head);
        assertNotNull(fetch("127.0.0.1", 8085, "GET /favicon.ico HTTP/1.1"));
        assertTrue(fetch("127.0.0.1", 8085, "GET /img9 HTTP/1.1").head.startsWith("HTTP/1.1 404 File not found"));
        // Deleting beach makes /img2 answer 404, so the test expects the second checked picture to
        // be beach and its file to be read when requested.
        beach.delete();
        assertTrue(fetch("127.0.0.1", 8085, "GET /img2 HTTP/1.1").head.startsWith("HTTP/1.1 404 File not found"));
    }

    @Test
    public void pictureWithoutThumbnailIsItsOwn() throws Exception {
        File beach = MediaStoreProvider.picture(media, "beach.png", 100, 0xF9A825);
        // Beach has no thumbnail, so /timg1 is expected to serve the full picture itself.
        MediaStoreProvider.install().addImage(beach, null);
        ActivityController<? extends Activity> gallery = gallery();
        GridView grid = gallery.get().findViewById(R.id.grid_images);
        grid.performItemClick(cell(grid, 0), 0, 0);
        gallery.get().findViewById(R.id.btn_play).performClick();
        Phone.await(() -> server.commands.size() == 1);
        assertArrayEquals(Files.readAllBytes(beach.toPath()), fetch("127.0.0.1", 8085, "GET /timg1 HTTP/1.1").body);
    }

    @Test
    public void busyPortServesNothing() throws Exception {
        MediaStoreProvider.install().addImage(MediaStoreProvider.picture(media, "beach.png", 100, 0xF9A825),
                MediaStoreProvider.picture(media, "beach-thumb.png", 40, 0xF9A825));
        // Port 8085 is held by this socket while play is pressed; after it closes, the test
        // expects nothing serving there.
        try (ServerSocket busy = new ServerSocket(8085, 0, InetAddress.getLoopbackAddress())) {
            ActivityController<? extends Activity> gallery = gallery();
            GridView grid = gallery.get().findViewById(R.id.grid_images);
            grid.performItemClick(cell(grid, 0), 0, 0);
            gallery.get().findViewById(R.id.btn_play).performClick();
            Phone.settle(300);
        }
        assertFalse(serving(8085));
    }

    @Test
    public void withoutWifiNothingIsBeamed() throws Exception {
        MediaStoreProvider.install().addImage(MediaStoreProvider.picture(media, "beach.png", 100, 0xF9A825),
                MediaStoreProvider.picture(media, "beach-thumb.png", 40, 0xF9A825));
        ActivityController<? extends Activity> gallery = gallery();
        GridView grid = gallery.get().findViewById(R.id.grid_images);
        grid.performItemClick(cell(grid, 0), 0, 0);
        // Wi-Fi is put in the (true, false) state after the picture is checked, so play shows the
        // connect alert, the gallery stays open, and no server or command follows.
        Phone.wifi(true, false, "SeasideGuest");
        gallery.get().findViewById(R.id.btn_play).performClick();
        assertEquals("Please connect to a WIFI-network for starting the webserver.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Phone.settle(300);
        assertFalse(gallery.get().isFinishing());
        assertFalse(serving(8085));
        assertEquals(0, server.commands.size());
    }

    @Test
    public void phoneWithoutPicturesSaysSo() {
        // An empty store leaves the no-image text visible and the play button invisible.
        MediaStoreProvider.install();
        ActivityController<? extends Activity> gallery = gallery();
        assertEquals(View.VISIBLE, gallery.get().findViewById(R.id.txtNoImageFound).getVisibility());
        assertEquals(View.INVISIBLE, gallery.get().findViewById(R.id.btn_play).getVisibility());
    }
}
