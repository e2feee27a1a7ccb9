package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Stand-in for the Umeng share SDK's image: a drawable resource or a bitmap. toUri() gives what the
 * share intent carries: an android.resource URI for a resource; for a bitmap, the picture saved to
 * the media store (Pictures), or null if it cannot be saved (then only the text is shared).
 */
public class UMImage implements UMediaObject {
	private final Context mContext;
	private final int mResId;
	private final Bitmap mBitmap;

	public UMImage(Context context, int resId) {
		mContext = context;
		mResId = resId;
		mBitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mContext = context;
		mResId = 0;
		mBitmap = bitmap;
	}

	public Uri toUri() {
		if (mBitmap == null) {
			return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + mResId);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try {
			Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = mContext.getContentResolver().openOutputStream(uri);
			try {
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return uri;
		} catch (Exception e) {
			return null;
		}
	}
}
