/*
 * Shows the device's external-storage images as a selectable thumbnail grid and hands the selected
 * ones to a web server service. LoadImagesTask reads image ids from the MediaStore in the
 * background and appends one ImageItem per image to the shared images list, which ImageAdapter
 * displays. Each cell then starts a ThumbnailTask that fetches a micro thumbnail and drops it if
 * the cell has been reused. Taps toggle ImageItem.selected. The play button needs a completed
 * Wi-Fi connection; it collects the selected items' file and thumbnail paths through the cursor
 * left by the load task, restarts the web server service with them and finishes.
 */
package com.welrovel.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altezo.OnAirController;
import com.altezo.R;

import java.util.ArrayList;

public class ImageGallery extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Image query result opened by LoadImagesTask. The play button later seeks it to each selected
	 * item's stored row position, and onDestroy closes it.
	 */
	private Cursor cursor;	
	private GridView gridView;	
	private ImageAdapter adapter;
	LoadImagesTask loadTask;
	private TextView emptyText;
	private Button playButton;
	/**
	 * Grid contents, appended only in onProgressUpdate on the UI thread and read by the adapter,
	 * the play button and the thumbnail tasks.
	 */
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	Context context;
	static final Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
				Bundle messageData = message.getData();
				String msg = messageData.getString("msg");
		}
	};
	/**
	 * Kept static so ThumbnailTask can use it from its background thread.
	 */
	static ContentResolver contentResolver;
	private static int thumbSize = 150;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.image_gallery);
		emptyText = (TextView) findViewById(R.id.txtNoImageFound);

		context = getApplicationContext();

		controller = new OnAirController(this);

		// Large screens are locked to sensor landscape, all others to sensor portrait.
		if (controller.isLargeScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} 

		contentResolver = getContentResolver();

		playButton = (Button) findViewById(R.id.btn_play);

		playButton.setOnClickListener(new View.OnClickListener()
		{


			public void onClick(View v)  {
				try {
					WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
					// Any supplicant state other than COMPLETED counts as not connected. The
					// dialog is shown, and the thrown exception jumps to the catch at the end,
					// skipping all the work below.
					if(wifi.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
						new AlertDialog.Builder(ImageGallery.this)
						.setTitle("Error")
						.setMessage("Please connect to a WIFI-network for starting the webserver.")
						.setPositiveButton("OK", null)
						.show();
						throw new Exception (("Please connect to a WIFI-network."));
					}

					// The first pass only counts selected items, so both path arrays can be sized
					// exactly; for example, 3 of 10 items selected gives arrays of length 3.
					int selectionCount = 0;

					for(int i=0;i<adapter.getCount();i++)
					{
						ImageItem singleImage = (ImageItem) adapter.getItem(i);
						if(singleImage.selected)
							selectionCount++;
					}
					
					if(selectionCount > 0)
					{
						String[] imagePaths = new String[selectionCount];
						String[] thumbPaths = new String[selectionCount];
						String[] thumbnailProjection = { MediaStore.Images.Media.DATA };
						if (cursor != null) {

							cursor.moveToFirst();
							int j=0;

							// The second pass fills the arrays in grid order, and j advances only
							// on selected items, so the entries stay packed from index 0.
							for (int i=0;i<adapter.getCount();i++) {
								ImageItem singleImage = (ImageItem) adapter.getItem(i);
								boolean select = singleImage.selected;
								int position = singleImage.position;
								int imageId = singleImage.imageId;

								if(select)
								{
									int dataColumnIndex = cursor
											.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									// ImageItem.position is the cursor row the item came from, not
									// its grid index, because the grid holds the rows in reverse
									// order.
									cursor.moveToPosition(position);
									imagePaths[j] = cursor.getString(dataColumnIndex);

									// Mini thumbnail for the same image id; its path is read
									// through the DATA column name. An image without one is its
									// own thumbnail.
									Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(),
											imageId, MediaStore.Images.Thumbnails.MINI_KIND, thumbnailProjection);
									int thumbDataColumn = thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									thumbPaths[j] = thumbCursor.moveToFirst() ? thumbCursor.getString(thumbDataColumn) : imagePaths[j];
									thumbCursor.close();

									j++;			
								}
							}
						}

						// The running web server service is stopped, then started again with type
						// 1 and the new image and thumbnail path arrays as extras.
						stopService(webServerIntent);

						controller.cancelNotification(2);
						
						webServerIntent.putExtra("type", 1);
						webServerIntent.putExtra("imgArray", imagePaths);
						webServerIntent.putExtra("thumbArray", thumbPaths);
						startService(webServerIntent);
						
						// Tells the controller how many images were handed over, passed as a
						// string.
						controller.sendSourceCommand("IMAGES", String.valueOf(selectionCount));

						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.getMessage();
				}

			}
		});

		gridView = (GridView) findViewById(R.id.grid_images);
		gridView.setOnItemClickListener(this);
		adapter = new ImageAdapter(context);

		gridView.setAdapter(adapter);
		setProgressBarIndeterminateVisibility(true);
		// Any earlier load task is cancelled before a fresh one starts.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadImagesTask();
		loadTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (cursor != null)
			cursor.close();
		// Detaches each visible thumbnail's drawable from its view, so the drawables no longer
		// call back into the destroyed grid.
		int count = gridView.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView thumbnail = (ImageView) gridView.getChildAt(i)
					.findViewById(R.id.img_thumb);
			Drawable drawable = thumbnail.getDrawable();
			drawable.setCallback(null);			
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*
	 * gridview-adapter
	 */
	final class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ImageAdapter(Context context) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return images.size();

		}

		public Object getItem(int position) {
			return images.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ThumbnailHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.img_thumb_gallery, null);
				holder = new ThumbnailHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.img_thumb);
				convertView.setTag(holder);

			} else {

				holder = (ThumbnailHolder) convertView.getTag();
			}

			// Recording the position in the holder lets a ThumbnailTask started for an earlier
			// position on this recycled cell see that it has been overtaken and discard its
			// bitmap.
			holder.position = position;
			// The placeholder shows until this cell's thumbnail arrives.
			Drawable drawable = getResources().getDrawable(R.drawable.res_img_content);
			holder.image.setImageDrawable(drawable);

			ThumbnailTask task = new ThumbnailTask(position, holder);
			task.execute();


			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.img_thumb_checked);

			ImageItem singleImage = (ImageItem) adapter.getItem(position);
			
			
			// The check mark is reapplied from the item on every bind, because a recycled cell may
			// still show another item's mark.
			if (singleImage.selected) {
				checkImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/*
	 * AsyncTask to asynchronously load all images from external storage
	 */
	final class LoadImagesTask extends AsyncTask<Object, ImageItem, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			Thread.currentThread().setName("LoadImagesFromExtStorage");

			String[] imageProjection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA };

			// -1 tells onPostExecute there are no images (no cursor or zero rows); 0 means items
			// were published.
			Object result = -1;

			// used to obtain the thumbnails via content provider
			int idColumn = 0;
			int imageTotal = 0;
			// retrieves images external storage
			cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imageProjection, null, null, null);

			// if cursor is found, do work
			if (cursor != null) {
				idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

				imageTotal = cursor.getCount();

			}

			// number of elements in grid
			int j = imageTotal;

			// if no images are found set ui
			if (j == 0) {

				// no images found
				result = -1;
			} 

			else 
			{

				//  iterate through cursor 
				for (int i = j - 1; i >= 0; i--) {
					// Rows are published last to first. For a cursor of 3 rows, the grid receives
					// rows 2, 1, 0, so images.get(0).position is 2.
					cursor.moveToPosition(i);
					int id = cursor.getInt(idColumn);

					// add the image to the grid
					publishProgress(new ImageItem(cursor.getPosition(), id));

				}
				result = 0;    
			}        
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {

			// The result here is a boxed -1 or 0, so the Integer cast holds.
			int finish = (Integer) result;
			// Empty storage shows the no-images text and hides the play button.
			if (finish == -1) {
				emptyText.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.INVISIBLE);
			}

			// hide progressbar
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public void onProgressUpdate(ImageItem... values) {

			// Each published item is appended and the grid refreshed, so images appear while
			// loading continues.
			for(ImageItem image : values){
				images.add(image);
				adapter.notifyDataSetChanged();
			}
		}

	}

	final class ThumbnailTask extends AsyncTask<Object, Object, Object> {

		private int position = 0;
		private ThumbnailHolder holder;

		public ThumbnailTask(int position, ThumbnailHolder holder) {

			this.position = position;
			this.holder = holder;
		}

		@Override
		protected Object doInBackground(Object... params) {

			Object result = null;

			// If the holder has been reused for another position before this runs, the query is
			// skipped and null is returned.
			if (holder.position == position) {
				ImageItem singleImage = images.get(position);
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, singleImage.imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

				result = bitmap;
			}                 
			return result;

		}

		@Override
		protected void onPostExecute(Object result) {

			Bitmap bitmap = (Bitmap) result;
			// Checked again after the fetch, because the cell may have been rebound meanwhile; a
			// null bitmap leaves the placeholder in place.
			if (holder.position == position) {

				if (bitmap != null) {


					holder.image.setImageBitmap(bitmap);

				}
			}
		}
	}

	/**
	 * Per-cell view tag holding the image view and the grid position the cell currently shows.
	 */
	final static class ThumbnailHolder {

		public ImageView image;
		public int position;

	}

	/**
	 * One grid entry: the cursor row it came from, the MediaStore image id used for thumbnails,
	 * and the user's selection flag, which starts false.
	 */
	static final class ImageItem{

		Boolean selected = false;
		int position;
		int imageId;

		ImageItem(int position, int imageId) {
			this.position = position;
			this.imageId = imageId;
		}

	}


	/**
	 * Flips the item's selection and shows or hides this cell's check mark directly, without
	 * refreshing the whole grid.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ImageItem singleImage = (ImageItem) adapter.getItem(position);
		boolean selection = singleImage.selected;
		singleImage.selected = !selection;

		ImageView checkImage = (ImageView) v
				.findViewById(R.id.img_thumb_checked);
		checkImage.setVisibility(((selection) ? View.INVISIBLE : View.VISIBLE));		
	}

}
