package com.elviza.android.sdk.model;

/**
 * Kept by the injectors for the clicks on their ads.
 */
public class ElvizaAdOnClickListener {
}
