/*
 * Serves media to network clients through a ServerSocket bound to the device's local IP address.
 * onStartCommand picks the port and media path arrays from the intent's type, binds the socket and
 * posts acceptLoop. That starts an AcceptTask which waits on a background thread for one
 * connection, passes it to a WebServer2 thread, and then reposts acceptLoop from the main thread
 * while running is true. So connections are accepted one after another while their handling runs
 * in parallel; onDestroy clears running and closes the socket to end the chain.
 */
package com.welrovel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.altezo.WebServer2;
import com.altezo.OnAirController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class WebServer extends Service {
	/**
	 * Type 1 listens on 8085, type 2 on 8086, type 3 on 8087.
	 */
	public static int PORT_IMAGE = 8085;
	public static int PORT_VIDEO = 8086;
	public static int PORT_ALT = 8087;
	private static String TAG = WebServer.class.getSimpleName();
	private Handler handler;
	private ServerSocket serverSocket = null;
	private boolean running = false;
	private int type = 0;
	/**
	 * An unknown type leaves the port as it was, 8085 on the first start.
	 */
	int port = PORT_IMAGE;
	Context context;
	OnAirController controller;
	String[] imagePaths, thumbPaths, videoPaths;

	Runnable acceptLoop = new Runnable() {
		public void run() {
			// From Honeycomb, execute() runs tasks one after another, so the thread pool keeps this
			// accept from waiting behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new AcceptTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new AcceptTask().execute();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int id) {
		controller = new OnAirController(this);
		String address = controller.getLocalIpAddress();
		// The type selects both the listening port and the media arrays served
		int type = intent.getIntExtra("type", 1);
		switch (type) {
		case 1:
			port = WebServer.PORT_IMAGE;
			break;
		case 2:
			port = WebServer.PORT_VIDEO;
			break;
		case 3:
			port = PORT_ALT;
			break;
		default:
			break;
		}
		try {
			InetAddress localAddress = InetAddress.getByName(address);
			// Backlog 0 lets the platform choose its default queue length; binding to one address
			// keeps the server off the device's other interfaces.
			serverSocket = new ServerSocket(port, 0, localAddress);
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		this.type = type;
		if (this.type == 1) {
			imagePaths = intent.getStringArrayExtra("imgArray");
			thumbPaths = intent.getStringArrayExtra("thumbArray");
		} else if (this.type == 2) {
			// Type 3 carries no path arrays, and WebServer2 gets only the socket, context and
			// type.
			videoPaths = intent.getStringArrayExtra("videoArray");
		}
		// Set before the first post so that onPostExecute keeps rescheduling the loop.
		running = true;
		context = this;
		handler = new Handler();
		// Without a bound socket there is nothing to accept
		if (serverSocket != null)
			handler.post(acceptLoop);
		// A restart after the system killed the service gets this intent again, with its media
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// Cleared first so a task that finishes during shutdown does not post acceptLoop again.
		running = false;
		handler.removeCallbacks(acceptLoop);
		if (serverSocket != null) {
			try {
				// Closing makes a blocked accept() throw, which ends the current AcceptTask.
				serverSocket.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Each instance accepts exactly one connection; the following one is accepted by a new task
	 * posted in onPostExecute.
	 */
	final class AcceptTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			Thread.currentThread().setName("WebServer_thread");
			try {
				Socket clientSocket = serverSocket.accept();
				if (type == 1) {
					WebServer2 server2 = new WebServer2(clientSocket, context, type, imagePaths, thumbPaths);
					server2.start();
				} else if (type == 2) {
					WebServer2 server = new WebServer2(clientSocket, context, type, videoPaths);
					server.start();
				} else if (type == 3) {
					WebServer2 mediaServer = new WebServer2(clientSocket, context, type);
					mediaServer.start();
				}
			} catch (IOException e) {
				// Accept failed; the loop is rescheduled in onPostExecute while running
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, so the repost goes through the same handler that onDestroy
			// clears.
			if (running) {
				handler.post(acceptLoop);
			}
		}
	}
}
