/*
 * The start of the app here. The app is hosted code and Robolectric is its host: this starts the
 * hotel server stand-in, puts the phone on the room's Wi-Fi (-Dstart.ssid, SeasideGuest by default;
 * -Dstart.qualifiers=large for a tablet), opens the launcher activity as the launcher does when the
 * app's icon is tapped and prints what the screen shows. Then it reads commands, one a line, and
 * prints the screen after each:
 *   type ID TEXT   types into a text field      send ID      the keyboard's Send on a text field
 *   click ID       taps a view                  hold ID S    holds a view for S seconds
 *   tap TEXT [#N]  taps the (N-th) view or list row showing TEXT (text or description)
 *   yes / no       answers the dialog           back         the back key
 *   scan TEXT      the scanner app reads TEXT (with -Dstart.scanner=true it is installed)
 *   pick URI       the picker app that the app asked for answers URI
 *   screen         prints the screen again      quit
 * The activities and services that the app starts are run as the phone runs them; the phone's
 * media store holds a few sample songs, pictures and a video.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<Screen> screens = new ArrayDeque<>();
    private Toast shownToast;
    private Intent outside;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
        }
        HotelServer server = HotelServer.start(443);
        server.logTo(line -> System.out.println("  (stand-in) " + line));
        Phone.grantStorage();
        Phone.wifi(true, true, System.getProperty("start.ssid", "SeasideGuest"));
        MediaStoreProvider.install().addSamples(new File(Phone.app().getFilesDir(), "media"));
        if (Boolean.getBoolean("start.scanner")) {
            Phone.installScanner();
        }
        screens.push(new Screen(Phone.icon()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.trim().isEmpty()) {
                try {
                    command(line.trim().split("\\s+", 3));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        }
        Phone.stopServices();
        server.stop();
    }

    private void command(String[] words) {
        Dialog dialog = dialog();
        switch (words[0]) {
            case "type":
                ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "send":
                ((EditText) view(words[1])).onEditorAction(EditorInfo.IME_ACTION_SEND);
                break;
            case "click":
                view(words[1]).performClick();
                break;
            case "tap":
                String[] label = (words[1] + (words.length > 2 ? " " + words[2] : "")).split(" #");
                tap(label[0], label.length > 1 ? Integer.parseInt(label[1]) : 1);
                break;
            case "hold":
                Phone.hold(view(words[1]), Duration.ofSeconds(Long.parseLong(words[2])));
                break;
            case "yes":
            case "no":
                ((AlertDialog) dialog).getButton(words[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "scan":
                shadowOf(top()).receiveResult(outside, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", words[1]));
                break;
            case "pick":
                shadowOf(top()).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.parse(words[1])));
                break;
            case "screen":
                break;
            default:
                System.out.println("! commands: type ID TEXT, send ID, click ID, tap TEXT [#N], hold ID SECONDS, yes, no, back, scan TEXT, pick URI, screen, quit");
        }
    }

    /** A view of the dialog on top, or else of the screen, by its id's name. */
    private View view(String name) {
        int id = Phone.app().getResources().getIdentifier(name, "id", Phone.app().getPackageName());
        Dialog dialog = dialog();
        View found = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        found = found != null ? found : top().findViewById(id);
        if (found == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return found;
    }

    /** Taps the n-th view that shows a label: the view's own click, or its row's in a list. */
    private void tap(String label, int nth) {
        List<View> found = new ArrayList<>();
        Dialog dialog = dialog();
        find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), label, found);
        for (View view = found.get(nth - 1); view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private static void find(View view, String label, List<View> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (label.equals(view.getContentDescription())
                    || view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
                found.add(view);
            }
            for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
                find(((ViewGroup) view).getChildAt(child), label, found);
            }
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets the phone run, follows the activities and services the app starts and ends, prints. */
    private void settle() {
        Phone.settle(1500);
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Intent next; (next = shadowOf(Phone.app()).getNextStartedActivity()) != null; changed = true) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(Phone.app().getPackageName())) {
                    System.out.println("-> outside the app: " + next);
                    outside = next;
                    continue;
                }
                screens.peek().controller.pause().stop();
                screens.push(new Screen(next));
            }
            while (screens.size() > 1 && top().isFinishing()) {
                Screen done = screens.pop();
                done.controller.pause().stop().destroy();
                shadowOf(top()).receiveResult(done.intent, shadowOf(done.controller.get()).getResultCode(),
                        shadowOf(done.controller.get()).getResultIntent());
                screens.peek().controller.restart().resume();
                changed = true;
            }
            Screen kept = screens.pop();
            screens.removeIf(screen -> screen.controller.get().isFinishing() && screen.controller.destroy() != null);
            screens.push(kept);
            Phone.settle(200);
        }
        print();
    }

    private Activity top() {
        return screens.peek().controller.get();
    }

    /** An activity of the app with the intent that opened it. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;

        Screen(Intent intent) {
            this.intent = intent;
            controller = Phone.screen(intent);
        }
    }

    private void print() {
        Activity top = top();
        if (top.isFinishing()) {
            System.out.println("== the app is closed ==");
            System.exit(0);
        }
        System.out.println("== " + top.getClass().getSimpleName() + " ==");
        print(top.getWindow().getDecorView(), 1);
        Dialog dialog = dialog();
        if (dialog != null) {
            CharSequence title = shadowOf(dialog).getTitle();
            System.out.println("== dialog" + (title == null || title.length() == 0 ? "" : ": " + title) + " ==");
            print(dialog.getWindow().getDecorView(), 1);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            shownToast = toast;
        }
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = "";
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            text = shown.length() > 0 ? " \"" + shown + "\"" : view instanceof EditText ? " (" + ((EditText) view).getHint() + ")" : "";
            text += view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            text = " <" + view.getContentDescription() + ">";
            Drawable image = ((ImageView) view).getDrawable();
            int art = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            text += art > 0 ? " " + view.getResources().getResourceEntryName(art) : "";
        } else if (view instanceof WebView) {
            text = " " + ((WebView) view).getUrl();
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int child = 0; child < group.getChildCount(); child++) {
                print(group.getChildAt(child), id.isEmpty() && text.isEmpty() ? depth : depth + 1);
            }
        }
    }
}
