/*
 * Stand-in for the ad service's SDK (no ad network is reached here); see README.md.
 * Hears what the ad service answers for an Ad.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
