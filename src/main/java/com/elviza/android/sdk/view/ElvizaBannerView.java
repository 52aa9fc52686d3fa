/*
 * WebView that shows randomly chosen HTML snippets from two static lists shared by every instance.
 * chooseMemo queues a [data, mimeType, encoding] triple; a daemon worker thread waits on that
 * queue and posts each triple to the UI thread. There the page's enable() script is called and the
 * data is loaded while the view is briefly hidden. chooseThankYou skips the queue and loads its
 * snippet directly. The static setters replace a list's contents for later picks.
 */
package com.elviza.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.elviza.android.sdk.tools.Tools;
import com.elviza.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ElvizaBannerView extends WebView implements Runnable, ValueCallback<String> {

    private Context context;
    /**
     * Started once per instance from initView; it runs the wait loop in run.
     */
    private Thread t;
    /**
     * Guarded by its own monitor: producers add and notify, and the worker removes from the front,
     * so triples load in the order they were queued.
     */
    private ArrayList<String[]> queue = new ArrayList<String[]>();
    /**
     * Static, so every banner view picks from the same snippets; setDisplayOptions fills it and
     * passing null empties it.
     */
    private static final List<String> options = new ArrayList<String>();
    private static final List<String> supportOptions = new ArrayList<String>();

    public ElvizaBannerView(Context context) {
        super(context);
        initView(context);
    }

    public ElvizaBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static void setDisplayOptions(List<String> newOptions) {
        options.clear();
        if (newOptions != null) {
            options.addAll(newOptions);
        }
    }

    public static void setClickSupportOptions(List<String> newOptions) {
        supportOptions.clear();
        if (newOptions != null) {
            supportOptions.addAll(newOptions);
        }
    }

    private void initView(Context context) {
        this.context = context;

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // t is assigned before start, so the worker's own call to initView finds it set and starts
        // no second thread; that call only reapplies the settings and queues another memo.
        if (t == null) {
            t = new Thread(this);
            t.setName("BannerView");
            t.setDaemon(true);
            t.start();
        }

        Activity activity = Tools.lookupActivity(context);
        // WebSettings are set on the UI thread, and chooseMemo runs after them so the first triple
        // is queued with JavaScript already enabled.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElvizaBannerView.this.getSettings().setJavaScriptEnabled(true);
                ElvizaBannerView.this.getSettings().setAllowContentAccess(true);
                ElvizaBannerView.this.getSettings().setLoadsImagesAutomatically(true);
                ElvizaBannerView.this.getSettings().setUseWideViewPort(true);
                ElvizaBannerView.this.getSettings().setLoadWithOverviewMode(true);
                ElvizaBannerView.this.getSettings().setDomStorageEnabled(true);
                chooseMemo();
            }
        });
    }

    private void setLoadData(String data, String mimeType, String encoding) {
        synchronized (queue) {
            String[] args = new String[3];
            args[0] = data;
            args[1] = mimeType;
            args[2] = encoding;
            queue.add(args);
            // notifyAll wakes the worker from its 10-second wait, so the load does not have to
            // wait for the timeout.
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        initView(context);

        boolean running = true;
        // The loop ends once the view's Activity is destroyed, checked after each wait (10 s at
        // most).
        while (running) {
            synchronized (queue) {
                if (queue.size() > 0) {
                    // The load is posted to the view's handler because the worker thread must not
                    // touch the WebView directly.
                    final String[] data = queue.remove(0);
                    this.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            // tell the page its time to enable the interaction
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                ElvizaBannerView.this.evaluateJavascript("enable();", null);
                            }
                            else {
                                ElvizaBannerView.this.loadUrl("javascript:enable();");
                            }
                            // The view is hidden while loading and shown again after reload, going
                            // GONE then VISIBLE within one UI-thread task.
                            ElvizaBannerView.this.setVisibility(GONE);
                            ElvizaBannerView.this.loadData(data[0], data[1], data[2]);
                            ElvizaBannerView.this.reload();
                            ElvizaBannerView.this.setVisibility(VISIBLE);
                        }
                    });
                }
                else {
                    try {
                        queue.wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked only when the queue is empty, so every pending triple is handed off
                    // before the loop can end.
                    running = !Tools.lookupActivity(context).isDestroyed();
                }
            }
        }
    }


    @Override
    public void onReceiveValue(String value) {
        LogUtil.d("VKVKVVK: "+ value);
    }

    public void chooseMemo() {
        String data;
        if (options.size() > 0) {
            // Math.random() is in [0, 1): with 3 options the product is below 3, so the cast gives
            // index 0, 1 or 2. With no options a blank page is used instead.
            int randomNum = (int) (Math.random() * options.size());
            data = options.get(randomNum);
        }
        else {
            data = "<html><body></body></html>";
        }
        String mimeType = "text/html";
        String encoding = "utf-8";
        setLoadData(data, mimeType, encoding);
    }

    /**
     * Unlike chooseMemo, this calls loadData directly, so it must run on the UI thread, and it
     * skips the enable() script and the hide-and-reload steps.
     */
    public void chooseThankYou() {
        String data;
        String mimeType = "text/html";
        String encoding = "utf-8";
        if (supportOptions.size() > 0) {
            int randomNum = (int) (Math.random() * supportOptions.size());
            data = supportOptions.get(randomNum);
            loadData(data, mimeType, encoding);
        }
        else {
            data = "<html><body></body></html>";
            loadData(data, mimeType, encoding);
        }
    }
}
