/*
 * Empty model that a VAST Companions element maps to; holds no data.
 */
package com.we.sdk.core.internal.creative.vast.model;

public class VastCompanions {
}
