package com.elviza.android.sdk.domain;

import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.common.network.OnCompleteListener;

import java.util.UUID;

/**
 * Runs the demand auctions of one slot on a daemon thread: the first at once, then one every
 * period. Auctions that come due while paused are skipped and the schedule goes on.
 */
public class DemandFetcher implements Runnable {

    private final AdSlot adSlot;
    /**
     * This is volatile because setters run on other threads while run() reads it every 10 ms.
     */
    private volatile int periodMillis;
    private OnCompleteListener listener;
    private volatile boolean pause;
    /**
     * The value is null until setLastTS is called. run() never sets it.
     */
    private Long lastTS;
    private Thread thread;

    public DemandFetcher(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setPeriodMillis(int periodMillis) {
        this.periodMillis = periodMillis;
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public Long getLastTS() {
        return lastTS;
    }

    public void setLastTS(long lastTS) {
        this.lastTS = lastTS;
    }

    /**
     * Starts the schedule once; later calls change nothing.
     */
    public synchronized void start() {
        if (thread == null) {
            // The slot id in the name is how fetcher threads are found by their name.
            thread = new Thread(this, "DemandFetcher " + adSlot.getAdSlotId());
            // A daemon thread, so a running schedule does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Ends the schedule for good: its thread ends at its next wait.
     */
    public synchronized void stop() {
        if (thread != null) {
            // Once stopped, a fetcher cannot start again, because thread stays non-null. Calling
            // stop before start does nothing.
            thread.interrupt();
        }
    }

    /**
     * Checks every 10 ms whether an auction is due, so a new period applies at once.
     */
    @Override
    public void run() {
        // Starting from 0 makes the first check due at once.
        long last = 0L;
        while (true) {
            long now = System.currentTimeMillis();
            // A period of 0 or less makes an auction due on every 10 ms tick.
            if (now - last >= periodMillis) {
                // The due time moves on even while paused, so skipped auctions are not made up on
                // resume.
                last = now;
                if (!pause && listener != null) {
                    // The listener runs on this thread, with a new random id for every auction.
                    listener.onComplete(UUID.randomUUID());
                }
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the thread.
                return;
            }
        }
    }
}
