/*
 * Holds the MediaFile entries of a VAST linear creative and picks the one whose shape and size
 * best fit the device screen. getBestMediaFile measures the screen, scores each sized file and
 * caches the winner, so later calls return it whatever context is passed.
 */
package com.we.sdk.core.internal.creative.vast.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class MediaFiles {
    @SerializedName("MediaFile")
    private List<VastMediaFile> mediaFileList;

    private double aspectRatio;
    private int screenArea;
    private VastMediaFile bestMediaFile;

    public List<VastMediaFile> getMediaFileList() {
        return mediaFileList;
    }

    public synchronized VastMediaFile getBestMediaFile(Context context) {
        if (null != bestMediaFile) {
            return bestMediaFile;
        }
        if (null == mediaFileList) {
            return null;
        }

        measureScreen(context);

        // Score is 70 times the absolute log of the aspect-ratio ratio plus 30 times the absolute
        // log of the area ratio, and the lowest wins. Example: a 1920x1080 screen at density 3
        // gives aspect 1.78 and area 640*360 = 230400; a 640x360 file scores 0, while a 1280x720
        // file scores 30*ln 4, about 41.6. Media area is in raw pixels, screen area in
        // density-independent units.
        double bestScore = Double.POSITIVE_INFINITY;
        Iterator<VastMediaFile> iterator = mediaFileList.iterator();
        while (iterator.hasNext()) {
            VastMediaFile mediaFile = iterator.next();
            // Entries without a URL are removed from the list itself, so getMediaFileList no
            // longer returns them afterwards.
            if (null == mediaFile.getUrl()) {
                iterator.remove();
                continue;
            }
            Integer w = mediaFile.getWidth();
            Integer h = mediaFile.getHeight();
            // calculate score. the less is the better
            if (w > 0 && h > 0) {
                double mediaAspectRatio = (double) w / h;
                double mediaScreenArea = (double) (w * h);

                double distAspectRatio = mediaAspectRatio / aspectRatio;
                double distScreenArea = mediaScreenArea / screenArea;

                double score = Math.abs(Math.log(distAspectRatio)) * 70.0 + Math.abs(Math.log(distScreenArea)) * 30.0;
                if (score < bestScore) {
                    bestScore = score;
                    bestMediaFile = mediaFile;
                }
            }
        }

        if (null == bestMediaFile) {
            // no media size specified. use first url!
            bestMediaFile = mediaFileList.get(0);
        }
        return bestMediaFile;
    }

    private void measureScreen(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();

        float density = context.getResources().getDisplayMetrics().density;
        if (density <= 0.0f) {
            density = 1.0f;
        }
        int longEdge = Math.max(width, height);
        int shortEdge = Math.min(width, height);
        aspectRatio = (double) longEdge / shortEdge;
        screenArea = (int) ((longEdge / density) * (shortEdge / density));
    }
}
