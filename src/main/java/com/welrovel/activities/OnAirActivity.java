/*
 * Drives the main entry screen: it takes a hotel code from a deep link, the typed field, a QR scan
 * or a history entry, and hands each one to the shared controller's connectWithCode. onCreate
 * stores the activity, controller, context and history store in static fields. The static fragment
 * classes and createHistoryList read those fields, so they must not run before onCreate has. A
 * deep link's code is connected at once, and its base 64 "more" blob is saved decoded in
 * preferences. The info dialog pairs a history list with a ViewPager of guide pages whose count
 * and texts depend on screen size.
 */
package com.welrovel.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altezo.HotelHistory;
import com.altezo.OnAirController;
import com.altezo.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/**
 * @brief The app's main activity
 */
public class OnAirActivity extends ActivityBase {

    static String urlPrefix = "hotelonair://open?";
    /**
     * Its length is cut off the front of a "more" parameter to leave only the value.
     */
    static String moreParam = "more=";
    @SuppressLint("StaticFieldLeak")
    private static OnAirController mainController;
    @SuppressLint("StaticFieldLeak")
    private static OnAirActivity instance;
    static Context appContext;
    static HotelHistory historyStore;
    public final int defaultMode = 1;
    /**
     * Loaded in onCreate and played by the info dialog's welcome and history buttons.
     */
    private static Animation fadeOutAnimation;
    Button qrcodeButton, infoButton, loginButton;
    EditText codeInput;
    LinearLayout inputLayout;
    /**
     * scannedCode stays empty unless a deep link carries a code parameter.
     */
    String scannedCode = "", moreData = "";
    final String tag = "OnAirActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        instance = this;
        // Built before any dialog can call createHistoryList, which reads this static field.
        historyStore = new HotelHistory(instance);
        appContext = this;
        ((LinearLayout) findViewById(R.id.layFocus)).requestFocus();

        mainController = new OnAirController(this);

        // Large screens are held in landscape and all others in portrait, following the sensor
        // within that orientation.
        if (mainController.isLargeScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        /*
         * Check if the activity was launched because a user clicked on a URI.
         */
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data.getHost().compareTo("open") == 0) {
                // The parameters are the URI's query, empty when it has none
                String parameters = data.getEncodedQuery() != null ? data.getEncodedQuery() : "";
                // The parameter string will look like "foo=bar&roo=are&more=JSON_blob"
                String[] splitParams = parameters.split("&");
                for (int idx = 0; idx < splitParams.length; idx++) {
                    // split drops trailing empty strings, so "code=" gives a single element and
                    // the code becomes empty. A value with its own '=' keeps only the part before
                    // that '='.
                    String[] nameValue = splitParams[idx].split("=");
                    if (nameValue[0].compareTo("code") == 0) {
                        scannedCode = nameValue.length > 1 ? nameValue[1] : "";
                    } else if (nameValue[0].compareTo("more") == 0) {
                        /* moreData is a base 64 encoded blob; it is stored decoded and
                         * the remaining parameters are skipped. A blob that is not base 64
                         * is not stored.
                         */
                        moreData = splitParams[idx].substring(+moreParam.length());
                        String decoded = "";
                        try {
                            byte[] decodedBytes = Base64.decode(moreData, Base64.DEFAULT);
                            // The bytes become a string in the platform's default charset.
                            decoded = new String(decodedBytes);
                        } catch (IllegalArgumentException e) {
                            /* Not base 64: decoded stays empty */
                        }
                        if (!decoded.isEmpty()) {
                            SharedPreferences.Editor editor = mainController.prefs.edit();
                            editor.putString("more_json", decoded);
                            // commit writes the preference synchronously before the loop ends.
                            editor.commit();
                        }
                        // Setting idx to the length ends the loop after this pass, so any
                        // parameter after "more", even a code, is ignored.
                        idx = splitParams.length;
                    }
                }

                // Connects only when a code was found; checkWifiStatus is called afterwards and
                // its result is not used.
                if (!scannedCode.isEmpty()) {
                    mainController.connectWithCode(scannedCode, false, true);
                    mainController.checkWifiStatus();
                }

            }
        }

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        qrcodeButton = (Button) findViewById(R.id.btnQrcode);
        codeInput = (EditText) findViewById(R.id.editCode);

        // Reacts only to the keyboard's Send action and returns false, so the event is not
        // reported as consumed.
        codeInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String code = view.getText().toString();
                    // Because of short-circuit evaluation, checkWifiStatus runs only when Wi-Fi is
                    // enabled; either failure shows the Wi-Fi error and no connection is tried.
                    if (!mainController.isWifiEnabled() || mainController.checkWifiStatus() == OnAirController.wifiNotConnectedCode) {
                        mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                    } else {
                        mainController.connectWithCode(code, false, true);
                    }
                }
                return handled;

            }
        });

        inputLayout = (LinearLayout) findViewById(R.id.linearLayoutInput);

        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a QR scan; its result comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(OnAirActivity.this);
                integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
            }
        });

        infoButton = (Button) findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialogFragment dialogFrag = InfoDialogFragment.newInstance();
                // Show the dialog fragment through a fragment transaction
                FragmentManager fragmentManager = getSupportFragmentManager();
                dialogFrag.show(fragmentManager, "dialog");
            }
        });

        loginButton = (Button) findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23, READ_EXTERNAL_STORAGE must be granted at run time before login goes
                // on. Request code 1 matches the case in onRequestPermissionsResult. Older
                // versions go straight to the login path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        /* Individual perms for storage was added in Marshmallow: We must request
                         * the permission at run time
                         */
                        Activity activity = OnAirActivity.this;
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(activity, permissions, 1);
                    } else {
                        String code = codeInput.getText().toString();
                        codeInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's state, so a keyboard shown while
                        // typing is closed before connecting.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        if (!mainController.isWifiEnabled() || mainController.checkWifiStatus() == OnAirController.wifiNotConnectedCode) {
                            mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                        } else {
                            mainController.connectWithCode(code, false, true);
                        }
                    }
                } else {
                    String code = codeInput.getText().toString();
                    codeInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    if (!mainController.isWifiEnabled() || mainController.checkWifiStatus() == OnAirController.wifiNotConnectedCode) {
                        mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                    } else {
                        mainController.connectWithCode(code, false, true);
                    }
                }
            }
        });
        // Runs last in onCreate, after every listener is in place.
        if (mainController.isNeverLogout()) {
            mainController.startIfNetworkOk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults means the request was cancelled; then nothing happens
                // until login is tapped again. On a grant, the login steps run with the code the
                // field holds now.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String code = codeInput.getText().toString();
                    codeInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    if (!mainController.isWifiEnabled() || mainController.checkWifiStatus() == OnAirController.wifiNotConnectedCode) {
                        mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                    } else {
                        mainController.connectWithCode(code, false, true);
                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clears the field each time the activity becomes visible, so a code typed earlier is not
        // left in place.
        if (codeInput != null)
            codeInput.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            // Every result that carries an intent goes to parseActivityResult; a non-null scan
            // result is connected with its contents.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                mainController.connectWithCode(scanResult.getContents(), false, true);
            }
        }
    }

    /**
     * Returns null when the history store has no list, which tells the dialog to show its
     * empty-history message. It needs onCreate to have set instance and historyStore.
     */
    public static ListView createHistoryList() {
        ArrayList<HotelHistory.HotelEntry> hotels = historyStore.getHotels();
        ListView historyList = null;
        if (hotels != null) {
            ArrayAdapter<HotelHistory.HotelEntry> adapter =
                    instance.new HistoryAdapter(instance, R.layout.history_list_item, hotels);
            historyList = new ListView(instance);
            historyList.setAdapter(adapter);
            /**
             * If a list item is clicked then connect to the corresponding hotel.
             */
            AdapterView.OnItemClickListener messageClickedHandler = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // position indexes the same list given to the adapter, so each tap connects
                    // with the key of the row shown.
                    String hotelKey = hotels.get(position).hotelKey;
                    mainController.connectWithCode(hotelKey, false, true);
                }
            };
            historyList.setOnItemClickListener(messageClickedHandler);
        }
        return historyList;
    }

    /**
     * Shows the key and name of one history entry per row, reusing a recycled row view when the
     * list passes one in.
     */
    public final class HistoryAdapter extends ArrayAdapter<HotelHistory.HotelEntry> {

        private ArrayList<HotelHistory.HotelEntry> items;
        private Context context;

        public HistoryAdapter(Context context, int textViewResourceId, ArrayList<HotelHistory.HotelEntry> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A row is inflated only when there is no recycled view to reuse.
                v = vi.inflate(R.layout.history_list_item, null);
            }
            HotelHistory.HotelEntry entry = items.get(position);
            TextView retHotelCode = (TextView) v.findViewById(R.id.txtCode);
            TextView retHotelName = (TextView) v.findViewById(R.id.txtHotelcode);
            // txtCode receives the hotel key and txtHotelcode the hotel name.
            retHotelCode.setText(entry.hotelKey);
            retHotelName.setText(entry.hotelName);
            return v;
        }
    }

    // Instances of this class are fragments representing a single
    // object in the info dialog.
    public static final class InfoSectionFragment extends Fragment {
        /**
         * The framework re-creates fragments through this public no-argument constructor.
         */
        public InfoSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_info_dialog, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            LinearLayout demoMode = (LinearLayout) rootView.findViewById(R.id.view_demomode);
            String text = "", title = "";
            // section_number comes from InfoPagerAdapter.getItem as position + 1, so it runs 1 to
            // 3 on large screens and 1 to 2 on small ones.
            int section = getArguments().getInt("section_number");

            // Small screens leave out the first guide page, so their sections show
            // the second and third guide texts.
            if (mainController.isLargeScreen()) {
                switch (section) {
                    case 1:
                        text = getString(R.string.welcome_guide_1);
                        title = getString(R.string.welcome_guide_title_1);
                        break;
                    case 2:
                        text = getString(R.string.welcome_guide_2);
                        title = getString(R.string.welcome_guide_title_2);
                        break;
                    case 3:
                        text = getString(R.string.welcome_guide_3);
                        title = getString(R.string.welcome_guide_title_3);
                        // Only the last guide page shows the demo-mode row and wires its button.
                        demoMode.setVisibility(View.VISIBLE);
                        (rootView.findViewById(R.id.btn_demomode)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConnectivityManager connMgr = (ConnectivityManager)
                                        mainController.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
                                if (!isWifiConn) {
                                    mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                                } else {
                                    mainController.connectWithCode(OnAirController.defaultCode, false, true);
                                }
                            }
                        });
                        break;
                }
                // On large screens the text is set once after the switch; on small screens each
                // case sets it itself.
                textView.setText(text);
            } else {
                switch (section) {
                    case 1:
                        text = getString(R.string.welcome_guide_2);
                        title = getString(R.string.welcome_guide_title_2);
                        // The two added spaces leave a final character for the icon span: a
                        // 10-character text becomes 12 characters, so endPosition is 12 and the
                        // span covers 11 to 12.
                        textView.setText(text + "  ");
                        int endPosition = textView.length();
                        ImageSpan span = new ImageSpan(appContext, R.drawable.beaming_mini_icon, ImageSpan.ALIGN_BASELINE);
                        SpannableStringBuilder spannable = new SpannableStringBuilder(textView.getText());
                        spannable.setSpan(span, endPosition - 1, endPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        textView.setText(spannable);
                        break;
                    case 2:
                        text = getString(R.string.welcome_guide_3);
                        title = getString(R.string.welcome_guide_title_3);
                        demoMode.setVisibility(View.VISIBLE);
                        (rootView.findViewById(R.id.btn_demomode)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConnectivityManager connMgr = (ConnectivityManager)
                                        mainController.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                // The check accepts whichever network is active, connected or
                                // connecting; only then is the default code used.
                                boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
                                if (!isWifiConn) {
                                    mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                                } else {
                                    mainController.connectWithCode(OnAirController.defaultCode, false, true);
                                }
                            }
                        });

                        textView.setText(text);
                        break;
                }

            }

            // Section titles are shown inside the page only on small screens.
            if (!mainController.isLargeScreen()) {
                TextView textTitle = (TextView) rootView.findViewById(R.id.section_title);
                textTitle.setText(title);
                textTitle.setVisibility(View.VISIBLE);
            }
            return rootView;

        }
    }


    public static final class InfoDialogFragment extends DialogFragment {
        static InfoDialogFragment newInstance() {
            return new InfoDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pager, welcome view, history view and guide view all live in this one inflated
            // layout.
            final View root = inflater.inflate(R.layout.info_dialog, container);
            getDialog().setTitle(R.string.welcome);
            final ViewPager mViewPager = (ViewPager) root.findViewById(R.id.pager);

            final LinearLayout view_welcome = (LinearLayout) root.findViewById(R.id.view_welcome);
            final LinearLayout view_history = (LinearLayout) root.findViewById(R.id.view_history);
            final LinearLayout view_welcome_guide = (LinearLayout) root.findViewById(R.id.view_welcome_guide);
            final LinearLayout view_history_group = (LinearLayout) root.findViewById(R.id.view_history_group);
            final TextView emptyHistory = (TextView) root.findViewById(R.id.empty_history);

            Button btn_welcome = (Button) root.findViewById(R.id.btn_welcome);
            btn_welcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_history.setVisibility(View.INVISIBLE);
                    view_welcome_guide.setVisibility(View.VISIBLE);
                    // The fade-out plays before the view is set invisible, so it animates out and
                    // then stays hidden.
                    view_welcome.startAnimation(fadeOutAnimation);
                    view_welcome.setVisibility(View.INVISIBLE);
                    getDialog().setTitle(R.string.welcome_guide);
                }
            });

            // The list is rebuilt every time the dialog's view is created; null means no history
            // and shows the empty message.
            final ListView historyList = createHistoryList();

            if (historyList != null) {
                view_history_group.addView(historyList);
            } else {
                emptyHistory.setVisibility(View.VISIBLE);
            }

            Button btn_clear_history = (Button) root.findViewById(R.id.btn_clear_history);
            btn_clear_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyList != null) {
                        // Deletes the history file through the store's context, then hides the
                        // list. When no list existed, the button does nothing.
                        historyStore.context.deleteFile(HotelHistory.historyFileName);
                        historyList.setVisibility(View.GONE);
                        emptyHistory.setVisibility(View.VISIBLE);
                    }
                }
            });

            Button btn_quit_guide = (Button) root.findViewById(R.id.btn_access_history);
            btn_quit_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_history.setVisibility(View.VISIBLE);
                    view_welcome_guide.setVisibility(View.INVISIBLE);
                    view_welcome.startAnimation(fadeOutAnimation);
                    view_welcome.setVisibility(View.INVISIBLE);
                    getDialog().setTitle(R.string.access_history);
                }
            });

            // Small screens hide the history-access button.
            if (!mainController.isLargeScreen()) {
                btn_quit_guide.setVisibility(View.GONE);
            }

            (root.findViewById(R.id.btn_demomode)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connMgr = (ConnectivityManager)
                            mainController.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // Same network check as the guide page's demo button: any active connected or
                    // connecting network allows the connection with the default code.
                    boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
                    if (!isWifiConn) {
                        mainController.showErrorDialog(mainController.resources.getString(R.string.wifi_err));
                    } else {
                        mainController.connectWithCode(OnAirController.defaultCode, false, true);
                    }
                }
            });

            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    ImageView view = (ImageView) root.findViewById(R.id.img_bullet);
                    // Positions 0 to 2 map to the three bullet images; small screens only reach 0
                    // and 1.
                    switch (position) {
                        case 0:
                            view.setImageDrawable(getResources().getDrawable(R.drawable.bullet_1));
                            break;
                        case 1:
                            view.setImageDrawable(getResources().getDrawable(R.drawable.bullet_2));
                            break;
                        case 2:
                            view.setImageDrawable(getResources().getDrawable(R.drawable.bullet_3));
                            break;
                    }
                }
            });
            // The child fragment manager is used because the pages live inside this dialog
            // fragment. instance.new is needed because InfoPagerAdapter is an inner class.
            mViewPager.setAdapter(instance.new InfoPagerAdapter(getChildFragmentManager()));
            return root;
        }
    }

    /**
     * A {FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public final class InfoPagerAdapter extends FragmentPagerAdapter {

        public InfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Instantiate the section fragment for the given page.
            Fragment fragment = new InfoSectionFragment();

            Bundle args = new Bundle();
            // Adding 1 makes section numbers start at 1, as InfoSectionFragment's switch expects.
            args.putInt("section_number", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages on large screens, two on small ones.
            return mainController.isLargeScreen() ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same mapping as InfoSectionFragment, where small screens skip the
            // first guide title; any position outside it returns null.
            if (mainController.isLargeScreen()) {
                switch (position) {
                    case 0:
                        return getString(R.string.welcome_guide_title_1);
                    case 1:
                        return getString(R.string.welcome_guide_title_2);
                    case 2:
                        return getString(R.string.welcome_guide_title_3);
                }
            } else {
                if (position == 0)
                    return getString(R.string.welcome_guide_title_2);
                else if (position == 1)
                    return getString(R.string.welcome_guide_title_3);
            }
            return null;
        }

    }
}
