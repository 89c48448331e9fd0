/*
 * Drives banner ads shown either inside a host FrameLayout or through each banner's showUnity
 * calls. loadUnity sets pendingShow, so refreshView replays the latest show request until one
 * succeeds: a slot position, or x/y when position is -1, optionally limited to network IDs.
 * Without pendingShow, refreshView puts the current ad's view into the container. The show and
 * update methods share position, x, y and networkIds, and check the mediator's ad list, so a
 * banner already shown is moved rather than a second one shown.
 */
package com.we.sdk.core.internal.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.custom.CustomBanner;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.BaseBannerAd;
import com.we.sdk.core.internal.adconfig.LineItem;

import java.util.List;

public class UnityBannerController extends BaseAdLoader<BaseBannerAd> {

    private FrameLayout container;

    /**
     * Cleared once a show call actually shows a banner and never set back to true here, so
     * refreshView replays a pending show only until the first success.
     */
    private boolean needShowAfterLoad = true;

    /**
     * -1 selects the custom x/y placement; any other value is a slot passed to
     * setPositionUnity(int).
     */
    private int position = -1;

    private int x;
    private int y;
    /**
     * Set only by loadUnity and never cleared, so once true, refreshView stops placing views into
     * the container for the life of this controller.
     */
    private boolean pendingShow;
    /**
     * Once set by a network-filtered show it stays set, so later replays in refreshView use the
     * filtered variants even after a plain showUnity call.
     */
    private int[] networkIds;

    public UnityBannerController(Context context, FrameLayout container) {
        super(context);
        this.container = container;
    }

    @Override
    protected AdWrapper createAd(LineItem lineItem) {
        AdWrapper ad = super.createAd(lineItem);
        if (ad instanceof CustomBanner) {
            return ad;
        }
        return null;
    }

    public void loadUnity() {
        // Set before load() so that a refreshView run after loading takes the replay path instead
        // of the container path.
        pendingShow = true;
        load();
    }

    // true when one of the loaded banners is currently shown through Unity
    private boolean isAnyUnityShown() {
        boolean anyShown = false;
        if (mediator != null) {
            for (BaseBannerAd baseBannerAd : mediator.getAdList()) {
                if (baseBannerAd.isUnityShown()) {
                    anyShown = true;
                    break;
                }
            }
        }
        return anyShown;
    }

    public void showUnity(int position) {
        this.position = position;
        // When a banner is already shown, only its position changes. If no ad is ready, nothing is
        // shown and needShowAfterLoad stays true, so refreshView retries later.
        if (!isAnyUnityShown()) {
            BaseBannerAd ad = getCurrentAd();
            if (ad != null) {
                ad.setPositionUnity(position);
                ad.showUnity();
                needShowAfterLoad = false;
            }
        } else {
            updatePosition(position);
        }
    }

    public void showUnityAtXY(int x, int y) {
        position = -1;
        this.x = x;
        this.y = y;
        if (!isAnyUnityShown()) {
            BaseBannerAd ad = getCurrentAd();
            if (ad != null) {
                ad.setPositionUnity(x, y);
                ad.showUnity();
                needShowAfterLoad = false;
            }
        } else {
            updatePositionXY(x, y);
        }
    }

    public void showUnityForNetworks(int position, int... networkIds) {
        this.position = position;
        this.networkIds = networkIds;
        LogUtil.d(tag, "showUnity, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkIds : " + networkId);
        }

        if (!isAnyUnityShown()) {
            List<BaseBannerAd> adList = getAdList();
            if (adList != null) {
                // The first ad in list order whose network ID appears anywhere in networkIds wins;
                // the order of networkIds does not rank them. Example: ads [A(5), B(3)] with
                // networkIds {3, 5} shows A. With no match, nothing is shown and needShowAfterLoad
                // stays true.
                for (BaseBannerAd baseBannerAd : adList) {
                    int adapterNetworkId = baseBannerAd.getNetworkId();
                    for (int networkId : networkIds) {
                        if (networkId == adapterNetworkId) {
                            baseBannerAd.setPositionUnity(position);
                            baseBannerAd.showUnity();
                            needShowAfterLoad = false;
                            LogUtil.d(tag, "showUnity with networkId: " + networkId);
                            return;
                        }
                    }
                }
            }
        } else {
            updatePosition(position);
        }
    }

    public void showUnityAtXYForNetworks(int x, int y, int... networkIds) {
        position = -1;
        this.x = x;
        this.y = y;
        this.networkIds = networkIds;
        LogUtil.d(tag, "showUnity, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkId : " + networkId);
        }

        if (!isAnyUnityShown()) {
            List<BaseBannerAd> adList = getAdList();
            if (adList != null) {
                for (BaseBannerAd baseBannerAd : adList) {
                    int adapterNetworkId = baseBannerAd.getNetworkId();
                    for (int networkId : networkIds) {
                        if (networkId == adapterNetworkId) {
                            baseBannerAd.setPositionUnity(x, y);
                            baseBannerAd.showUnity();
                            needShowAfterLoad = false;
                            LogUtil.d(tag, "showUnity with networkId: " + networkId);
                            return;
                        }
                    }
                }
            }
        } else {
            updatePositionXY(x, y);
        }
    }

    private BaseBannerAd getShownUnityAd() {
        if (mediator == null) {
            return null;
        }
        for (BaseBannerAd bannerAd : mediator.getAdList()) {
            if (bannerAd.isUnityShown()) {
                return bannerAd;
            }
        }
        return null;
    }

    public void updatePosition(int position) {
        // Stored even when nothing is shown, so the next replay in refreshView uses the new slot.
        this.position = position;
        BaseBannerAd ad = getShownUnityAd();
        if (ad != null) {
            ad.setPositionUnity(position);
        }
    }

    public void updatePositionXY(int x, int y) {
        this.position = -1;
        this.x = x;
        this.y = y;
        BaseBannerAd ad = getShownUnityAd();
        if (ad != null) {
            ad.setPositionUnity(x, y);
        }
    }

    public void hideUnity() {
        // Hides every ad in the mediator's list, not only the one getShownUnityAd would find; does
        // nothing without a mediator.
        List<BaseBannerAd> adList = mediator != null ? mediator.getAdList() : null;
        if (adList != null) {
            for (BaseBannerAd bannerAd : adList) {
                bannerAd.hideUnity();
            }
        }
    }

    @Override
    protected void refreshView() {
        if (pendingShow) {
            // Replays the last recorded request: x/y when position is -1, else the slot, filtered
            // by networkIds if any were given. With nothing recorded, position is -1 and x and y
            // are 0.
            if (needShowAfterLoad) {
                LogUtil.d(tag, "isLoadUnity and needShowUnityAfterLoaded");
                if (position == -1) {
                    LogUtil.d(tag, "is Custom Position, x is " + x + ", y is " + y);
                    if (networkIds == null) {
                        showUnityAtXY(x, y);
                    } else {
                        showUnityAtXYForNetworks(x, y, networkIds);
                    }
                } else {
                    LogUtil.d(tag, "is not Custom Position, position id " + position);
                    if (networkIds == null) {
                        showUnity(position);
                    } else {
                        showUnityForNetworks(position, networkIds);
                    }
                }
            }
        } else {
            BaseBannerAd ad = getCurrentAd();
            if (ad != null) {
                View adView = ad.getAdView();
                // Skips the rebuild when the ad's view is already the first child, so repeated
                // refreshes do not detach and re-add it; otherwise the container is emptied so
                // only this banner is shown, centred at its own size.
                if (adView != null && container.getChildAt(0) != adView) {
                    container.removeAllViews();
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;

                    container.addView(adView, lp);
                }
            }
        }
    }

    // the banner the popup holds, shown or hidden, else a ready one
    @Override
    protected BaseBannerAd getCurrentAd() {
        // Takes priority over the base selection so the show methods and getHtml act on the
        // popup's banner rather than on a newly ready one.
        if (mediator != null) {
            for (BaseBannerAd bannerAd : mediator.getAdList()) {
                if (bannerAd.isInUnityPopup()) {
                    return bannerAd;
                }
            }
        }
        return super.getCurrentAd();
    }

    public String getHtml() {
        BaseBannerAd bannerAd = getCurrentAd();
        if (null != bannerAd) {
            return bannerAd.getHtml();
        }
        return null;
    }
}
