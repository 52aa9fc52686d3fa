package com.elviza.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elviza.android.sdk.model.ElvizaAdModel;
import com.elviza.android.sdk.model.data.FsDataInterestListener;
import com.elviza.android.sdk.model.data.FsDataLoader;
import com.elviza.android.sdk.model.domain.AdPlacement;
import com.google.android.gms.ads.AdSize;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void getInstanceLoadsTheServedFsdata() throws Exception {
        // TestSupport.model returns the model once the served fsdata has been applied.
        ElvizaAdModel model = TestSupport.model(TestSupport.activity());

        AdPlacement home = model.getPlacements().get("home");
        assertEquals("/1234/home", home.getTag());
        // A placement keeps its sizes in fsdata order, whereas BannerAdUnit keeps them in a set.
        assertEquals(Arrays.asList(new AdSize(300, 250), new AdSize(320, 50)), home.getSizes());
        assertEquals(Integer.valueOf(60), home.getAdRefreshRate());
        // "list" has no adRefreshRate in the fsdata, so the value stays null.
        assertNull(model.getPlacements().get("list").getAdRefreshRate());
        // prebidAutoRefreshMS is read as milliseconds, unchanged.
        assertEquals(Integer.valueOf(50000), model.getPrebidAutoRefreshMS());
        assertEquals("list", model.lookupPlacementByDfpId("/1234/list").getName());
        assertNull(model.lookupPlacementByDfpId("/1234/none"));
        // Property values come back as strings.
        assertEquals("40", model.getProperty("home.listInjectAutoRefresh"));
    }

    @Test
    public void failedFetchIsRetried() throws Exception {
        TestSupport.serve();
        final List<JsonObject> got = new ArrayList<>();
        // The server is the one started by TestSupport.serve.
        FsDataLoader loader = new FsDataLoader("http://127.0.0.1:18765/flaky.json");
        loader.addFsDataInterestListener(new FsDataInterestListener() {
            @Override
            public void updateFsData(JsonObject fsdata) {
                got.add(fsdata);
            }

            @Override
            public void malformedFsdataUrl(String url) {
            }
        });
        loader.start();
        TestSupport.waitFor(() -> !got.isEmpty());
        // Two calls to the server: the loader fetched flaky.json a second time before any update
        // arrived.
        assertEquals(2, TestSupport.FLAKY_CALLS.get());
        // The listener gets the fsdata object whole, including keys the model does not read.
        assertEquals("acc-1", got.get(0).get("accountId").getAsString());
    }

    @Test
    public void malformedUrlIsReported() throws Exception {
        // The unknown scheme makes the URL malformed, so no fetch is made.
        FsDataLoader loader = new FsDataLoader("nope://host/fsdata.json");
        // The check is that the model logs a malformed URL with its exact message text.
        loader.addFsDataInterestListener(ElvizaAdModel.getInstance(TestSupport.activity()));
        loader.start();
        TestSupport.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.equals("ElvizaAdModel.malformedFsdataUrl: nope://host/fsdata.json")));
    }
}
