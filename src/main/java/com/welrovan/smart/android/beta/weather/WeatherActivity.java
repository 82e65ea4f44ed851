/*
 * Shows current weather for either the device's position or a city the user picked, and drives the
 * permission, location-settings and single-fix requests needed to get a position. onCreate draws
 * any cached result at once, while loadLastFoundCity, reached through initSearch, starts a load.
 * That load goes either to stored coordinates or through detection: permission, then provider
 * check, then one GPS or network fix with a 30-second fallback to the last known position, then
 * loadWeather and loadFreshWeather. Each fetch result lands in mWeather and is drawn by
 * updateCurrentWeather, which stores coordinates and city through updateCity. Picking a search row
 * switches to a fixed city and turns location mode off. The "Weather" preferences hold the last
 * coordinates, city, country code and last_update time that these paths share.
 */
package com.welrovan.smart.android.beta.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.welrovan.smart.android.beta.common.Constants;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.weather.common.CalendarUtils;
import com.welrovan.smart.android.beta.weather.common.WeatherApi;
import com.welrovan.smart.android.beta.weather.common.WeatherPreference;
import com.welrovan.smart.android.beta.weather.models.Main;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;
import com.welrovan.smart.android.beta.weather.models.Weather;
import com.welrovan.smart.android.beta.weather.util.CloudDatabaseHelper;
import com.welrovan.smart.android.beta.weather.util.DatabaseUtils.City;
import com.welrovan.smart.android.beta.weather.util.Units;
import com.welrovan.smart.android.beta.weather.util.UnitsUtils;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;
import com.welrovan.smart.android.beta.weather.widget.PullRefreshLayout;
import com.welrovan.smart.android.beta.weather.widget.SunWindView;
import com.welrovan.smart.android.beta.weather.widget.dynamicweather.BaseDrawer;
import com.welrovan.smart.android.beta.weather.widget.dynamicweather.WeatherView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherActivity extends LocalizationFragmentActivity implements Constants {
    /**
     * Local broadcast sent when the shown data changes: after a unit switch, and after each fetch
     * that was not served from cache.
     */
    public static final String ACTION_UPDATE_WEATHER = "com.welrovan.smart.android.beta.action.UPDATE_WEATHER";
    /**
     * True from API 23, where location permissions are granted at run time; below it the
     * permission helpers treat every permission as granted.
     */
    public static final boolean ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    /**
     * Index 0 is the precise permission and index 1 the approximate one; detectLocation and
     * hasLocationPermission pick them by index.
     */
    private static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * How long a single location request may wait, 30,000 ms or 30 seconds, before its timeout
     * falls back to the last known location.
     */
    private static final long LOCATION_TIMEOUT_IN_MS = 30000;
    /**
     * Font cached across instances by getTypeface, so later calls reuse the loaded font instead of
     * reading the asset again.
     */
    public static Typeface typeface;
    /**
     * Set to true whenever this screen shows new or reconverted weather; it is public and static
     * and is never cleared in this class.
     */
    public static boolean isWeatherChanged = false;

    /**
     * Request codes that onActivityResult uses to tell apart the settings-resolution dialog, the
     * app details screen and the location source screen.
     */
    private final static int REQUEST_CHECK_SETTINGS = 0xD6;
    private static final int REQUEST_SETTING = 0x6F;
    private static final int REQUEST_ENABLE_GPS = 0x204;
    private SunWindView todayView;

    private PullRefreshLayout mRefreshLayout;
    /**
     * Result currently on screen; replaced by cache reads and fetch successes, and in this class
     * read only by updateCurrentWeather.
     */
    public OneCallResults mWeather;
    private WeatherView mDynamicWeather;
    private SharedPreferences sharedPreferences;
    /**
     * Same list instance the adapter shows; the filter and the search button clear and refill it
     * in place, and loadLastFoundCity only loads weather while it is empty.
     */
    private List<City> mCites;
    private SearchCityAdapter mSearchCityAdapter;
    private LocationManager mLocationManager;
    /**
     * Dialog for the location wait; rebuilt by each detectLocation call and dismissed by fixes,
     * timeouts, fetch results and onStop.
     */
    private AlertDialog mProgressDialog;

    /**
     * Set in onDestroy; location and fetch callbacks that arrive later check it and drop their
     * work.
     */
    private boolean isDestroyed = false;
    /**
     * True while a single location request is waiting; a delivered fix clears it so the pending
     * timeout does nothing, and the timeout clears it when it takes over.
     */
    private boolean loading = false;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the outcome of the dialog launched by requestLocationPermission; either grant,
     * precise or approximate, continues to onLocationPermissionGranted, and a full denial does
     * nothing here.
     */
    ActivityResultLauncher<String[]> locationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {

                // Map.getOrDefault exists only from API 24, so on older releases the result is
                // dropped without action.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return;
                }

                Boolean fineLocationGranted = map.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false);
                Boolean coarseLocationGranted = map.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false);
                if (fineLocationGranted != null && fineLocationGranted) {
                    // Precise location access granted.

                    onLocationPermissionGranted();

                } else if (coarseLocationGranted != null && coarseLocationGranted) {
                    // Only approximate location access granted.
                    onLocationPermissionGranted();
                }
            });

    /**
     * Marks each denied permission whose rationale the system no longer wants shown as disabled in
     * preferences. After that, checkPermissionState reports DISABLE for it and
     * requestLocationPermission leaves it out. The index walks grantResults in step with
     * permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = 0;
        for (String s : permissions) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(s)) {
                    disabledPermission(s, true);
                }
            }
            index++;
        }

    }

    /**
     * Checks only the approximate permission at index 1; below API 23 it is always true.
     */
    private boolean hasLocationPermission() {
        return !ATLEAST_M || ContextCompat.checkSelfPermission(this, PERMISSIONS_LOCATION[1]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Loads the font from assets on the first call and returns the cached instance afterwards.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/weathericons-regular-webfont.ttf");
        }
        return typeface;
    }

    /**
     * Converts dp to pixels with the display density, rounding to nearest; at density 2.0, 180 dp
     * gives 360 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateThemeMode(false);
        super.onCreate(savedInstanceState);
        getTypeface(this);
        setContentView(R.layout.activity_weather);

        sharedPreferences = getSharedPreferences("Weather", Context.MODE_PRIVATE);

        mRefreshLayout = findViewById(R.id.swipe_refresh);
        NestedScrollView scrollView = findViewById(R.id.w_WeatherScrollView);
        View header = findViewById(R.id.header);

        // Opened here and closed in onDestroy; the search filter queries it through searchCity.
        CloudDatabaseHelper.INSTANCE.init(this);

        // The header darkens and lifts over the first 180 dp of scrolling and stays fixed past
        // that.
        int headerScrollRange = dpToPx(180);
        int headerMaxElevation = dpToPx(4);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Pull-to-refresh is allowed only when the scroll view is at its top, so a downward
            // drag further down scrolls instead of refreshing.
            mRefreshLayout.setEnabled(!v.canScrollVertically(-1));
            int scrollOffset = Math.min(scrollY, headerScrollRange);
            // Example at density 2.0: the range is 360 px, and scrollY 90 gives ratio 0.25, alpha
            // (int) 37.5 = 37 and elevation 0.25 × 8 px = 2 px. Any scrollY from 360 on gives
            // alpha 150 and 8 px.
            float ratio = ((float) scrollOffset) / ((float) headerScrollRange * 1.0f);
            header.setBackgroundColor(Color.argb((int) (ratio * 150), 0, 0, 0));
            header.setElevation(ratio * headerMaxElevation);
        });

        todayView = findViewById(R.id.astro_view);
        mDynamicWeather = findViewById(R.id.dynamic_view);

        ToggleButton unitToggle = findViewById(R.id.chkState);
        // Checked means metric, matching the stored preference.
        unitToggle.setChecked(UnitsUtils.INSTANCE.getPreferredUnits(getApplicationContext()) == Units.METRIC);
        unitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saves the new unit, then redraws from the cached result so values are converted
            // without a network call. With no cache the screen stays as it was, but the broadcast
            // and flag still fire.
            WeatherPreference.saveTemperatureUnit(getApplicationContext(), isChecked);
            OneCallResults result = WeatherApi.INSTANCE.getCachedResult(this, true);

            if (result != null) {
                mWeather = result;
                updateCurrentWeather(null);
            }

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_UPDATE_WEATHER));
            isWeatherChanged = true;
        });

        findViewById(R.id.ib_refresh).setOnClickListener(v -> {
            reload();
        });

        // Starts with the unknown drawer until a result picks a type.
        mDynamicWeather.setDrawerType(BaseDrawer.Type.UNKNOWN_D);
        // A pull always goes through location detection in refresh, while the refresh button's
        // reload prefers the stored coordinates.
        mRefreshLayout.setOnRefreshListener(this::refresh);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // initSearch ends by calling loadLastFoundCity, which starts the first load; fetch results
        // arrive through posted tasks, so the cache draw below still comes first.
        initSearch();

        // Draws any cached result right away so the screen is not empty while the load runs.
        loadFromCacheOnly();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDynamicWeather.onResume();
    }

    @Override
    protected void onPause() {
        mDynamicWeather.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops the location wait when the screen leaves view: the dialog is closed, the pending
        // single request removed and the spinner stopped. A timeout posted earlier still runs
        // later and may fall back to the last known location.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);

        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the city database opened in onCreate and raises isDestroyed before the animated
        // view is torn down, so late callbacks skip their work.
        CloudDatabaseHelper.INSTANCE.close();
        isDestroyed = true;
        mDynamicWeather.onDestroy();
        super.onDestroy();
    }

    private void updateCurrentWeather(String city) {
        // Nothing is drawn for a missing result or one with no condition entries; the first entry
        // in the list is the one shown.
        if (mWeather == null || mWeather.getWeather() == null || mWeather.getWeather().isEmpty()) {
            return;
        }

        Weather weather = mWeather.getWeather().get(0);
        // Day or night comes from the result's sunrise and sunset and chooses both the animated
        // drawer type and the icon.
        boolean isNight = WeatherIconMap.isNight(mWeather.getSys().getSunrise(), mWeather.getSys().getSunset());
        BaseDrawer.Type type = WeatherIconMap.convertWeatherType(weather.getId(), isNight);
        mDynamicWeather.setDrawerType(type);
        todayView.setData(mWeather, isNight);

        Main main = mWeather.getMain();

        // A local clock line is shown only when the result's time zone differs from the device's.
        if (CalendarUtils.INSTANCE.isSameTimeZone(mWeather.getTimezone())) {
            setText(R.id.tv_now_time, "");
        } else {
            setText(R.id.tv_now_time, getResources().getString(R.string.local) + ":" + CalendarUtils.INSTANCE.getFullTime(mWeather.getTimezone()));
        }
        setText(R.id.tv_now_condition, weather.getMain());
        setText(R.id.tv_now_condition_desc, weather.getDescription());
        setText(R.id.tv_now_temp, UnitsUtils.INSTANCE.getTemperatureInt(main.getTemp(), this) + UnitsUtils.INSTANCE.getDegreesUnits(this));
        setText(R.id.tv_now_real_feel, "\uF055 " + UnitsUtils.INSTANCE.getTemperatureInt(main.getFeelsLike(), this) + UnitsUtils.INSTANCE.getDegreesUnits(this));
        setText(R.id.tv_now_rain, getString(com.welrovan.smart.android.beta.snakegame.R.string.icon_cloudiness) + " " + mWeather.getClouds().getAll() + getString(com.welrovan.smart.android.beta.snakegame.R.string.percent_sign));
        setText(R.id.tv_now_icon, WeatherIconMap.getIconOpen(weather.getId(), isNight));
        setText(R.id.tv_now_visibility, "\uF075 " + UnitsUtils.INSTANCE.visibilityToUnit(mWeather.getVisibility(), this));
        setText(R.id.tv_now_humidity, getString(com.welrovan.smart.android.beta.snakegame.R.string.icon_humidity) + " " + main.getHumidity().intValue() + getString(com.welrovan.smart.android.beta.snakegame.R.string.percent_sign));
        // A given city name wins over the name inside the result; updateCity then stores the
        // coordinates and sets the label.
        updateCity(mWeather.getCoord().getLat(), mWeather.getCoord().getLon(), city != null ? city : mWeather.getName());
        long presLast = sharedPreferences.getLong("last_update", 0);
        // With a city name the update time is the stored last_update; otherwise it is the result's
        // dt, scaled by 1000 to the milliseconds getRelativeTimeSpanString takes.
        if (city != null) {
            setText(R.id.tv_update_time, DateUtils.getRelativeTimeSpanString(presLast).toString());
        } else {
            setText(R.id.tv_update_time, DateUtils.getRelativeTimeSpanString(mWeather.getDt() * 1000).toString());
        }
    }

    /**
     * Builds the label from the name and the stored country code: "Lyon" with "FR" gives "Lyon,
     * FR", an empty name gives "FR", an empty code gives "Lyon". It also stops the refresh
     * spinner, as this is the last step of drawing a result.
     */
    private void setCity(String city) {
        String country = sharedPreferences.getString("country_code", "");
        if (!city.isEmpty() && !country.isEmpty()) {
            city += ", " + country;
        } else {
            city += country;
        }
        setText(R.id.tv_city_name, city);
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * In city mode, with location use off, coordinates and name are written at once and the label
     * set. In location mode a geocoder lookup on the IO thread fetches the country code first.
     * City and code are written only if an address comes back, the coordinates always. The label
     * is set on the main thread even when the lookup throws.
     */
    private void updateCity(double latitude, double longitude, String cityName) {
        if (!WeatherPreference.isUseLocationEnabled(getApplicationContext())) {
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            mEditor.putFloat("latitude", (float) latitude);
            mEditor.putFloat("longitude", (float) longitude);
            mEditor.putString("city", cityName);
            mEditor.apply();
            //Already selected city so,
            setCity(cityName);
            return;
        }

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            try {
                SharedPreferences.Editor mEditor = sharedPreferences.edit();
                Geocoder geocoder = new Geocoder(WeatherActivity.this, Locale.getDefault());
                // Only one address is asked for; its country code feeds the label built by
                // setCity.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    String countryCode = addresses.get(0).getCountryCode();
                    mEditor.putString("city", cityName);
                    mEditor.putString("country_code", countryCode);
                }
                mEditor.putFloat("latitude", (float) latitude);
                mEditor.putFloat("longitude", (float) longitude);
                mEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                setCity(cityName);
            });
        });
    }

    /**
     * Silently skips ids that are missing from the layout or are not text views.
     */
    private void setText(int viewId, String text) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Wires the search panel: the list and adapter share mCites, the search button opens a cleared
     * panel, text changes run the database filter, and closing hides the panel.
     */
    private void initSearch() {
        RecyclerView cityRV = findViewById(R.id.search_recycler_view);
        cityRV.setLayoutManager(new LinearLayoutManager(this));
        mCites = new ArrayList<>();
        cityRV.setAdapter(mSearchCityAdapter = new SearchCityAdapter(this, mCites));
        SearchView searchView = findViewById(R.id.search_view);
        // Without a search view in the layout, no listeners are set and the startup call to
        // loadLastFoundCity at the end is skipped.
        if (searchView == null)
            return;

        // Because mCites is cleared first, the loadLastFoundCity call in this handler always goes
        // on to load weather.
        findViewById(R.id.ib_search).setOnClickListener(v -> {
            findViewById(R.id.search_root).setVisibility(View.VISIBLE);
            searchView.setQuery("", false);
            mCites.clear();
            searchView.setIconified(false);
            loadLastFoundCity();
        });

        searchView.setQueryHint(getString(com.welrovan.smart.android.beta.snakegame.R.string.hint_activity_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Queries of two or more characters go to the database; a shorter one empties the
                // list, so one typed letter shows nothing.
                if (s.length() > 1)
                    mSearchCityAdapter.getFilter().filter(s);
                else {
                    mCites.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.length() > 1)
                    mSearchCityAdapter.getFilter().filter(s);
                else {
                    mCites.clear();
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        // Returning false lets the search view also run its normal close handling after the panel
        // is hidden.
        searchView.setOnCloseListener(() -> {
            findViewById(R.id.search_root).setVisibility(View.GONE);
            return false;
        });

        loadLastFoundCity();
    }

    /**
     * Shared by the GPS and network single requests and by their timeouts, which feed it the last
     * known location.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (isDestroyed) {
                return;
            }
            try {
                // Clearing loading here is what makes the pending timeout skip its fallback.
                loading = false;
                // The dismiss is posted to the main thread, which owns the dialog.
                mMainHandler.post(() -> {
                    if (mProgressDialog != null && !isDestroyed)
                        mProgressDialog.dismiss();
                });
                if (hasLocationPermission()) {
                    mLocationManager.removeUpdates(this);
                }
                // Exceptions from the weather load are swallowed along with the rest.
                onLocationFound(location);
            } catch (Exception ignored) {
            }
        }

        // The status and provider callbacks take no action; only fixes matter here.
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onStatusChanged(String s, Bundle bundle) {
        }

        public void onProviderEnabled(String s) {
        }

        public void onProviderDisabled(String s) {
        }
    };


    /**
     * Asks GPS for one fix on the calling thread's looper, removing any earlier registration
     * first. After 30 seconds the listener is removed. If no fix has arrived by then, the last
     * best known location goes through the listener instead, or a timeout toast shows when there
     * is none.
     */
    public void gpsRequestLocation() {
        Looper looper = Looper.myLooper();

        mLocationManager.removeUpdates(mLocationListener);
        mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, looper);

        loading = true;

        new Handler(looper).postDelayed(() -> {
            mLocationManager.removeUpdates(mLocationListener);
            if (!loading) {
                return;
            }

            mMainHandler.post(() -> {
                loading = false;
                if (mProgressDialog != null && !isDestroyed) {
                    mProgressDialog.dismiss();
                }

                Location lastLocation = WeatherApi.INSTANCE.getLastBestLocation(this);
                if (lastLocation != null) {
                    mRefreshLayout.setRefreshing(false);
                    mLocationListener.onLocationChanged(lastLocation);
                } else {
                    Toast.makeText(this, "Location Request Timeout", Toast.LENGTH_SHORT).show();
                }
            });
        }, LOCATION_TIMEOUT_IN_MS);
    }


    /**
     * True only from API 23 on, when the permission is not yet granted.
     */
    private boolean shouldAskPermission(String permission) {
        if (!ATLEAST_M) {
            return false;
        }
        int permissionCheck = checkSelfPermission(permission);
        return permissionCheck != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 every permission counts as granted at install.
     */
    public boolean hasPermission(String permission) {
        if (ATLEAST_M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * ASK means not granted and still requestable. DISABLE means not granted and flagged in
     * preferences after a denial with no rationale to show. PERMITTED means granted, or running
     * below API 23.
     */
    private enum PermissionState {
        ASK,
        DISABLE,
        PERMITTED
    }

    private PermissionState checkPermissionState(String permission) {
        if (!shouldAskPermission(permission)) {
            return PermissionState.PERMITTED;
        }
        if (ATLEAST_M) {
            boolean permissiondisabled = isDisabledPermission(permission);
            if (permissiondisabled) {
                return PermissionState.DISABLE;
            } else {
                return PermissionState.ASK;
            }
        }
        return PermissionState.PERMITTED;
    }

    /**
     * Stores the flag in the UserPermission preferences under "disabled_" plus the permission
     * name, such as disabled_android.permission.ACCESS_FINE_LOCATION; in this class it is only
     * ever called with true.
     */
    private void disabledPermission(String permission, boolean disable) {
        getSharedPreferences("UserPermission", Context.MODE_PRIVATE).edit().putBoolean("disabled_" + permission, disable).apply();
    }

    private boolean isDisabledPermission(String permission) {
        return getSharedPreferences("UserPermission", Context.MODE_PRIVATE).getBoolean("disabled_" + permission, false);
    }

    /**
     * A found position switches the screen into location mode before loading, so updateCity will
     * geocode and store it.
     */
    private void onLocationFound(Location location) {
        try {
            WeatherPreference.setUseLocationEnabled(getApplicationContext(), true);
            loadWeather(location.getLatitude(), location.getLongitude());
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides how fresh cached data must be from how far the new position is from the stored one,
     * then loads. Stored coordinates default to 0, 0 when none are saved.
     */
    private void loadWeather(double lat, double lon) {
        boolean hasNetwork = WeatherApi.INSTANCE.isNetworkAvailable(this);
        float latitude = sharedPreferences.getFloat("latitude", 0);
        float longitude = sharedPreferences.getFloat("longitude", 0);
        long presLast = sharedPreferences.getLong("last_update", 0);

        double distanceDiff = WeatherApi.INSTANCE.distance(latitude, longitude, lat, lon);
        // The further the location moved, the shorter the cached result stays valid (minutes)
        int cacheTime;
        if (distanceDiff > 30000.0) {
            cacheTime = 0;
        } else if (distanceDiff > 10000.0) {
            cacheTime = 30;
        } else if (distanceDiff > 5000.0) {
            cacheTime = 60;
        } else if (distanceDiff > 1000.0)
            cacheTime = 120;
        else cacheTime = 180;

        // Example: a distance of 7000 falls in the over-5000 band, so cacheTime is 60 and isCached
        // holds when last_update is under 3,600,000 ms old. Beyond 30000 it is 0, so only a
        // missing network makes isCached true.
        boolean isCached = !hasNetwork || (System.currentTimeMillis() - presLast) < (cacheTime * 60000L);
        loadFreshWeather(lat, lon, null, isCached);
    }

    /**
     * Without network it goes straight to the cache or an error dialog. Otherwise WeatherApi
     * fetches, with isCached and cityName passed through, and reports back through the callback.
     * Results that arrive after onDestroy are dropped.
     */
    private void loadFreshWeather(double lat, double lon, String cityName, boolean isCached) {
        if (!WeatherApi.INSTANCE.isNetworkAvailable(this)) {
            loadFromCacheOrError(null);
            return;
        }

        WeatherApi.INSTANCE.fetchWeather(getApplicationContext(), isCached, lat, lon, "", cityName, result -> {
            if (isDestroyed) {
                return;
            }

            if (result instanceof WeatherApi.WeatherResult.Success) {
                WeatherApi.WeatherResult.Success success = (WeatherApi.WeatherResult.Success) result;
                // mWeather is set in the callback itself, while drawing and the broadcast are
                // posted to the main thread.
                mWeather = success.getData();
                mMainHandler.post(() -> {
                    isWeatherChanged = true;
                    // Other listeners are told only about fresh data, not about cache hits.
                    if (!success.getFromCache())
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_UPDATE_WEATHER));
                    updateCurrentWeather(success.getCity());
                    if (mProgressDialog != null && !isDestroyed)
                        mProgressDialog.dismiss();
                    mRefreshLayout.setRefreshing(false);
                });
            } else if (result instanceof WeatherApi.WeatherResult.Error) {
                WeatherApi.WeatherResult.Error error = (WeatherApi.WeatherResult.Error) result;
                mMainHandler.post(() -> {
                    mRefreshLayout.setRefreshing(false);
                    if (mProgressDialog != null && !isDestroyed) {
                        mProgressDialog.dismiss();
                    }
                    // On error the cached result is shown when there is one; otherwise a dialog
                    // may close the screen.
                    loadFromCacheOrError(error.getMessage());
                });
            }
        });
    }

    /**
     * Network-provider twin of gpsRequestLocation: one fix on the calling looper, with the same
     * 30-second fallback to the last best location. The timeout is skipped after onDestroy or once
     * a fix has cleared loading.
     */
    public void networkRequestLocation() {
        Looper looper = Looper.myLooper();
        mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, looper);
        loading = true;
        new Handler(looper).postDelayed(() -> {
            if (isDestroyed || !loading) {
                return;
            }
            mMainHandler.post(() -> {
                loading = false;
                Location last = WeatherApi.INSTANCE.getLastBestLocation(this);
                if ((mProgressDialog != null && !isDestroyed)) {
                    mProgressDialog.dismiss();
                }
                if (last != null) {
                    mRefreshLayout.setRefreshing(false);
                    mLocationListener.onLocationChanged(last);
                } else {
                    Toast.makeText(this, "Location Request Timeout", Toast.LENGTH_SHORT).show();
                }
            });
        }, LOCATION_TIMEOUT_IN_MS);
    }

    /**
     * Goes to the permission request when approximate access is missing, and to detectLocation
     * otherwise.
     */
    private void requestLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {
            detectLocation();
        }
    }

    private void detectLocation() {
        // A provider that does not exist on the device counts as disabled. GPS is preferred over
        // the network provider, but needs the precise grant. With neither one enabled, the user is
        // asked to change location settings.
        boolean gps_enabled = hasPermission(PERMISSIONS_LOCATION[0]) && mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A new dialog replaces mProgressDialog on each call. It cannot be dismissed with back,
        // only by its cancel button or by a fix, timeout or fetch result.
        mProgressDialog = new ProgressDialog(WeatherActivity.this)
                .setMessage(getString(com.welrovan.smart.android.beta.snakegame.R.string.progressDialog_gps_locate))
                .create();
        mProgressDialog.setCancelable(false);
        // Cancel stops the spinner and removes the pending request; a SecurityException from that
        // is swallowed.
        mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialogInterface, i) -> {
            try {
                mRefreshLayout.setRefreshing(false);
                Toast.makeText(this, "Location Request Cancelled", Toast.LENGTH_SHORT).show();
                mLocationManager.removeUpdates(mLocationListener);
            } catch (SecurityException ignored) {
            }
        });

        // The show is posted to the main queue and skipped while the activity is finishing.
        if (gps_enabled) {
            mRefreshLayout.setRefreshing(true);
            gpsRequestLocation();
            if (!isFinishing()) {
                mMainHandler.post(() -> mProgressDialog.show());
            }

        } else if (network_enabled) {
            mRefreshLayout.setRefreshing(true);
            networkRequestLocation();
            if (!isFinishing()) {
                mMainHandler.post(() -> mProgressDialog.show());
            }
        } else {
            requestLocationSettings();
        }
    }


    /**
     * Resumes the flow after each screen launched for a result. Back from app settings reloads
     * through loadWeatherData. The settings resolution retries detection on OK or shows the
     * settings alert on cancel. Back from location source settings continues only if permission is
     * now held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SETTING == requestCode) {
            loadWeatherData();
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    detectLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showSettingsAlert();
                    break;
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            if (hasLocationPermission()) {
                onLocationPermissionGranted();
            }
        }
    }

    /**
     * In location mode with permission, the position is detected again. Otherwise the stored
     * coordinates are refetched, treating data under 2 minutes, 120,000 ms, as cached. Either
     * coordinate being exactly 0 counts as nothing stored and leads to the permission request.
     */
    private void loadWeatherData() {
        if (hasLocationPermission() && WeatherPreference.isUseLocationEnabled(getApplicationContext())) {
            onLocationPermissionGranted();
        } else {
            float latitude = sharedPreferences.getFloat("latitude", 0);
            float longitude = sharedPreferences.getFloat("longitude", 0);
            Log.e("TAG", "loadWeatherData=> " + latitude + " " + longitude);
            if (latitude != 0 && longitude != 0) {
                long presLast = sharedPreferences.getLong("last_update", 0);
                int cacheTime = 2;
                loadFreshWeather(latitude, longitude, null, (System.currentTimeMillis() - presLast) < (cacheTime * 60000L));
            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * Needs at least one enabled provider, or else asks for location settings. A last known
     * position is used at once without waiting; only when there is none does detectLocation
     * request a fix.
     */
    private void onLocationPermissionGranted() {
        boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps_enabled && !network_enabled) {
            requestLocationSettings();
        } else {
            Location lastlocation = WeatherApi.INSTANCE.getLastBestLocation(this);
            if (lastlocation == null) {
                detectLocation();
            } else {
                mRefreshLayout.setRefreshing(false);
                onLocationFound(lastlocation);
            }
        }
    }

    /**
     * Pull-to-refresh handler: it always detects the position again and never reuses stored
     * coordinates; without permission it asks first.
     */
    private void refresh() {
        if (hasLocationPermission()) {
            boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled && !network_enabled) {
                requestLocationSettings();
            } else {
                detectLocation();
            }
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Refresh-button handler: refetches the stored coordinates with the same 2-minute cache window
     * as loadWeatherData, falling back to loadWeatherData when none are stored.
     */
    private void reload() {
        float latitude = sharedPreferences.getFloat("latitude", 0);
        float longitude = sharedPreferences.getFloat("longitude", 0);
        if (latitude != 0 && longitude != 0) {
            long presLast = sharedPreferences.getLong("last_update", 0);
            int cacheTime = 2;
            loadFreshWeather(latitude, longitude, null, (System.currentTimeMillis() - presLast) < (cacheTime * 60000L));
        } else {
            loadWeatherData();
        }
    }

    /**
     * Checks the device location settings against a high-accuracy request. When they already pass,
     * requestLocation runs. When they can be fixed, the system dialog is started and answers in
     * onActivityResult under REQUEST_CHECK_SETTINGS. Other failures are only logged.
     */
    private void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
        builder.setAlwaysShow(true);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> mLocationSettingsResponseTask = mSettingsClient.checkLocationSettings(mLocationSettingsRequest);
        mLocationSettingsResponseTask.addOnSuccessListener(locationSettingsResponse -> requestLocation()).addOnFailureListener(e -> {
            if (!(e instanceof ApiException)) {
                return;
            }
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(WeatherActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.e("GPS", "Unable to execute request.");
                        }
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.e("GPS", "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings.");
                    break;
            }
        }).addOnCanceledListener(() -> Log.e("GPS", "checkLocationSettings -> onCanceled"));
    }

    /**
     * Opens the system location source screen; its return lands in onActivityResult under
     * REQUEST_ENABLE_GPS. If no activity handles the intent, the exception is swallowed.
     */
    private void openGpsEnableSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_ENABLE_GPS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown when the settings resolution dialog is cancelled; both buttons stop the spinner, and
     * only the positive one opens the location screen.
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.alert_gps_title);
        alertDialog.setMessage(com.welrovan.smart.android.beta.snakegame.R.string.alert_gps_msg);
        alertDialog.setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_settings, (dialog, which) -> {
            openGpsEnableSetting();
            mRefreshLayout.setRefreshing(false);
        });
        alertDialog.setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, (dialog, which) -> {
            dialog.cancel();
            mRefreshLayout.setRefreshing(false);
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Builds the request from the permissions not flagged DISABLE: with precise flagged and
     * approximate still ASK, only approximate is requested. When both are flagged, the user is
     * pointed to app settings instead.
     */
    private void requestLocationPermission() {
        List<String> permissions = new ArrayList<>();
        for (String permission : PERMISSIONS_LOCATION) {
            if (checkPermissionState(permission) != PermissionState.DISABLE) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
            locationPermissionRequest.launch(permissionsArray);
        } else {
            showAlertForLocation();
        }
    }

    /**
     * Draws the cached result if there is one and does nothing otherwise; used at startup.
     */
    private void loadFromCacheOnly() {
        OneCallResults result = WeatherApi.INSTANCE.getCachedResult(this, true);
        if (result != null) {
            mWeather = result;
            updateCurrentWeather(null);
        }
    }

    /**
     * Fallbacks in order: cached data first, then a no-internet dialog when offline, then a
     * try-later dialog when an error message is given. Both dialogs close the activity on OK. With
     * network, no cache and no message, nothing is shown.
     */
    private void loadFromCacheOrError(String error) {
        OneCallResults result = WeatherApi.INSTANCE.getCachedResult(this, true);
        if (result != null) {
            mWeather = result;
            updateCurrentWeather(null);
        } else if (!WeatherApi.INSTANCE.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this).setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                finish();
            }).create().show();
        } else if (error != null) {
            new AlertDialog.Builder(this).setMessage("Please try after some time").setPositiveButton(android.R.string.ok, (dialog, which) -> {
                finish();
            }).create().show();
        }
    }

    /**
     * Loads the picked city fresh, with isCached false, and saves it as the fixed place. setCity
     * runs before the posted draw, so by then location mode is off and updateCity stores the name
     * without geocoding.
     */
    private void select(City city) {
        findViewById(R.id.search_root).setVisibility(View.GONE);
        loadFreshWeather(city.getCoord().getLat(), city.getCoord().getLon(), city.getName(), false);
        setCity(city);
    }

    /**
     * Writes the picked city's name, country code and coordinates and turns location mode off, so
     * later loads in loadWeatherData and reload use these coordinates.
     */
    private void setCity(City city) {
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("city", city.getName());
        mEditor.putString("country_code", city.getCountry());
        mEditor.putFloat("latitude", city.getCoord().getLat().floatValue());
        mEditor.putFloat("longitude", city.getCoord().getLon().floatValue());
        mEditor.apply();
        WeatherPreference.setUseLocationEnabled(getApplicationContext(), false);
    }

    /**
     * Runs only while mCites is empty. With no stored city it tries WeatherApi.initUserData first
     * and goes to the permission request when that returns false. Otherwise loadWeatherData picks
     * location or stored coordinates.
     */
    private void loadLastFoundCity() {
        if (mCites.isEmpty()) {
            String cityName = sharedPreferences.getString("city", "");
            if (cityName.isEmpty()) {
                if (!WeatherApi.INSTANCE.initUserData(getApplicationContext())) {
                    requestLocationPermission();
                    return;
                }
            }
            loadWeatherData();
        }
    }

    /**
     * Reads the platform status_bar_height dimension and returns 0 when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shown when both location permissions are flagged disabled. Continue opens the app's details
     * screen, whose return reloads through REQUEST_SETTING; runOnUiThread lets it be called from
     * any thread.
     */
    public void showAlertForLocation() {
        String title = getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_dialog_title) + " " + getString(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_location);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_location).setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_continue, (dialogInterface, which) -> {
            startAppSetting();
            dialogInterface.dismiss();
        }).setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null).create();
        runOnUiThread(dialog::show);
    }

    /**
     * Returns false instead of throwing when the settings screen cannot be started.
     */
    public boolean startAppSetting() {
        try {
            startActivityForResult(getAppSettings(), REQUEST_SETTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Intent for this app's details page in system settings; the flags keep that screen out of
     * history and the recents list. The fallback intent carries no package data.
     */
    public Intent getAppSettings() {
        try {
            Intent appInfoIntent = new Intent();
            appInfoIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            appInfoIntent.setData(Uri.fromParts("package", getPackageName(), null));
            return appInfoIntent;
        } catch (Exception e) {
            Intent appInfoIntent = new Intent();
            appInfoIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return appInfoIntent;
        }
    }

    /**
     * Search list adapter; it holds the activity's mCites list rather than a copy, so clearing or
     * filling it from either side is seen by both.
     */
    private static class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchCityHolder> implements Filterable {
        private final List<City> mCites;
        private final LayoutInflater mInflater;
        private final WeatherActivity mActivity;
        /**
         * Last query the filter ran, used by bindCity for highlighting; it is set on the filter's
         * worker thread and read when rows bind.
         */
        private String currentQuery = "";

        SearchCityAdapter(WeatherActivity activity, List<City> cities) {
            mCites = cities;
            mActivity = activity;
            mInflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return mCites != null ? mCites.size() : 0;
        }

        @Override
        public void onBindViewHolder(SearchCityHolder holder, int position) {
            City city = mCites.get(position);
            holder.bindCity(city, currentQuery);
        }

        @Override
        public SearchCityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.city_item, parent, false);
            return new SearchCityHolder(mActivity, view);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call. performFiltering runs on a worker thread, keeping
            // the database search off the main thread, and publishResults applies the rows on the
            // main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    currentQuery = constraint.toString();
                    List<City> result = CloudDatabaseHelper.INSTANCE.searchCity(mActivity, currentQuery);
                    filterResults.values = result;
                    filterResults.count = result.size();

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mCites.clear();
                    // Only an ArrayList result is copied in; anything else leaves the list empty.
                    if (results.values instanceof ArrayList) {
                        try {
                            mCites.addAll((ArrayList<City>) results.values);
                        } catch (Exception ignored) {
                        }
                    }
                    notifyDataSetChanged();
                }
            };
        }


        public static class SearchCityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView mCityName;
            private final TextView mCountryName;
            private final WeatherActivity mActivity;
            private City mCity;

            SearchCityHolder(WeatherActivity activity, View itemView) {
                super(itemView);
                mActivity = activity;
                mCityName = itemView.findViewById(R.id.city_name);
                mCountryName = itemView.findViewById(R.id.country_code);
                itemView.setOnClickListener(this);
            }

            /**
             * Highlights the query in the name when the name contains it, ignoring case, and
             * otherwise in the country code; an empty query leaves plain text.
             */
            void bindCity(City city, String query) {
                mCity = city;
                mCityName.setText(city.getName());
                mCountryName.setText(city.getCountry());
                if (!query.isEmpty()) {
                    if (city.getName().toLowerCase().contains(query.toLowerCase())) {
                        highlightText(mCityName, city.getName(), query);
                    } else if (city.getCountry().toLowerCase().contains(query.toLowerCase())) {
                        highlightText(mCountryName, city.getCountry(), query);
                    }
                }
            }

            /**
             * Bolds every case-insensitive match of the query; Pattern.quote makes characters such
             * as dots or brackets match literally. Example: "an" in "Banana" bolds spans 1–3 and
             * 3–5. Any failure falls back to plain text.
             */
            public static void highlightText(TextView textView, String normalText, String spannableText) {
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder(normalText);
                    Pattern pattern = Pattern.compile(Pattern.quote(spannableText), Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(normalText);
                    while (matcher.find()) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    textView.setText(builder);

                } catch (Exception ignored) {
                    textView.setText(normalText);
                }
            }

            /**
             * Greys the tapped row and hands its city to the activity, which hides the panel and
             * loads that city.
             */
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.rgb(227, 227, 227));
                mActivity.select(mCity);
            }
        }
    }
}
