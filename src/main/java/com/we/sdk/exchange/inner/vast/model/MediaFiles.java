/*
 * Picks the media file whose size best fits the device screen and remembers that choice.
 * getBestMediaFile reads the screen metrics and drops entries without a URL from the list. It
 * scores each entry that has a positive width and height and keeps the lowest score. The score
 * adds weighted absolute log ratios of aspect ratio and area, so 0 means a perfect match.
 */
package com.we.sdk.exchange.inner.vast.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import com.we.sdk.core.internal.creative.vast.model.VastMediaFile;

import java.util.Iterator;
import java.util.List;

public class MediaFiles {
    /**
     * A mismatch in aspect ratio weighs 70 against 30 for area, so shape counts for more than
     * size.
     */
    private final double ASPECT_RATIO_WEIGHT = 70.0;
    private final double AREA_WEIGHT = 30.0;
    @SerializedName("MediaFile")
    private List<VastMediaFile> MediaFile;
    private VastMediaFile mBestMediaFile;
    private int mScreenAreaDp;
    private double mScreenAspectRatio;

    public List<VastMediaFile> getMediaFile() {
        return MediaFile;
    }

    public void setMediaFile(List<VastMediaFile> MediaFile) {
        this.MediaFile = MediaFile;
    }

    /**
     * The first non-null pick is cached and returned for any later context, while a null result is
     * recomputed on each call.
     */
    public synchronized VastMediaFile getBestMediaFile(Context context) {
        if (mBestMediaFile != null) {
            return mBestMediaFile;
        }

        if (MediaFile == null) {
            return null;
        }

        initializeScreenDimensions(context);

        VastMediaFile bestMediaFile = null;
        Integer width;
        Integer height;
        double lowestFitness = Double.POSITIVE_INFINITY;
        for (Iterator<VastMediaFile> iterator = MediaFile.iterator(); iterator.hasNext(); ) {
            VastMediaFile current = iterator.next();

            if (current.getUrl() == null) {
                // This removes entries from the parsed list itself, so the fallback below always
                // picks an entry with a non-null URL.
                iterator.remove();
                continue;
            }

            width = current.getWidth();
            height = current.getHeight();
            if (width <= 0 || height <= 0) {
                continue;
            }

            double currentFitness = calculateFitness(width, height);
            if (currentFitness < lowestFitness) {
                lowestFitness = currentFitness;
                bestMediaFile = current;
            }
        }

        // Grab first available mediaFile if our logic fails.
        mBestMediaFile = bestMediaFile != null || MediaFile.isEmpty() ? bestMediaFile : MediaFile.get(0);

        return mBestMediaFile;
    }

    private double calculateFitness(int width, int height) {
        final double aspectRatioDifference = (double) width / (double) height / mScreenAspectRatio;
        final double areaDifference = (double) (width * height) / (double) mScreenAreaDp;
        // Example: a 1920x1080 screen at density 3 gives a ratio of 1.78 and an area of 230400 dp.
        // A 640x360 file scores 0, and a 1280x720 file scores 30*ln 4 ≈ 41.6. Log symmetry makes
        // half and double the size cost the same.
        return ASPECT_RATIO_WEIGHT * Math.abs(Math.log(aspectRatioDifference)) + AREA_WEIGHT * Math.abs(Math.log(areaDifference));
    }

    private void initializeScreenDimensions(@NonNull final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        float density = context.getResources().getDisplayMetrics().density;

        if (density <= 0.0f) {
            density = 1.0f;
        }

        int screenLargeSide = Math.max(displayWidth, displayHeight);
        int screenSmallSide = Math.min(displayWidth, displayHeight);

        mScreenAspectRatio = (double) screenLargeSide / (double) screenSmallSide;
        // Taking the large and small sides makes the result the same in either orientation.
        mScreenAreaDp = (int) (screenLargeSide / density * (screenSmallSide / density));
    }
}
