package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's QQ content: keeps nothing (see BaseShareContent). */
public class QQShareContent extends BaseShareContent {
}
