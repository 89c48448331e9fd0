/*
 * Builds the ad wrapper that loads ads for one line item.
 */
package com.we.sdk.core.internal.loader;

import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adconfig.LineItem;

public interface AdapterFactory {
    AdWrapper createAdapter(LineItem lineItem);
}
