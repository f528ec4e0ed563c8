package standin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.welrovel.onair.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A test on the phone stand-in, with the hotel server stand-in running and the phone on the room's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    protected HotelServer server;
    /** What was thrown and not caught in the app's threads: on a phone each one ends the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = HotelServer.start(443);
        Phone.grantStorage();
        Phone.wifi(true, true, "SeasideGuest");
    }

    @After
    public void stopHost() {
        Phone.stopServices();
        server.stop();
        assertEquals("[]", crashes.toString());
    }

    protected static SharedPreferences prefs() {
        return Phone.app().getSharedPreferences("OnAirPrefs", 0);
    }

    /** Types a code on the main screen and taps btn_login. */
    protected static Activity typeAndLogIn(String code) {
        Activity main = Phone.launch();
        ((EditText) main.findViewById(R.id.editCode)).setText(code);
        main.findViewById(R.id.btn_login).performClick();
        return main;
    }

    /** The next activity that the app starts, once it does. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        Phone.await(() -> (started[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps a button of a dialog. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Phone.settle(10);
    }

    /** A horizontal swipe across a view, from one x to another, and what it moves settles. */
    protected static void swipe(View view, float fromX, float toX) {
        Phone.swipe(view, fromX, toX);
        Phone.frames(Duration.ofSeconds(1));
        Phone.settle(50);
    }

    /** What a media server answered: its head and its body. */
    protected static final class Answer {
        public String head = "";
        public byte[] body = new byte[0];
    }

    /**
     * Sends a request to the phone's media server from a client address, as the set-top box does;
     * null when the server neither answers nor closes the connection within 2 s.
     */
    protected static Answer fetch(String from, int port, String request) throws Exception {
        FutureTask<Answer> client = new FutureTask<>(() -> {
            Answer answer = new Answer();
            try (Socket socket = new Socket()) {
                socket.bind(new InetSocketAddress(from, 0));
                socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
                socket.setSoTimeout(2000);
                socket.getOutputStream().write((request + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                try {
                    socket.getInputStream().transferTo(all);
                } catch (SocketTimeoutException e) {
                    return null;
                }
                String text = all.toString(StandardCharsets.ISO_8859_1);
                int lf = text.indexOf("\n\n"), crlf = text.indexOf("\r\n\r\n");
                int end = crlf >= 0 && (lf < 0 || crlf < lf) ? crlf + 4 : lf >= 0 ? lf + 2 : text.length();
                answer.head = text.substring(0, end);
                answer.body = Arrays.copyOfRange(all.toByteArray(), end, all.size());
            }
            return answer;
        });
        new Thread(client).start();
        Phone.await(client::isDone);
        return client.get();
    }

    /** Whether the phone's media server listens on a port. */
    protected static boolean serving(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Logs in with a code and opens the remote screen that the app starts, with its lifecycle. */
    protected static ActivityController<? extends Activity> loggedInScreen(String code) {
        typeAndLogIn(code);
        ActivityController<? extends Activity> remote = Phone.screen(nextStarted());
        Phone.idle();
        return remote;
    }

    /** Logs in with a code and opens the remote screen that the app starts. */
    protected static Activity logIn(String code) {
        return loggedInScreen(code).get();
    }
}
