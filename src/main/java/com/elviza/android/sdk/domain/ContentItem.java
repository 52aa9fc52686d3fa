package com.elviza.android.sdk.domain;

/**
 * An item of a list; the app's own items implement it, and ElvizaRecyclerViewInjector puts ads
 * among them.
 */
public interface ContentItem {
}
