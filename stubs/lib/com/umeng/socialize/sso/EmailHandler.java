package com.umeng.socialize.sso;

/** Stand-in for the Umeng share SDK's e-mail handler (see UMSsoHandler). */
public class EmailHandler extends UMSsoHandler {
}
