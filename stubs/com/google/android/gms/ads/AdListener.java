// Stand-in for Google Mobile Ads' AdListener: no ad service here.
package com.google.android.gms.ads;

/**
 * The real class has onAdLoaded, onAdClosed and similar callbacks.
 */
public abstract class AdListener {
}
