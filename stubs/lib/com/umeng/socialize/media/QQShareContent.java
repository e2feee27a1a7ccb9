package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's QQ content: a holder (see BaseShareContent). */
public class QQShareContent extends BaseShareContent {
}
