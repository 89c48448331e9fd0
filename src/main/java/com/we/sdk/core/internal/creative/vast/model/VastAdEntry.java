/*
 * Gson model for one VAST Ad, exposing only its InLine part.
 */
package com.we.sdk.core.internal.creative.vast.model;

public class VastAdEntry {

    private VastInline inLine;

    public VastInline getInLine() {
        return inLine;
    }
}
