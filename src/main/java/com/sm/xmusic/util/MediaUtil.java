package com.sm.xmusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.sm.xmusic.R;

public class MediaUtil {

	/**
	 * Returns the file's embedded artwork, or the bundled song image when the file carries none.
	 */
	public static Bitmap getImageCover(Context context, String fullpath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		mmr.setDataSource(fullpath);
		byte[] rawArt = mmr.getEmbeddedPicture();
		Bitmap art;
		// getEmbeddedPicture returns null when no picture is embedded.
		if (rawArt != null) {
			art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
		} else {
			art = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_song);
		}
		return art;
	}
}
