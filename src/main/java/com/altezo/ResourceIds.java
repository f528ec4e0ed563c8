package com.altezo;

/**
 * The resource ids that the media pickers and the remote buttons use, under the names they use.
 */
public final class ResourceIds {

	public static final class Layouts {
		public static final int image_gallery = R.layout.image_gallery;
		public static final int img_thumb_gallery = R.layout.img_thumb_gallery;
		public static final int music_album_item = R.layout.music_album_item;
		public static final int music_album_song_item = R.layout.music_album_song_item;
		public static final int music_multi_picker = R.layout.music_multi_picker;
	}

	public static final class Ids {
		public static final int album_image = R.id.album_image;
		public static final int album_name = R.id.album_name;
		public static final int artist_name = R.id.artist_name;
		public static final int btn_play = R.id.btn_play;
		public static final int checkBox = R.id.checkBox;
		public static final int checkBoxAlbum = R.id.checkBoxAlbum;
		public static final int grid_images = R.id.grid_images;
		public static final int img_thumb = R.id.img_thumb;
		public static final int img_thumb_checked = R.id.img_thumb_checked;
		public static final int main_album_list = R.id.main_album_list;
		public static final int music_controls = R.id.music_controls;
		public static final int music_play = R.id.music_play;
		public static final int music_stop = R.id.music_stop;
		public static final int song_title = R.id.song_title;
		public static final int txtLoading = R.id.txtLoading;
		public static final int txtNoImageFound = R.id.txtNoImageFound;
		public static final int txtNoSongsFound = R.id.txtNoSongsFound;
	}

	public static final class Drawables {
		public static final int res_album_content = R.drawable.res_album_content;
		public static final int res_img_content = R.drawable.res_img_content;
	}

	public static final class Styleable {
		public static final int[] CustomButton = R.styleable.CustomButton;
		public static final int CustomButton_send_value = R.styleable.CustomButton_send_value;
		public static final int CustomButton_send_code = R.styleable.CustomButton_send_code;
		public static final int CustomButton_send_longpress = R.styleable.CustomButton_send_longpress;
		public static final int CustomButton_send_alterator = R.styleable.CustomButton_send_alterator;
	}

	public static final class string {
		public static final int yes = R.string.yes;
		public static final int no = R.string.no;
	}

	public static final class CommonStrings {
		public static final int no_songs_selected = R.string.no_songs_selected;
	}
}
