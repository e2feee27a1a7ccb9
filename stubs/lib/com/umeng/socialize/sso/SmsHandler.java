package com.umeng.socialize.sso;

/** Stand-in for the Umeng share SDK's SMS handler (see UMSsoHandler). */
public class SmsHandler extends UMSsoHandler {
}
