/*
 * Drives the music picker opened from the logged-in remote: it fills a media store with songs,
 * checks how albums and songs are listed and checked, and follows play through to the command the
 * test server records, the playlist file written and what the phone's own server on port 8087 then
 * serves. picker() logs in only while remote is null, so a test that installs its own store sets
 * store and remote first. Stop sends a second command, and the port is then expected to close.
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altezo.MediaLibrary;
import com.welrovel.onair.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.HostedTest;
import standin.MediaStoreProvider;
import standin.Phone;

public class BeamMusicTest extends HostedTest {
    private Activity remote;
    private MediaStoreProvider store;
    private final File media = new File(Phone.app().getFilesDir(), "media");

    /**
     * Opens the picker through the remote's music button and waits until its loading text is gone,
     * so the album list is filled before callers inspect it.
     */
    private ActivityController<? extends Activity> picker() {
        if (remote == null) {
            store = MediaStoreProvider.install();
            remote = logIn("room1001");
        }
        remote.findViewById(R.id.btn_music).performClick();
        ActivityController<? extends Activity> picker = Phone.screen(nextStarted());
        Phone.await(() -> picker.get().findViewById(R.id.txtLoading).getVisibility() == View.GONE);
        return picker;
    }

    /**
     * Builds a new row from the list's adapter: a negative song index gives the album (group) row,
     * otherwise the song (child) row, so row(list, 1, -1) is the second album and row(list, 1, 0)
     * its first song.
     */
    private static View row(ExpandableListView list, int album, int song) {
        return song < 0 ? list.getExpandableListAdapter().getGroupView(album, false, null, list)
                : list.getExpandableListAdapter().getChildView(album, song, false, null, list);
    }

    @Test
    public void checkedSongsArePlayedFromThePhonesServer() throws Exception {
        File art = MediaStoreProvider.picture(media, "art.png", 32, 0x2E7D32);
        File tide = MediaStoreProvider.file(media, "tide.mp3", 3000);
        store = MediaStoreProvider.install();
        // The song id is kept because the album cover is later served under /android_album_cover/
        // followed by that id.
        long waves = store.addSong("Sea Songs", "The Waves", art, "Tide", tide, 125000);
        store.addSong("Sea Songs", "The Waves", art, "Shore", MediaStoreProvider.file(media, "shore.mp3", 2000), 98000);
        store.addSong("Night", "Owls", null, "Moon", MediaStoreProvider.file(media, "moon.mp3", 1000), 61000);
        remote = logIn("room1001");
        ActivityController<? extends Activity> picker = picker();
        ExpandableListView list = picker.get().findViewById(R.id.main_album_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View night = row(list, 0, -1), sea = row(list, 1, -1);
        assertEquals("Night", ((TextView) night.findViewById(R.id.album_name)).getText().toString());
        assertEquals("Owls", ((TextView) night.findViewById(R.id.artist_name)).getText().toString());
        // Night was added without art, so its row falls back to the res_album_content drawable;
        // the Sea Songs cover is the 32-pixel picture made above.
        assertEquals(R.drawable.res_album_content, shadowOf(((ImageView) night.findViewById(R.id.album_image)).getDrawable()).getCreatedFromResId());
        assertEquals("The Waves", ((TextView) sea.findViewById(R.id.artist_name)).getText().toString());
        assertEquals(32, ((ImageView) sea.findViewById(R.id.album_image)).getDrawable().getIntrinsicWidth());

        View tideRow = row(list, 1, 0);
        assertEquals("Tide", ((TextView) tideRow.findViewById(R.id.song_title)).getText().toString());
        tideRow.performClick();
        // The row is rebuilt before the check, so a checked box here means the choice lives in the
        // adapter's data, not only in the clicked view.
        assertTrue(((CheckBox) row(list, 1, 0).findViewById(R.id.checkBox)).isChecked());
        picker.get().findViewById(R.id.music_play).performClick();
        Phone.await(() -> server.commands.size() == 1);
        assertEquals(Map.of("value", "mod", "name", "android", "json", "music.json",
                "address", "http://localhost/mod/player.html?server=127.0.0.1:8087"), server.commands.get(0));
        // Only Tide was checked, so the playlist has one entry; its length of 125000 ms is 125 s,
        // written as 2:05, and album holds the cover path and the album name.
        String playlist = "medialist({\"playlist\": [{ \"artist\":\"The Waves\", \"track_name\":\"Tide\",\"track_lenght\":\"2:05\", \"filename\": \""
                + tide.getPath() + "\", \"album\": [\"" + art.getPath() + "\", \"Sea Songs\"]}]} );";
        assertEquals(playlist, new String(Files.readAllBytes(Phone.app().getFileStreamPath("android_music.json").toPath()), StandardCharsets.UTF_8));

        assertTrue(picker.get().isFinishing());
        // The picker's result is handed back to the remote by hand, after which the status bar
        // shows the music beaming icon.
        shadowOf(remote).receiveResult(shadowOf(remote).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.bottom_status_bar).getVisibility());
        assertEquals(R.drawable.now_beaming_music, shadowOf(((ImageView) remote.findViewById(R.id.img_type_service)).getDrawable()).getCreatedFromResId());

        assertEquals(playlist, new String(fetch("127.0.0.1", 8087, "GET /music.json HTTP/1.1").body, StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(art.toPath()), fetch("127.0.0.1", 8087, "GET /android_album_cover/" + waves + " HTTP/1.1").body);
        assertEquals("getStatus({\"preprocess_status\":100});", new String(fetch("127.0.0.1", 8087, "GET /getStatus?t=1 HTTP/1.1").body, StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(tide.toPath()), fetch("127.0.0.1", 8087, "GET " + tide.getPath() + " HTTP/1.1").body);
        assertArrayEquals(Files.readAllBytes(art.toPath()), fetch("127.0.0.1", 8087, "GET " + art.getPath() + " HTTP/1.1").body);
        // A path climbing out with .. and a file in the media folder that is not a stored song or
        // cover both get 404; an unknown cover id still gets a response.
        assertTrue(fetch("127.0.0.1", 8087, "GET /" + media.getPath() + "/../media/tide.mp3 HTTP/1.1").head.startsWith("HTTP/1.1 404"));
        assertTrue(fetch("127.0.0.1", 8087, "GET " + MediaStoreProvider.file(media, "notes.txt", 100) + " HTTP/1.1").head.startsWith("HTTP/1.1 404"));
        assertNotNull(fetch("127.0.0.1", 8087, "GET /android_album_cover/x HTTP/1.1"));

        // This second picker() call reuses the logged-in remote; stop sends the home command.
        picker = picker();
        picker.get().findViewById(R.id.music_stop).performClick();
        Phone.await(() -> server.commands.size() == 2);
        assertEquals(Map.of("value", "home"), server.commands.get(1));
        Phone.settle(50);
        Phone.await(() -> !serving(8087));
    }

    @Test
    public void playlistKeepsQuotesAndBackslashesOfItsValues() throws Exception {
        MediaLibrary library = new MediaLibrary(Phone.app());
        // The title holds quotes and the artist a backslash, so the playlist only parses back if
        // both are escaped.
        String playlist = MediaLibrary.buildPlaylistJson(List.of(library.new Song("Say \"Hi\"", false, "AC\\DC", "3:05", "/music/hi.mp3", "Live", "N.A.", "1")));
        // Cuts off the medialist( prefix and the closing " );" to leave the bare JSON object.
        JSONObject song = new JSONObject(playlist.substring("medialist(".length(), playlist.length() - " );".length()))
                .getJSONArray("playlist").getJSONObject(0);
        assertEquals("Say \"Hi\"", song.getString("track_name"));
        assertEquals("AC\\DC", song.getString("artist"));
        assertEquals("/music/hi.mp3", song.getString("filename"));
    }

    @Test
    public void albumBoxChecksItsSongsAndNothingCheckedIsRefused() throws Exception {
        store = MediaStoreProvider.install();
        store.addSong("Night", "Owls", null, "Moon", MediaStoreProvider.file(media, "moon.mp3", 1000), 61000);
        store.addSong("Night", "Owls", null, "Stars", MediaStoreProvider.file(media, "stars.mp3", 1000), 61000);
        remote = logIn("room1001");
        ActivityController<? extends Activity> picker = picker();
        // Play with nothing checked must be refused with the no_songs_selected alert.
        picker.get().findViewById(R.id.music_play).performClick();
        assertEquals(Phone.app().getString(R.string.no_songs_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ExpandableListView list = picker.get().findViewById(R.id.main_album_list);
        CheckBox album = row(list, 0, -1).findViewById(R.id.checkBoxAlbum);
        // The album box is set pressed before the click, and checking it is expected to check both
        // of its songs.
        album.setPressed(true);
        album.performClick();
        assertTrue(((CheckBox) row(list, 0, 0).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) row(list, 0, 1).findViewById(R.id.checkBox)).isChecked());
        assertTrue(((CheckBox) row(list, 0, -1).findViewById(R.id.checkBoxAlbum)).isChecked());
        // Unchecking one song through its row must clear the album box again.
        row(list, 0, 1).performClick();
        assertFalse(((CheckBox) row(list, 0, -1).findViewById(R.id.checkBoxAlbum)).isChecked());
    }

    @Test
    public void phoneWithoutSongsSaysSo() {
        // No store was installed here, so picker() installs an empty one, and the picker shows its
        // no-songs text and hides the controls.
        ActivityController<? extends Activity> picker = picker();
        assertEquals(View.VISIBLE, picker.get().findViewById(R.id.txtNoSongsFound).getVisibility());
        assertEquals(View.GONE, picker.get().findViewById(R.id.music_controls).getVisibility());
    }
}
