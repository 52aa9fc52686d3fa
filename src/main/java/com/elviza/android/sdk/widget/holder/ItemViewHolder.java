/*
 * Base list holder that keeps the inflated root view and makes each subclass support resume,
 * pause, a paused-state query and destroy.
 */
package com.elviza.android.sdk.widget.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    private final View initView;

    public ItemViewHolder(View initView) {
        super(initView);
        this.initView = initView;
    }

    public View getInitView() {
        return initView;
    }

    public abstract void resume();

    public abstract void pause();

    public abstract boolean isPaused();

    public abstract void destroy();
}
