/*
 * Plays a cached VAST video ad full screen and reports what happens to it. start launches the
 * activity with the ad XML. onCreate uses that XML as the key to fetch the parsed VastAd from
 * VastRegistry, and every notification goes to the listener held for the same XML in
 * VastListenerRegistry. The video plays from the disk path that CacheService derives from the
 * media file URL. Prepare, completion, error and touch callbacks on the VideoView drive the
 * buttons, the progress timer and the notifications. onPause stores a rewound position that the
 * next prepare seeks to before playback continues.
 */
package com.we.sdk.exchange.inner.vast;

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
import com.we.sdk.exchange.inner.vast.cache.CacheService;

import java.util.Timer;
import java.util.TimerTask;

public class VastActivity extends Activity {
	private final String TAG = "VastActivity";

	private VastAd vastAd;
	private String videoXml;

	private String diskPath;
	private VideoView videoView;
	private ImageView playButton;
	private ImageView closeButton;
	private ProgressBar progressBar;
	/**
	 * Set on the first prepare, so the progress timer and the video-start notification happen only
	 * once even when the player is prepared again after a pause.
	 */
	private boolean prepared;
	private boolean completed;
	/**
	 * Limits the completion notification to one per activity, even if the video is replayed and
	 * finishes again.
	 */
	private boolean completionReported;
	/**
	 * Position in milliseconds to seek to on the next prepare; only values above 0 cause a seek,
	 * and it is set to -1 once used.
	 */
	private int seekPosition;
	private Timer progressTimer;
	private TimerTask progressTask;

	public static void start(Context context, String videoXml) {
		Intent intent = new Intent(context, VastActivity.class);
		intent.putExtra("vast_xml", videoXml);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application or service
		// context rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate");
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// The XML string is the lookup key for both registries, so it must arrive unchanged; if no
		// ad is registered under it, the activity finishes at once.
		videoXml = intent.getStringExtra("vast_xml");
		vastAd = VastRegistry.getInstance().getAd(videoXml);
		if (vastAd == null) {
			finish();
			return;
		}

		// The path is derived from the media file URL and is null if the cache was never
		// initialized; nothing here checks that the file exists.
		diskPath = CacheService.getCachedFilePath(vastAd.getMediaFile().getUrl());
		LogUtil.d(TAG, "diskPath is " + diskPath);
		setContentView(R.layout.activity_wesdk_exchange_vast);
		adjustOrientation();
		initViews();

		// The shown notification and the impression URLs fire as soon as the views are set up,
		// before the video is prepared.
		VastListenerRegistry.getInstance().notifyAdShown(videoXml);
		VastTracker.fireTrackingUrls(this, vastAd.getImpressions());
	}

	private void adjustOrientation() {
		// The requested orientation matches the media file's portrait or landscape shape.
		if (vastAd.getMediaFile().isPortrait()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void initViews() {
		initCloseButton();
		initPlayButton();
		initVideoPlayer();
	}

	private void initCloseButton() {
		closeButton = findViewById(R.id.imageview_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
	}

	private void initPlayButton() {
		playButton = findViewById(R.id.imageview_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A single button toggles: it pauses while playing and plays otherwise.
				if (videoView.isPlaying()) {
					pauseVideo();
				} else {
					playVideo();
				}
			}
		});
	}

	private void pauseVideo() {
		videoView.pause();
		playButton.setImageResource(R.drawable.ic_wesdk_exchange_play);
	}

	private void playVideo() {
		// After completion the player is resumed rather than started, and the flag is cleared so
		// the progress task follows the position again.
		if (completed) {
			completed = false;
			videoView.resume();
		} else {
			videoView.start();
		}
		playButton.setImageResource(R.drawable.ic_wesdk_exchange_pause);
		// The button is hidden during playback and is made visible again only by the completion
		// listener.
		playButton.setVisibility(View.GONE);
	}

	private void initVideoPlayer() {
		videoView = findViewById(R.id.videoView);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp) {
				// When a saved position is restored, playback waits for the seek to finish, so
				// playVideo is called from here rather than right after seekTo.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override public void onSeekComplete(MediaPlayer mp) {
						LogUtil.d(TAG, "seekComplete");
						playVideo();
					}
				});
				LogUtil.d(TAG, "onPrepared");
				if (!prepared) {
					prepared = true;
					initProgress();
					VastListenerRegistry.getInstance().notifyVideoStart(videoXml);
				}
				// Example: paused at 7500 ms, onPause stored 5500, so this seeks to 5500 and sets
				// -1, which makes later prepares play without seeking.
				if (seekPosition > 0) {
					LogUtil.d(TAG, "seekTo: " + seekPosition);
					videoView.seekTo(seekPosition);
					seekPosition = -1;
				} else {
					playVideo();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer mp) {
				LogUtil.d(TAG, "onCompletion");
				completed = true;
				playButton.setImageResource(R.drawable.ic_wesdk_exchange_play);
				playButton.setVisibility(View.VISIBLE);
				// Showing the close button here is also what lets the back key close the activity,
				// as onBackPressed checks its visibility.
				closeButton.setVisibility(View.VISIBLE);
				if (!completionReported) {
					completionReported = true;
					VastListenerRegistry.getInstance().notifyVideoCompleted(videoXml);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.d(TAG, "onError: " + what + ", " + extra);
				// Any playback error finishes the activity, and onDestroy still sends the closed
				// notification.
				finish();
				return false;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		}
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Every touch event delivered here opens the clickthrough URL and fires click
				// tracking. The clicked notification is sent only when the URL was handled, and
				// returning false leaves the event unconsumed.
				new UrlHandler.Builder()
						.setActions(UrlHandler.SUPPORTED_ACTIONS)
						.setUrlListener(new UrlHandler.UrlResultListener() {
							@Override
							public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction target) {
								VastListenerRegistry.getInstance().notifyAdClicked(videoXml);
							}

							@Override
							public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction target) {
							}
						})
						.build()
						.handleUrl(VastActivity.this, vastAd.getVideoClicks().getClickThrough());
				VastTracker.fireTrackingUrls(VastActivity.this, vastAd.getClickTrackingUrls());
				return false;
			}
		});
		// Setting the path starts preparation, which leads to the prepared listener above.
		videoView.setVideoPath(diskPath);
	}

	private void initProgress() {
		progressBar = findViewById(R.id.progressBar);
		// The maximum and the progress are both millisecond values taken from the VideoView.
		progressBar.setMax(videoView.getDuration());
		progressTask = new TimerTask() {
			@Override public void run() {
				if (!completed) {
					progressBar.setProgress(videoView.getCurrentPosition());
				} else {
					progressBar.setProgress(progressBar.getMax());
				}
			}
		};
		progressTimer = new Timer();
		// Runs every 100 ms starting immediately; after completion it holds the bar at its
		// maximum.
		progressTimer.schedule(progressTask, 0, 100);
	}

	@Override public void onBackPressed() {
		// The back key is ignored until the close button is visible.
		if (closeButton.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		}
	}

	@Override protected void onPause() {
		super.onPause();
		// Stores a position two seconds before the current one, clamped at 0: for example 1500 ms
		// gives 0, which means no seek on the next prepare.
		seekPosition = videoView.getCurrentPosition() - 2 * 1000;
		if (seekPosition <= 0) {
			seekPosition = 0;
		}
		// pauseVideo also sets the play icon, while the button's visibility stays as it was.
		pauseVideo();
		LogUtil.d(TAG, "pause: " + seekPosition);
	}

	@Override protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "resume");
	}

	@Override protected void onRestart() {
		super.onRestart();
		LogUtil.d(TAG, "reStart");
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The progress timer only exists once the video has been prepared
		if (progressTask != null) {
			progressTask.cancel();
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		// Sent on every destroy, whichever path called finish.
		VastListenerRegistry.getInstance().notifyAdClosed(videoXml);
	}
}
