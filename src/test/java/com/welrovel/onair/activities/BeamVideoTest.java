package com.welrovel.onair.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.welrovel.onair.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import standin.HostedTest;
import standin.MediaStoreProvider;
import standin.Phone;

public class BeamVideoTest extends HostedTest {
    private Activity remote;

    private void pick(Uri video) {
        remote.findViewById(R.id.btn_video).performClick();
        Intent chooser = shadowOf(remote).getNextStartedActivityForResult().intent;
        shadowOf(remote).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        Phone.settle(50);
    }

    @Test
    public void pickedVideoIsPlayedFromThePhonesServerUntilStopped() throws Exception {
        File file = MediaStoreProvider.file(new File(Phone.app().getFilesDir(), "media"), "welcome.mp4", 5000);
        Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.install().addVideo(file));
        remote = logIn("room1001");
        pick(video);
        Phone.await(() -> server.commands.size() == 1);
        assertEquals(Map.of("value", "url", "name", "android", "address", "http://127.0.0.1:8086/video.html"), server.commands.get(0));
        View statusBar = remote.findViewById(R.id.bottom_status_bar);
        assertEquals(View.VISIBLE, statusBar.getVisibility());
        assertEquals(R.drawable.now_beaming_video, shadowOf(((ImageView) remote.findViewById(R.id.img_type_service)).getDrawable()).getCreatedFromResId());

        try (InputStream page = Phone.app().getAssets().open("video.html")) {
            assertArrayEquals(page.readAllBytes(), fetch("127.0.0.1", 8086, "GET /video.html HTTP/1.1").body);
        }
        byte[] content = Files.readAllBytes(file.toPath());
        assertArrayEquals(content, fetch("127.0.0.1", 8086, "GET /video HTTP/1.1").body);
        Answer rest = fetch("127.0.0.1", 8086, "GET /video HTTP/1.1\r\nRange: bytes=1000-");
        assertTrue(rest.head, rest.head.startsWith("HTTP/1.1 206 Partial Content") && rest.head.contains("Content-Range: bytes 1000-4999/5000"));
        assertArrayEquals(Arrays.copyOfRange(content, 1000, 5000), rest.body);

        remote.findViewById(R.id.btn_label_stop).performClick();
        Phone.await(() -> server.commands.size() == 2);
        assertEquals(Map.of("value", "home"), server.commands.get(1));
        assertEquals(View.GONE, statusBar.getVisibility());
        Phone.await(() -> !serving(8086));

        pick(video);
        Phone.await(() -> server.commands.size() == 3);
        fetch("127.0.0.1", 8086, "POST /__ACTION__stop HTTP/1.1");
        Phone.await(() -> server.commands.size() == 4);
        assertEquals(Map.of("value", "home"), server.commands.get(3));
        assertEquals(View.GONE, statusBar.getVisibility());
        Phone.await(() -> !serving(8086));
    }

    @Test
    public void videoOutsideTheMediaStoreCannotBeBeamed() {
        remote = logIn("room1001");
        pick(Uri.parse("content://downloads/public_downloads/7"));
        assertEquals(Phone.app().getString(R.string.video_file_incompatible), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, remote.findViewById(R.id.bottom_status_bar).getVisibility());
        assertEquals(0, server.commands.size());
    }
}
