package com.we.sdk.core.api.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.we.sdk.core.api.WeAdLoader;
import com.we.sdk.core.api.model.Network;
import com.we.sdk.core.internal.creative.web.WebAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * J7: a Unity game's HTML banner (CreativeBanner) in a popup over the activity (320x470 dp screen,
 * 320x50 banner): placed by position code or dp, moved, hidden, and shown again only for its own
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewUnityTest {
    @Rule
    public final StandInNetworks host = new StandInNetworks();

    @Test
    public void popupShowsAtAPositionMovesAndHides() throws Exception {
        BannerAdView banner = WeAdLoader.getBanner(host.activity, "test-unity-banner");
        banner.setAdListener(host);
        banner.showUnity(1); // top centre, once loaded
        banner.loadAdUnity();
        host.await("the banner's web view", () -> find(banner, WebAdView.class, 8) != null);
        // the web view's part, which Robolectric leaves out: the page finishes loading
        WebAdView page = find(banner, WebAdView.class, 8);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        host.await("banner popup", () -> shadowOf(host.activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(host.activity.getApplication()).getLatestPopupWindow();
        assertEquals(0, y(popup));

        banner.setPositionUnity(7); // bottom centre
        assertEquals(420, y(popup));
        banner.setPositionUnity(0, 20);
        assertEquals(20, y(popup));

        banner.hideUnity();
        assertEquals(View.GONE, visibility(popup));
        banner.showUnity(7, new int[]{Network.DSPMOB.getNetworkId()}); // (7, 27) alone would be x, y
        assertEquals(View.GONE, visibility(popup));
        banner.showUnity(7, new int[]{Network.CREATIVE.getNetworkId()});
        assertEquals(View.VISIBLE, visibility(popup));
        assertEquals(420, y(popup));
    }

    /** The popup window's y on screen once the main thread has run the SDK's posted work. */
    private static int y(PopupWindow popup) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).y;
    }

    /** The first object of the type among the fields of root and theirs, down to depth (the SDK keeps the web view to itself). */
    private static <T> T find(Object root, Class<T> type, int depth) {
        if (type.isInstance(root)) return type.cast(root);
        if (root == null || depth == 0) return null;
        if (root instanceof Map) root = ((Map<?, ?>) root).values();
        if (root instanceof Collection) {
            for (Object item : (Collection<?>) root) {
                T found = find(item, type, depth - 1);
                if (found != null) return found;
            }
            return null;
        }
        for (Class<?> c = root.getClass(); c != null && c.getName().startsWith("com.we.sdk"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    T found = find(field.get(root), type, depth - 1);
                    if (found != null) return found;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    private static int visibility(PopupWindow popup) {
        shadowOf(Looper.getMainLooper()).idle();
        return popup.getContentView().getVisibility();
    }
}
