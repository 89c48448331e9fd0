package com.we.sdk.core.internal.loader;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.custom.CustomBanner;

/** A banner network adapter of the tests' own: its view is a text, and it loads at once. */
public class TestBanner extends CustomBanner {
    private final TextView view;

    public TestBanner(Context context, ILineItem item) {
        super(context, item);
        view = new TextView(context);
        view.setText(item.getName());
    }

    @Override
    protected void loadAd() {
        getAdListener().onAdLoaded();
    }

    @Override
    public View getAdView() {
        return view;
    }

    @Override
    protected void destroy() {
    }
}
