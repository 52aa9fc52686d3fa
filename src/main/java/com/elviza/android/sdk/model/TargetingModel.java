/*
 * Keeps process-wide targeting state in a lazily created singleton: device and user models, the
 * last location, properties read from the elviza_ads.properties asset, and the FsDataLoader that
 * fetches fsdata. init runs its body once and must come first. It loads the properties, subscribes
 * to network-provider location updates, picks the fsdata URL from those properties, registers this
 * object as a listener, starts the loader and sets the logging flag. Location callbacks write
 * coordinates, country and city into the device model's geo model. A static, lock-guarded keyword
 * list is shared by all callers.
 */
package com.elviza.android.sdk.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.elviza.android.sdk.domain.CustomTargetingEntry;
import com.elviza.android.sdk.model.data.FsDataInterestListener;
import com.elviza.android.sdk.model.data.FsDataLoader;
import com.elviza.android.sdk.model.info.DeviceModel;
import com.elviza.android.sdk.model.info.UserModel;
import com.elviza.common.LogUtil;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class TargetingModel extends FragmentActivity implements LocationListener, FsDataInterestListener {
	
	private final static String TAG = TargetingModel.class.getSimpleName();

    /**
     * LocationManager reads these as 1 millisecond and 1 meter, so updates are requested about as
     * often as the provider can deliver them.
     */
    private final static long MIN_TIME_BW_UPDATES = 1;
    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    private final static int TYPE_LOCATION_SERVICE = 1;
    private final static int TYPE_IP_ADDRESS = 2;
    private final static int TYPE_USER_PROVIDED = 3;

    private static TargetingModel singleton;

	private Properties properties = new Properties();

    /**
     * Guards init, so repeated calls keep the first Context and don't register a second location
     * listener or start a second loader.
     */
    private boolean initialized;
    
    private Location location;
    private DeviceModel deviceModel;
    private UserModel userModel;

    /**
     * Static and shared by all callers; adds are synchronized, and getInjectableDemandKeywords
     * returns a copy taken under the same lock.
     */
    private static List<CustomTargetingEntry> injectableDemandKeywords = new ArrayList<>();

    private Context context;

    private TargetingModel(){
        deviceModel = new DeviceModel();
        userModel = new UserModel();
    }

    public DeviceModel getDeviceModel(){
		return deviceModel;
	}

	public UserModel getUserModel(){
		return userModel;
	}

    private FsDataLoader dLoader;

	PublisherAdRequest adRequest;
	
    /**
     * Package-private. Properties load first because the fsdata URL choice and the debug flag
     * below both read them. If the asset is missing, the properties stay empty: PREBID_FSDATA is
     * not found, and the debug flag falls back to "false". Asset and location failures are each
     * caught and logged, so the loader setup after them still runs.
     */
    void init(Context context) {
        if (!initialized) {
        	initialized = true;
            this.context = context;

            // load the properties file from the assets
    		AssetManager assetManager = context.getAssets();
    		try (InputStream inputStream = assetManager.open("elviza_ads.properties")) {
    		    properties.load(inputStream);
    		}
    		catch (Exception e){
    			LogUtil.wFS("problem loading elviza_ads.properties");
    		}
    		try {
    			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    			// Passes this object as the LocationListener, so onLocationChanged and the
    			// provider callbacks below receive the updates.
    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    		}
    		catch (Exception e){
    			LogUtil.wFS("problem requesting location updates: " + e.getMessage());
    		}

    		/*
    		 * Determine the location of the fsdata: either a full url given
    		 * as a property, or an id that is resolved against the cdn.
    		 */
    		String hostFsdataUrl = getProperty("PREBID_FSDATA");
    		// PREBID_FSDATA takes precedence; PREBID_FSDATA_ID is read only when it is absent.
    		if (hostFsdataUrl != null) {
    			dLoader = new FsDataLoader(hostFsdataUrl);
    		}
    		else {
    			String fsdataId = getProperty("PREBID_FSDATA_ID");
        		hostFsdataUrl = "https://cdn.example/app/"+fsdataId+"/fsdata.json";
                dLoader = new FsDataLoader(hostFsdataUrl);                		
    		}
            // Registering before start puts this object in the listener list before the first
            // fetch can finish.
            dLoader.addFsDataInterestListener(this);
            dLoader.start();
            
            // Initialize logger
            String debugAlt = getProperty("FS_DEBUG_ACTIVE", "false");
            LogUtil.setFsActive(Boolean.parseBoolean(debugAlt));            
        }
    }
    
    /**
     * Get the value for the property
     * @param key the property key
     * @return the value or null if not found
     */
    public String getProperty(String key) {
    	return properties.getProperty(key);
    }
    
    public String getProperty(String key, String defaultValue) {
    	String prop = getProperty(key);
    	if (prop == null) {
    		prop = defaultValue;
    	}
    	return prop;
    }
    
    /**
     * Collects numbered values KEY_1, KEY_2, and so on, and stops at the first missing index, so a
     * gap ends the list. With FOO_1=a, FOO_2=b and FOO_4=d, getProperties("FOO") returns [a, b];
     * an empty list means KEY_1 is absent.
     */
    public List<String> getProperties(String key) {
    	ArrayList<String> values = new ArrayList<String>();
    	int loop = 1;
    	String value = null;
    	while ((value = getProperty(key+"_"+(loop++))) != null) {
    		values.add(value);
    	}
    	return values;
    }
    
    private Properties getProperties() {
    	return new Properties();
    }

    /**
     * Synchronized, so concurrent first calls can't build two instances.
     */
    public static synchronized TargetingModel getInstance() {
        if (singleton == null) {
            singleton = new TargetingModel();
        }
        return singleton;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored, and the previous one stays in place.
        if(location != null){
            this.location = location;
            getDeviceModel().getGeoModel().setLocation(location);
            getDeviceModel().getGeoModel().setCoordinates(location.getLatitude(), location.getLongitude(), TYPE_LOCATION_SERVICE);
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses;
            try {
                // Asks for at most one address and uses only the first result's country code and
                // locality.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // An empty result leaves country and city as they were. A geocoder failure is
                // logged at info level, and the coordinates already stored stay.
                if (addresses.size() > 0) {
                    getDeviceModel().getGeoModel().setCountry(addresses.get(0).getCountryCode());
                    getDeviceModel().getGeoModel().setCity(addresses.get(0).getLocality());
                }
            } catch (Exception e) {
            	LogUtil.iFS("Location lookup not available: " + e.getMessage());
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch(status){
            case LocationProvider.AVAILABLE:
                Log.d(TAG, "provider: " + provider + "  is Available");
                break;
            case LocationProvider.OUT_OF_SERVICE:
                Log.d(TAG, "provider: " + provider + "  is Out of Service");
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.d(TAG, "provider: " + provider + "  is Unavailable");
                break;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    	LogUtil.dFS("providerEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
    	LogUtil.dFS("providerDisabled: " + provider);
    }
    
    @Override
    public void updateFsData(JsonObject fsdata) {
    	if (fsdata.has("accountId")) {
    		String jsonAccountId = fsdata.get("accountId").getAsString();
    	}
    	else {
    		String ongoingAccountId = getProperty("PREBID_SERVER_ACCOUNT_ID", "unknown");
    	}
    }
    
    @Override
    public void malformedFsdataUrl(String url) {
    	LogUtil.e("TargetingModel.malformedFsdataUrl: " + url);
    }
    
    /**
     * Delegates to the loader, which exists only after init. A listener added after fsdata has
     * arrived receives it at once.
     */
    public void addFsDataInterestListener(FsDataInterestListener lis) {
    	dLoader.addFsDataInterestListener(lis);
    }
    
    public static synchronized List<CustomTargetingEntry> getInjectableDemandKeywords() {
        return new ArrayList<>(injectableDemandKeywords);
    }

    public static void addInjectableDemandKeyword(String key, String value){
        addInjectableDemandKeyword(new CustomTargetingEntry(key, value));
    }

    public static synchronized void addInjectableDemandKeyword(CustomTargetingEntry keyword){
        injectableDemandKeywords.add(keyword);
    }

    /**
     * Returns the application context of the Context passed to init, so init must run first.
     */
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * The most recent non-null fix from onLocationChanged, or null before the first one.
     */
    public Location getLocation() {
    	return location;
    }

}
