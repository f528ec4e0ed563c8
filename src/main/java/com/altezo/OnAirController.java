/*
 * Drives a room remote-control client. It checks an eight-character code, runs a two-step HTTPS
 * discovery that stores room and server settings in the private "OnAirPrefs" preferences, and then
 * opens a remote screen chosen by screen size once the Wi-Fi checks pass. Those preferences are
 * the shared state: RoomInfoTask and HotelDescTask write them, while the bridge inner classes, the
 * Wi-Fi checks and the command tasks read them back. Network work runs in AsyncTask subclasses,
 * and results reach the user only through onPostExecute, toasts and dialogs. Commands go as form
 * POSTs to the stored sbb_address host, and device status goes as JSON to the events host.
 */
package com.altezo;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.network.http.client.ssl.HttpsClientConfigurator;
import com.welrovel.activities.OnAirActivity;
import com.welrovel.services.WebServer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnAirController
{
	/**
	 * Result codes of checkWifiStatus, where zero means the check passed. startIfNetworkOk,
	 * isWifiEnabled and checkWifiAndService compare against these fields. Because they are static
	 * and not final, every comparison reads their current values.
	 */
	public static int 	wifiNotConnectedCode  = 1;
	public static int 	wifiDisabledCode      = 2;
	public static int 	ssidMismatchCode      = 3;

	/**
	 * collectDeviceInfo returns levelOne when the encoded client name comes out empty.
	 */
	public final int levelOne   = 1;
	public final int levelTwo   = 2;
	public final int levelThree = 3;

	public Context context;
	public  Resources resources;
	
	/**
	 * Kept so that showProgress can dismiss the dialog it showed last before it shows a new one.
	 */
	ProgressDialog progressDialog;
	NotificationManager notificationManager;
	/**
	 * Opened once in the constructor. The getters below reopen the same "OnAirPrefs" file by name,
	 * so both paths see the same values.
	 */
	public   SharedPreferences prefs;
	
	public SettingsBridge settings;					// @JavascriptInterface: the point to talk with Javascript
	public StoreBridge dataStore;					// @JavascriptInterface: the point to talk with Javascript
	public SendStatusHolder sendStatus;
	/**
	 * Created once in the constructor. An AsyncTask instance can be executed only once, and a
	 * second execute on this same object throws IllegalStateException.
	 */
	public HotelDescTask hotelDescTask;
	
	/**
	 * Both values are in milliseconds: 10 s to connect and 20 s to wait for data. Discovery and
	 * fetchFromServer use them. SbbCommandTask uses its own 2 s values, and the status and source
	 * tasks use the client defaults.
	 */
	private int connectTimeout = 10000;
	private int socketTimeout  = 20000;

	/**
	 * isDefaultCode compares the stored code against this value. When they match, startIfNetworkOk
	 * skips the Wi-Fi checks and checkWifiAndService reports the function as unavailable.
	 */
	public static String defaultCode = "iuuevybq";
	
	public String musicJsonName = "android_music.json";
	public Uri albumArtUri      = Uri.parse("content://media/external/audio/albumart");
		
	public MoreJsonHolder moreJson;
	/**
	 * Static, and reassigned by every constructor call, so every instance shares the HotelHistory
	 * of the most recently built controller.
	 */
	static HotelHistory localCache;
	String eventsHost = "events.vendor.example";
	
	/**
	 * Kept so that connectWithCode can cancel a discovery still in progress before it starts a new
	 * one.
	 */
	RoomInfoTask roomInfoTask;
	
	/**
	 * Kept so that reportDeviceStatus can cancel the previous status report before it starts
	 * another.
	 */
	DeviceStatusTask deviceStatusTask;
	
	/**
	 * The three bridge objects are inner classes, so they read this instance's prefs field rather
	 * than opening their own copy.
	 */
	public OnAirController(Context c)
	{
		context         = c;
		resources       = c.getResources();
		
		notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs           = c.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE);

		settings = new SettingsBridge(c);
		dataStore = new StoreBridge(c);
		sendStatus = new SendStatusHolder(c);
		hotelDescTask = new HotelDescTask();
		moreJson = new MoreJsonHolder();
		localCache = new HotelHistory(c);
	}
	
	/**
	 * Fetches the hotel description view, stores its value under "check" and records it in the
	 * local history JSON under the current code. The work is done only in pre-checkin scope,
	 * because doInBackground leaves responseBody empty otherwise.
	 */
	public final class HotelDescTask extends AsyncTask
	{
		private String responseBody = "";
		
		@Override
		protected final Object doInBackground(Object[] params)
		{
			// Returns -1 outside pre-checkin, 0 when the fetch fails and -2 on success.
			// onPostExecute ignores this value and acts only on whether responseBody is non-empty.
			String hotelInfo = null;
			if(!isPreCheckin())
				return -1;
			
			hotelInfo = fetchFromServer("_design/status/_view/hotel_desc");
			if(hotelInfo != null)
				responseBody = hotelInfo;
			else return 0;
			
			return -2;
		}
		
		@Override
		protected final void onPostExecute(Object result)
		{
			if(!responseBody.isEmpty())
			{
				try
				{
					// Expects a body shaped like {"rows":[{"value":"..."}]}. A missing "rows" key
					// or an empty array throws JSONException into the outer catch, which skips
					// both the preference write and the history update.
					String descVal = (new JSONObject(responseBody)).getJSONArray("rows").getJSONObject(0).getString("value"); 
				
					SharedPreferences.Editor editor = prefs.edit();
					// Overwrites the "check" value that discovery step 1 also writes.
					editor.putString("check", descVal);
					editor.commit();
					
					// Save local version
					String hotelCode = settings.getCode();
					
					JSONArray entries = new JSONArray();
					JSONObject entry = new JSONObject();
					// readHistoryJson can return null, and then a fresh object is used. The
					// history maps each code to its latest entry, so a code seen again replaces
					// its earlier entry.
					JSONObject history = localCache.readHistoryJson();
					if(history == null)
						history = new JSONObject();
					
					try
					{
						entry.put("hotelname", descVal);
						// Stored as a string of epoch milliseconds.
						entry.put("timestamp", String.valueOf(System.currentTimeMillis()));
						entries.put(entry);
						history.put(hotelCode, entry);
					}
					catch(JSONException e)
					{ e.printStackTrace(); }
					
					String historyData = history.toString();
					try
					{
						// Rewrites the whole history file in MODE_PRIVATE, replacing its previous
						// contents. getBytes uses the platform default charset.
						FileOutputStream stream = localCache.context.openFileOutput(HotelHistory.historyFileName, Context.MODE_PRIVATE);
						stream.write(historyData.getBytes());
						stream.close();
					}
					catch(FileNotFoundException e)
					{ e.printStackTrace(); }
					catch(IOException e)
					{ e.printStackTrace(); }
				}
				catch(JSONException e)
				{ e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Reads the "device_type" that discovery step 2 stores, or "" before any successful discovery.
	 */
	public final String getDeviceType()
	{
		return context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getString("device_type", "");
	}
	
	public final Boolean hasDvdPanel()
	{
		return (context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getBoolean("dvd_panel", false));
	}

	/**
	 * The key is built from the index: index 1 reads "source1_label". Discovery writes only
	 * indexes 0 to 2, so any other index returns "".
	 */
	public final String getSourceLabel(int index)
	{
		return context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getString("source" + Integer.toString(index) + "_label", "");
	}
	
	/**
	 * The key is built the same way: index 2 reads "cmd2".
	 */
	public final String getSourceCommand(int index)
	{
		return context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getString("cmd" + Integer.toString(index), "");
	}
	
	/**
	 * Resume path. A saved code is reconnected with the resume flag set, so success leaves the
	 * current screen as it is and failure reopens the OnAir screen. With no saved code, the OnAir
	 * screen opens directly.
	 */
	public final void connectWithStoredCode(boolean withProgress)
	{
		String hotelCode = context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getString("code", "");
			
		if(!hotelCode.isEmpty())
			connectWithCode(hotelCode, true, withProgress);
		else
			openOnAirScreen();
	}
	
	public final void connectWithCode(String hotelCode, boolean onoffResume, boolean showAdvProgress)
	{
		// Only the length is checked here. For example, "abc" shows the validation toast and
		// nothing is sent.
		if(hotelCode.length() != 8)
		{
			Toast.makeText(context, R.string.validation_error, Toast.LENGTH_LONG).show();
			return;
		}
			
		if(showAdvProgress)
			showProgress(true);
		
		// fetchRoomInfo tests params[1].equals("resume"), so an empty string means a normal
		// connect.
		String bResumingCall = "";
		if(onoffResume == true)
			bResumingCall = "resume";
			
		// Once the old task is cancelled, it gets onCancelled instead of onPostExecute, so only
		// the newest task updates the UI.
		if(roomInfoTask != null)
			roomInfoTask.cancel(true);
		
		roomInfoTask = new RoomInfoTask();
		roomInfoTask.execute(new String[]{hotelCode, bResumingCall});
	}
	

	/**
	 * Result codes: 0 means both discovery steps succeeded, -1 means an empty code or a network or
	 * stream failure, and -2 means a response could not be parsed as the expected JSON.
	 */
	public final class RoomInfoTask extends AsyncTask
	{
		final String taskName = "getRoomInfoTask";
		/**
		 * Holds 1 until onPostExecute stores the real code.
		 */
		public int result = 1;				
		boolean resumingMode = false;
		
		@Override
		protected final Object doInBackground(Object[] params)
		{
			return fetchRoomInfo((String[])params);
		}
		
		@Override
		protected final void onPostExecute(Object res)
		{
			// fetchRoomInfo never returns null, so this unboxing does not throw.
			result = (Integer) res;
			
			// Parsing error, looks like expired code: clear saved preferences
			if(result == -2)
			{
				// clear() removes every OnAirPrefs key, including the saved "code", so the next
				// connectWithStoredCode goes straight to the OnAir screen.
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
			}
			
			// Both toasts are built, but at most one is shown below.
			Toast toast = Toast.makeText(context, R.string.validation_error, Toast.LENGTH_LONG);
			Toast toastNetErr = Toast.makeText(context, R.string.auth_error, Toast.LENGTH_LONG);
						
			// On success, a normal connect goes on to the Wi-Fi checks and the remote screen,
			// while a resume does nothing more. A result of -2 shows auth_error, and any other
			// negative shows validation_error. Either failure reopens the OnAir screen only when
			// resuming.
			if(result == 0)
			{
				if(!resumingMode)
					startIfNetworkOk();
			}
			else if(result == -2)
			{
				toastNetErr.show();
				openIfResume();
			}
			else if(result < 0)
			{
				toast.show();
				openIfResume();
			}
			
			// Runs for every result and dismisses the dialog if one is showing, even when this
			// connect never showed one.
			showProgress(false);
		}
		
		private void openIfResume()
		{
			if(resumingMode)
				openOnAirScreen();
		}
		
		/**
		 * Step 1 asks the fixed discovery host for hotelcode, server_address and check. Step 2
		 * sends those values to that server and receives the room configuration. Each step commits
		 * its values to preferences as soon as it parses them.
		 */
		private Integer fetchRoomInfo(String... params)
		{
			String hotelId = params[0];
			
			if(params[0].isEmpty())
				return -1;
			
			if(params[1].equals("resume"))
				resumingMode = true;

			// The code is wrapped in %22, which is an encoded double quote, so the server receives
			// a JSON string key: code X becomes key="X".
			String uriStr = "https://datamaster.vendor.example:443/discovery/step1/?key=%22" + Uri.encode(hotelId) + "%22";
			HttpGet request = new HttpGet(uriStr);

			HttpParams httpParamsStep1 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParamsStep1, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParamsStep1, socketTimeout);

			// A new client is built for each request, with the timeout fields applied, and its
			// credentials are offered to any host and port.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParamsStep1);
			Credentials creds = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);

			// Set up the client for https
			new HttpsClientConfigurator().configure(httpClient);
			
			HttpResponse response;
			String responseBody;
			
			String hotelCode = "", check = "", serverAddress = "";
			
			try
			{
				response = httpClient.execute(request);
				// Closes pooled connections that are idle. The connection whose response body is
				// read below is still in use and is not idle.
				httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
				
				if(response == null)
					return -1;
								
				// Response body	
				InputStream content = null;
				try
				{
					content = response.getEntity().getContent();
				}
				catch (IllegalStateException e)
				{
					return -1;
				}
				catch (IOException e)
				{
					return -1;
				}
				
				// Lines are joined without separators, which keeps the JSON intact. The reader
				// uses the platform default charset.
				BufferedReader in = new BufferedReader(new InputStreamReader(content));
				
				StringBuilder sb = new StringBuilder();				
				String line = null;
				
				try
				{
					while ((line = in.readLine()) != null)
					{
						sb.append(line); 
					}
				}
				catch (IOException e)
				{
					return -1;
				}

				// Close connection
				try
				{
					content.close();
				}
				catch (IOException e)
				{
					return -1;
				}

				responseBody = sb.toString();

				try
				{
					// A missing "rows" array or "value" object yields -2. Missing fields inside
					// "value" become "" through getJsonString.
					JSONObject jsonObject = (new JSONObject(responseBody)).getJSONArray("rows").getJSONObject(0).getJSONObject("value");

					hotelCode = getJsonString(jsonObject, "hotelcode");
					serverAddress = getJsonString(jsonObject, "server_address");
					check = getJsonString(jsonObject, "check");					
					
					// Step 1 values are committed before step 2 starts. If step 2 then fails,
					// server_address, hotelcode and check hold the new values while the room
					// fields keep their old ones.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("hotelcode", hotelCode);
					editor.putString("server_address", serverAddress);
					editor.putString("check", check);
					editor.commit();
				}
				catch (JSONException ex)
				{
					return -2;
				}
			}
			catch (ClientProtocolException e)
			{
				return -1;
			}
			catch (IOException e)
			{
				return -1;
			}
			
			
			// HTTP request step 2
			String uriStrStep2 = "https://YOUR_USERNAME:YOUR_PASSWORD@" + serverAddress + ":443/discovery/step2/" + hotelCode + "/" + Uri.encode(hotelId) + "?check=%22" + check + "%22";
			// The step-2 address combines the server and hotelcode from step 1, the URI-encoded
			// user code and the check value wrapped in %22.
			request = new HttpGet(uriStrStep2);
			
			HttpParams httpParamsStep2 = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParamsStep2, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParamsStep2, socketTimeout);
			
			
			// A second client with the same timeouts and the same credentials as step 1.
			DefaultHttpClient httpClientStep2 = new DefaultHttpClient(httpParamsStep2);

			new HttpsClientConfigurator().configure(httpClientStep2);
			httpClientStep2.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);

			// Get response
			try
			{
				response = httpClientStep2.execute(request);
				httpClientStep2.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);

				if(response == null)
					return -1;

				// Response body
				InputStream content = null;
				try
				{
					content = response.getEntity().getContent();
				}
				catch (IllegalStateException e)
				{
					return -1;
				}
				catch (IOException e)
				{
					return -1;
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(content));

				StringBuilder sb = new StringBuilder();
				String line = null;

				try
				{
					while ((line = in.readLine()) != null)
					{
						sb.append(line);
					}
				}
				catch (IOException e)
				{
					return -1;
				}

				// Close connection
				try
				{
					content.close();
				}
				catch (IOException e)
				{
					return -1;
				}

				responseBody = sb.toString();

				try
				{
					// These defaults are stored when the response omits the fields, including "0"
					// for send_status and false for every boolean.
					String scope = "", room_number = "", tv_number = "", ssid = "", auth64 = "", auth = "", neverLogout = "", deviceType = "", deviceVendor = "";
					String proto_data = "", port_data = "", prefix_data = "", proto_home = "", port_home = "", prefix_home = "";
					
					String sendStatus = "0";
					
					Boolean dvdPanel = false;
					Boolean sourceButton = false;
					
					Boolean checkSSID = false;
					
					String sourcesTitle = "";
					
					String sourceLabel0 = "";
					String sourceLabel1 = "";
					String sourceLabel2 = "";
					
					String cmd0 = "";
					String cmd1 = "";
					String cmd2 = "";
					
					JSONArray rows = (new JSONObject(responseBody)).getJSONArray("rows");					
					JSONObject jsonObject = rows.getJSONObject(0).getJSONObject("value");
					
					JSONObject access = jsonObject.getJSONObject("access");
					JSONObject access_data = access.getJSONObject("datastore");
					JSONObject access_home = access.getJSONObject("home");
					
					// "configuration" is optional. When it is absent, the defaults above are kept.
					JSONObject configuration = null;
					try
					{
						configuration = jsonObject.getJSONObject("configuration");						
					}
					catch(JSONException e)
					{
						configuration = null;
					}
					
					if(configuration != null)
					{
						// Read with getJsonString, so a missing key stores "" rather than the "0"
						// default.
						sendStatus = getJsonString(configuration, "send_status");
						
						// getJsonBoolean never throws, so a JSONException here can only come from
						// "sources". It is swallowed, and labels and commands read before the
						// failure are kept.
						try
						{
							dvdPanel = getJsonBoolean(configuration, "dvd_panel");
							sourceButton = getJsonBoolean(configuration, "source_btn");
							checkSSID = getJsonBoolean(configuration, "check_ssid");
							
							if(sourceButton)
							{
								JSONObject sources = configuration.getJSONObject("sources");
								sourcesTitle = getJsonString(sources, "label");
								
								JSONArray items = sources.getJSONArray("items");
								
								// Only the first three items are stored, and a fourth is ignored.
								// An item without "label" or "cmd" throws and stops the loop.
								for(int i = 0; i < items.length(); i++)
								{
									String label = items.getJSONObject(i).getString("label");
									String cmd = items.getJSONObject(i).getString("cmd");
									
									switch(i)
									{
										case 0: sourceLabel0 = label; cmd0 = cmd; break;
										case 1: sourceLabel1 = label; cmd1 = cmd; break;
										case 2: sourceLabel2 = label; cmd2 = cmd; break;
									}
								}
							}
						}
						catch(JSONException e)
						{
						}
					}
					
					
					scope = getJsonString(jsonObject, "scope");
					room_number = getJsonString(jsonObject, "room_number");
					tv_number = getJsonString(jsonObject, "tv_number");
					// serverAddress is reused here for board_address and stored as "sbb_address".
					// The "server_address" preference from step 1 keeps its value.
					serverAddress = getJsonString(jsonObject, "board_address");
					ssid = getJsonString(jsonObject, "ssid");

					auth64 = getJsonString(jsonObject, "auth64");
					neverLogout = getJsonString(jsonObject, "never_logout");
					deviceType = getJsonString(jsonObject, "device_type");
					deviceVendor = getJsonString(jsonObject, "device_vendor");
					
					
					// The base64 "auth64" is decoded into plain text and stored as both
					// datastore_auth and home_auth. fetchFromServer later splits that text at its
					// first colon.
					if(!auth64.isEmpty())	
					{
						byte[] data = auth64.getBytes("UTF-8");
						auth = new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
					}

					proto_data = getJsonString(access_data, "proto");
					port_data = getJsonString(access_data, "port");
					prefix_data = getJsonString(access_data, "prefix");
					proto_home = getJsonString(access_home, "proto");
					port_home = getJsonString(access_home, "port");
					prefix_home = getJsonString(access_home, "prefix");
					

					// Save room info to preferences
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("scope", scope);
					editor.putString("room_number", room_number);
					editor.putString("tv_number", tv_number);
					editor.putString("sbb_address", serverAddress);
					editor.putString("ssid", ssid);

					// Stored under section_name keys, so StoreBridge.getValue("home", "auth")
					// reads "home_auth".
					editor.putString("datastore_auth64", auth64);
					editor.putString("home_auth64", auth64);
					editor.putString("datastore_auth", auth);
					editor.putString("home_auth", auth);

					// Save current code here
					editor.putString("code", hotelId);

					editor.putString("device_type", deviceType);
					editor.putString("device_vendor", deviceVendor);
					
					// Only the exact text "true" sets the flag. "True" or "1" store false.
					if(neverLogout.compareTo("true") == 0)
						editor.putBoolean("never_logout", true);
					else
						editor.putBoolean("never_logout", false);
					
					editor.putString("datastore_proto", proto_data);
					editor.putString("datastore_port", port_data);
					editor.putString("datastore_prefix", prefix_data);

					editor.putString("home_proto", proto_home);
					editor.putString("home_port", port_home);
					editor.putString("home_prefix", prefix_home);
					
					// SendStatusHolder reads this value, with "0" when the key is absent.
					editor.putString("send_status", sendStatus);
					
					// DVD panel
					editor.putBoolean("dvd_panel", dvdPanel);
					// After any successful step 2 this key is written, false when "configuration"
					// is missing, so the default of true in needCheckSSID applies only before the
					// first successful discovery.
					editor.putBoolean("check_ssid", checkSSID);		// used as webview variable
					
					// Sources
					editor.putBoolean("source_btn", sourceButton);
					editor.putString("sources_title", sourcesTitle);
					editor.putString("source0_label", sourceLabel0);
					editor.putString("source1_label", sourceLabel1);
					editor.putString("source2_label", sourceLabel2);
					editor.putString("cmd0", cmd0);
					editor.putString("cmd1", cmd1);
					editor.putString("cmd2", cmd2);

					// commit writes synchronously, which is acceptable because this runs on the
					// background thread.
					editor.commit();
				}
				catch (JSONException ex)
				{
					return -2;
				}
			}
			catch (ClientProtocolException e)
			{
				return -1;
			}
			catch (IOException e)
			{
				return -1;
			}
			
			// Reached only when both steps have parsed and committed their values.
			return 0;
		}
		
		/**
		 * A missing key yields "", so callers never receive a JSONException from a single field.
		 */
		private static String getJsonString(JSONObject obj, String key)
		{
			String value = "";
			try
			{
				value = obj.getString(key);
			}
			catch (JSONException e)
			{
				// Use empty string for a missing key
			}
			
			return value;
		}
		
		/**
		 * A missing key, or a value that cannot be read as a boolean, yields false.
		 */
		private static Boolean getJsonBoolean(JSONObject obj, String key)
		{
			Boolean value = false;
			try
			{
				value = obj.getBoolean(key);
			}
			catch(JSONException e)
			{
				// Use 'false' for a missing key
			}
			
			return value;
		}
	}
	
	
	final String fetchFromServer(String path)
	{
		String responseData = null;
		String serverAddress = settings.getServerAddress();
		String hotelCode = settings.getHotelCode();
					
		// Reads the "datastore_auth" key that discovery step 2 writes.
		String dbAuth = dataStore.getValue("datastore", "auth");

		final String finalUri = "https://" + serverAddress + "/onair/" + hotelCode + "/" + path;
		HttpGet request = new HttpGet(finalUri);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		
		// Stored auth has the form "user:pass", or is empty when the room has none
		String[] parts = dbAuth.split(":", 2);
		// A split limit of 2 keeps later colons in the password: "a:b:c" gives user "a" and
		// password "b:c", and an empty value gives an empty user and password.
		String user = parts[0];
		String pass = parts.length > 1 ? parts[1] : "";
		
		Credentials creds = new UsernamePasswordCredentials(user, pass);
		httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);

		// Set up the client for https
		new HttpsClientConfigurator().configure(httpClient);

		HttpResponse response;
		String responseBody;
		
		try
		{
			response = httpClient.execute(request);
			httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);

			if(response == null)
				return null;

			// Response body
			InputStream content = null;
			try
			{
				content = response.getEntity().getContent();
			}
			catch (IllegalStateException e)
			{
				return null;
			}
			catch (IOException e)
			{
				return null;
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(content));

			StringBuilder sb = new StringBuilder();
			String line = null;

			try
			{
				while ((line = in.readLine()) != null)
				{
					sb.append(line);
				}
			}
			catch (IOException e)
			{
				return null;
			}

			// Close connection
			try
			{
				content.close();
			}
			catch (IOException e)
			{
				return null;
			}

			responseBody = sb.toString();

			responseData = responseBody;
		}
		catch (ClientProtocolException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		
		return responseData;
	}
	

	/**
	 * Posts a form to /cgi-bin/rc.cgi on the stored sbb_address host. params[0] is the required
	 * value, and the optional params[1] and params[2] become the "code" and "alterator" fields. It
	 * always returns null, so callers get no feedback.
	 */
	final class SbbCommandTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object[] params)
		{
			return postSbbCommand((String[])params);
		}

		private Long postSbbCommand(String... params)
		{
			String value = "";
			String code = "";
			String altHotelId = "";

			// An empty value sends nothing.
			if(params[0].isEmpty())
				return null;
			else
				value = params[0];
			if (params.length > 1 && params[1] != null && !params[1].isEmpty())
				code = params[1];
			if (params.length > 2 && !params[2].isEmpty())
				altHotelId = params[2];

			// Remote access
			String sbbAddress = context.getSharedPreferences("OnAirPrefs", Context.MODE_PRIVATE).getString("sbb_address", "");

			if(!sbbAddress.isEmpty())
			{
				// This command uses a 2 s connect timeout and a 2 s read timeout.
				int sbbTimeout = 2000;

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, sbbTimeout);
				HttpConnectionParams.setSoTimeout(httpParams, sbbTimeout);

				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpPost post = new HttpPost("https://" + sbbAddress + "/cgi-bin/rc.cgi");

				new HttpsClientConfigurator().configure(httpClient);

				try
				{
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("value", value));

					// Use 'code' from parameters, if exists
					if(!code.isEmpty())
						pairs.add(new BasicNameValuePair("code", code));
					if(!altHotelId.isEmpty())
						pairs.add(new BasicNameValuePair("alterator", altHotelId));

					post.setEntity(new UrlEncodedFormEntity(pairs));
					HttpResponse response = httpClient.execute(post);
					HttpEntity entity = response.getEntity();

					if(entity != null)
					{
						// Reading the body to a string consumes the entity. The text itself is
						// discarded.
						EntityUtils.toString(entity);
					}

					httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
				}
				catch (ClientProtocolException e)
				{
					// Failures are dropped without any message to the user.
					e.getMessage();
				}
				catch (IOException e)
				{
					e.getMessage();
				}
			}

			return null;
		}
	}

	
	/**
	 * From Honeycomb onward, plain execute() runs tasks one at a time on a single thread. The
	 * thread pool lets commands run alongside other tasks, such as a discovery in progress.
	 */
	public final void sendSbbCommand(String... params)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new SbbCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else
		{
			new SbbCommandTask().execute(params);
		}
	}
	
	/**
	 * First broadcasts the finish-all action to other activities, then starts OnAirActivity.
	 * FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
	 */
	public final void openOnAirScreen()
	{
		Intent intent = new Intent(context, OnAirActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(new Intent("com.welrovel.onair.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"));
		context.startActivity(intent);
	}

	/**
	 * The activity class is looked up by name. If it cannot be found, the error is only logged and
	 * no screen opens.
	 */
	private void startRemoteActivity()
	{
		Intent i;
		
		if(isLargeScreen())
		{
			try
			{
				i = new Intent(context, Class.forName("com.welrovel.onair.activities.OnAirNavi"));
				context.startActivity(i);
			}
			catch(ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				i = new Intent(context, Class.forName("com.welrovel.powerplay.activities.OnAirSmartphone"));
				context.startActivity(i);
			}
			catch(ClassNotFoundException e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * True for any size class other than small and normal, which covers large, xlarge and an
	 * undefined size.
	 */
	public final Boolean isLargeScreen()
	{	
		return ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) && ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}
	
	/**
	 * The default code, pre-checkin scope and never_logout all skip the Wi-Fi checks. Otherwise, 0
	 * starts the remote screen, an SSID mismatch asks the user to confirm, and not connected or
	 * disabled shows an error dialog.
	 */
	public final void startIfNetworkOk()
	{
		if(isDefaultCode() || isPreCheckin() || isNeverLogout())
		{
			startRemoteActivity();
		}
		else
		{
			int checkResult = checkWifiStatus();
			if(checkResult == 0)
			{
				startRemoteActivity();				
			}
			else if(checkResult == ssidMismatchCode && needCheckSSID())
			{
				String ssidRes = settings.getSSID();
				
				new AlertDialog.Builder(context)
				.setTitle(R.string.wifi_warn_title)
				.setMessage(resources.getString(R.string.wifi_warn, ssidRes))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						startRemoteActivity();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				})
				.show();
			}
			else if(checkResult == wifiNotConnectedCode || checkResult == wifiDisabledCode)
			{
				showErrorDialog(resources.getString(R.string.wifi_err));
			}
		}
	}

	/**
	 * Returns the first failing case: Wi-Fi off gives 2, Wi-Fi on but not associated gives 1, and
	 * associated to a different SSID with the check enabled gives 3. Otherwise it returns 0. For
	 * example, a stored "Hall" and a current "Guest" give 3. Emulator builds always return 0.
	 */
	public final int checkWifiStatus()
	{
		String ssid = settings.getSSID();
		int result = 0;
		
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		// The supplicant state is read before the emulator test, so the WifiManager calls run on
		// every device.
		SupplicantState stateVal = wifiInfo.getSupplicantState();
								
		boolean emulator = Build.PRODUCT.contains("sdk");
		if(emulator == true)
			return 0;			// success - emulator
		
		int wifiState = wifiMan.getWifiState();
		if(wifiState == WifiManager.WIFI_STATE_ENABLED)
		{
			if(stateVal != SupplicantState.COMPLETED)
				result = wifiNotConnectedCode;		// Error - not connected
			else
			{
				// Compare SSID from package with WIFI network SSID
				if(stateVal == SupplicantState.COMPLETED && getCurrentSsid().compareTo(ssid) != 0 && needCheckSSID())
				{
					result = ssidMismatchCode;		// Warning - SSID mismatch
				}
			}
		}
		else
			result = wifiDisabledCode;				// WiFi disabled
		
		return result;
	}
	
	/**
	 * Cancels any previous report and then starts a new one that carries no parameters.
	 */
	public final void reportDeviceStatus()
	{
		if(deviceStatusTask != null)
			deviceStatusTask.cancel(true);

		deviceStatusTask = new DeviceStatusTask();
		deviceStatusTask.execute(new String[0]);		
	}
	
	final class DeviceStatusTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object[] params)
		{
			return collectDeviceInfo();
		}
		
		/**
		 * Gathers the IP address, the Base64-encoded MAC, the room number, the SSID, the time and
		 * the build details, then posts them as JSON. It returns levelOne only when the client
		 * name is empty, and null on every other path.
		 */
		private Integer collectDeviceInfo()
		{
			String ipAddress = getLocalIpAddress();
			String applicationVersion = "-";
			String clientName = "";
			
			// Read MAC address
			boolean emulator = Build.PRODUCT.contains("sdk");
			// On emulator builds a fixed marker replaces the hardware MAC.
			String hexWifiAddr = (emulator == true)? "_SDK_MAC_":((WifiManager) context.getSystemService( Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			
			// Encode MAC address
			String encodedMac = new String(Base64.encode(hexWifiAddr.getBytes(), Base64.DEFAULT)).trim();
			
			String hotelCode = settings.getHotelCode();
			long epoch = System.currentTimeMillis() / 1000;			
			
			try
			{
				applicationVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				// Base64 output can contain '+', '/' and '=', so the client name is URL-encoded
				// before it goes into the query string.
				clientName = URLEncoder.encode(encodedMac, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			// Prepare server URL
			if(clientName.isEmpty())
				return levelOne;
			
			// The query sets action, context, hotelcode and client, and the JSON body carries the
			// device details.
			final String url = "https://" + eventsHost + "/status?action=set_status&context=mobile_status&hotelcode=" + hotelCode + "&client=" + clientName;
			// Built without HttpParams, so this client uses the library's default timeouts.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);

			new HttpsClientConfigurator().configure(httpClient);
			try
			{
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("id", encodedMac);
					obj.put("room_number", settings.getRoomNumber());
					obj.put("address", ipAddress);
					obj.put("ssid", getCurrentSsid());
					obj.put("datetime", epoch);
					obj.put("hw_vendor", Build.MANUFACTURER);
					obj.put("hw_model", Build.MODEL);
					obj.put("type", "android");
					obj.put("os_version", Build.VERSION.RELEASE);
					obj.put("app_version", applicationVersion);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				post.setEntity(new StringEntity(obj.toString()));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();

				if(entity != null)
				{
					EntityUtils.toString(entity);
				}
				httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
			}
			catch (ClientProtocolException e)
			{
				e.getMessage();
			}
			catch (IOException e)
			{
				e.getMessage();
			}
			
			return null;
		}
	}
	
	/**
	 * Returns the current SSID without surrounding quotes, so "\"Lobby\"" becomes Lobby. It
	 * returns "" when Wi-Fi is not enabled, and a fixed marker on emulators.
	 */
	private String getCurrentSsid()
	{
		boolean emulator = Build.PRODUCT.contains("sdk");
		if(emulator == true)
			return "_SDK_SSID_";
		
		String ssid = "";
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		int wifiState = wifiMan.getWifiState();				// Get current state
		if(wifiState == WifiManager.WIFI_STATE_ENABLED)
		{
			ssid = wifiMan.getConnectionInfo().getSSID();
			if(ssid.startsWith("\"") && ssid.endsWith("\""))						// process with quotes
				ssid = ssid.substring(1, ssid.length()-1);
		}
		
		return ssid;
	}
	
	public final String getLocalIpAddress()
	{
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		int ip = wifiInfo.getIpAddress();
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.order(ByteOrder.LITTLE_ENDIAN).putInt(ip);
		byte[] ip_bytes = buf.array();

		String ipAddress = "";

		try
		{
			ipAddress = (InetAddress.getByAddress(ip_bytes)).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			e.getMessage();
		}

		return ipAddress;
	}
	
	public final void cancelNotification(int nId)
	{
		notificationManager.cancel(nId);		
	}
	
	public final void showErrorDialog(String messageError)
	{
		showDialog(resources.getString(R.string.error), messageError);			
	}
	
	public final void showInfoDialog(String messageInfo)
	{
		showDialog(resources.getString(R.string.info), messageInfo);
	}
	
	private void showDialog(String title, String message)
	{
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", null)
		.show();
	}
	
	/**
	 * Any showing dialog is always dismissed first. A new indeterminate dialog appears only when
	 * state is true, so false simply hides the current one.
	 */
	final void showProgress(boolean state)
	{
		if(progressDialog != null)
			progressDialog.dismiss();
		
		if(state == true)
		{
			progressDialog = ProgressDialog.show(context, "", context.getText(R.string.connection_message), true);			
		}
	}
	
	/**
	 * Used before connection-dependent features. A real room code returns true only when
	 * checkWifiStatus reports 0, and any nonzero result shows a warning and returns false. The
	 * default code or pre-checkin scope shows "unavailable" and returns false. Unlike
	 * startIfNetworkOk, never_logout is not consulted.
	 */
	public final Boolean checkWifiAndService()
	{
		if(!isDefaultCode() && !isPreCheckin())
		{
			if(checkWifiStatus() != 0)
			{
				showDialog(resources.getString(R.string.wifi_network_warn), resources.getString(R.string.wifi_unavail_service));
				return false;
			}
			return true;
		}
		
		showInfoDialog(resources.getString(R.string.func_unavail));
		return false;
	}
	
	public final Boolean isWifiEnabled()
	{
		// Not connected and SSID mismatch still count as enabled. Only wifiDisabledCode gives
		// false.
		return (checkWifiStatus() != wifiDisabledCode)? true: false;
	}
	
	private Boolean isDefaultCode()
	{
		if(settings.getCode().compareTo(defaultCode) == 0)
			return true;
		else
			return false;
	}
	
	public final Boolean isPreCheckin()
	{
		// Only the exact scope "pre-checkin" matches. An empty scope, as before discovery, gives
		// false.
		if(settings.getScope().compareTo("pre-checkin") == 0)
			return true;
		else
			return false;
	}

	
	public final Boolean isNeverLogout()
	{
		return prefs.getBoolean("never_logout", false);
	}
		
	@JavascriptInterface
	public final Boolean needCheckSSID()
	{
		// Defaults to true only while the key has never been stored.
		return prefs.getBoolean("check_ssid", true);
	}
	
	public final void sendSourceCommand(String... params)
	{
		// Uses plain execute(), so on Honeycomb and later it queues serially behind other tasks,
		// unlike sendSbbCommand.
		new SourceCommandTask().execute(params);
	}
	
	final class SourceCommandTask extends AsyncTask
	{
		@Override
		protected final Object doInBackground(Object[] params)
		{
			return postMediaCommand((String[])params);
		}
		
		/**
		 * params[0] selects VIDEO, MUSIC or IMAGES, and any other value returns -1. IMAGES also
		 * needs a non-empty image list in params[1]. The POST goes to rc.cgi on sbb_address and
		 * points the receiver at a WebServer port on this device.
		 */
		private Integer postMediaCommand(String... params)
		{
			String commName = "";

			String videoUri		= "/video.html";
			String musicUri		= "/mod/player.html?server=";

			int serverPort;

			if(params[0].compareTo("VIDEO") == 0)
			{
				commName = "url";
				videoUri = "/video.html";
				serverPort = WebServer.PORT_VIDEO;
			}
			else if(params[0].compareTo("MUSIC") == 0)
			{
				commName = "mod";
				musicUri = "/mod/player.html?server=";
				serverPort = WebServer.PORT_ALT;
			}
			else if(params[0].compareTo("IMAGES") == 0)
			{
				commName = "view";
				serverPort = WebServer.PORT_IMAGE;

				if(params[1].isEmpty())
					return -1;
			}				
			else
				return -1;

			String hostPort = getLocalIpAddress()+":" + Integer.toString(serverPort);
			String videoURL = "http://" + hostPort + videoUri;
			String musicURL = "http://localhost" + musicUri + hostPort;

			// Remote access
			String hostCast = settings.getLocalAddress();

			// With no stored sbb_address, nothing is sent and the method returns null.
			if(!hostCast.isEmpty())
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost post = new HttpPost("https://" + hostCast + "/cgi-bin/rc.cgi");

				new HttpsClientConfigurator().configure(httpClient);

				try
				{
					// The fields differ by command: video sends value, name and address, music
					// adds "json", and images send device_name, a bare host:port address and the
					// image list.
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
					
					if(commName.compareTo("url") == 0)
					{
						pairs.add(new BasicNameValuePair("value", commName));
						pairs.add(new BasicNameValuePair("name", "android"));
						pairs.add(new BasicNameValuePair("address", videoURL));
					}
					else if(commName.compareTo("mod") == 0)
					{
						pairs.add(new BasicNameValuePair("value", commName));
						pairs.add(new BasicNameValuePair("name", "android"));
						pairs.add(new BasicNameValuePair("json", "music.json"));
						pairs.add(new BasicNameValuePair("address", musicURL));						
					}
					else
					{
						pairs.add(new BasicNameValuePair("value", commName));
						pairs.add(new BasicNameValuePair("device_name", "android"));
						pairs.add(new BasicNameValuePair("address", hostPort));
						pairs.add(new BasicNameValuePair("images", params[1]));				
					}
					post.setEntity(new UrlEncodedFormEntity(pairs));
					HttpResponse response = httpClient.execute(post);
					HttpEntity entity = response.getEntity();

					if(entity != null)
					{
						EntityUtils.toString(entity);
					}
				}
				catch (ClientProtocolException e)
				{
					e.getMessage();
				}
				catch (IOException e)
				{
					e.getMessage();
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Exposes send_status from the shared prefs, returning "0" when discovery has not stored it.
	 */
	public final class SendStatusHolder
	{
		Context context;
		
		SendStatusHolder(Context c)
		{
			context = c;
		}
		
		public final String getSendStatus()
		{
			return (prefs.getString("send_status", "0"));
		}
	}
	
	/**
	 * Read-only accessors over the shared prefs. server_address and hotelcode come from discovery
	 * step 1, and the other values from step 2. Every getter returns "" when its key is absent.
	 */
	public final class SettingsBridge
	{
		Context context;
		
		SettingsBridge(Context c)
		{
			context = c;
		}
		
		@JavascriptInterface
		public final String getLocalAddress()
		{
			// Returns the value stored as "sbb_address", which is step 2's board_address.
			return (prefs.getString("sbb_address", ""));
		}
		
		@JavascriptInterface
		public final String getScope()
		{
			return (prefs.getString("scope", ""));
		}
		
		@JavascriptInterface
		public final String getRoomNumber()
		{
			return (prefs.getString("room_number", ""));
		}
		
		@JavascriptInterface
		public final String getTvNumber()
		{
			return (prefs.getString("tv_number", ""));
		}

		@JavascriptInterface
		public final String getServerAddress()
		{
			return (prefs.getString("server_address", ""));
		}

		@JavascriptInterface
		public final String getHotelCode()
		{
			return (prefs.getString("hotelcode", ""));
		}

		@JavascriptInterface
		public final String getCode()
		{
			return (prefs.getString("code", ""));
		}

		@JavascriptInterface
		public final String getSSID()
		{
			return (prefs.getString("ssid", ""));
		}
	}
	
	/**
	 * Returns the stored "more_json" text, or "" when it is absent.
	 */
	public final class MoreJsonHolder
	{
		@JavascriptInterface
		public final String getValue()
		{
			return (prefs.getString("more_json", ""));
		}
	}
	
	/**
	 * Looks up a value by joining its two arguments with an underscore, so ("datastore", "proto")
	 * reads "datastore_proto". Unknown pairs return "".
	 */
	public final class StoreBridge
	{
		Context context;
		final String className;
		
		StoreBridge(Context c)
		{
			className = getClass().getName();
			context = c;
		}
		
		@JavascriptInterface
		public final String getValue(String section, String name)
		{
			String result = "";
			String key = section + "_" + name;
			
			result = prefs.getString(key, "");
			
			return result;
		}
	}
	
}
