package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import com.elviza.android.sdk.adslot.DfpAdSlot;
import com.elviza.android.sdk.model.ElvizaViewInjector;
import com.elviza.android.sdk.model.TargetingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alone in its class: the SDK asks for location updates once per process, from the first Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void reportedLocationReachesTheAdRequestsUnlessTheSlotHasItsOwn() throws Exception {
        Activity activity = TestSupport.activity();
        // Permission is granted before the model is first made, because TargetingModel.init runs
        // only then.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LinearLayout parent = TestSupport.content(activity);
        // This is the first model in the process, so it is the one that asks for location updates.
        ElvizaViewInjector injector = new ElvizaViewInjector(TestSupport.model(activity));

        Location reported = new Location(LocationManager.NETWORK_PROVIDER);
        reported.setLatitude(52.5);
        reported.setLongitude(13.4);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix goes to the registered listener. The wait covers its delivery to
        // GeoModel.
        shadowOf(locationManager).simulateLocation(reported);
        TestSupport.waitFor(() -> TargetingModel.getInstance().getDeviceModel().getGeoModel().getLocation() != null);
        // A delta of 0 means the reported latitude must arrive unchanged.
        assertEquals(52.5, TargetingModel.getInstance().getDeviceModel().getGeoModel().getLocation().getLatitude(), 0);

        injector.injectBannerAd(parent, new DfpAdSlot.Builder().setDfpPlacementId("/1234/a").addSize(320, 50).build());
        TestSupport.waitFor(() -> TestSupport.loads().size() == 1);
        // A slot without its own location carries the device location from GeoModel into the
        // request.
        assertTrue(TestSupport.loads().get(0), TestSupport.loads().get(0).contains("location=Location[network 52.5"));

        DfpAdSlot own = new DfpAdSlot.Builder().setDfpPlacementId("/1234/b").addSize(320, 50).build();
        // The slot's own location takes precedence over the device location in its request.
        own.setLocation(new Location("slot"));
        injector.injectBannerAd(parent, own);
        TestSupport.waitFor(() -> TestSupport.loads().size() == 2);
        assertTrue(TestSupport.loads().get(1), TestSupport.loads().get(1).contains("location=Location[slot"));
    }
}
