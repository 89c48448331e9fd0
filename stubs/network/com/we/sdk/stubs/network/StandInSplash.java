/*
 * Stand-in for a third-party ad network's splash adapter (the SDK serves splash ads only through
 * CustomSplash subclasses that the server config names by class; no real network is rebuilt here).
 * It builds its splash from its line item's params {"title", "image" (URL), "duration" (s)}:
 * fetches the image, reports loaded; reports shown when the view is on screen, clicked on a tap,
 * closed on "Skip" or when the duration runs out. Empty params fail the load.
 */
package com.we.sdk.stubs.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.sdk.core.api.ad.interaction.InteractionChecker;
import com.we.sdk.core.api.ad.interaction.SimpleImpressionListener;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.custom.CustomSplash;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StandInSplash extends CustomSplash {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private final Map<String, String> params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            if (!closed) {
                closed = true;
                getAdListener().onAdClosed();
            }
        }
    };
    private InteractionChecker checker;
    private LinearLayout adView;
    private boolean closed;

    public StandInSplash(Context context, ILineItem item) {
        super(context, item);
        this.context = context;
        this.params = item.getServerExtras();
    }

    @Override
    protected void loadAd() {
        String image = params.get("image");
        if (params.isEmpty() || TextUtils.isEmpty(image)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("no splash in params"));
            return;
        }
        HTTP.newCall(new Request.Builder().url(image).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(AdError.NETWORK_ERROR().appendError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful()
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap == null) {
                    failed(AdError.NO_FILL().appendError("image " + response.code()));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        build(bitmap);
                        getAdListener().onAdLoaded();
                    }
                });
            }
        });
    }

    private void failed(final AdError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getAdListener().onAdFailedToLoad(error);
            }
        });
    }

    private void build(Bitmap bitmap) {
        adView = new LinearLayout(context);
        adView.setOrientation(LinearLayout.VERTICAL);
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.run();
            }
        });
        TextView title = new TextView(context);
        title.setText(params.get("title"));
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdListener().onAdClicked();
            }
        });
        adView.addView(skip);
        adView.addView(title);
        adView.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        View bottomArea = getBottomArea();
        if (bottomArea != null) {
            ViewUtil.removeFromParent(bottomArea);
            adView.addView(bottomArea);
        }

        final long durationMs = 1000L * parseInt(params.get("duration"), 5);
        checker = new InteractionChecker(context);
        checker.checkImpression(adView, new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                getAdListener().onAdShown();
                handler.postDelayed(close, durationMs);
            }
        });
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected View getAdView() {
        return adView;
    }

    @Override
    protected void destroy() {
        handler.removeCallbacks(close);
        if (checker != null) {
            checker.destroy();
        }
    }
}
