/*
 * Keeps one process-wide registry of public ad objects keyed by ad unit id. Each create method
 * returns the cached object when the id already maps to an object of the requested type; otherwise
 * it builds a new one, sets its unit id and stores it under that id. The matching get method only
 * reads the cache. destroyAd and destroyAll call destroy on the listed ad types and drop them from
 * the cache, and destroyAll also discards the singleton so the next getInstance starts empty.
 */
package com.we.sdk.core.internal.factory;

import android.content.Context;

import com.we.sdk.core.api.ad.BannerAdView;
import com.we.sdk.core.api.ad.InterstitialAd;
import com.we.sdk.core.api.ad.MixViewAd;
import com.we.sdk.core.api.ad.RewardedVideoAd;
import com.we.sdk.core.api.ad.SplashAd;
import com.we.sdk.core.api.ad.feedlist.FeedList;
import com.we.sdk.core.api.ad.mixfull.MixFullScreenAd;
import com.we.sdk.core.api.ad.nativead.NativeAd;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.Collection;
import java.util.HashMap;

public class AdFactory {

    private final String tag = "AdFactory";

    /**
     * Created lazily by getInstance and reset to null by destroyAll.
     */
    private static AdFactory instance = null;

    /**
     * One slot per id: ads of different types requested with the same id share it, and the later
     * create call replaces the entry.
     */
    private HashMap<String, Object> adCache = new HashMap<String, Object>();

    private AdFactory() {
    }

    public static AdFactory getInstance() {
        // Checked again inside the lock so two threads racing past the first check don't each
        // build a factory.
        if (instance == null) {
            synchronized (AdFactory.class) {
                if (instance == null) {
                    instance = new AdFactory();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the cached object of any type, or null when the id is unknown.
     */
    public Object getAd(String id) {
        return adCache.get(id);
    }

    public void destroyAd(String id) {
        Object obj = getAd(id);
        // An unknown id does nothing; an object of a type not listed below is removed without any
        // destroy call.
        if (obj != null) {
            if (obj instanceof BannerAdView) {
                ((BannerAdView) obj).destroy();
            } else if (obj instanceof NativeAd) {
                ((NativeAd) obj).destroy();
            } else if (obj instanceof InterstitialAd) {
                ((InterstitialAd) obj).destroy();
            } else if (obj instanceof RewardedVideoAd) {
                ((RewardedVideoAd) obj).destroy();
            } else if (obj instanceof MixViewAd) {
                ((MixViewAd) obj).destroy();
            } else if (obj instanceof MixFullScreenAd) {
                ((MixFullScreenAd) obj).destroy();
            } else if(obj instanceof SplashAd) {
                ((SplashAd)obj).destroy();
            } else if(obj instanceof FeedList) {
                ((FeedList)obj).destroy();
            }
            adCache.remove(id);
        }
    }

    public void destroyAll() {
        // Nulled first so getInstance hands out a new, empty factory afterwards; callers still
        // holding this instance keep a usable but emptied cache.
        instance = null;
        Collection<Object> values = adCache.values();
        if (!values.isEmpty()) {
            // values() is a live view of the map, so nothing may add to or remove from adCache
            // while this loop runs.
            for (Object obj : values) {
                if (obj instanceof BannerAdView) {
                    ((BannerAdView) obj).destroy();
                } else if (obj instanceof NativeAd) {
                    ((NativeAd) obj).destroy();
                } else if (obj instanceof InterstitialAd) {
                    ((InterstitialAd) obj).destroy();
                } else if (obj instanceof RewardedVideoAd) {
                    ((RewardedVideoAd) obj).destroy();
                } else if (obj instanceof MixViewAd) {
                    ((MixViewAd) obj).destroy();
                } else if (obj instanceof MixFullScreenAd) {
                    ((MixFullScreenAd) obj).destroy();
                } else if(obj instanceof SplashAd) {
                    ((SplashAd)obj).destroy();
                } else if(obj instanceof FeedList) {
                    ((FeedList)obj).destroy();
                }
            }
        }
        // Every entry is removed, including objects whose type the loop above doesn't destroy.
        adCache.clear();
    }

    public BannerAdView createBannerAd(Context context, String id) {
        // On a cache hit the context argument is ignored, and the cached view keeps the context it
        // was created with.
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof BannerAdView) {
                return (BannerAdView) obj;
            }
        }

        LogUtil.d(tag, "createBannerAd: " + id);
        // Reached when the id is new or maps to another ad type; for example, createNativeAd(ctx,
        // "u1") followed by createBannerAd(ctx, "u1") replaces the NativeAd entry with this
        // banner.
        BannerAdView bannerAdView = new BannerAdView(context);
        bannerAdView.setAdUnitId(id);
        adCache.put(id, bannerAdView);

        return bannerAdView;
    }

    /**
     * Null both when the id is absent and when it holds a different ad type.
     */
    public BannerAdView getBannerAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof BannerAdView) {
                return (BannerAdView) obj;
            }
        }

        return null;
    }

    public NativeAd createNativeAd(Context context, String id) {
        // Same lookup rule as createBannerAd: only an existing NativeAd for this id is reused.
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof NativeAd) {
                return (NativeAd) obj;
            }
        }

        LogUtil.d(tag, "createNativeAd: " + id);
        NativeAd nativeAd = new NativeAd(context);
        nativeAd.setAdUnitId(id);
        adCache.put(id, nativeAd);

        return nativeAd;
    }

    /**
     * After createBannerAd(ctx, "u1"), this returns null for "u1" because the slot holds a banner.
     */
    public NativeAd getNativeAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof NativeAd) {
                return (NativeAd) obj;
            }
        }

        return null;
    }

    /**
     * A cached InterstitialAd is reused as is; any other object under this id is replaced by a new
     * interstitial.
     */
    public InterstitialAd createInterstitialAd(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof InterstitialAd) {
                return (InterstitialAd) obj;
            }
        }

        LogUtil.d(tag, "createInterstitialAd: " + id);
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        adCache.put(id, interstitialAd);

        return interstitialAd;
    }

    public InterstitialAd getInterstitialAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof InterstitialAd) {
                return (InterstitialAd) obj;
            }
        }

        return null;
    }

    /**
     * Calling this twice with the same id yields the same RewardedVideoAd instance.
     */
    public RewardedVideoAd createRewardedVideoAd(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof RewardedVideoAd) {
                return (RewardedVideoAd) obj;
            }
        }

        LogUtil.d(tag, "createRewardedVideoAd: " + id);
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context);
        rewardedVideoAd.setAdUnitId(id);
        adCache.put(id, rewardedVideoAd);

        return rewardedVideoAd;
    }

    public RewardedVideoAd getRewardedVideoAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof RewardedVideoAd) {
                return (RewardedVideoAd) obj;
            }
        }

        return null;
    }

    /**
     * Same reuse-or-replace rule; a new SplashAd gets its unit id before it is cached.
     */
    public SplashAd createSplashAd(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof SplashAd) {
                return (SplashAd) obj;
            }
        }

        LogUtil.d(tag, "createSplashAd: " + id);
        SplashAd splashAd = new SplashAd(context);
        splashAd.setAdUnitId(id);
        adCache.put(id, splashAd);

        return splashAd;
    }

    public SplashAd getSplashAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof SplashAd) {
                return (SplashAd) obj;
            }
        }

        return null;
    }

    /**
     * Reuse-or-replace as above, keyed on the MixViewAd type.
     */
    public MixViewAd createMixViewAd(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof MixViewAd) {
                return (MixViewAd) obj;
            }
        }

        LogUtil.d(tag, "createMixViewAd: " + id);
        MixViewAd mixViewAd = new MixViewAd(context);
        mixViewAd.setAdUnitId(id);
        adCache.put(id, mixViewAd);

        return mixViewAd;
    }

    public MixViewAd getMixViewAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof MixViewAd) {
                return (MixViewAd) obj;
            }
        }

        return null;
    }

    /**
     * The log text says createMixFullAd, so search logs for that string rather than for the method
     * name.
     */
    public MixFullScreenAd createMixFullScreenAd(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof MixFullScreenAd) {
                return (MixFullScreenAd) obj;
            }
        }

        LogUtil.d(tag, "createMixFullAd: " + id);
        MixFullScreenAd mixFullScreenAd = new MixFullScreenAd(context);
        mixFullScreenAd.setAdUnitId(id);
        adCache.put(id, mixFullScreenAd);

        return mixFullScreenAd;
    }

    public MixFullScreenAd getMixFullScreenAd(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof MixFullScreenAd) {
                return (MixFullScreenAd) obj;
            }
        }

        return null;
    }

    /**
     * Reuse-or-replace as above; a FeedList already under this id is returned unchanged.
     */
    public FeedList createFeedList(Context context, String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof FeedList) {
                return (FeedList) obj;
            }
        }

        LogUtil.d(tag, "createFeedList: " + id);
        FeedList feedList = new FeedList(context);
        feedList.setAdUnitId(id);
        adCache.put(id, feedList);

        return feedList;
    }

    /**
     * Returns null unless the slot for this id holds a FeedList.
     */
    public FeedList getFeedList(String id) {
        if (adCache.containsKey(id)) {
            Object obj = adCache.get(id);
            if (obj instanceof FeedList) {
                return (FeedList) obj;
            }
        }

        return null;
    }
}
