/*
 * Wraps a social share SDK controller and Android send intents. initUmengShare builds the
 * controller once and registers the email, SMS, WeChat and WeChat moments handlers. Every board
 * method calls initUmengShare first. shareLink, shareTextMsg and shareScreenShotPic each register
 * a QQ handler bound to the calling activity, give one content object per platform and open the
 * share board. shareStatements uses the system chooser instead. The bitmap helpers capture a view,
 * or write a bitmap to a PNG file or to a byte array.
 */
package com.telritra.urouter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.telritra.urouter.R;
import com.mivivik.base.BaseApplication;
import com.mivivik.entity.Const_DirPath;
import com.mivivik.util.DateUtil;
import com.mivivik.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareUtil {
	private static final String TAG = "ShareUtil";
	//QQ好友、QQ空间
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID"; 
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	//微信朋友圈、微信
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";  
	public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";
    public static final String SHARE_URL = "http://app.mi.com/detail/72760";
    public static final String SHARE_TEXT = "下载必虎路由，请猛戳 " + SHARE_URL;
    public static final String STATISTIC_PIC_NAME = "aaa_pic.png";
	private static ShareUtil mUtil = null;
	/**
	 * Null until initUmengShare runs. dismissShareBoard checks for null, so it can be called
	 * before any share.
	 */
	UMSocialService mController = null;
	private ShareUtil() {
	}
	public static ShareUtil getInstance() {
		if (mUtil == null) {
			mUtil = new ShareUtil();
		}
		return mUtil;
	}
	void initUmengShare() {
		LogUtil.trace(TAG, "<func: initUmengShare> enter.");
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			// The listed platforms are removed from the board config before the handlers below are
			// added.
			mController.getConfig().removePlatform(
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT, 
					SHARE_MEDIA.SMS);

			EmailHandler emailHandler = new EmailHandler();
			emailHandler.addToSocialSDK();
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			// Both WeChat handlers use the application context and the same id and key. Only the
			// second one is switched to moments with setToCircle(true), which gives two board
			// entries.
			UMWXHandler wxHandler = new UMWXHandler(
					BaseApplication.getInstance(), WX_APP_ID, WX_APP_KEY);
			wxHandler.addToSocialSDK();
			UMWXHandler wxCircleHandler = new UMWXHandler(
					BaseApplication.getInstance(), WX_APP_ID, WX_APP_KEY);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}
	}
	
	public void shareLink(Activity context) {
		initUmengShare();
		String url = SHARE_URL;
		String szWxDescription = "让你的路由器智能起来";
		// Each setShareMedia call with a platform-specific content object sets what that platform
		// shows: title, description, link and logo.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(szWxDescription);
		weixinContent.setTitle("路由管家");
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(new UMImage(context, R.drawable.logo_notify));
		mController.setShareMedia(weixinContent);
		// 配置SSO
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(context, QQ_APP_ID, QQ_APP_KEY); 
		qqHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(szWxDescription);
		qqShareContent.setTitle("路由管家");
		qqShareContent.setTargetUrl(url);
		qqShareContent.setShareImage(new UMImage(context, R.drawable.logo_notify));
		mController.setShareMedia(qqShareContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(szWxDescription);
		circleMedia.setTitle("路由管家");
		circleMedia.setShareImage(new UMImage(context, R.drawable.logo_notify));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);

		// Default text and image, used by board entries that have no specific content object, such
		// as email and SMS.
		mController.setShareContent(SHARE_TEXT);
		mController.setShareMedia(new UMImage(context, R.drawable.logo_notify));
		// The false flag is passed to the SDK as given. The board opens over the given activity.
		mController.openShare(context, false);
	}
	
	public void dismissShareBoard(){	
		LogUtil.trace(TAG, "<func: dismissShareBoard> enter.");
		if(mController != null){
			mController.dismissShareBoard();
		}
	}
	
	public void shareTextMsg(Activity context,
			String szChooserTitle, String msg, boolean isSendImage){
		LogUtil.trace(TAG, "<Func: shareTextMsg>enter.msg is "+msg);
		
		initUmengShare();
		String url = "http://app.mi.com/detail/72760";
		String szWxDescription = msg;
		
		// Only the QQ content gets a target link and logo image. The WeChat and moments content
		// carry the message text alone.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(szWxDescription);
		mController.setShareMedia(weixinContent);

		// 配置SSO
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(context, QQ_APP_ID, QQ_APP_KEY); 
		qqHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(szWxDescription);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setShareImage(new UMImage(context, R.drawable.logo_notify));
		mController.setShareMedia(qqShareContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(szWxDescription);
		mController.setShareMedia(circleMedia);

		mController.setShareContent(szWxDescription);
		mController.openShare(context, false);
	}
	public void shareScreenShotPic(Activity context, View view,String szChooserTitle, String msg){
		LogUtil.debug(TAG, "<Func: shareFactoriesPic>enter. msg:" +msg);
		initUmengShare();
		// The bitmap is captured once and wrapped in a new image object for each platform and for
		// the default media.
		Bitmap bitmap = takeStatisticScreenShot(view);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(new UMImage(context,bitmap));
		mController.setShareMedia(weixinContent);
		// 配置SSO
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(context, QQ_APP_ID, QQ_APP_KEY); 
		qqHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(new UMImage(context,bitmap));
		mController.setShareMedia(qqShareContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(new UMImage(context,bitmap));
		mController.setShareMedia(circleMedia);
		mController.setShareMedia(new UMImage(context,bitmap));
		mController.openShare(context, false);
	}	

	public static Bitmap takeStatisticScreenShot(View view) {
		// The background is applied before the cache is built so the capture includes it, then
		// removed with resource id 0. The returned bitmap is the view's own drawing cache, and the
		// cache stays enabled afterwards.
		view.setBackgroundResource(R.drawable.background);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        view.setBackgroundResource(0);
        return b;
	}	
	public void shareStatements(Context context, String szChooserTitle, 
			String statementPath){
		LogUtil.debug(TAG, "<Func: shareStatements>enter. statementPath is "+statementPath);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		File imageFile = new File(statementPath);
		Uri u = null;
		u = Uri.fromFile(imageFile);
		LogUtil.debug(TAG, "<Func: shareStatements>uri is "+u.toString());
		intent.putExtra(Intent.EXTRA_STREAM, u);
		intent.putExtra(Intent.EXTRA_TEXT, "--由WiFi去哪儿生成");
		context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	public File getImageFile(Bitmap bitmap){
		// The name is the default time string plus ".png" in the picture directory.
		File imageFile = new File(Const_DirPath.getPicPath()+Const_DirPath.SEP
				+DateUtil.getDefaultTimeString()+".png");
		LogUtil.trace(TAG, "<func: getImageFile> store file:"+imageFile.getAbsolutePath());
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(imageFile);
			// PNG is lossless, so Bitmap.compress ignores the quality value of 90. If the file
			// cannot be opened, the warning is logged and the File is still returned, though
			// nothing was written to it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (FileNotFoundException e) {
			LogUtil.warn(TAG, "<func: getImageFile> recv exception:"+e.toString());
		}	
		return imageFile;		
	}
	/**
	 * Encodes the bitmap as PNG in memory. With needRecycle true, the bitmap is recycled after
	 * encoding, so the caller must not use it afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Appends the current milliseconds to the type. For example, "img" at 12345 ms gives
	 * "img12345", and a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
