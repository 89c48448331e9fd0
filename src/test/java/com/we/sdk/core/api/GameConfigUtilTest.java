/*
 * Tests GameConfigUtil against the taurus_ad.json asset: the app id, channel and ad unit ids are
 * read from the packed file, and a missing key or a missing file gives an empty string.
 */
package com.we.sdk.core.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's assets/taurus_ad.json (the example's, packed into the test apk) is read key by key. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigUtilTest {

    @Test
    public void readsEachKeyOfTheGamesFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("example-app", GameConfigUtil.getAppId(context));
        assertEquals("example", GameConfigUtil.getChannel(context));
        assertEquals("example-splash", GameConfigUtil.getAdUnitId(context, "splash"));
        // A key the file lacks gives an empty string, and no exception.
        assertEquals("", GameConfigUtil.getAdUnitId(context, "no_such_key"));
    }

    @Test
    public void givesEmptyStringsWithoutTheFile() {
        // an app that ships no taurus_ad.json: only the framework's assets
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // The system's asset manager has only framework assets, so the game's file is not
                // found through this context.
                return Resources.getSystem().getAssets();
            }
        };
        assertEquals("", GameConfigUtil.getAppId(context));
        assertEquals("", GameConfigUtil.getChannel(context));
    }
}
