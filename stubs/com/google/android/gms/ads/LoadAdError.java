/*
 * Stand-in for the load error of Google's mobile ads SDK, which no registry here serves.
 */
package com.google.android.gms.ads;

/**
 * No code or message, unlike the SDK's error.
 */
public class LoadAdError {
}
