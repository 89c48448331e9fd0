/*
 * Maps the config's numeric network id to a constant with a display name. fromId scans the
 * constants in declaration order and falls back to UNKNOWN for any id not listed. toString gives
 * the display name, so string concatenation shows "AdMob" rather than "ADMOB".
 */
package com.we.sdk.core.api.model;

/**
 * The ad network of a line item; the id is the config's network.id.
 */
public enum Network {
    UNKNOWN(0, "Unknown"),
    ADMOB(1, "AdMob"),
    FACEBOOK(2, "Facebook"),
    MOPUB(3, "MoPub"),
    UNITY(4, "Unity"),
    VUNGLE(5, "Vungle"),
    CHARTBOOST(6, "Chartboost"),
    APPLOVIN(7, "AppLovin"),
    ADCOLONY(8, "AdColony"),
    IRON_SOURCE(9, "IronSource"),
    INMOBI(10, "InMobi"),
    TOUTIAO(11, "Toutiao"),
    BAIDU(12, "Baidu"),
    GDT(13, "GDT"),
    DAP(14, "DAP"),
    FLURRY(15, "Flurry"),
    TAPJOY(16, "Tapjoy"),
    MOBVISTA(17, "Mobvista"),
    _360(18, "360"),
    XiaoMi(19, "XiaoMi"),
    _4399(20, "4399"),
    FYBER(21, "Fyber"),
    DISPLAYIO(22, "DisplayIO"),
    VIVO(23, "Vivo"),
    OPPO(24, "Oppo"),
    DFP(25, "DFP"),
    AMAZON(26, "Amazon"),
    DSPMOB(27, "DspMob"),
    CREATIVE(28, "Creative");

    private final int networkId;
    private final String networkName;

    Network(int networkId, String networkName) {
        this.networkId = networkId;
        this.networkName = networkName;
    }

    /**
     * fromId(27) returns DSPMOB; fromId(99) or a negative id returns UNKNOWN.
     */
    public static Network fromId(int id) {
        for (Network network : values()) {
            if (network.networkId == id) {
                return network;
            }
        }
        return UNKNOWN;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String toString() {
        // _360 and _4399 print as "360" and "4399" through this.
        return networkName;
    }
}
