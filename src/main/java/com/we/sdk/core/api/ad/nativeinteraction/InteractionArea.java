/*
 * Three constants naming ad interaction regions: call to action, non-media view, all.
 */
package com.we.sdk.core.api.ad.nativeinteraction;

public enum InteractionArea {
    CALL_TO_ACTION,
    NON_MEDIA_VIEW,
    ALL
}
