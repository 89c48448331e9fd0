/*
 * Gives the host app one static entry point per ad format for loading, checking, showing and
 * listening, all keyed by adUnitId and delegated to the AdFactory singleton. Load methods get the
 * ad through the factory's create method, set its listener, layout, count or CL, then call loadAd.
 * The ready, line-item, show and set-listener methods instead look the ad up through the factory's
 * get method, which needs no Context. The class holds no state of its own, so what a later call
 * sees depends only on what that lookup returns for the id; when it returns null, these methods
 * return false or null, or do nothing.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.api.ad.InterstitialAd;
import com.we.sdk.core.api.ad.MixViewAd;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.SplashAd;
import com.we.sdk.core.api.ad.feedlist.Feed;
import com.we.sdk.core.api.ad.feedlist.FeedList;
import com.we.sdk.core.api.ad.mixfull.MixFullScreenAd;
import com.we.sdk.core.api.ad.nativead.NativeAd;
import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.listener.RewardedVideoAdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.ViewUtil;
import com.we.sdk.core.internal.factory.AdFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是一个广告加载相关的工具类，提供了加载广告、检查广告是否加载成功、显示广告的映射方法。<br />
 * 所有方法都是静态方法
 **/
public class WeAdLoader {

    /**
     * 返回已经创建好的BannerAdView实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static BannerAdView getBanner(Context context, String adUnitId) {
        // Returns whatever createBannerAd gives back, null included; loadBanner checks for null
        // before configuring the ad.
        return AdFactory.getInstance().createBannerAd(context, adUnitId);
    }
    /**
     * Lookup-only counterpart of getBanner, used by every banner method that runs after loading so
     * they take the factory's get path instead of the create path.
     */
    private static BannerAdView findBannerAd(String adUnitId) {
		return AdFactory.getInstance().getBannerAd(adUnitId);
	}

    /**
     * 返回已经创建好的NativeAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static NativeAd getNativeAd(Context context, String adUnitId) {
        return AdFactory.getInstance().createNativeAd(context, adUnitId);
    }
    private static NativeAd findNativeAd(String adUnitId) {
		return AdFactory.getInstance().getNativeAd(adUnitId);
	}

    /**
     * 返回已经创建好的InterstitialAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static InterstitialAd getInterstitial(Context context, String adUnitId) {
        return AdFactory.getInstance().createInterstitialAd(context, adUnitId);
    }
    private static InterstitialAd findInterstitialAd(String adUnitId) {
		return AdFactory.getInstance().getInterstitialAd(adUnitId);
	}

    /**
     * 返回已经创建好的RewardedVideoAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static RewardedVideoAd getRewardedVideo(Context context, String adUnitId) {
        return AdFactory.getInstance().createRewardedVideoAd(context, adUnitId);
    }
    private static RewardedVideoAd findRewardedVideoAd(String adUnitId) {
		return AdFactory.getInstance().getRewardedVideoAd(adUnitId);
	}

    /**
     * 返回已经创建好的SplashAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static SplashAd getSplashAd(Context context, String adUnitId) {
        return AdFactory.getInstance().createSplashAd(context, adUnitId);
    }
    private static SplashAd findSplashAd(String adUnitId) {
		return AdFactory.getInstance().getSplashAd(adUnitId);
	}

    /**
     * 返回已经创建好的MixViewAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static MixViewAd getMixViewAd(Context context, String adUnitId) {
        return AdFactory.getInstance().createMixViewAd(context, adUnitId);
    }
    private static MixViewAd findMixViewAd(String adUnitId) {
		return AdFactory.getInstance().getMixViewAd(adUnitId);
	}


    /**
     * 返回已经创建好的MixFullScreenAd实例
     *
     * @return If there’re not any AD, this method will return null
     */
    public static MixFullScreenAd getMixFullScreenAd(Context context, String adUnitId) {
        return AdFactory.getInstance().createMixFullScreenAd(context, adUnitId);
    }

    private static MixFullScreenAd findMixFullScreenAd(String adUnitId) {
        return AdFactory.getInstance().getMixFullScreenAd(adUnitId);
    }


    /**
     * Same create-and-lookup pairing as the other formats; loadFeedList uses the create side, and
     * the ready, line-item and getFeedListAds calls use the lookup side.
     */
    public static FeedList getFeedList(Context context, String adUnitId) {
		return AdFactory.getInstance().createFeedList(context, adUnitId);
	}
    private static FeedList findFeedList(String adUnitId) {
		return AdFactory.getInstance().getFeedList(adUnitId);
	}


    /**
     * 销毁该AdUnitId对应的广告
     */
    public static void destroyAd(String adUnitId) {
        // Goes by adUnitId alone, so one call covers any ad format; what later lookups return for
        // this id is then up to the factory.
        AdFactory.getInstance().destroyAd(adUnitId);
    }

    /******************************* 下面是banner相关的操作 ********************************************/

    public static void loadBanner(Context context, String adUnitId) {
        // Loads with no listener; the three-argument form passes that null straight to
        // setAdListener.
        loadBanner(context, adUnitId, null);
    }

    /**
     * 加载Banner广告
     */
    public static void loadBanner(Context context, String adUnitId, AdListener listener) {
        // If createBannerAd returns null the call does nothing: no listener is set, loadAd is not
        // called and no error is reported.
        final BannerAdView bannerAd = getBanner(context, adUnitId);
        if (bannerAd != null) {
            // The listener is set before loadAd so callbacks raised while loading can reach it,
            // and it is set even when null.
            bannerAd.setAdListener(listener);
            bannerAd.loadAd();
        }
    }

    /**
     * 检查一个Banner广告是否已经加载成功并准备展示
     */
    public static boolean isBannerReady(String adUnitId) {
        final BannerAdView bannerAd = findBannerAd(adUnitId);
        // A banner the lookup can't find counts as not ready instead of raising an error.
        return bannerAd != null && bannerAd.isReady();
    }

    public static ILineItem getBannerReadyLineItem(String adUnitId){
        final BannerAdView bannerAd = findBannerAd(adUnitId);
        // Returns null both when no banner is found and when getReadyLineItem itself gives null,
        // so callers can't tell those cases apart.
        return bannerAd != null ? bannerAd.getReadyLineItem() : null;
    }

    /**
     * 展示成功加载（isBannerReady == true）的Banner广告
     */
    public static void showBanner(String adUnitId, ViewGroup adLayout) {
        showBanner(adUnitId, adLayout, null);
    }

    public static void showBanner(String adUnitId, ViewGroup adLayout, AdListener listener) {
		BannerAdView bannerAd = findBannerAd(adUnitId);
		// Unlike the interstitial, rewarded and full-screen show methods, there is no isReady
		// check here: any banner the lookup finds is attached.
		if(bannerAd != null) {
			// A null listener leaves the ad's current listener untouched instead of clearing it.
			if (listener != null) {
                bannerAd.setAdListener(listener);
			}
			// ViewGroup.addView throws if the child still has a parent, so the banner goes through
			// ViewUtil.removeFromParent before it is added to this container.
			ViewUtil.removeFromParent(bannerAd);
			// adLayout must not be null, or addView throws NullPointerException once a banner is
			// found.
			adLayout.addView(bannerAd);
		}
	}

    public static void setBannerListener(String adUnitId, AdListener listener) {
		BannerAdView bannerAd = findBannerAd(adUnitId);
		// Replaces the listener, null included, only on a banner the lookup finds; otherwise it
		// does nothing.
		if(bannerAd != null) {
			bannerAd.setAdListener(listener);
		}
	}
	

    /******************************* 下面是Native相关的操作 ********************************************/

    /**
     * 使用NativeAdLayout加载Native广告
     */
    public static void loadNativeAd(Context context, String adUnitId, NativeAdLayout layout) {
        // Loads with no listener; the four-argument form still passes that null to setAdListener.
        loadNativeAd(context, adUnitId, layout, null);
    }

    /**
     * 使用NativeAdLayout加载Native广告
     */
    public static void loadNativeAd(Context context, String adUnitId, NativeAdLayout layout, AdListener listener) {
        final NativeAd nativeAd = getNativeAd(context, adUnitId);
        if (nativeAd != null) {
            // A null layout skips setNativeAdLayout and leaves the ad's layout as it was, but the
            // listener is still set and loadAd still runs.
            if (layout != null) {
                nativeAd.setNativeAdLayout(layout);
            }
            nativeAd.setAdListener(listener);
            nativeAd.loadAd();
        }
    }

    /**
     * 使用INativeAdLayoutPolicy加载Native广告
     *
     * @param iNativeAdLayoutPolicy 广告渲染策略
     */
    public static void loadNativeAd(Context context, String adUnitId, INativeAdLayoutPolicy iNativeAdLayoutPolicy) {
        loadNativeAd(context, adUnitId, iNativeAdLayoutPolicy, null);
    }

    /**
     * 使用INativeAdLayoutPolicy加载Native广告
     *
     * @param iNativeAdLayoutPolicy 广告渲染策略
     * @param listener              加载监听器
     */
    public static void loadNativeAd(Context context, String adUnitId, INativeAdLayoutPolicy iNativeAdLayoutPolicy, AdListener listener) {
        final NativeAd nativeAd = getNativeAd(context, adUnitId);
        if (nativeAd != null) {
            if (iNativeAdLayoutPolicy != null) {
                // Same flow as the NativeAdLayout overload; only the setNativeAdLayout overload
                // that is called differs.
                nativeAd.setNativeAdLayout(iNativeAdLayoutPolicy);
            }
            nativeAd.setAdListener(listener);
            nativeAd.loadAd();
        }
    }

    /**
     * 检查一个Native广告是否已经加载成功并准备展示
     */
    public static boolean isNativeAdReady(String adUnitId) {
        final NativeAd nativeAd = findNativeAd(adUnitId);
        // A native ad the lookup can't find counts as not ready.
        return nativeAd != null && nativeAd.isReady();
    }

    public static ILineItem getNativeReadyLineItem(String adUnitId) {
        final NativeAd nativeAd = findNativeAd(adUnitId);
        return nativeAd != null ? nativeAd.getReadyLineItem() : null;
    }

    /**
     * 展示成功加载（isReady == true）的Native广告
     */
    public static void showNativeAd(String adUnitId, ViewGroup adLayout) {
        showNativeAd(adUnitId, adLayout, null);
    }

    public static void showNativeAd(String adUnitId, ViewGroup adLayout, AdListener listener) {
        final NativeAd nativeAd = findNativeAd(adUnitId);
        if (nativeAd != null) {
            // What gets attached is the view the ad has built, not the NativeAd. There is no
            // isReady check, so a null from getAdView is the only guard: then nothing is attached
            // and the listener stays as it was.
            View adView = nativeAd.getAdView();
            if (adView != null) {
                if (listener != null) {
                    nativeAd.setAdListener(listener);
                }
                // Detached first for the same addView reason as in showBanner.
                ViewUtil.removeFromParent(adView);
                adLayout.addView(adView);
            }
        }
    }

    public static void setNativeAdListener(String adUnitId, AdListener listener) {
		NativeAd nativeAd = findNativeAd(adUnitId);
		// Sets the listener, null included, only when the lookup finds the ad.
		if(nativeAd != null) {
			nativeAd.setAdListener(listener);
		}
	}
	

    /******************************* 下面是Interstitial相关的操作 ********************************************/


    public static void loadInterstitial(Context context, String adUnitId) {
        loadInterstitial(context, adUnitId, null);
    }

    /**
     * The CL overloads differ from the plain ones only by calling setCL(CL) before loadAd.
     */
    public static void loadInterstitialCL(Context context, String adUnitId, int CL) {
        loadInterstitialCL(context, adUnitId, CL, null);
    }

    public static void loadInterstitial(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitial = getInterstitial(context, adUnitId);
        if (interstitial != null) {
            interstitial.setAdListener(listener);
            interstitial.loadAd();
        }
    }

    /**
     * Kept with the listener before CL; it only reorders the arguments and forwards them.
     */
    @Deprecated
    public static void loadInterstitialCL(Context context, String adUnitId, AdListener listener, int CL) {
        loadInterstitialCL(context, adUnitId, CL, listener);
    }

    public static void loadInterstitialCL(Context context, String adUnitId, int CL, AdListener listener) {
        InterstitialAd interstitial = getInterstitial(context, adUnitId);
        if (interstitial != null) {
            interstitial.setAdListener(listener);
            // CL is applied after the listener and before loadAd, so it is already set when the
            // load starts.
            interstitial.setCL(CL);
            interstitial.loadAd();
        }
    }

    public static boolean isInterstitialReady(String adUnitId) {
        InterstitialAd interstitial = findInterstitialAd(adUnitId);
        // True only when the interstitial is found and reports ready.
        return interstitial != null && interstitial.isReady();
    }

    public static ILineItem getInterstitialReadyLineItem(String adUnitId){
        InterstitialAd interstitial = findInterstitialAd(adUnitId);
        return interstitial != null ? interstitial.getReadyLineItem() : null;
    }

    /**
     * 展示成功加载（isReady == true）的Interstitial广告
     */
    public static void showInterstitial(String adUnitId) {
        showInterstitial(adUnitId, null);
    }

    public static void showInterstitial(String adUnitId, AdListener listener) {
        InterstitialAd interstitial = findInterstitialAd(adUnitId);
        // Shows only when the ad is found and reports ready; otherwise it returns silently and the
        // passed listener is not installed either.
        if(interstitial != null && interstitial.isReady()) {
        	if (listener != null) {
				interstitial.setAdListener(listener);
	        }
        	// This show takes no Activity, unlike the rewarded-video overload that passes one.
        	interstitial.show();
        }
    }
	
	public static void setInterstitialListener(String adUnitId, AdListener listener) {
		InterstitialAd interstitial = findInterstitialAd(adUnitId);
		// Replaces the listener, null included, only when the lookup finds the ad.
		if(interstitial != null) {
			interstitial.setAdListener(listener);
		}
	}
	

    /******************************* 下面是RewardedVideo相关的操作 ********************************************/

    public static void loadRewardedVideo(Context context, String adUnitId) {
        loadRewardedVideo(context, adUnitId, null);
    }

    /**
     * Loads with CL set and no listener.
     */
    public static void loadRewardedVideoCL(Context context, String adUnitId, int CL) {
        loadRewardedVideoCL(context, adUnitId, CL, null);
    }

    public static void loadRewardedVideo(Context context, String adUnitId, RewardedVideoAdListener listener) {
        RewardedVideoAd rewardedVideo = getRewardedVideo(context, adUnitId);
        if (rewardedVideo != null) {
            // Set before loadAd for the same reason as the banner listener; null is passed through
            // as well.
            rewardedVideo.setAdListener(listener);
            rewardedVideo.loadAd();
        }
    }

    @Deprecated
    public static void loadRewardedVideoCL(Context context, String adUnitId, RewardedVideoAdListener listener, int CL) {
        // Kept with the listener before CL; it only reorders the arguments and forwards them.
        loadRewardedVideoCL(context, adUnitId, CL, listener);
    }

    public static void loadRewardedVideoCL(Context context, String adUnitId, int CL, RewardedVideoAdListener listener) {
        RewardedVideoAd rewardedVideo = getRewardedVideo(context, adUnitId);
        if (rewardedVideo != null) {
            rewardedVideo.setAdListener(listener);
            // As with interstitials, CL goes in after the listener and before loadAd.
            rewardedVideo.setCL(CL);
            rewardedVideo.loadAd();
        }
    }

    public static boolean isRewardedVideoReady(String adUnitId) {
        RewardedVideoAd rewardedVideo = findRewardedVideoAd(adUnitId);
        // A rewarded video the lookup can't find counts as not ready.
        return rewardedVideo != null && rewardedVideo.isReady();
    }

    public static ILineItem getRewardedVideoReadyLineItem(String adUnitId){
        RewardedVideoAd rewardedVideo = findRewardedVideoAd(adUnitId);
        return rewardedVideo != null ? rewardedVideo.getReadyLineItem() : null;
    }

    /**
     * 展示成功加载（isReady == true）的RewardedVideo广告
     */
    public static void showRewardedVideo(String adUnitId) {
        showRewardedVideo(adUnitId, null);
    }

    public static void showRewardedVideo(String adUnitId, RewardedVideoAdListener listener) {
        RewardedVideoAd rewardedVideo = findRewardedVideoAd(adUnitId);
        // Same guard as showInterstitial: a missing or not-ready ad is skipped silently, and the
        // listener is then left unchanged.
        if (rewardedVideo != null && rewardedVideo.isReady()) {
            if (listener != null) {
                rewardedVideo.setAdListener(listener);
            }
            rewardedVideo.show();
        }
    }

    /**
     * 在指定Activity中展示成功加载（isReady == true）的RewardedVideo广告
     */
    public static void showRewardedVideo(Activity activity,String adUnitId) {
        showRewardedVideo(activity, adUnitId, null);
    }

    public static void showRewardedVideo(Activity activity, String adUnitId, RewardedVideoAdListener listener) {
        RewardedVideoAd rewardedVideo = findRewardedVideoAd(adUnitId);
        // Same checks as the Activity-free show, but the ad is shown through show(activity) with
        // the given Activity.
        if (rewardedVideo != null && rewardedVideo.isReady()) {
            if (listener != null) {
                rewardedVideo.setAdListener(listener);
            }
            rewardedVideo.show(activity);
        }
    }

	public static void setRewardedVideoListener(String adUnitId, RewardedVideoAdListener listener) {
		RewardedVideoAd rewardedVideo = findRewardedVideoAd(adUnitId);
		// Replaces the listener, null included, only when the lookup finds the ad.
		if(rewardedVideo != null) {
			rewardedVideo.setAdListener(listener);
		}
	}
	

    /******************************* 下面是Splash相关的操作 ********************************************/

    public static void loadSplashAd(Context context, String adUnitId, ViewGroup adLayout) {
        // Loads with no listener; the four-argument form passes that null to setAdListener.
        loadSplashAd(context, adUnitId, adLayout, null);

    }

    public static void loadSplashAd(Context context, String adUnitId, ViewGroup adLayout, AdListener listener) {
        final SplashAd splashAd = getSplashAd(context, adUnitId);
        if (splashAd != null) {
            splashAd.setAdListener(listener);
            // The container is handed over before loadAd, so the splash already has its target
            // when loading starts; WeAdLoader has no separate show method for splash ads.
            splashAd.setContainer(adLayout);
            splashAd.loadAd();
        }
    }

    /**
     * 检查一个Splash广告是否已经加载成功并准备展示
     */
    public static boolean isSplashAdReady(String adUnitId) {
        final SplashAd splashAd = findSplashAd(adUnitId);
        // A splash ad the lookup can't find counts as not ready.
        return splashAd != null && splashAd.isReady();
    }

    public static ILineItem getSplashAdReadyLineItem(String adUnitId){
        final SplashAd splashAd = findSplashAd(adUnitId);
        return splashAd != null ? splashAd.getReadyLineItem() : null;
    }

    public static void setSplashAdListener(String adUnitId, AdListener listener) {
        final SplashAd splashAd = findSplashAd(adUnitId);
        // Replaces the listener, null included, only when the lookup finds the ad.
        if (splashAd != null) {
            splashAd.setAdListener(listener);
        }
    }
	

    /******************************* 下面是MixView相关的操作 ********************************************/

    public static void loadMixViewAd(Context context, String adUnitId, NativeAdLayout mixViewAdLayout) {
        loadMixViewAd(context, adUnitId, mixViewAdLayout, null);
    }

    public static void loadMixViewAd(Context context, String adUnitId, NativeAdLayout mixViewAdLayout, AdListener listener) {
		MixViewAd mixViewAd = getMixViewAd(context, adUnitId);
		if(mixViewAd != null){
			// Here the listener is set before the layout, the reverse of loadNativeAd; both happen
			// before loadAd.
			mixViewAd.setAdListener(listener);
	    	// A null layout leaves the ad's layout as it was, and loading still goes ahead.
	    	if(mixViewAdLayout != null) {
				mixViewAd.setNativeAdLayout(mixViewAdLayout);
			}
			mixViewAd.loadAd();
		}
	}

    public static void loadMixViewAd(Context context, String adUnitId, INativeAdLayoutPolicy mixViewAdLayout) {
        loadMixViewAd(context, adUnitId, mixViewAdLayout, null);
    }

    public static void loadMixViewAd(Context context, String adUnitId, INativeAdLayoutPolicy mixViewAdLayout, AdListener listener) {
        MixViewAd mixViewAd = getMixViewAd(context, adUnitId);
        if (mixViewAd != null) {
            // Same order as the NativeAdLayout overload, with the INativeAdLayoutPolicy form of
            // setNativeAdLayout.
            mixViewAd.setAdListener(listener);
            if (mixViewAdLayout != null) {
                mixViewAd.setNativeAdLayout(mixViewAdLayout);
            }
            mixViewAd.loadAd();
        }
    }

     /**
     * 检查一个MixView广告是否已经加载成功并准备展示
     */
    public static boolean isMixViewAdReady(String adUnitId) {
        final MixViewAd mixViewAd = findMixViewAd(adUnitId);
        // A mix-view ad the lookup can't find counts as not ready.
        return mixViewAd != null && mixViewAd.isReady();
    }

    public static ILineItem getMixViewAdReadyLineItem(String adUnitId){
        final MixViewAd mixViewAd = findMixViewAd(adUnitId);
        return mixViewAd != null ? mixViewAd.getReadyLineItem() : null;
    }

  /**
     * 展示成功加载（isReady == true）的MixView广告
     */
    public static void showMixViewAd(String adUnitId, ViewGroup container) {
        showMixViewAd(adUnitId, container, null);
    }

    public static void showMixViewAd(String adUnitId, ViewGroup container, AdListener listener) {
		MixViewAd mixViewAd = findMixViewAd(adUnitId);
		if(mixViewAd != null){
			// As with native ads there is no isReady check; a null from getAdView means nothing is
			// attached and the listener stays as it was.
			View view = mixViewAd.getAdView();
			if(view != null) {
				if (listener != null) {
					mixViewAd.setAdListener(listener);
				}
                // Detached first so addView won't reject a view that still has a parent.
                ViewUtil.removeFromParent(view);
				container.addView(view);
			}
		}
	}

    public static void setMixViewAdListener(String adUnitId, AdListener listener) {
		MixViewAd mixViewAd = findMixViewAd(adUnitId);
		// Replaces the listener, null included, only when the lookup finds the ad.
		if(mixViewAd != null){
			mixViewAd.setAdListener(listener);
		}
	}
	

    /******************************* 下面是MixFullScreenAd相关的操作 ********************************************/

    public static void loadMixFullScreenAd(Context context, String adUnitId, NativeAdLayout mixViewAdLayout) {
        loadMixFullScreenAd(context, adUnitId, mixViewAdLayout, null);
    }

    public static void loadMixFullScreenAd(Context context, String adUnitId, NativeAdLayout mixViewAdLayout, AdListener listener) {
        final MixFullScreenAd mixFullScreenAd = getMixFullScreenAd(context, adUnitId);
        if (mixFullScreenAd != null) {
            // Listener first, then the layout only if it is not null, then loadAd, the same order
            // as loadMixViewAd.
            mixFullScreenAd.setAdListener(listener);
            if (mixViewAdLayout != null) {
                mixFullScreenAd.setNativeAdLayout(mixViewAdLayout);
            }
            mixFullScreenAd.loadAd();
        }
    }

    public static void loadMixFullScreenAd(Context context, String adUnitId, INativeAdLayoutPolicy mixViewAdLayout) {
        loadMixFullScreenAd(context, adUnitId, mixViewAdLayout, null);
    }

    public static void loadMixFullScreenAd(Context context, String adUnitId, INativeAdLayoutPolicy mixViewAdLayout, AdListener listener) {
        final MixFullScreenAd mixFullScreenAd = getMixFullScreenAd(context, adUnitId);
        if (mixFullScreenAd != null) {
            // Same flow as the NativeAdLayout overload, using the INativeAdLayoutPolicy form of
            // setNativeAdLayout.
            mixFullScreenAd.setAdListener(listener);
            if (mixViewAdLayout != null) {
                mixFullScreenAd.setNativeAdLayout(mixViewAdLayout);
            }
            mixFullScreenAd.loadAd();
        }
    }

    public static boolean isMixFullScreenAdReady(String adUnitId) {
        final MixFullScreenAd mixFullScreenAd = findMixFullScreenAd(adUnitId);
        // A full-screen ad the lookup can't find counts as not ready.
        return mixFullScreenAd != null && mixFullScreenAd.isReady();
    }

    public static ILineItem getMixFullScreenAdReadyLineItem(String adUnitId){
        final MixFullScreenAd mixFullScreenAd = findMixFullScreenAd(adUnitId);
        return mixFullScreenAd != null ? mixFullScreenAd.getReadyLineItem() : null;
    }

    public static void showMixFullScreenAd(String adUnitId) {
        // Defaults showCloseButton to false; the two overloads below fill in their missing
        // argument the same way, with false and null.
        showMixFullScreenAd(adUnitId, false);
    }

    public static void showMixFullScreenAd(String adUnitId, boolean showCloseButton) {
        showMixFullScreenAd(adUnitId, showCloseButton, null);
    }

    public static void showMixFullScreenAd(String adUnitId, AdListener listener) {
        showMixFullScreenAd(adUnitId, false, listener);
    }

    public static void showMixFullScreenAd(String adUnitId, boolean showCloseButton, AdListener listener) {
        final MixFullScreenAd mixFullScreenAd = findMixFullScreenAd(adUnitId);
        // Shows only when the ad is found and reports ready; otherwise it returns silently and
        // leaves the listener unchanged.
        if (mixFullScreenAd != null && mixFullScreenAd.isReady()) {
            if (listener != null) {
                mixFullScreenAd.setAdListener(listener);
            }
            // showCloseButton is handed straight to show, so it takes effect only through this
            // call.
            mixFullScreenAd.show(showCloseButton);
        }
    }

    public static void setMixFullScreenAdListener(String adUnitId, AdListener listener) {
        final MixFullScreenAd mixFullScreenAd = findMixFullScreenAd(adUnitId);
        // Replaces the listener, null included, only when the lookup finds the ad.
        if (mixFullScreenAd != null) {
            mixFullScreenAd.setAdListener(listener);
        }
    }


    /******************************* 下面是FeedList相关的操作 ********************************************/

    /**
     * 默认加载一条广告
     */
    public static void loadFeedList(Context context, String adUnitId) {
        loadFeedList(context, adUnitId, 1);
    }

    /**
     * 加载指定条数广告
     */
    public static void loadFeedList(Context context, String adUnitId, int count) {
        loadFeedList(context, adUnitId, count, null);
    }

    /**
     * 默认加载一条广告
     */
    public static void loadFeedList(Context context, String adUnitId, AdListener listener) {
        loadFeedList(context, adUnitId, 1, listener);
    }

    public static void loadFeedList(Context context, String adUnitId, int count, AdListener listener) {
        FeedList mFeedList = getFeedList(context, adUnitId);
        if (mFeedList != null) {
            // count goes to setCount with no range check here; the shorter overloads supply 1. The
            // listener is set after the count and before loadAd, even when null.
            mFeedList.setCount(count);
            mFeedList.setAdListener(listener);
            mFeedList.loadAd();
        }
    }

    /**
     * 检查FeedList广告是否已经加载成功并准备展示
     */
    public static boolean isFeedListReady(String adUnitId) {
        final FeedList feedList = findFeedList(adUnitId);
        // A feed list the lookup can't find counts as not ready.
        return feedList != null && feedList.isReady();
    }

    public static ILineItem getFeedListReadyLineItem(String adUnitId){
        final FeedList feedList = findFeedList(adUnitId);
        // Returns null both when no feed list is found and when getReadyLineItem gives null.
        return feedList != null ? feedList.getReadyLineItem() : null;
    }

    /**
     * 获取FeedList广告
     */
    public static List<Feed> getFeedListAds(String adUnitId) {
        return getFeedListAds(adUnitId, null);
    }

    private static List<Feed> getFeedListAds(String adUnitId, AdListener listener) {
        // Starts with an empty list, so a feed list that is missing or not ready gives an empty
        // result rather than null.
        List<Feed> result = new ArrayList<>();
        final FeedList feedList = findFeedList(adUnitId);
        if (feedList != null && feedList.isReady()) {
            // The public getFeedListAds always passes null here, so fetching the feeds through it
            // never changes the listener.
            if (listener != null) {
                feedList.setAdListener(listener);
            }
            // The list reference from getFeedList replaces the empty one; nothing is copied into
            // it.
            result = feedList.getFeedList();
        }
        return result;
    }

    /**
     * 设置FeedList广告的监听器
     */
    public static void setFeedListListener(String adUnitId, AdListener listener) {
        FeedList feedList = findFeedList(adUnitId);
        // Replaces the listener, null included, only when the lookup finds the feed list.
        if (feedList != null) {
            feedList.setAdListener(listener);
        }
    }
}
