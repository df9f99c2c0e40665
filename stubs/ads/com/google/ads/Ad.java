/*
 * Stand-in for the ad service's SDK (no ad network is reached here); see README.md.
 * Something that shows ads; handed to the AdListener with each answer.
 */
package com.google.ads;

public interface Ad {
}
