/*
 * Runs the weather screen against a local weather server. Setup points both the weather address
 * and the key address in the "Weather" preferences at that server and resets the API's static
 * loaded flag, and teardown closes any opened activity and stops the server. Most tests fake a
 * location fix, build the activity, then poll with waitFor until the server, the geocoder or an
 * alert dialog has answered before asserting. Others seed a cached JSON result, or call WeatherApi
 * directly with a callback. The cases cover unit switching, refresh, city search, error messages
 * and coarse-only location.
 */
package com.welrovan.smart.android.beta.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welrovan.smart.android.beta.weather.common.WeatherApi;
import com.welrovan.smart.servers.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The weather screen against the local weather server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * Started anew for each test on port 0, so the system picks a free port, which is read back
     * into the URL below.
     */
    private HttpServer server;
    private Application app;
    private SharedPreferences prefs;
    private ActivityController<WeatherActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = WeatherServer.start(0);
        app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        prefs = app.getSharedPreferences("Weather", Context.MODE_PRIVATE);
        // commit writes synchronously, so both addresses are stored before the test goes on.
        prefs.edit().putString("weather_url", url).putString("key_url", url).commit();
        // Each test stands for a new process, where the key may be fetched once again
        Field loadedApi = WeatherApi.class.getDeclaredField("loadedApi");
        loadedApi.setAccessible(true);
        // setBoolean on null works because the field is static; left true, it would carry one
        // test's key state into the next.
        loadedApi.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        // Null in tests that only call WeatherApi directly; otherwise the last built activity is
        // paused, stopped and destroyed.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(0);
    }

    /**
     * Grants both location permissions and makes the given coordinates GPS's last known fix with
     * the current time, so the activity finds a fresh location during setup; the controller is
     * kept for teardown.
     */
    private WeatherActivity open(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of idling the main looper and sleeping 50 ms, about 30 seconds, so
        // that background threads and posted callbacks both get to run; a timeout returns quietly,
        // and the assertions after the call report the failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything that the work just finished has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(WeatherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWeatherForLocationSwitchesUnitsAndRefreshes() throws Exception {
        WeatherActivity activity = open(48.85, 2.35);
        // The place's name comes after the weather, once the geocoder has answered on another thread
        waitFor(() -> !text(activity, R.id.tv_city_name).isEmpty() && !prefs.getString("weather_cache", "").isEmpty());
        assertEquals("14°C", text(activity, R.id.tv_now_temp));
        assertEquals("Clear", text(activity, R.id.tv_now_condition));
        // The country shown is the one the device reports, when the app's start has found it
        assertTrue(text(activity, R.id.tv_city_name).startsWith("Paris"));

        // The switch converts the shown 14°C: 14 × 9/5 + 32 = 57.2, shown as 57°F.
        activity.findViewById(R.id.chkState).performClick();
        assertEquals("57°F", text(activity, R.id.tv_now_temp));

        // Three minutes on, the refresh button asks the server again
        long stale = System.currentTimeMillis() - 3 * 60000;
        // The backdated time serves as a marker: the wait below ends once a new update time has
        // replaced it, which shows the server was asked again.
        prefs.edit().putLong("last_update", stale).commit();
        activity.findViewById(R.id.ib_refresh).performClick();
        waitFor(() -> prefs.getLong("last_update", 0) != stale);
        assertNotEquals(stale, prefs.getLong("last_update", 0));
        // The unit chosen before the refresh must still hold after it.
        assertEquals("57°F", text(activity, R.id.tv_now_temp));
    }

    @Test
    public void showsWeatherForSearchedCity() throws Exception {
        WeatherActivity activity = open(48.85, 2.35);
        activity.findViewById(R.id.ib_search).performClick();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("tok", false);
        RecyclerView list = activity.findViewById(R.id.search_recycler_view);
        // The server's answers for the query "tok" fill the adapter; the wait ends once it holds
        // any.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> text(activity, R.id.tv_city_name).startsWith("Tokyo"));
        assertEquals("Tokyo, JP", text(activity, R.id.tv_city_name));
        assertEquals("17°C", text(activity, R.id.tv_now_temp));
    }

    @Test
    public void unknownPlaceAndNoNetworkShowTheirMessages() throws Exception {
        open(0.5, -30);
        // The server has no weather for 0.5, -30, so this start ends in the dialog checked below.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        controller.pause().stop().destroy();

        // Clearing the last dialog makes the next wait end only on a dialog from the offline
        // start.
        ShadowAlertDialog.reset();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // open reassigns controller, so teardown closes this second activity.
        WeatherActivity offline = open(48.85, 2.35);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(offline.getString(com.welrovan.smart.android.beta.snakegame.R.string.no_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void refreshAfterTheKeyServerFailedShowsItsMessage() throws Exception {
        // Only the key address points at a path the server does not serve, so the first start
        // already fails with a dialog; that dialog is cleared so the assertion sees the one from
        // the refresh.
        prefs.edit().putString("key_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/none/").commit();
        WeatherActivity activity = open(48.85, 2.35);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.ib_refresh).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please try after some time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private void cacheAnHourOldResult() {
        // dt is in seconds since the epoch, so subtracting 7200 puts the cached result two hours
        // back.
        long twoHoursAgo = System.currentTimeMillis() / 1000 - 7200;
        // The cached temp 50.0 is shown as Fahrenheit: (50 − 32) × 5/9 = 10 gives the 10°C and
        // 50°F expected by the test that uses this cache.
        prefs.edit().putString("weather_cache", "{\"coord\":{\"lat\":52.52,\"lon\":13.41},\"weather\":[{\"id\":500,"
                + "\"main\":\"Rain\"}],\"main\":{\"temp\":50.0,\"feels_like\":45.0,\"humidity\":88},\"clouds\":{\"all\":90},"
                + "\"dt\":" + twoHoursAgo + ",\"sys\":{},\"name\":\"Berlin\"}").commit();
    }

    @Test
    public void aCallerWaitingOnARequestGetsAResultWhenTheCacheIsOld() throws Exception {
        cacheAnHourOldResult();
        // A thread-safe list, so results added from another thread are seen by the polling loop.
        List<WeatherApi.WeatherResult> results = new CopyOnWriteArrayList<>();
        // The place is unknown to the server, so the first request leaves the old cache as it was
        WeatherApi.INSTANCE.fetchWeather(app, false, 0.5, -30, "", null, results::add);
        // The two calls differ only in their boolean argument; both callbacks must be answered
        // even though the server fails the place and only the old cache is there.
        WeatherApi.INSTANCE.fetchWeather(app, true, 0.5, -30, "", null, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(2, results.size());
    }

    @Test
    public void switchesUnitsOfAnHourOldResult() {
        cacheAnHourOldResult();
        // Built without open(), so no permission or fix is set and the screen starts from the
        // cached result.
        controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity activity = controller.get();
        assertEquals("10°C", text(activity, R.id.tv_now_temp));
        activity.findViewById(R.id.chkState).performClick();
        // 10°C turns back into the cached 50°F exactly.
        assertEquals("50°F", text(activity, R.id.tv_now_temp));
    }

    @Test
    public void approximateLocationOnlyUsesTheNetworkProvider() throws Exception {
        // The app holds only the coarse permission while both providers are enabled, so the test
        // can tell which provider the screen listens to.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity activity = controller.get();
        // The user grants the approximate location only
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results pair with requestedPermissions in order: the first is reported denied and
        // the second granted, which matches only approximate location being granted when the
        // screen asks for fine before coarse.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.89);
        fix.setLongitude(12.51);
        fix.setTime(System.currentTimeMillis());
        // The fix is sent only on the network provider, so a temperature appearing shows the
        // screen listens there; 19°C is the server's answer for these coordinates.
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> !text(activity, R.id.tv_now_temp).isEmpty());
        assertEquals("19°C", text(activity, R.id.tv_now_temp));
    }
}
