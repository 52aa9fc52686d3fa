/*
 * A LinearLayout that sets up a banner ad from XML attributes. It parses the ad sizes, the ad unit
 * id and key=value targeting pairs, then builds a Google publisher ad request and a matching
 * BannerAdUnit. It takes an info view and an ad view for the slot from AdSlotManager, which reuses
 * existing ones or creates new ones. It then starts a DemandFetcher; each time it completes, it
 * sets the auction id and, on the UI thread of an Activity context, calls loadAd. The pause,
 * resume and destroy calls are passed on to the ad view.
 */
package com.elviza.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviza.android.sdk.R;
import com.elviza.android.sdk.adslot.AdSlot;
import com.elviza.android.sdk.adslot.AdSlotManager;
import com.elviza.android.sdk.adslot.ElvizaAdSlot;
import com.elviza.android.sdk.domain.BannerAdUnit;
import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.domain.DemandFetcher;
import com.elviza.android.sdk.model.TargetingModel;
import com.elviza.android.sdk.model.prebid.BannerAdFactory;
import com.elviza.android.sdk.widget.holder.ElvizaAdListener;
import com.elviza.common.LogUtil;
import com.elviza.common.network.OnCompleteListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

public class ElvizaAutoBannerAd extends LinearLayout {

  /**
   * Time of the previous fetch completion, used only to log the seconds between refreshes; it is
   * null before the first one.
   */
  private Long oldTS;
  private PublisherAdView dfpAdView;
  /**
   * Built from slotId, and used as the key for the AdSlotManager view lookups and for the
   * DemandFetcher.
   */
  private final ElvizaAdSlot adSlot;
  private ElvizaBannerView fsAdView;
  private ElvizaAdListener adListener;
  private DemandFetcher fetcher;

  public ElvizaAutoBannerAd(Context context, AttributeSet attrs, final String slotId) {
    super(context, attrs);

    adSlot = new ElvizaAdSlot.Builder()
        .setElvizaPlacementId(slotId)
        .build();

    TypedArray aa = context.getTheme().obtainStyledAttributes(
        attrs,
        R.styleable.ElvizaAutoBannerAd,
        0, 0
    );

    String adSizeString = aa.getString(R.styleable.ElvizaAutoBannerAd_adSizeAuto);
    String adUnitId = aa.getString(R.styleable.ElvizaAutoBannerAd_adUnitIdAuto);
    String customTargetsString = aa.getString(R.styleable.ElvizaAutoBannerAd_customTargetsAuto);

    // The typed array is recycled right after the three strings are copied out, so it must not be
    // read after this line.
    aa.recycle();

    // A string such as "320x50,300x250" gives two sizes. A token like "320" with no height makes
    // the second nextToken throw, so it is logged and skipped while the other tokens are still
    // parsed.
    List<AdSize> adSizes = new ArrayList<>();
    if (adSizeString != null) {
      StringTokenizer st0 = new StringTokenizer(adSizeString, ",");
      while (st0.hasMoreTokens()) {
        try {
          String token = st0.nextToken();
          StringTokenizer st1 = new StringTokenizer(token, "x");
          try {
            adSizes.add(new AdSize(
                Integer.parseInt(st1.nextToken()),
                Integer.parseInt(st1.nextToken())));
          } catch (Exception ex) {
            LogUtil.w("bad ad size string: " + adSizeString);
          }
        } catch (Exception ex) {
          LogUtil.w("bad ad size string: " + adSizeString);
        }
      }
    }

    // Pairs are comma-separated "key=value". In "a=b=c" only "a" and "b" are used, and a token
    // with no "=" is logged and skipped.
    List<CustomTargetingEntry> customTargets = new ArrayList<>();
    if (customTargetsString != null) {
      StringTokenizer st0 = new StringTokenizer(customTargetsString, ",");
      while (st0.hasMoreTokens()) {
        try {
          String token = st0.nextToken();
          StringTokenizer st1 = new StringTokenizer(token, "=");
          try {
            customTargets.add(new CustomTargetingEntry(st1.nextToken(), st1.nextToken()));
          } catch (Exception ex) {
            LogUtil.w("bad custom targets string: " + customTargetsString);
          }
        } catch (Exception ex) {
          LogUtil.w("bad custom targets string: " + customTargetsString);
        }
      }
    }

    initBanner(context, adUnitId, adSizes, customTargets, adSlot);
  }

  /**
   * adSizes must not be empty, because BannerAdFactory reads its first entry.
   */
  private void initBanner(final Context context, final String adUnitId, List<AdSize> adSizes,
                          List<CustomTargetingEntry> customTargets, final AdSlot slot) {
    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

    for (CustomTargetingEntry entry : customTargets) {
      builder = builder.addCustomTargeting(entry.getKey(), entry.getValue());
    }

    // A location on the slot takes priority. Otherwise the device geo location is used, and if
    // neither exists no location is set.
    Location location = slot.getLocation();
    if (location == null) {
      location = TargetingModel.getInstance().getDeviceModel().getGeoModel().getLocation();
    }
    if (location != null) {
      builder.setLocation(location);
    }

    final PublisherAdRequest request = builder.build();

    adListener = new ElvizaAdListener();

    BannerAdFactory factory = new BannerAdFactory();
    // The sizes are rebuilt as new AdSize objects before they are handed to the factory.
    List<AdSize> size = new ArrayList<>();
    for (AdSize as : adSizes) {
      size.add(new AdSize(as.getWidth(), as.getHeight()));
    }
    final BannerAdUnit bannerAdUnit =
        (BannerAdUnit) factory.createAd(adUnitId, size, AdSlot.DEFAULT_RATE_MS);
    // The same targeting pairs go into both the ad request and the banner unit's user keywords.
    for (CustomTargetingEntry entry : customTargets) {
      bannerAdUnit.addUserKeyword(entry.getKey(), entry.getValue());
    }

    adListener.setAd(bannerAdUnit);

    // Views from an earlier setup are detached from the listener, removed and destroyed before new
    // ones are taken.
    if (fsAdView != null) {
      adListener.setFsView(null);
      adListener.setParentView(null);
      removeView(fsAdView);
      fsAdView.destroy();
    }

    if (dfpAdView != null) {
      dfpAdView.setAdListener(null);
      adListener.setGamView(null);
      removeView(dfpAdView);
      dfpAdView.destroy();
    }

    // lookup information view
    fsAdView = AdSlotManager.getInstance().lookupInfoView(adSlot);
    if (fsAdView == null) {
      fsAdView = AdSlotManager.getInstance().createInfoView(context, adSlot);
    }

    dfpAdView = AdSlotManager.getInstance().lookupDfpView(adSlot);
    if (dfpAdView == null) {
      dfpAdView = AdSlotManager.getInstance().createDfpView(context, adSlot);
    }

    final boolean recurring;
    // A reused ad view may still sit in another layout. It is detached there, and recurring is set
    // so later loads are skipped while it is not shown.
    ViewGroup oldParent = (ViewGroup) dfpAdView.getParent();
    if (oldParent != null) {
      oldParent.removeView(dfpAdView);
      recurring = true;
    } else {
      recurring = false;
    }

    adListener.setFsView(fsAdView);
    adListener.setGamView(dfpAdView);
    adListener.setParentView(oldParent);

    // Only the info view is added to this layout; the ad view and its former parent are given to
    // the listener.
    addView(fsAdView);
    dfpAdView.setAdUnitId(adUnitId);
    AdSize[] sizes = new AdSize[adSizes.size()];
    adSizes.toArray(sizes);
    dfpAdView.setAdSizes(sizes);
    dfpAdView.setAdListener(adListener);

    // The fetch period comes from the banner unit, which holds AdSlot.DEFAULT_RATE_MS cast to int.
    fetcher = new DemandFetcher(adSlot);
    fetcher.setPeriodMillis(bannerAdUnit.getAutoRefreshPeriodMillis());
    fetcher.setListener(new OnCompleteListener() {
      @Override
      public void onComplete(UUID auctionId) {
        // The auction id is stored on the unit before the load is sent.
        bannerAdUnit.setAuctionId(auctionId.toString());

        long now = System.currentTimeMillis();
        if (oldTS != null) {
          LogUtil.dFS(getTag() + " REFRESH TIME (S): " + ((now - oldTS) / 1000L));
        }
        oldTS = now;

        // When the context is not an Activity, the fetch completes but no load is issued.
        if (context instanceof Activity) {
          ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A recurring view that is not on screen skips this load, and only the fetch
              // interval is logged.
              if (recurring && !dfpAdView.isShown()) {
                LogUtil.dFS("skipping loadAd " + dfpAdView.isShown() +
                    "::" + slot.getAdSlotId());
              } else {
                LogUtil.dFS("sending loadAd " + dfpAdView.isShown() +
                    "::" + slot.getAdSlotId());
                dfpAdView.loadAd(request);
                LogUtil.dFS("done loadAd " + dfpAdView.isShown() +
                    "::" + slot.getAdSlotId());
              }
            }
          });
        }

      }
    });
    fetcher.start();
  }

  public void resume() {
    if (dfpAdView != null) {
      LogUtil.d("*************************************** resume **********");
      dfpAdView.resume();
    }
  }

  public void pause() {
    if (dfpAdView != null) {
      LogUtil.d("*************************************** pause **********");
      dfpAdView.pause();
    }
  }

  /**
   * The fetcher is stopped only when an ad view exists; both are set together in initBanner.
   */
  public void destroy() {
    if (dfpAdView != null) {
      LogUtil.d("*************************************** destroy **********");
      fetcher.stop();
      dfpAdView.destroy();
    }
  }

  /**
   * The given listener goes to the wrapping ElvizaAdListener, which initBanner creates during
   * construction.
   */
  public void setAdListener(AdListener adListener) {
    this.adListener.setAdListener(adListener);
  }
}
