package com.sm.xmusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.sm.xmusic.R;

import java.io.IOException;

public class MediaUtil {

	/**
	 * Returns the file's embedded artwork, or the bundled song image when the file carries none or
	 * can't be read.
	 */
	public static Bitmap getImageCover(Context context, String fullpath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		byte[] rawArt = null;
		try {
			mmr.setDataSource(fullpath);
			rawArt = mmr.getEmbeddedPicture();
		} catch (RuntimeException e) {
			// A missing or unreadable file makes setDataSource throw; it gets the bundled image.
		} finally {
			try {
				mmr.release();
			} catch (IOException e) {
				// Declared by release(); the cover is read either way.
			}
		}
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
