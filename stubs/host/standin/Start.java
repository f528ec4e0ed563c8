/*
 * The start of the app here. The app is hosted code and Robolectric is its host: this starts the
 * hotel server stand-in, puts the phone on the room's Wi-Fi (-Dstart.ssid, SeasideGuest by default;
 * -Dstart.qualifiers=large for a tablet), opens the launcher activity as the launcher does when the
 * app's icon is tapped and prints what the screen shows. Then it reads commands, one a line, and
 * prints the screen after each:
 *   type ID TEXT   types into a text field      send ID      the keyboard's Send on a text field
 *   click ID       taps a view                  hold WHAT S  holds a view (an id, or what tap takes) S seconds
 *   tap TEXT [#N]  taps the (N-th) view or list row showing TEXT (text, description or image name)
 *   swipe ID left|right   a finger swipes across a view
 *   yes / no       answers the dialog           back         the back key
 *   scan TEXT      the scanner app reads TEXT (with -Dstart.scanner=true it is installed)
 *   pick URI       the picker app that the app asked for answers URI
 *   open URI       a link tapped in another app (the phone opens the app whose intent filter takes it)
 *   link URL       a link tapped in the web page on screen (the page's WebViewClient decides)
 *   away S         the home key, and back by the app's icon after S seconds
 *   screen         prints the screen again      quit
 * The activities and services that the app starts are run as the phone runs them; between commands
 * the phone runs on, its clock moving with real time. Its media store holds a few sample songs,
 * pictures and a video.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<Screen> screens = new ArrayDeque<>();
    private Toast shownToast;
    private Dialog shownDialog;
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
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; !(line = next(lines)).equals("quit"); ) {
            if (!line.isEmpty()) {
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        }
        Phone.stopServices();
        server.stop();
    }

    /** The next line typed; the phone runs meanwhile, and what it comes to show is printed. */
    private String next(BlockingQueue<String> lines) {
        for (String line; ; Phone.run(50)) {
            if ((line = lines.poll()) != null) {
                return line;
            }
            if (shadowOf(Phone.app()).peekNextStartedActivity() != null || top().isFinishing()
                    || ShadowToast.getLatestToast() != shownToast || dialog() != shownDialog) {
                settle();
            }
        }
    }

    private void command(String line) {
        String[] words = line.split("\\s+", 3);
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
                tap(labelled(line.substring(4)));
                break;
            case "hold":
                String what = line.substring(5, line.lastIndexOf(' ')).trim();
                View held = Phone.app().getResources().getIdentifier(what, "id", Phone.app().getPackageName()) != 0 ? view(what) : labelled(what);
                Phone.hold(held, Duration.ofSeconds(Long.parseLong(line.substring(line.lastIndexOf(' ') + 1))));
                break;
            case "swipe":
                View swiped = view(words[1]);
                float from = swiped.getWidth() * (words[2].equals("left") ? 0.8f : 0.2f);
                Phone.swipe(swiped, from, swiped.getWidth() - from);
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
            case "open":
                Phone.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "link":
                link(words[1]);
                break;
            case "away":
                Screen away = screens.peek();
                away.controller.pause().stop();
                Phone.run(Long.parseLong(words[1]) * 1000);
                away.controller.restart().resume();
                break;
            case "screen":
                break;
            default:
                System.out.println("! commands: type ID TEXT, send ID, click ID, tap TEXT [#N], hold ID|TEXT [#N] SECONDS, "
                        + "swipe ID left|right, yes, no, back, scan TEXT, pick URI, open URI, link URL, away SECONDS, screen, quit");
        }
    }

    /** A view of the dialog on top, or else of the screen, by its id's name. */
    private View view(String name) {
        int id = Phone.app().getResources().getIdentifier(name, "id", Phone.app().getPackageName());
        Dialog dialog = dialog();
        View found = dialog == null ? null : shown(dialog.getWindow().getDecorView(), id);
        found = found != null ? found : shown(top().getWindow().getDecorView(), id);
        if (found == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return found;
    }

    /** The n-th view of the dialog on top, or else of the screen, that shows a label: "TEXT [#N]". */
    private View labelled(String text) {
        String[] label = text.trim().split(" #");
        List<View> found = new ArrayList<>();
        Dialog dialog = dialog();
        find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), label[0], found);
        int nth = label.length > 1 ? Integer.parseInt(label[1]) : 1;
        if (found.size() < nth) {
            throw new IllegalArgumentException("no view shows " + text.trim());
        }
        return found.get(nth - 1);
    }

    /** Taps a view: the view's own click, or its row's in a list. */
    private void tap(View shown) {
        for (View view = shown; view.getParent() instanceof View; view = (View) view.getParent()) {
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

    /** The view with an id in a view tree, leaving out the pages that pagers don't show; or null. */
    private static View shown(View view, int id) {
        if (offPage(view) || view.getId() == id) {
            return offPage(view) ? null : view;
        }
        View found = null;
        for (int child = 0; found == null && view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
            found = shown(((ViewGroup) view).getChildAt(child), id);
        }
        return found;
    }

    /** Whether a view is a page of a pager that shows another page. */
    private static boolean offPage(View view) {
        return view.getParent() instanceof ViewPager && Phone.page((ViewPager) view.getParent()) != view;
    }

    private static void find(View view, String label, List<View> found) {
        if (view.getVisibility() == View.VISIBLE && !offPage(view)) {
            if (label.equals(view.getContentDescription()) || label.equals(art(view))
                    || view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
                found.add(view);
            }
            for (int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
                find(((ViewGroup) view).getChildAt(child), label, found);
            }
        }
    }

    /** A link tapped in the web page on screen: the page's WebViewClient takes it, or it loads in place. */
    private void link(String url) {
        WebView page = webView(top().getWindow().getDecorView());
        if (page == null) {
            throw new IllegalArgumentException("no web page on the screen");
        }
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (!page.getWebViewClient().shouldOverrideUrlLoading(page, request)) {
            page.loadUrl(url);
        }
    }

    /** The web view in a view tree, or null. */
    private static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int child = 0; found == null && view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
            found = webView(((ViewGroup) view).getChildAt(child));
        }
        return found;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lets the phone run, follows the activities and services the app starts and ends, prints. */
    private void settle() {
        Phone.run(1500);
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Intent next; (next = shadowOf(Phone.app()).getNextStartedActivity()) != null; changed = true) {
                ResolveInfo taker = next.getComponent() == null
                        ? Phone.app().getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY) : null;
                if (taker != null) {
                    next.setComponent(taker.activityInfo.getComponentName());
                }
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(Phone.app().getPackageName())) {
                    System.out.println("-> outside the app: " + next + (next.getData() == null ? "" : " " + next.getDataString()));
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
            Phone.run(200);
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
        shownDialog = dialog;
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

    /** The name of the drawable that an image shows, or null. */
    private static String art(View view) {
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        int art = image == null ? 0 : shadowOf(image).getCreatedFromResId();
        return art > 0 ? view.getResources().getResourceEntryName(art) : null;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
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
        } else if (view instanceof ImageView) {
            text = view.getContentDescription() == null ? "" : " <" + view.getContentDescription() + ">";
            text += art(view) == null ? "" : " " + art(view);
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
