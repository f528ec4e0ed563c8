/*
 * Builds a sliding remote-control bar: it inflates osd_bar, pairs a TabHost with a pager of
 * fragment pages, and moves the inner osd_bar view sideways between three spots: handle only,
 * keyboard tab plus handle, and full width for the virtual keyboard. The handle, the show and hide
 * keyboard buttons and autoHideTask all read and change the shared panelState and slidToHandle.
 * Each sets the final x with setX, then plays a 400 ms TranslateAnimation from the old spot. Tabs
 * and pages stay in step through onPageSelected and onTabChanged. OsdPagerAdapter makes an
 * OsdPageFragment per position, and those fragments reach the context and controller through
 * static fields the constructor sets.
 */
package com.welrovel.onair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.altezo.OnAirController;
import com.welrovel.activities.ImageGallery;
import com.welrovel.activities.MusicMultiPicker;
import com.welrovel.ui.CustomButton;

public class OsdBar extends LinearLayout implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

	/**
	 * Display width in pixels, read once in the constructor. Every bar position comes from it,
	 * with K the keyboard tab width and H the handle width: W - H shows only the handle, W - H - K
	 * shows the keyboard tab and handle, and 0 shows the whole bar.
	 */
	final int screenWidth;

	Animation fadeOutAnimation;
	Animation fadeInAnimation;
	AnimationSet slideOutAnimation;
	AnimationSet slideInAnimation;
	/**
	 * Lets onMeasure place the bar only on the first pass, when measured widths exist but
	 * getWidth() still returns 0.
	 */
	Boolean firstMeasure = true;
	CustomViewPager osdPager;
	OsdPagerAdapter pagerAdapter;
	private TabHost tabHost;
	private LinearLayout keyboardTab;
	private LinearLayout virtualKeyboard;
	private ImageButton showHideButton;
	LinearLayout osdBar;
	private Handler handler;
	/**
	 * Slides the bar one step toward the right edge, using the same steps as the handle click and
	 * the hide-keyboard click.
	 */
	private Runnable autoHideTask = new Runnable() {
		@Override
		public void run() {

			// From expanded the bar goes to W - H, leaving only the handle: for example W = 1080,
			// K = 120, H = 60 gives x = 1020. Any other state goes to W - H - K = 900.
			if (panelState == stateExpanded) {
				osdBar.setX(screenWidth - showHideButton.getWidth());
				slidToHandle = true;
				showHideButton.setImageResource(R.drawable.panel_handle_open);
			}else{
				osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
			}

			slideInAnimation = new AnimationSet(true);

			Animation slideIn;
			if(panelState == stateExpanded) {
				// setX has already moved the real position, so this translation starts the drawing
				// back where the bar was, 1020 - 120 = 900, and slides it to 1020 over 400 ms.
				slideIn = new TranslateAnimation(-keyboardTab.getWidth(), 0, 0, 0);
			}
			else{
				// A starting offset of -(W - K - H) draws the bar at x = 0, the full keyboard
				// spot, and slides it right to W - H - K.
				slideIn = new TranslateAnimation(-(screenWidth- keyboardTab.getWidth() - showHideButton.getWidth()), 0, 0, 0);
				osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
			}
			slideIn.setDuration(400);
			slideInAnimation.addAnimation(slideIn);
			slideIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// panelState flips only when the slide ends: expanded becomes collapsed and
					// anything else becomes expanded. A tap during the 400 ms still sees the old
					// state.
					osdBar.clearAnimation();
					osdPager.setCurrentItem(0);

					if (panelState == stateExpanded) {
						panelState = stateCollapsed;
					}else{
						panelState = stateExpanded;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			// Removes any pending run of this task from the handler before the slide starts.
			handler.removeCallbacks(autoHideTask);
			osdBar.startAnimation(slideInAnimation);

		}
	};

	//Setup states
	int panelState = 1;
	/**
	 * Values kept in panelState: collapsed is the handle-only spot W - H, expanded is W - H - K,
	 * and keyboard is x = 0. panelState starts at stateExpanded, which matches the spot onMeasure
	 * sets first.
	 */
	int stateCollapsed = 0;
	int stateExpanded = 1;
	int stateKeyboard = 2;

	//Set when the panel has been slid away to its handle
	private boolean slidToHandle = false;
	/**
	 * Starting x, computed once in onMeasure.
	 */
	int offsetX;

	/**
	 * Static so that OsdPageFragment, a static class, can reach the context and controller. Each
	 * new OsdBar replaces both.
	 */
	static Context context;
	protected static OnAirController controller;
	private static int TAB_COUNT = 4;
	/**
	 * Number of pages and tabs shown. It is one less than TAB_COUNT without a DVD panel, which
	 * drops the last tab icon and the page with id 4.
	 */
	private int pageCount = TAB_COUNT;

	public OsdBar(final Context context, AttributeSet attrs) {
		super(context);

		OsdBar.context = context;
		OsdBar.controller = new OnAirController(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RemoteBar);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.osd_bar, this, true);

		// The Context passed in must be a FragmentActivity, otherwise this cast throws ClassCastException.
		pagerAdapter = new OsdPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());

		if (!controller.hasDvdPanel()) {
			pageCount--;
		}

		// Setup use of source button
		SharedPreferences pref = controller.context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE);
		// The source row is hidden when the pref is absent. INVISIBLE still keeps the row's space
		// in the layout.
		if (!pref.getBoolean("source_btn", false)) {
			((LinearLayout)findViewById(R.id.source_btn)).setVisibility(View.INVISIBLE);
		}
		else{
			// Source buttons 0 to 2 take their label and command from the controller's matching
			// source slot.
			CustomButton source = (CustomButton)findViewById(R.id.source0);
			source.setText(controller.getSourceLabel(0));
			source.setValues(controller.getSourceCommand(0),"");
			source = (CustomButton)findViewById(R.id.source1);
			source.setText(controller.getSourceLabel(1));
			source.setValues(controller.getSourceCommand(1),"");
			source = (CustomButton)findViewById(R.id.source2);
			source.setText(controller.getSourceLabel(2));
			source.setValues(controller.getSourceCommand(2),"");
		}
		fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;

		osdPager = (CustomViewPager) findViewById(R.id.osd_pager);
		osdPager.setAdapter(pagerAdapter);

		a.recycle();
		tabHost = (TabHost) findViewById(R.id.tabhost);
		setupTabs();
		// Pager and tabs each listen to the other: a swipe selects the tab in onPageSelected, and
		// a tab tap moves the pager in onTabChanged.
		osdPager.setOnPageChangeListener(this);

		keyboardTab = (LinearLayout) findViewById(R.id.tab_keyboard);
		virtualKeyboard = (LinearLayout) findViewById(R.id.virtual_keyboard);

		// Bound to the looper of the thread that builds the view, normally the UI thread.
		handler = new Handler();

		osdBar = (LinearLayout) (findViewById(R.id.osd_bar));

		// The button listeners are set up only when the layout has an osd_bar view.
		if (osdBar != null) {

			showHideButton = (ImageButton) findViewById(R.id.showhide);
			showHideButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!slidToHandle) { //If panel has not been slid away to its handle
						//Hide keyboard before attempting to show/hide panel
						if(panelState == stateKeyboard){
							// Before sliding out of keyboard state, the keyboard tab fades back in
							// and the virtual keyboard fades out, so the bar ends at W - H - K
							// with the tab showing.
							keyboardTab.startAnimation(fadeInAnimation);
							keyboardTab.setVisibility(VISIBLE);
							virtualKeyboard.startAnimation(fadeOutAnimation);
							virtualKeyboard.setVisibility(INVISIBLE);
						}

						if (panelState == stateExpanded) {
							osdBar.setX(screenWidth - showHideButton.getWidth());
							slidToHandle = true;
							showHideButton.setImageResource(R.drawable.panel_handle_open);
						}else{
							osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
						}

						// Same slide-in as autoHideTask. Expanded goes to the handle-only spot and
						// sets slidToHandle; keyboard state returns to expanded when the animation
						// ends.
						slideInAnimation = new AnimationSet(true);

						Animation slideIn;
						if(panelState == stateExpanded) {
							slideIn = new TranslateAnimation(-keyboardTab.getWidth(), 0, 0, 0);
						}
						else{
							slideIn = new TranslateAnimation(-(screenWidth- keyboardTab.getWidth() - showHideButton.getWidth()), 0, 0, 0);
							osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
						}
						slideIn.setDuration(400);
						slideInAnimation.addAnimation(slideIn);
						slideIn.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								osdBar.clearAnimation();
								osdPager.setCurrentItem(0);
								if (panelState == stateExpanded) {
									panelState = stateCollapsed;
								}else{
									panelState = stateExpanded;
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						handler.removeCallbacks(autoHideTask);
						osdBar.startAnimation(slideInAnimation);
					} else { //Otherwise bring the panel back out

						// Bringing the bar out moves it one step left: collapsed goes to W - H - K
						// and expanded goes to 0. In keyboard state setX is skipped and x stays
						// where it is.
						if(panelState == stateCollapsed){
							osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
								}else if(panelState == stateExpanded){
							osdBar.setX(0);
								}

						slideOutAnimation = new AnimationSet(true);
						Animation slideOut;
						if (panelState == stateCollapsed) {
							// Offset K draws the bar at W - H, its old handle-only spot, and
							// slides it left to W - H - K. Unlike the slide-in paths, panelState
							// changes at once here.
							slideOut = new TranslateAnimation(keyboardTab.getWidth(), 0, 0, 0);
							panelState = stateExpanded;
						} else {
							// Offset W - K - H draws the bar at its old expanded spot and slides
							// it to 0.
							slideOut = new TranslateAnimation(screenWidth - keyboardTab.getWidth() - showHideButton.getWidth(), 0, 0, 0);
							panelState = stateKeyboard;
						}

						slideOut.setDuration(400);
						slideOutAnimation.addAnimation(slideOut);
						osdBar.startAnimation(slideOutAnimation);

						// slidToHandle is cleared and the handle switches to its close image as
						// soon as the slide starts.
						osdBar.setVisibility(VISIBLE);
						slidToHandle = false;
						showHideButton.setImageResource(R.drawable.panel_handle_close);
					}
				}
			});

			//Hide keyboard
			Button hideKeyboard = (Button) findViewById(R.id.hide_kb);
			hideKeyboard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the keyboard tab again, then runs the same slide-in as the handle
					// click: expanded moves to the handle-only spot, and keyboard state returns to
					// expanded.
					keyboardTab.startAnimation(fadeInAnimation);
					keyboardTab.setVisibility(VISIBLE);
					virtualKeyboard.startAnimation(fadeOutAnimation);
					virtualKeyboard.setVisibility(INVISIBLE);

					if (panelState == stateExpanded) {
						osdBar.setX(screenWidth - showHideButton.getWidth());
						slidToHandle = true;
						showHideButton.setImageResource(R.drawable.panel_handle_open);
					}else{
						osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
					}

					slideInAnimation = new AnimationSet(true);
					Animation slideIn;
					if(panelState == stateExpanded) {
						slideIn = new TranslateAnimation(-keyboardTab.getWidth(), 0, 0, 0);
					}
					else{
						slideIn = new TranslateAnimation(-(screenWidth- keyboardTab.getWidth() - showHideButton.getWidth()), 0, 0, 0);
						osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
					}
					slideIn.setDuration(400);
					slideInAnimation.addAnimation(slideIn);
					slideIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							osdBar.clearAnimation();
							osdPager.setCurrentItem(0);

							if (panelState == stateExpanded) {
								panelState = stateCollapsed;
							}else{
								panelState = stateExpanded;
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					handler.removeCallbacks(autoHideTask);
					osdBar.startAnimation(slideInAnimation);

				}
			});

			//Show keyboard
			Button showKeyboard = (Button) findViewById(R.id.show_hide_kb);
			showKeyboard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the keyboard tab for the virtual keyboard, then moves the bar one step
					// left like the handle click: collapsed goes to expanded, and expanded goes to
					// the full-width keyboard spot.
					virtualKeyboard.startAnimation(fadeInAnimation);
					virtualKeyboard.setVisibility(VISIBLE);
					keyboardTab.startAnimation(fadeOutAnimation);
					keyboardTab.setVisibility(INVISIBLE);

					if(panelState == stateCollapsed){
						osdBar.setX(screenWidth - showHideButton.getWidth()- keyboardTab.getWidth());
					}else if(panelState == stateExpanded){
						osdBar.setX(0);
					}

					slideOutAnimation = new AnimationSet(true);
					Animation slideOut;
					if (panelState == stateCollapsed) {
						slideOut = new TranslateAnimation(keyboardTab.getWidth(), 0, 0, 0);
						panelState = stateExpanded;
					} else {
						slideOut = new TranslateAnimation(screenWidth - keyboardTab.getWidth() - showHideButton.getWidth(), 0, 0, 0);
						panelState = stateKeyboard;
					}

					slideOut.setDuration(400);
					slideOutAnimation.addAnimation(slideOut);
					osdBar.startAnimation(slideOutAnimation);
					osdBar.setVisibility(VISIBLE);
					slidToHandle = false;
					showHideButton.setImageResource(R.drawable.panel_handle_close);
				}
			});
		}
		// The virtual keyboard starts hidden
		virtualKeyboard.setVisibility(INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(firstMeasure){
			// Uses measured widths because layout has not run yet. With W = 1080, K = 120, H = 60
			// the bar starts at x = 900, showing the keyboard tab and handle.
			offsetX = screenWidth - keyboardTab.getMeasuredWidth() - showHideButton.getMeasuredWidth();
			osdBar.setX(offsetX);
			firstMeasure = false;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	//Initializing each tab
	private void setupTabs() {
		// setup() must run before tabs are added to a TabHost that no TabActivity hosts.
		tabHost.setup();
		int tabIcons[] = new int[TAB_COUNT];
		tabIcons[0] = R.drawable.tv_dark;
		tabIcons[1] = R.drawable.pad_dark;
		tabIcons[2] = R.drawable.nav_dark;
		tabIcons[3] = R.drawable.dvd_dark;

		// Because the loop stops at pageCount, the DVD icon in slot 3 is used only when the
		// controller has a DVD panel.
		for (int i = 0; i < pageCount; ++i) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("");
			tabSpec.setIndicator("", getResources().getDrawable(tabIcons[i]));
			// Tabs only act as selectors. Each gets an empty view because the pager supplies the
			// page content.
			tabSpec.setContent(new EmptyTabContentFactory(context));
			tabHost.addTab(tabSpec);
		}

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			final View view = tabHost.getTabWidget().getChildAt(i);
			// These padding values are in pixels, not dp.
			view.setPadding(3, 3, 3, 3);
		}
		tabHost.setOnTabChangedListener(this);
	}

	//Synchronize pager with tab
	@Override
	public final void onPageSelected(int position) {
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Descendant focus is blocked while the tab changes, so a swipe does not move focus into
		// the tab widget. The old setting is restored afterwards.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public final void onPageScrollStateChanged(int state) { }

	//The content of the tab page that will be returned is empty
	static final class EmptyTabContentFactory implements TabHost.TabContentFactory {
		public EmptyTabContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public final View createTabContent(String tag) {
			// A zero minimum size keeps the placeholder from taking up space under the tabs.
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);
			return view;
		}
		private final Context context;
	}

	//Switch the pager to the selected tab's page
	@Override
	public void onTabChanged(String tabId) {
			// Tab index equals page index, since setupTabs and the adapter both count from 0 up to
			// pageCount.
			int index = tabHost.getCurrentTab();
			osdPager.setCurrentItem(index);
	}

	//Adapter to create the pages and select the right layout
	public final class OsdPagerAdapter extends FragmentStatePagerAdapter {
		public OsdPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {

			// Makes a new fragment on each call. The page id is position + 1, so position 0 gives
			// id 1 and fragment_osd_page1.
			Fragment fragment = new OsdPageFragment();
			Bundle args = new Bundle();
			args.putInt(OsdPageFragment.ARG_PAGEID, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public final int getCount() {
			// Uses the same count as setupTabs, so tabs and pages always match.
			return pageCount;
		}
	}

	public static final class OsdPageFragment extends Fragment {

		public static final String ARG_PAGEID = "object";

		//Attach the right layout to each Fragment
		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// An id outside 1 to 4 matches no case, and the method returns a null view.
			int pageId = getArguments().getInt(ARG_PAGEID);
			View rootView = null;

			switch (pageId) {
				case 1:
					rootView = inflater.inflate(R.layout.fragment_osd_page1, container, false);
					rootView.findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each launcher stops early unless checkWifiAndService passes. Request
							// codes 3, 2 and 1 tell music, pictures and video apart in the hosting
							// activity's results.
							if (!controller.checkWifiAndService()) return;

							Intent intent = new Intent(context, MusicMultiPicker.class);
							((FragmentActivity) context).startActivityForResult(intent, 3);
						}
					});

					rootView.findViewById(R.id.btn_picture).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!controller.checkWifiAndService()) return;

							Intent intent = new Intent(context, ImageGallery.class);
							((FragmentActivity) context).startActivityForResult(intent, 2);
						}
					});

					rootView.findViewById(R.id.btn_video).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!controller.checkWifiAndService()) return;

							Intent intent = new Intent();
							// Asks for video from any app that handles ACTION_GET_CONTENT, through
							// a chooser.
							intent.setType("video/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							((FragmentActivity) context).startActivityForResult(Intent.createChooser(intent,"Select Video"), 1);
						}
					});

					// With never-logout set, logout needs a hold of longPressDuration ms, and a
					// shorter tap shows the unavailable message.
					if(controller.isNeverLogout()){
						OnTouchListener listener = new OnTouchListener() {

							Boolean longPressed = false;
							CountDownTimer countDownTimer;

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								if(event.getAction()==MotionEvent.ACTION_DOWN) {
									longPressed = false;
									// The null check stops a second ACTION_DOWN from starting
									// another timer while one is running.
									if (countDownTimer == null) {
										// Ticks every 1000 ms, but onTick is empty, so only
										// onFinish matters.
										countDownTimer = new CountDownTimer(longPressDuration, 1000) {
											@Override
											public void onTick(long l) {

											}

											@Override
											public void onFinish() {
												// Set before the dialog shows, so the later
												// ACTION_UP does not also show the unavailable
												// message.
												longPressed = true;
												AlertDialog.Builder builder = new AlertDialog.Builder(context);
												builder.setMessage(context.getString(R.string.logout_press)).setCancelable(false);
												builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Removes never_logout with a synchronous commit
														// before openOnAirScreen runs.
														SharedPreferences.Editor editor = controller.prefs.edit();
														editor.remove("never_logout");
														editor.commit();
														controller.openOnAirScreen();
													}
												});
												builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												});
												AlertDialog alert = builder.create();
												alert.show();
											}
										}.start();
									}
								}
								else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
									// Only ACTION_UP shows the message; ACTION_CANCEL just stops
									// the timer.
									if(!longPressed && event.getAction()==MotionEvent.ACTION_UP){
										Resources resources = context.getResources();
										controller.showInfoDialog(resources.getString(R.string.func_unavail));
									}
									// The timer is cancelled and cleared on release or cancel, so the
									// next press starts a fresh countdown.
									if(countDownTimer!=null){
										countDownTimer.cancel();
										countDownTimer=null;
									}
								}
								// Returning true claims every event, so this view keeps receiving
								// the later ACTION_UP.
								return true;
							}
						};
						rootView.findViewById(R.id.logout).setOnTouchListener(listener);
					}
					else{
						// Without never-logout, a single tap goes straight to the confirmation
						// dialog.
						rootView.findViewById(R.id.logout).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(context.getString(R.string.logout_press)).setCancelable(false);
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SharedPreferences.Editor editor = controller.prefs.edit();
										editor.remove("never_logout");
										editor.commit();
										controller.openOnAirScreen();
									}
								});
								builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
							}
						});
					}

					// With a DVD panel the source button takes the place of the empty placeholder;
					// otherwise the placeholder keeps that space.
					if (controller.hasDvdPanel()) {
						rootView.findViewById(R.id.empty_source).setVisibility(View.GONE);
						rootView.findViewById(R.id.btn_source).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.empty_source).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.btn_source).setVisibility(View.GONE);
					}

					break;
				case 2:
					rootView = inflater.inflate(R.layout.fragment_osd_page2, container, false);
					break;
				case 3:
					rootView = inflater.inflate(R.layout.fragment_osd_page3, container, false);
					break;
				case 4:
					rootView = inflater.inflate(R.layout.fragment_osd_page4, container, false);
					break;
			}

			return rootView;
		}
	}

	/**
	 * Hold time in milliseconds for the never-logout logout button: 8000 ms is 8 seconds.
	 */
	static int longPressDuration = 8000;
}
