/*
 * Declares static native methods through which Java code reports results to the game engine, such
 * as payment outcomes, redeemed coins, network replies, version data and exit; calling one before
 * its native library is loaded throws UnsatisfiedLinkError.
 */
package com.cynovio.golddigger;

public class jniHelper {
    public static native void SendInfo();
    public static native void SendWhichNum(boolean isMore);
    public static native void SendInfoNotDoing();
    public static native void SendInfoPur(String paycode);
    public static native void SendNet(String reply);
    public static native void SendInfoForintegral(int count);
    public static native void BuyResultCode(int resultcode);
    public static native void SendVersionResource(String path);
    public static native void SendVersion(int versioncode,String version);
    public static native void SendGameOut();

    public static native void MiguMusicResultCode(int resultcode);
}
