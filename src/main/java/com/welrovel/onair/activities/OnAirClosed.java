/*
 * Shows the page named by the launching intent's "url_closed" extra in a JavaScript-enabled
 * WebView, with buttons to close, reload, go back or open the current page in an external viewer.
 * Fullscreen video requested by the page is moved into the customViewVideo container by the inner
 * chrome client. The back key, onPause and onDestroy all dismiss that video before doing their own
 * work. Pause and resume are forwarded to the WebView by reflection.
 */
package com.welrovel.onair.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altezo.SystemUiHider;
import com.welrovel.activities.ActivityBase;
import com.welrovel.onair.R;

import java.lang.reflect.InvocationTargetException;

@SuppressLint("SetJavaScriptEnabled")
public class OnAirClosed extends ActivityBase {
	/**
	 * These fields are shared between the activity and FullscreenChromeClient; customViewContainer
	 * stays null until the first fullscreen request, which is why later checks guard against null.
	 */
	WebView webView;
	LinearLayout customViewContainer;
	View customView;
	View videoLoadingProgressView;
	WebChromeClient.CustomViewCallback customViewCallback;

	FullscreenChromeClient chromeClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closed);

		// The intent must carry extras, since getExtras() is dereferenced directly.
		String url = getIntent().getExtras().getString("url_closed");

		webView =(WebView)findViewById(R.id.webview_closed);

		webView.getSettings().setJavaScriptEnabled(true);
		chromeClient = new FullscreenChromeClient();
		webView.setWebChromeClient(chromeClient);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		((Button) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				finish();
			}
		});

		((Button) findViewById(R.id.reload)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				webView.reload();
			}
		});

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				webView.goBack();
			}
		});

		((Button) findViewById(R.id.open_in_browser)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The view intent is built only when there is a non-empty current URL, so pressing
				// the button before any page is loaded does nothing.
				if ((webView != null) && (webView.getUrl() != null) && !webView.getUrl().isEmpty()) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
					startActivity(i);
				}
			}
		});
		
		View rootView = findViewById(android.R.id.content).getRootView();
		// The hider is started only on API levels 11 through 18 (HONEYCOMB up to, but not
		// including, KITKAT).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			new SystemUiHider(rootView).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first dismisses a visible fullscreen video, then walks WebView history; only when
		// neither applies does the default handling run. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((customViewContainer != null) && (customViewContainer.getVisibility() == View.VISIBLE)) {
				if (chromeClient != null) {
					chromeClient.onHideCustomView();
				}
				return true;
			}
			else if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final class FullscreenChromeClient extends WebChromeClient {
		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Only FrameLayout views are shown; for any other view customView stays null, so a
			// later onHideCustomView returns at once.
			if (view instanceof FrameLayout) {
				customViewContainer = (LinearLayout)findViewById(R.id.customViewVideo);
				customViewContainer.addView(view, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT,
						Gravity.CENTER));
				customView = view;
				customViewContainer.setVisibility(View.VISIBLE);
				customViewContainer.requestFocus();
				customViewCallback = callback;
			}
		}

		@Override
		public final View getVideoLoadingProgressView() {
			// Inflated lazily on the first request and reused afterwards.
			if (videoLoadingProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(OnAirClosed.this);
				videoLoadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return videoLoadingProgressView;
		}

		@Override
		public final void onHideCustomView() {
			// Returning early on null makes repeated calls harmless, e.g. from back followed by
			// onPause.
			if (customView == null)
				return;

			customView.setVisibility(View.GONE);
			customViewContainer.removeView(customView);
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			// customViewCallback is set in the same branch as customView, so it is non-null
			// whenever this line is reached. It is notified only after the view has been detached.
			customViewCallback.onCustomViewHidden();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The fullscreen video is dismissed before the WebView is paused.
		if ((customViewContainer != null) && (customViewContainer.getVisibility() == View.VISIBLE)) {
			if (chromeClient != null) {
				chromeClient.onHideCustomView();
			}
		} 
		// WebView.onPause() is invoked through reflection
		try {
			// Passing a null argument array calls the no-argument method. If the method is absent,
			// NoSuchMethodException is caught and only its stack trace is printed.
			WebView.class.getMethod("onPause").invoke(webView, (Object[]) null);
		} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (SecurityException e) {
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// WebView.onResume() is invoked through reflection
		try {
			WebView.class.getMethod("onResume").invoke(webView, (Object[]) null);
		} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (SecurityException e) {
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((customViewContainer != null) && (customViewContainer.getVisibility() == View.VISIBLE)) {
			if (chromeClient != null) {
				chromeClient.onHideCustomView();
			}
		}
		// The WebView is destroyed only after any fullscreen view has been removed.
		webView.destroy();
	}
}
