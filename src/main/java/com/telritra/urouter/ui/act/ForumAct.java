/*
 * Shows the product forum inside a WebView, but only for users who are logged in remotely; other
 * users see a layout that leads to RemoteLoginAct. For remote users, initial calls initWeb, which
 * sets up the WebView and its two clients. It then copies the forum cookies from the shared data
 * store into the WebView cookie store, and posts the stored forum username and password as a form.
 * The WebChromeClient drives the progress bar from load progress. It hides the bar through a
 * delayed MSG_PAGER_LOAD_FINISH that handleMessage consumes. Most other client callbacks only
 * trace the event and defer to the default behaviour.
 */
package com.telritra.urouter.ui.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telritra.urouter.R;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.util.EncodingUtils;

/**
 * 产品论坛
 *
 */
@ContentView(R.layout.act_forum)
public class ForumAct extends UBaseAct {
    private static final String TAG = "ForumAct";

    public static String URL_UROUTER_FORUM = "http://forum.example/"; // 产品论坛

    public static final String URL_UROUTER_FORUM_MEMBER = "http://forum.example/api/mobile/index.php?version=4&module=login&loginsubmit=yes"; // 登录论坛Post

    private static final int MSG_PAGER_LOAD_FINISH = 0x30001;

    private static final int MSG_PRE_LOGIN_OK = 0x30002;

    private static final int MSG_PRE_LOGIN_FAIL = 0x30003;

    @ViewInject(R.id.forum_webView)
    private WebView mWebView;

    @ViewInject(R.id.urouter_please_register_layout)
    private LinearLayout mllBind;

    @ViewInject(R.id.forum_title)
    private ChildTitleBar mTitleBar;

    @ViewInject(R.id.forum_progress)
    private ProgressBar mProgressBar;

    private WebSettings mWebSettings;

    /**
     * Set true just before the login post in initWeb and reset by the first onPageFinished, so it
     * is true only while the first load is still in flight.
     */
    private boolean bFirst = false;

    private String mUrl = URL_UROUTER_FORUM_MEMBER;

    /**
     * Forwards every navigation back into this same WebView and traces each page, resource and
     * error event; apart from that it keeps the default WebViewClient behaviour.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String strurl) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: shouldOverrideUrlLoading> url : " + strurl);
            // Loading the URL here and returning true keeps links inside this WebView instead of
            // handing them to an external browser, so onBackPressed can walk back through the
            // forum history.
            view.loadUrl(strurl);
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: doUpdateVisitedHistory> url : " + url);

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onFormResubmission> resend : " + resend);

            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onLoadResource> url : " + url);

            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onPageFinished> url : " + url);

            super.onPageFinished(view, url);

            // Only the first page that finishes after the login post clears the flag; later pages
            // leave it false.
            if (bFirst) {

                bFirst = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onPageStarted> url : " + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedError> errorCode:" + errorCode
                    + " description:" + description + " failingUrl:" + failingUrl);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                String realm) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedHttpAuthRequest> realm:" + realm
                    + " host:" + host);

            super.onReceivedHttpAuthRequest(view, handler, host, realm);

        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedLoginRequest> realm:" + realm
                    + " account:" + account + " args:" + args);
            super.onReceivedLoginRequest(view, realm, account, args);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Traces the SSL error and returns without calling super or using the handler.
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedSslError> error:" + error);

        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onScaleChanged> oldScale :" + oldScale
                    + "  newScale : " + newScale);

            super.onScaleChanged(view, oldScale, newScale);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onTooManyRedirects> cancelMsg :" + cancelMsg
                    + "  continueMsg : " + continueMsg);

            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onUnhandledKeyEvent> event :" + event);

            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: shouldInterceptRequest> url :" + url);

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: shouldOverrideKeyEvent> event :" + event);

            return super.shouldOverrideKeyEvent(view, event);
        }

    };

    /**
     * Maps load progress onto the progress bar and traces the remaining chrome events before
     * deferring to the defaults.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onProgressChanged> newProgress :"
                    + newProgress);

            // Example: progress 40 makes the bar visible and sets it to 40. Progress 100 sets the
            // bar to 100 and schedules its hiding 500 ms later, so the full bar stays briefly on
            // screen.
            if (newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);

            }
            else {
                // With a handler the hide is deferred to handleMessage; without one the bar is
                // hidden at once so it cannot stay stuck on screen.
                if (null != mHandler) {
                    mHandler.sendEmptyMessageDelayed(MSG_PAGER_LOAD_FINISH, 500);
                }
                else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }

            }

            mProgressBar.setProgress(newProgress);

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedTitle> title :" + title);

            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedIcon> icon :" + icon);

            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onReceivedTouchIconUrl> url :" + url);

            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onShowCustomView> callback :" + callback);

            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {

            LogUtil.trace(TAG, "<File: ForumAct  Func: onHideCustomView> enter.");
            super.onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                Message resultMsg) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onCreateWindow> resultMsg :" + resultMsg);

            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onRequestFocus(WebView view) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onRequestFocus> enter.");

            super.onRequestFocus(view);
        }

        @Override
        public void onCloseWindow(WebView window) {

            LogUtil.trace(TAG, "<File: ForumAct  Func: onCloseWindow> enter.");

            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onJsAlert> url :" + url);

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onJsConfirm> url :" + url);

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onJsPrompt> url :" + url);

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onJsBeforeUnload> url :" + url);

            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onGeolocationPermissionsShowPrompt> origin :"
                    + origin);

            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            LogUtil.trace(TAG,
                    "<File: ForumAct  Func: onGeolocationPermissionsHidePrompt> enter.");

            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onConsoleMessage> consoleMessage : "
                    + consoleMessage.message());

            super.onConsoleMessage(consoleMessage);
            // Returning true marks the console message as handled, so only this trace records it.
            return true;
        }

        @Override
        @SuppressLint("NewApi")
        public void onPermissionRequest(PermissionRequest request) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onPermissionRequest> enter.");

            super.onPermissionRequest(request);
        }

        @Override
        @SuppressLint("NewApi")
        public void onPermissionRequestCanceled(PermissionRequest request) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onPermissionRequestCanceled> enter.");

            super.onPermissionRequestCanceled(request);
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            LogUtil.trace(TAG, "<File: ForumAct  Func: onShowFileChooser> enter.");

            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

    };

    /**
     * Configures the WebView, then performs the forum login as a form POST. The clients must be
     * attached before postUrl so that the first page's progress and navigation go through them.
     */
    @SuppressWarnings("deprecation")
    private void initWeb() {
        mTitleBar.showCloseBtn();
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setDrawingCacheEnabled(true);
        // Passing true also clears disk-cached files, so each opening of the forum fetches fresh
        // pages rather than a cached copy from an earlier session.
        mWebView.clearCache(true);
        mWebSettings = mWebView.getSettings();

        mWebSettings.setJavaScriptEnabled(true); // 支持JS脚本解析
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        mWebSettings.setLoadsImagesAutomatically(true); // 自动加载图片
        mWebSettings.setUseWideViewPort(true); // 支持缩放比例
        mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        mWebSettings.setAppCacheEnabled(true); // 启用应用缓存
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Reads credentials from the shared data store; the forum data must already be filled in,
        // or dereferencing it throws.
        URouterDataStore.ForumData forumData = MessageHandle.getInstance().getDataStore().forumData;
        // Uri.encode escapes reserved characters so they cannot split the form fields. Example:
        // username "a b" and password "p&w" give the body "username=a%20b&password=p%26w".
        String postData = "username=" + Uri.encode(forumData.username);
        postData += ("&password=" + Uri.encode(forumData.password));
        // Only the username is traced; the password is left out of the log.
        LogUtil.trace(TAG, "forum post data: username=" + forumData.username);

        bFirst = true;
        // 先同步已保存的论坛cookie，再以表单方式登录
        synCookies(ForumAct.this, URL_UROUTER_FORUM);
        // The body is sent as UTF-8 bytes, so non-ASCII characters arrive percent-encoded from
        // their UTF-8 form.
        mWebView.postUrl(URL_UROUTER_FORUM, EncodingUtils.getBytes(postData, "utf-8"));
    }

    @Override
    protected void initial(Bundle savedInstanceState) {
        super.initial(savedInstanceState);

        // Only a remote login shows the forum and starts the login; every other login type gets
        // the register prompt, and the WebView is never loaded.
        if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
            mllBind.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            initWeb();
        }
        else {
            mllBind.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

        }
    }

    @Override
    protected void addEvent() {

    }

    @Override
    @OnClick(R.id.urouter_register_action)
    public void onClick(View v) {
        if (isCouldClick()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.urouter_register_action:
                    intent = new Intent(this, RemoteLoginAct.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing RemoteLoginAct in the back
                    // stack and finishes the activities above it, instead of stacking a second
                    // copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    toNextAnim(this);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Arrives 500 ms after progress reached 100. The bar is made INVISIBLE rather than
            // GONE, so the layout does not shift.
            case MSG_PAGER_LOAD_FINISH:
                mProgressBar.setVisibility(View.INVISIBLE);
                break;

            case MSG_PRE_LOGIN_OK:
                break;
            case MSG_PRE_LOGIN_FAIL:
                break;
            default:
                break;
        }

        // Returns false for every message, including the ones it acts on.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own page history first; only when no earlier page
        // exists does it close the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            super.onBackPressed();
        }

    }

    /** 
     * 关闭页面
     */
    public void closeWebView() {
        mWebView.goForward();
        super.onBackPressed();
    }

    /**
     * Replaces the WebView cookie store with the forum cookies kept in the shared data store. The
     * list must be non-null, because its size is read without a check. When the list is empty, the
     * existing WebView cookies are left untouched.
     */
    public static void synCookies(Context context, String url) {
        List<Cookie> cookies = MessageHandle.getInstance().getDataStore().mForumCookies;
        if (cookies.size() > 0) {
            // CookieSyncManager.getInstance throws unless createInstance has run first, so this
            // call must stay ahead of the sync at the end.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Clearing all cookies first removes stale sessions, so only the stored forum cookies
            // remain.
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            for (int i = 0; i < cookies.size(); i++) {

                // Each cookie becomes a header-style string keyed by its own domain. Example: name
                // "sid", value "42" and domain "d" give "sid=42;domain=d", set for the URL "d".
                String str = cookies.get(i).getName() + "=" + cookies.get(i).getValue()
                        + ";domain=" + cookies.get(i).getDomain();
                cookieManager.setCookie(cookies.get(i).getDomain(), str);
                LogUtil.trace(TAG, "<func: synCookies>" + str);
            }
            // Flushes the cookies just set before the caller issues its request.
            CookieSyncManager.getInstance().sync();
        }
        else {
            LogUtil.trace(TAG, "<func: synCookies>cookie size is 0");
        }

    }
}
