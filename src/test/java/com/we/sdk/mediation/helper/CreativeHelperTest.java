/*
 * Checks that CreativeHelper.replaceMacro replaces the bundle, latitude, longitude, user-agent and
 * device-id macros with values from the app and the device.
 */
package com.we.sdk.mediation.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.we.sdk.core.internal.utils.SdkApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CreativeHelperTest {

    @Test
    public void macrosTakeTheAppsAndDevicesValues() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted first, so the latitude and longitude macros can use the last
        // known GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(-2.25);
        location.setTime(1000);
        // With this fix, the "%%LATITUDE%%,%%LONGITUDE%%" part becomes "48.5,-2.25".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // no advertising id on this device: the device id macro is empty
        assertEquals(app.getPackageName() + "|48.5,-2.25|" + URLEncoder.encode(SdkApi.getUserAgent(app)) + "|",
                CreativeHelper.replaceMacro(app, "%%BUNDLE%%|%%LATITUDE%%,%%LONGITUDE%%|%%USERAGENT%%|%eudid!"));
    }
}
