/*
 * Stand-in for the ad service's SDK (no ad network is reached here); see README.md.
 * A request for an ad, and the reasons a request can fail.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
