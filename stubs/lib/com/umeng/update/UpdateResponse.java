package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's description of a new version. There is no update server, so
 * there is never a new version to describe: the stand-in agent passes null, as the SDK does when
 * there is no update. The app does not read it.
 */
public class UpdateResponse {
}
