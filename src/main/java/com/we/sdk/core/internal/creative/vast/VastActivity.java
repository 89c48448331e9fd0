/*
 * Plays a cached VAST video ad full screen and reports its lifecycle under the VAST XML string it
 * was started with. That string is the key both to VastCache, for the parsed VastAd, and to
 * VastEventDispatcher, for the listener. onCreate loads the ad and the local video file, then
 * wires the buttons and the VideoView listeners. Preparation starts playback and the progress
 * timer, and completion grants the reward. Touches open the click-through URL. onPause saves a
 * position to seek back to.
 */
package com.we.sdk.core.internal.creative.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.we.sdk.R;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.internal.creative.web.UrlAction;
import com.we.sdk.core.internal.creative.web.UrlHandler;
import com.we.sdk.exchange.inner.vast.VastTracker;
import com.we.sdk.exchange.inner.vast.cache.CacheService;

import java.util.Timer;
import java.util.TimerTask;

public class VastActivity extends Activity {

    private final String tag = VastActivity.class.getSimpleName();

    private String vastXml;
    private VastAd vastAd;
    private String diskPath;

    private VideoView videoView;
    private ImageView playButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private Timer progressTimer;
    private TimerTask progressTask;

    private int savedPosition;
    private boolean prepared;
    private boolean playbackCompleted;
    private boolean rewardGranted;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a context that is not an activity. Unlike
     * InterstitialActivity.start, it does not catch a launch failure.
     */
    public static void start(Context context, String vastXml) {
        Intent intent = new Intent(context, VastActivity.class);
        intent.putExtra("vast_xml", vastXml);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(tag, "onCreate");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        vastXml = intent.getStringExtra("vast_xml");
        // If nothing was cached under this exact XML string, or the extra is missing, the activity
        // closes before any layout or event.
        vastAd = VastCache.getInstance().get(vastXml);
        if (vastAd == null) {
            finish();
            return;
        }

        // The video plays from the disk file that CacheService maps the media URL to.
        diskPath = CacheService.getCachedFilePath(vastAd.getMediaFile().getMediaUrl());
        LogUtil.d(tag, "diskPath is " + diskPath);

        setContentView(R.layout.wesdk_activity_vast);
        setOrientation();
        setupViews();
        // Shown is reported and impressions are tracked once per onCreate, before playback starts.
        VastEventDispatcher.getInstance().notifyAdShown(vastXml);
        VastTracker.fireTrackingUrls(this, vastAd.getImpressionUrls());
    }

    private void setOrientation() {
        if (vastAd.getMediaFile().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setupViews() {
        setupCloseButton();
        setupPlayButton();
        setupVideo();
    }

    private void setupCloseButton() {
        closeButton = (ImageView) findViewById(R.id.imageview_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupPlayButton() {
        playButton = (ImageView) findViewById(R.id.imageview_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlayback hides this button and onCompletion shows it again, so after
                // completion a tap restarts playback.
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
    }

    private void pausePlayback() {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_wesdk_exchange_play);
    }

    private void startPlayback() {
        // After completion the flag is cleared and resume() is used instead of start(), so the
        // progress timer goes back to tracking the real position.
        if (playbackCompleted) {
            playbackCompleted = false;
            videoView.resume();
        } else {
            videoView.start();
        }
        playButton.setImageResource(R.drawable.ic_wesdk_exchange_pause);
        playButton.setVisibility(View.GONE);
    }

    private void setupVideo() {
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek listener is registered on each preparation, so a seek issued below
                // starts playback only once the player reaches the saved position.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        LogUtil.d(tag, "seekComplete");
                        startPlayback();
                    }
                });
                LogUtil.d(tag, "onPrepared");
                // The prepared flag limits the progress timer and the started event to the first
                // preparation, once the duration is known.
                if (!prepared) {
                    prepared = true;
                    startProgressTimer();
                    VastEventDispatcher.getInstance().notifyVideoStarted(vastXml);
                }
                // A position saved by onPause is used once. seekTo hands off to onSeekComplete,
                // which starts playback, and the value then becomes -1 so a later preparation does
                // not seek again. Example: a pause at 7500 ms saves 5500, and playback resumes
                // there. A saved 0 skips the seek and starts directly.
                if (savedPosition > 0) {
                    LogUtil.d(tag, "seekTo: " + savedPosition);
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                } else {
                    startPlayback();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.d(tag, "onCompletion");
                playbackCompleted = true;
                playButton.setImageResource(R.drawable.ic_wesdk_exchange_play);
                playButton.setVisibility(View.VISIBLE);

                closeButton.setVisibility(View.VISIBLE);

                // The reward flag makes the completed and rewarded events fire once per activity,
                // even when the user replays the video. The reward goes out with a null
                // RewardItem.
                if (!rewardGranted) {
                    rewardGranted = true;
                    VastEventDispatcher.getInstance().notifyVideoCompleted(vastXml);
                    VastEventDispatcher.getInstance().notifyRewarded(vastXml, null);
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //视频播放失败，关闭视频页
                LogUtil.d(tag, "onError: " + what + ", " + extra);
                finish();
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        }

        // This runs for each touch event the VideoView delivers and builds a fresh UrlHandler each
        // time, so the handler's once-only success report does not carry over between events.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tries every supported action on the click-through URL. notifyAdClicked runs only
                // when one of them succeeds, and failures are ignored.
                new UrlHandler.Builder()
                        .setActions(UrlHandler.SUPPORTED_ACTIONS)
                        .setUrlListener(new UrlHandler.UrlResultListener() {
                            @Override
                            public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
                                VastEventDispatcher.getInstance().notifyAdClicked(vastXml);
                            }

                            @Override
                            public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {

                            }
                        })
                        .build()
                        .handleUrl(VastActivity.this, vastAd.getVideoClicks().getClickThrough());

                // Click tracking URLs are pinged whether or not the click-through was handled.
                // Returning false leaves the touch event unconsumed.
                VastTracker.fireTrackingUrls(VastActivity.this, vastAd.getClickTrackingUrls());
                return false;
            }
        });

        videoView.setVideoPath(diskPath);
    }

    /**
     * Called only from the first onPrepared, so getDuration gives the bar its range in
     * milliseconds, matching getCurrentPosition. The task runs on the Timer's own thread every 100
     * ms, starting at once, and reads the player on the UI thread. After completion it pins the bar
     * at its maximum.
     */
    private void startProgressTimer() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(videoView.getDuration());

        progressTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!playbackCompleted) {
                            progressBar.setProgress(videoView.getCurrentPosition());
                        } else {
                            progressBar.setProgress(progressBar.getMax());
                        }
                    }
                });
            }
        };
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 100);
    }

    // Back only closes the page once the close button is shown.
    @Override
    public void onBackPressed() {
        if (closeButton.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resume playback two seconds before the paused position.
        savedPosition = videoView.getCurrentPosition() - 2000;
        // Positions under two seconds clamp to 0, which onPrepared treats as no saved position.
        // Example: a pause at 1500 ms gives -500, stored as 0.
        if (savedPosition <= 0) {
            savedPosition = 0;
        }
        pausePlayback();
        LogUtil.d(tag, "pause: " + savedPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(tag, "resume");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(tag, "reStart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(tag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The task and its Timer are cancelled so no more updates run; both are null if the video
        // never prepared. Closed is reported for every exit, including finish from onError, and
        // the listener is not unregistered here.
        super.onDestroy();
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        VastEventDispatcher.getInstance().notifyAdClosed(vastXml);
    }
}
