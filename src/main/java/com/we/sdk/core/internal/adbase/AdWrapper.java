/*
 * Declares the contract a mediation slot drives: set a load listener, start or destroy a load,
 * check load eligibility and readiness, read its AdStatus, and update or read its line item.
 */
package com.we.sdk.core.internal.adbase;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.callback.AdLoadListener;

public abstract class AdWrapper {

    public abstract void setAdListener(AdLoadListener listener);

    public abstract boolean innerLoadAd();

    public abstract void innerDestroy();

    public abstract boolean innerCanLoad();

    public abstract boolean innerIsReady();

    public abstract AdStatus getStatus();

    public abstract void updateLineItem(ILineItem lineItem);

    public abstract ILineItem getReadyLineItem();
}
