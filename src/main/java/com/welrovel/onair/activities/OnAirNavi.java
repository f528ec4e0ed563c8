/*
 * Loads a hotel web app into a WebView and routes its links, errors and fullscreen video, falling
 * back to the OnAir screen when no URL can be built or loading keeps failing. onCreate builds the
 * URL from the board settings and the "home" datastore entries, and exposes three controller
 * objects to page script. The inner WebView clients intercept navigation, hide the loading overlay
 * and keep a 20-entry console log in a debug pane that opens after a long press and a password.
 * ServiceStopReceiver, registered in onCreate and unregistered in onDestroy, hides the status bar
 * when the web server stops. onActivityResult plays a picked video and sets the status icon.
 */
package com.welrovel.onair.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altezo.LogoutCancelListener;
import com.altezo.LogoutConfirmListener;
import com.altezo.PlaybackController;
import com.altezo.SystemUiHider;
import com.welrovel.activities.BaseActivity;
import com.welrovel.onair.OsdBar;
import com.welrovel.onair.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class OnAirNavi extends BaseActivity {
    /**
     * Non-null only while the debug toggle is held down, so a second ACTION_DOWN cannot start a
     * second timer.
     */
    private CountDownTimer hideDebugTimer;
    /**
     * Hold time in milliseconds before the debug toggle acts; it is passed to the CountDownTimer
     * as its total duration.
     */
    private int debugHoldDelay = 5000;
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private ServiceStopReceiver stopReceiver;

    Context context;
    WebView webView;
    LinearLayout osdDebugContent, bottomStatusBar, osdDebugView, customViewContainer;
    View passwordDialogView, loadingProgressView;
    AlertDialog.Builder dialogBuilder;
    AlertDialog passwordDialog;
    LayoutInflater layoutInflater;
    Button showHideDebugButton, debugToggleButton, cleanConsoleButton, firstHelpButton;
    TextView webConsoleText, osdInfoText, versionText;
    EditText debugPasswordField;
    Animation fadeOutAnimation;
    RelativeLayout loadingMessage;
    OsdBar osdBar;
    ImageView serviceTypeImage;
    PlaybackController playbackController;
    NaviChromeClient chromeClient;
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Rolling console log shown in the debug pane; onConsoleMessage caps it at 20 entries,
     * dropping the oldest first.
     */
    ArrayList<String> consoleMessages = new ArrayList<String>();

    /**
     * Set to false after the first page reaches 100% progress, so the loading overlay fades out
     * only once.
     */
    Boolean firstLoad = true;

    /**
     * Both web-server actions go to ServiceStopReceiver, which tells them apart by the action
     * string.
     */
    public static final IntentFilter webServerFilter;
    static {
        webServerFilter = new IntentFilter();
        webServerFilter.addAction("com.welrovel.onair.WEBSERVER_STOPPED_ACTIVITY_ACTION");
        webServerFilter.addAction("com.welrovel.onair.STOP_WEBSERVER_ACTIVITY_ACTION");
    }

    /**
     * Counts WebView load errors for the life of the activity; nothing in this class resets it.
     */
    int retryCount = 0;
    int maxRetries = 3;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
        context = getApplicationContext();

        pausedBefore = true;

        // Only the "board" device type gets the layout with the OSD and the stop button wired
        // below.
        if (controller.getDeviceType().compareTo("board") == 0) {
            setContentView(R.layout.navi);
        } else {
            setContentView(R.layout.navi_wo_osd);
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf");
        ((TextView)findViewById(R.id.please_wait)).setTypeface(tf);

        if (playbackController == null)
            playbackController = new PlaybackController(context);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        loadingMessage = (RelativeLayout) findViewById(R.id.loading_message);

        firstHelpButton = (Button)findViewById(R.id.first_help_splash);
        firstHelpButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                firstHelpButton.startAnimation(fadeOutAnimation);
                firstHelpButton.setVisibility(View.INVISIBLE);
                if (controller.getDeviceType().compareTo("board") != 0) {
                    osdBar = (OsdBar) findViewById(R.id.osd_bar_navi);
                }
            }
        });

        cleanConsoleButton = (Button)findViewById(R.id.clean_webconsole);
        cleanConsoleButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                consoleMessages.clear();
                webConsoleText.setText("");
            }
        });

        bottomStatusBar = (LinearLayout) findViewById(R.id.bottom_status_bar);
        serviceTypeImage = (ImageView) findViewById(R.id.img_type_service);

        // The stop button exists only in the board layout, so on other layouts it is not looked
        // up.
        if (controller.getDeviceType().compareTo("board") == 0) {
            findViewById(R.id.btn_label_stop).setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    context.sendBroadcast(new Intent("com.welrovel.onair.STOP_WEBSERVER_ACTIVITY_ACTION"));
                    context.stopService(webServerIntent);
                }
            });
        }
        // Registered before the WebView is set up, so stop broadcasts are handled even while the
        // first page loads.
        stopReceiver = new ServiceStopReceiver();
        registerReceiver(stopReceiver, webServerFilter);

        webConsoleText = (TextView)findViewById(R.id.osd_webconsole);
        osdInfoText = (TextView)findViewById(R.id.osd_info);
        // Stays "-" when the package lookup fails, so the info text and the version label always
        // show something.
        String v = "-";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            /* Nothing to do */
        }
        String infoText =
            getString(R.string.app_name) + "\n"
            + "ver. " + v +
            "\n\n"
            + "- board_address: " + controller.settings.getLocalAddress() + "\n"
            + "- scope: " + controller.settings.getScope() + "\n"
            + "- room_number: " + controller.settings.getRoomNumber() + "\n"
            + "- tv_number: " + controller.settings.getTvNumber() + "\n"
            + "- hotelcode: " + controller.settings.getHotelCode() + "\n"
            + "- code: " + controller.settings.getCode() + "\n"
            + "- server_address: " + controller.settings.getServerAddress() + "\n"
            + "- home:" + "\n"
            + "    - port: " + controller.dataStore.getValue("home", "port") + "\n"
            + "    - proto: " + controller.dataStore.getValue("home", "proto") + "\n"
            + "    - prefix: " + controller.dataStore.getValue("home", "prefix") + "\n"
            + "    - auth: " + controller.dataStore.getValue("home", "auth64") + "\n"
            + "- datastore:" + "\n"
            + "    - port: " + controller.dataStore.getValue("datastore", "port") + "\n"
            + "    - proto: " + controller.dataStore.getValue("datastore", "proto") + "\n"
            + "    - prefix: " + controller.dataStore.getValue("datastore", "prefix") + "\n"
            + "    - auth: " + controller.dataStore.getValue("datastore", "auth64");

        osdInfoText.setText(infoText);

        versionText = (TextView)findViewById(R.id.txt_version);
        versionText.setText(v);

        /* Pane debug */
        showHideDebugButton = (Button)findViewById(R.id.showhide_osd_debug_content);
        // Toggles only the content part of the debug pane, and only while the pane itself is
        // visible; otherwise the click does nothing.
        showHideDebugButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                if (osdDebugView.getVisibility() == View.VISIBLE) {
                    if (osdDebugContent.getVisibility() == View.VISIBLE) {
                        osdDebugContent.setVisibility(View.INVISIBLE);
                    } else {
                        osdDebugContent.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        Button reloadPageButton = (Button)findViewById(R.id.reload_page);
        reloadPageButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                webView.reload();
            }
        });
        osdDebugView = (LinearLayout) findViewById(R.id.view_osd_debug);
        osdDebugContent = (LinearLayout) findViewById(R.id.osd_debug_content);

        // A press held for debugHoldDelay (5 s) toggles the debug pane: it hides the pane if it is
        // visible, and otherwise asks for the password. Releasing earlier cancels the timer, so
        // short taps do nothing.
        View.OnTouchListener debugTouch = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (hideDebugTimer == null) {
                        hideDebugTimer = new CountDownTimer(debugHoldDelay, 1000) {
                            public void onTick(long millisUntilFinished) {
                                /* Nothing to do */
                            }

                            public void onFinish() {
                                if (osdDebugView.getVisibility() == View.VISIBLE) {
                                    osdDebugView.setVisibility(View.INVISIBLE);
                                } else {
                                    // The field is cleared before each show so an earlier entry is
                                    // not reused.
                                    debugPasswordField.getText().clear();
                                    passwordDialog.show();
                                }
                            }
                        }.start();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cancelling and nulling on release lets the next press start a fresh timer,
                    // including after the timer has already fired.
                    if (hideDebugTimer != null) {
                        hideDebugTimer.cancel();
                        hideDebugTimer = null;
                    }
                }
                // Consuming every event keeps the ACTION_UP coming to this listener, and the timer
                // relies on it.
                return true;
            }
        };
        debugToggleButton = (Button)findViewById(R.id.enable_disable_osd_debug);
        debugToggleButton.setOnTouchListener(debugTouch);

        layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        passwordDialogView = layoutInflater.inflate(R.layout.debug_password_dialog, null);
        debugPasswordField = (EditText)passwordDialogView.findViewById(R.id.debug_password);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(passwordDialogView);
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                passwordDialog.cancel();
            }
        });
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The pane becomes visible only when the text matches the fixed string; any other
                // entry shows a toast and leaves the pane hidden.
                if (debugPasswordField.getText().toString().equals("vdavda")) {
                    osdDebugView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "Incorrect password", Toast.LENGTH_LONG).show();
                }
            }
        });
        passwordDialog = dialogBuilder.create();
        passwordDialog.setTitle("Password:");

        // End of pane debug

        webView = (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Clears web storage for all origins, so each start of this screen begins with empty DOM
        // storage.
        WebStorage.getInstance().deleteAllData();

        // Page script can call these three controller objects under the given names; the URL
        // filter below keeps pages from other hosts out of this WebView.
        webView.addJavascriptInterface(controller.settings, "BoardSystemConfiguration");
        webView.addJavascriptInterface(controller.dataStore, "DatastoreSystemConfiguration");
        webView.addJavascriptInterface(controller.moreJson, "OnAirAdditionalServices");

        // Covers API 11 up to but not including 16, where the WebView is drawn in software;
        // onPageFinished switches it back and forth on API 11–13.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        chromeClient = new NaviChromeClient();
        webView.setWebChromeClient(chromeClient);

        /* Build the webapp base URL from the board settings and the "home" datastore entries */
        String url = "";
        // Both values must be non-empty or url stays "" and the OnAir screen opens instead.
        String serverAddress = controller.settings.getServerAddress();
        String hotelCode = controller.settings.getHotelCode();
        if (!serverAddress.isEmpty() && !hotelCode.isEmpty()) {
            String auth = controller.dataStore.getValue("home", "auth");
            String port = controller.dataStore.getValue("home", "port");
            String proto = controller.dataStore.getValue("home", "proto");
            // An empty port or auth adds nothing, so no stray ":" or "@" appears in the URL.
            String portPart = !port.isEmpty() ? ":" + port : port;
            String prefix = controller.dataStore.getValue("home", "prefix");
            String authPart = !auth.isEmpty() ? auth + "@" : auth;
            url = proto + "://" + (proto.compareTo("http") == 0 ? "" : authPart) + serverAddress + portPart + prefix + "/"
                + hotelCode + "/_design/webapp/";
        }
        if (!url.isEmpty()) {
            url = url + "index.html";
            webView.loadUrl(url);
            // The hotel description task runs only when a page is actually loaded.
            controller.hotelDescTask.execute();
        } else {
            controller.openOnAirScreen();
        }

        webView.setWebViewClient(new NaviWebViewClient());

        View decorView = findViewById(android.R.id.content).getRootView();
        // The UI hider is started only on API 11 up to but not including 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SystemUiHider uihider = new SystemUiHider(decorView);
            uihider.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a fullscreen custom view, then steps back in WebView history. Only
        // when neither applies does it fall through to super, which leads to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (customViewContainer != null  && customViewContainer.getVisibility() == View.VISIBLE) {
                if (chromeClient != null) {
                    chromeClient.onHideCustomView();
                }
                return true;
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this activity directly; it only shows the
        // logout prompt, and only when logout is allowed.
        if (!controller.isNeverLogout()) {
            String message = getString(R.string.logout_press);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.yes, new LogoutConfirmListener(controller, this))
                .setNegativeButton(R.string.no, new LogoutCancelListener(controller));
            builder.create().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fullscreen video is closed before pausing so the custom view and its callback are not
        // left attached.
        if (customViewContainer != null  && customViewContainer.getVisibility() == View.VISIBLE) {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }
        try {
            // WebView.onPause is called by reflection, so on a platform without the method the
            // NoSuchMethodException is caught and printed, and pausing goes on.
            WebView.class.getMethod("onPause").invoke(webView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Mirrors onPause: resumes WebView timers and media by reflection, with the same
            // exception handling.
            WebView.class.getMethod("onResume").invoke(webView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(stopReceiver);
        if (customViewContainer != null  && customViewContainer.getVisibility() == View.VISIBLE) {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }
        // Runs after any custom view is removed, so the callback in onHideCustomView still reaches
        // a live WebView.
        webView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is a picked video; codes 2 and 3 only switch the status icon to
            // picture or music and show the bar.
            if (requestCode == 1) {
                playbackController.stopPlayback();
                Uri selectedVideoUri = data.getData();
                /* Resolve the picked document id to a file path in the video media store */
                Cursor cursor = controller.context.getContentResolver().query(selectedVideoUri, null, null, null, null);
                String selectedPath;
                if (cursor == null) {
                    selectedPath = "";
                } else {
                    cursor.moveToFirst();
                    String documentId = cursor.getString(0);
                    // The first column holds a document id, and the part after the last colon is
                    // used as the media id. For "video:42" the id is "42", and the media store is
                    // then queried for the row with _id 42.
                    String mediaId = documentId.substring(documentId.lastIndexOf(":") + 1);
                    cursor.close();
                    Cursor mediaCursor = controller.context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[] { mediaId }, null);
                    mediaCursor.moveToFirst();
                    // The file path comes from the "_data" column of that row; when no row
                    // matches, the path is empty.
                    selectedPath = mediaCursor.getCount() > 0
                        ? mediaCursor.getString(mediaCursor.getColumnIndex("_data")) : "";
                    mediaCursor.close();
                }
                // An empty path, from a null cursor or an unmatched id, shows the incompatibility
                // toast and starts no playback.
                if (selectedPath.isEmpty()) {
                    Toast.makeText(context, R.string.video_file_incompatible, Toast.LENGTH_LONG).show();
                } else {
                    String[] videoPaths = { selectedPath };
                    playbackController.stopPlayback();
                    // A single-element path array is passed with mode 2 to the playback
                    // controller.
                    playbackController.startPlayback(2, videoPaths);
                    serviceTypeImage.setImageResource(R.drawable.now_beaming_video);
                    bottomStatusBar.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 2) {
                serviceTypeImage.setImageResource(R.drawable.now_beaming_picture);
                bottomStatusBar.setVisibility(View.VISIBLE);
            } else if (requestCode == 3) {
                serviceTypeImage.setImageResource(R.drawable.now_beaming_music);
                bottomStatusBar.setVisibility(View.VISIBLE);
            }
        }
    }

    final class NaviChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
           // Progress events arrive many times per load; only reaching 100 on the first load hides
           // the overlay.
           if (progress == 100){
               if (firstLoad) {
                   loadingMessage.startAnimation(fadeOutAnimation);
                   loadingMessage.setVisibility(View.INVISIBLE);
                   firstLoad = false;
               }
           }
        }

        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
            String consoleMessage = "";
            // The number prefix is the list size before adding. The first message is numbered 0,
            // and once the list holds 20 every new entry is numbered 20.
            String msg = consoleMessages.size() + ". \"" + message + "\" at " + sourceID + ":" + lineNumber + "\n";
            // At 20 entries the oldest is dropped before adding, and the whole list is joined
            // again into the console text.
            if (consoleMessages.size() == 20) {
                consoleMessages.remove(0);
            }
            consoleMessages.add(msg);
            for(String s : consoleMessages) {
                consoleMessage += s;
            }
            webConsoleText.setText(consoleMessage);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only FrameLayout custom views are shown. Others are ignored, so customView stays
            // null and onHideCustomView does nothing for them.
            if (view instanceof FrameLayout){
                customViewContainer = (LinearLayout)findViewById(R.id.customViewVideo);
                customViewContainer.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
                customView = view;
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.requestFocus();
                // The callback is kept so onHideCustomView can tell the WebView that fullscreen
                // ended.
                customViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on first request and then reused for every later video.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(OnAirNavi.this);
                loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingProgressView;
        }

        @Override
        public void onHideCustomView() {
            // The early return makes repeated calls safe: Back, onPause and onDestroy may all call
            // this with no view shown.
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);

            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);

            // Lets the WebView restore its own video playback state after the custom view is
            // removed.
            customViewCallback.onCustomViewHidden();

        }
    }

    final class NaviWebViewClient extends WebViewClient {
        /**
         * With && binding tighter than ||, the first branch takes any "closedweb" URL, or any
         * "http"/"https" URL whose host differs from the configured server. These open in
         * OnAirClosed. "openweb" URLs go to an external viewer, and false lets the WebView load
         * same-host pages itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Pages of other sites get no bridges: they open in OnAirClosed, as closedweb links do
            if (url.startsWith("closedweb")
                || url.startsWith("http") && !controller.settings.getServerAddress().equals(Uri.parse(url).getHost())) {
                url = url.replace("closedweb://", "http://").replace("closedwebhttps://", "https://");
                Bundle extras = new Bundle();
                extras.putString("url_closed", url);
                Intent i = new Intent(OnAirNavi.this, OnAirClosed.class);
                i.putExtras(extras);
                startActivity(i);
                return true;
            } else if (url.startsWith("openweb")) {
                // Same rewriting as for closedweb, but the page is opened with a plain ACTION_VIEW
                // intent outside this app.
                url = url.replace("openweb://", "http://").replace("openwebhttps://", "https://");
                view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The first three errors each reload the page; the fourth shows a toast and returns to
            // the OnAir screen.
            if (retryCount < maxRetries) {
                webView.reload();
                retryCount++;
            }
            else {
                Toast.makeText(context, "Problem with server, back home", Toast.LENGTH_LONG).show();
                controller.openOnAirScreen();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // These four primary errors cancel the load.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    handler.cancel();
                    break;
                case SslError.SSL_EXPIRED:
                    handler.cancel();
                    break;
                case SslError.SSL_IDMISMATCH:
                    handler.cancel();
                    break;
                case SslError.SSL_UNTRUSTED:
                    handler.cancel();
                    break;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only on API 11–13, hardware layers are turned on for pages whose URL contains either
            // of two fragments; every other page is switched back to software.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (url.contains("apps/vimeo/video") || url.contains("redtube/detail")) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String authCredentials = controller.dataStore.getValue("home", "auth");
            if (!authCredentials.isEmpty()) {
                // The stored value is split at the first colons. For "u:p", the user is "u" and
                // the password "p". When the value is empty, the request is neither answered nor
                // cancelled here.
                String[] credentials = authCredentials.split(":");
                authCredentials += "@";
                handler.proceed(credentials[0], credentials[1]);
            }
        }
    }

    public final class ServiceStopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stopped notice only hides the status bar. A stop request also halts playback,
            // stops the web server service and sends the "home" command.
            if (intent.getAction().equals("com.welrovel.onair.WEBSERVER_STOPPED_ACTIVITY_ACTION")) {
                bottomStatusBar.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.welrovel.onair.STOP_WEBSERVER_ACTIVITY_ACTION")) {
                bottomStatusBar.setVisibility(View.GONE);
                // playbackController is created in onCreate, so this check matters only for a
                // broadcast that arrives before then.
                if (playbackController != null)
                    playbackController.stopPlayback();
                stopService(webServerIntent);
                controller.sendSbbCommand("home");
            }
        }
    }
}
