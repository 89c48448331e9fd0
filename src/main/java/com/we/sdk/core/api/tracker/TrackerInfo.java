/*
 * Flattens a LineItem into a small value object that tracker callbacks receive. fromLineItem
 * copies the eCPM, network ID, ad unit ID and ad type ID, and resolves the network-specific
 * placement ID from the line item's server extras. Fields are set only there and exposed through
 * getters, so an instance made with the implicit constructor keeps 0 and null values.
 */
package com.we.sdk.core.api.tracker;

import com.we.sdk.core.internal.adconfig.LineItem;

import java.util.Map;

public class TrackerInfo {
    private float ecpm;
    private int networkId;
    /**
     * The placement ID as the ad network knows it, which can differ from adUnitId; it is null when
     * the network's expected extra key is absent from the map.
     */
    private String lineitemAdUnitId;
    private String adUnitId;
    private int adType;

    @Override
    public String toString() {
        return "TrackerInfo: networkId is " + networkId
                + ", lineItemAdUnitId is " + lineitemAdUnitId
                + ", adUnitId is " + adUnitId
                + ", adType is " + adType
                + ", eCPM is " + ecpm;
    }

    public float geteCPM() {
        return ecpm;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getLineitemAdUnitId() {
        return lineitemAdUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * lineItem, its network and its ad type must all be non-null, since each is dereferenced here;
     * every call returns a new instance.
     */
    public static TrackerInfo fromLineItem(LineItem lineItem) {
        TrackerInfo info = new TrackerInfo();
        info.ecpm = lineItem.getEcpm();
        info.networkId = lineItem.getNetwork().getNetworkId();
        info.lineitemAdUnitId = extractLineItemAdUnitId(lineItem);
        info.adUnitId = lineItem.getAdId();
        info.adType = lineItem.getAdType().getId();

        return info;
    }

    private static String extractLineItemAdUnitId(LineItem lineItem) {
        // The extras map must be non-null for the networks with a case, because only those read
        // it; the fallback branch never touches it.
        Map<String, String> serverExtras = lineItem.getServerExtras();
        switch (lineItem.getNetwork()) {
            case TOUTIAO:
                return serverExtras.get("code_id");
            case IRON_SOURCE:
                return serverExtras.get("instance_id");
            case ADMOB:
                return serverExtras.get("adunit_id");
            // Several networks share a key: FACEBOOK, UNITY, INMOBI, DAP and DISPLAYIO all read
            // "placement_id", so each of those yields the same extra.
            case FACEBOOK:
                return serverExtras.get("placement_id");
            case BAIDU:
                return serverExtras.get("adplace_id");
            case CHARTBOOST:
                return serverExtras.get("location");
            case UNITY:
                return serverExtras.get("placement_id");
            case MOPUB:
                return serverExtras.get("adunit_id");
            case VUNGLE:
                return serverExtras.get("placement_reference_id");
            case INMOBI:
                return serverExtras.get("placement_id");
            case GDT:
                return serverExtras.get("pos_id");
            case APPLOVIN:
                return serverExtras.get("zone_id");
            case ADCOLONY:
                return serverExtras.get("zone_id");
            case DAP:
                return serverExtras.get("placement_id");
            case FLURRY:
                return serverExtras.get("adunit_name");
            case TAPJOY:
                return serverExtras.get("placement_name");
            case MOBVISTA:
                return serverExtras.get("adunit_id");
            case _360:
                return serverExtras.get("adspace_id");
            case XiaoMi:
                return serverExtras.get("position_id");
            case _4399:
                return serverExtras.get("pos_id");
            case FYBER:
                return serverExtras.get("spot_id");
            case DISPLAYIO:
                return serverExtras.get("placement_id");
            case VIVO:
                return serverExtras.get("pos_id");
            case OPPO:
                return serverExtras.get("pos_id");
            case DFP:
                return serverExtras.get("adunit_id");
            // AMAZON, DSPMOB, CREATIVE and any network without its own case return getMedId()
            // instead of a server extra.
            case AMAZON:
            case DSPMOB:
            case CREATIVE:
            default:
                return lineItem.getMedId();
        }
    }
}
