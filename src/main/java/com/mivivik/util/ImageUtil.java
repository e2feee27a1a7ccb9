/*
 * Loads bitmaps scaled down to a requested size by decoding twice: once for the image bounds only,
 * then for pixels at a sample size derived from those bounds. The second decode retries with
 * coarser sampling when memory runs out. The class also builds android.resource URIs for resource
 * ids, converts between dp and px with the display density, and grabs a view's drawing cache.
 */
package com.mivivik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.mivivik.base.BaseApplication;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final boolean DEBUG = true;
	
	/**
	 * Returns null when the stream cannot be opened. The method is static synchronized, so
	 * concurrent callers decode one at a time.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromInputStream (
			ContentResolver cResolver, Uri uri, int reqWidth, int reqHeight) {	

		BitmapFactory.Options options = new  BitmapFactory.Options();

		Bitmap backBitMap = null;
		// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
		// allocates no pixels.
		options.inJustDecodeBounds = true;
		InputStream input = getImageInputStream(cResolver,uri);
		
		if(input != null){
			try {
				//只解码边界，获取图片的原始宽高
				BitmapFactory.decodeStream(input, null, options);
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			//根据宽高积算缩小比例
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			
			//重新获取输入流，解析最终图片，正式分配内存
			input = getImageInputStream(cResolver,uri);
			if(input != null){
				try {
					backBitMap = compressBitmap(input, options);
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return backBitMap;
	}
	
	private static InputStream getImageInputStream(ContentResolver cResolver,Uri uri){
		InputStream input = null;
		LogUtil.debug(TAG, "<File: ImageUtil  Func: getImageInputStream> uri : " + uri);
		try {
			input = cResolver.openInputStream(uri);
		} catch (Exception e) {
			LogUtil.error(TAG, "<File: ImageUtil  Func: getImageInputStream> FileNotFoundException, input is null.");
			e.printStackTrace();
		}
		
		return input;
	}
	
    /**
     * Expects options holding outWidth and outHeight from a bounds-only decode. A request of -1
     * for one side scales by the other side alone. With both sides positive, it scales only when
     * the image exceeds either side, using the larger ratio rounded: 4000x3000 into 1000x1000
     * gives rates 4 and 3, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {  
        // Raw height and width of image  
        final int height = options.outHeight;  
        final int width = options.outWidth;  
        int inSampleSize = 1;  
  
        float wRate = (float)width/reqWidth;
        float hRate = (float)height/reqHeight;
        
        LogUtil.debug(TAG, "<File: ImageUtil  Func: calculateInSampleSize> Bitmap height : " + height + "      Bitmap  width : " + width );
        LogUtil.debug(TAG, "<File: ImageUtil  Func: calculateInSampleSize> Requst height : " + reqHeight + "      Request width : " + reqWidth  );
           
        if( reqWidth == -1   &&  reqHeight > 0 ){
       	    // Math.round rounds half up, so a rate of 2.5 gives 3 and 2.4 gives 2.
       	    inSampleSize = Math.round(hRate);
        }
        
        if( reqWidth > 0   &&  reqHeight == -1 ){
       	    inSampleSize = Math.round(wRate);
        }
        
        
        if(   reqWidth > 0 && reqHeight > 0 && ( height > reqHeight || width > reqWidth 	)) {    
            LogUtil.debug(TAG, "<File: ImageUtil  Func: calculateInSampleSize> wRate : " + wRate + "    hRate : " + hRate  );
            if(wRate > hRate){
           	    inSampleSize = Math.round(wRate);  
            }else {
           	    inSampleSize = Math.round(hRate);
            }	          
        }          
        LogUtil.debug(TAG, "<File: ImageUtil  Func: calculateInSampleSize> inSampleSize : " + inSampleSize );
        return inSampleSize;
    }
    
    /**
     * Makes up to 8 decode attempts. After each OutOfMemoryError it doubles inSampleSize on the
     * caller's options, so 1 becomes 2 and then 4, and pauses 100 ms after requesting a
     * collection. Returns null if every attempt fails.
     */
    private static Bitmap compressBitmap(InputStream is ,  BitmapFactory.Options opt){
    	 boolean isOomError = true;
    	 Bitmap bm = null;
         int count = 8;
         while(isOomError && count > 0) {  
             try {  
                 bm = BitmapFactory.decodeStream(is, null, opt);
                 isOomError = false;  
             } catch (OutOfMemoryError e) {    
            	  LogUtil.error(TAG, "<File: ImageUtil  Func: compressBitmap> OutOfMemoryError.  count : " + count);
                  opt.inSampleSize = opt.inSampleSize * 2;
                  isOomError = true;
                  if (bm != null && !bm.isRecycled()) {  
                      bm.recycle();  
                      bm = null;  
                  }  
                  System.gc();  
                  try {  
                      Thread.sleep(100);  
                  } catch (InterruptedException e1) {  
                      e1.printStackTrace();  
                  }            
                  count--;

             }  

         } 
         return bm;
    }
    
	/**
	 * Decodes a drawable resource at full size with no sampling.
	 */
	public static Bitmap compressBitmap(Context context ,int resId) {  
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
	     return BitmapFactory.decodeResource(context.getResources(), resId, options);
	 }
	
	
    /**
     * 得到Resources表文件的路径
     * @param res
     * @return
     */
	public static Uri getResourceUri(Context context, int res) {
		Uri uri = null;
	    try {
	        Context resContext = context.
	        createPackageContext(context.getPackageName(), Context.CONTEXT_RESTRICTED);
	        Resources resources = resContext.getResources();
	        
	        String contextPkg = resContext.getPackageName();
	        String resPkg = resources.getResourcePackageName(res);
	        String resType = resources.getResourceTypeName(res);
	        String resName = resources.getResourceEntryName(res);
	       
	        Uri.Builder uriBulder = new Uri.Builder();
	        uriBulder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
	        uriBulder.encodedAuthority(contextPkg);
	        uriBulder.appendEncodedPath(resType);
	        
	        if(! contextPkg.equals(resPkg)){
	            uriBulder.appendEncodedPath(resPkg + ":" + resName);
	        } else{
	            uriBulder.appendEncodedPath(resName);
	        }
	        
	        uri = uriBulder.build();
	    } catch (Exception e) {
	    }
	    LogUtil.debug(TAG, "uri : " + uri );
	    return uri;
	}
	
    public static int dp2px(Context context, float dipValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;   
        // Adding 0.5 before truncating rounds positive results to the nearest integer: 3 dp at
        // density 1.5 is 4.5 and becomes 5.
        return (int) (dipValue * scale + 0.5f);   
    }
    
    public static int dp2px( float dipValue) {  
    	// Uses the application-wide context from BaseApplication.
    	return dp2px(BaseApplication.getInstance(),dipValue);
    }
    
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        LogUtil.debug(TAG, "<func: px2dp> denisty:" + scale);
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * 屏幕截图
     * @param view
     * @return
     */
    public static Bitmap takeScreenShot(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// Returns the view's own cache bitmap rather than a copy and leaves the drawing cache
		// enabled.
		return view.getDrawingCache();
	}
	
}
