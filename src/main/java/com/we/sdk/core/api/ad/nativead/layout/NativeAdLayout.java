/*
 * Describes a native ad template and fills it with ad content. A Builder records either a layout
 * resource id or a ready ViewGroup, the ids of the child slots, and the image scale types; build()
 * wraps that configuration. inflate(context) must run before any setter or view getter: it creates
 * or reuses the root, finds each slot by id, and hides every slot. The set methods then show a
 * slot only when they get non-empty content, and hide it otherwise. Slots the template lacks stay
 * null, and every setter skips them. The view lists gather the found slots for click registration.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.we.sdk.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NativeAdLayout {

    private ViewGroup rootLayout;
    private TextView title;
    private TextView subTitle;
    private TextView body;
    /**
     * The mediaView, iconView and adChoicesView fields hold views the caller supplied through the
     * set...View methods; the matching ...Layout fields are the containers found in the template
     * that hold them.
     */
    private View mediaView;
    private ViewGroup mediaViewLayout;
    private TextView callToAction;
    private View iconView;
    private ViewGroup iconLayout;
    private ImageView.ScaleType iconScaleType;
    private ImageView.ScaleType mediaImageScaleType;
    private ViewGroup adChoicesLayout;
    private View adChoicesView;
    private RatingBar ratingBar;
    private TextView ratingTextView;
    private TextView advertiser;
    private TextView price;
    private TextView store;

    /**
     * Kept so the id getters and copy() can read the configuration after construction.
     */
    private Builder builder;

    private NativeAdLayout(Builder builder) {
        this.builder = builder;
    }

    /**
     * Loads url into imageView and asks ImageLoader to decode at the size of the view's parent, so
     * the parent must already hold the view, as bindImage arranges. If the parent is not a
     * ViewGroup, the size stays 0x0. Any Exception or Error is printed and swallowed, which leaves
     * the image empty.
     */
    public static void loadImage(String url, ImageView imageView) {
        try {
            int w = 0;
            int h = 0;
            LogUtil.d("haha", "w: " + w + ", h: " + h);
            ViewParent parent = imageView.getParent();
            // 尺寸取自父布局，父布局尚未测量时取其LayoutParams
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                w = viewGroup.getWidth();
                h = viewGroup.getHeight();
                // LayoutParams may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2); both fall into the
                // "missing" cases below.
                if (w <= 0 || h <= 0) {
                    ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
                    w = lp.width;
                    h = lp.height;
                }
                LogUtil.d("haha", "w2: " + w + ", h2: " + h);
            }
            // With no usable dimension at all, ImageLoader picks the target size itself.
            if (w <= 0 && h <= 0) {
                ImageLoader.getInstance().displayImage(url, imageView);
            } else {
                // A single known side is copied to the other, giving a square target. For example,
                // an unmeasured parent with width MATCH_PARENT and height 300 loads at 300x300.
                if (w <= 0) {
                    w = h;
                }
                if (h <= 0) {
                    h = w;
                }
                LogUtil.d("haha", "w3: " + w + ", h3: " + h);
                ImageSize size = new ImageSize(w, h);
                ImageLoader.getInstance().displayImage(url, imageView, size);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用getLargeLayout1()代替
     */
    @Deprecated
    public static NativeAdLayout getLargeLayout() {
        return getLargeLayout1();
    }

    public static NativeAdLayout getLargeLayout1() {
        return createLargeBuilder(R.layout.wesdk_nativead_large_1).build();
    }

    public static NativeAdLayout getLargeLayout2() {
        return createLargeBuilder(R.layout.wesdk_nativead_large_2).build();
    }

    public static NativeAdLayout getLargeLayout3() {
        return createLargeBuilder(R.layout.wesdk_nativead_large_3).build();
    }

    public static NativeAdLayout getLargeLayout4() {
        return createLargeBuilder(R.layout.wesdk_nativead_large_4).build();
    }

    /**
     * Large templates use every slot, including media and advertiser; FIT_CENTER here is the same
     * as the Builder default.
     */
    private static Builder createLargeBuilder(int layoutId) {
        return new Builder()
                .setLayoutId(layoutId)
                .setTitleId(R.id.textview_title)
                .setSubTitleId(R.id.textview_subtitle)
                .setBodyId(R.id.textview_body)
                .setAdvertiserId(R.id.textview_adversiter)
                .setCallToActionId(R.id.button_call_to_action)
                .setIconLayoutId(R.id.layout_icon)
                .setMediaViewLayoutId(R.id.layout_mediaview)
                .setMediaImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setAdChoicesLayoutId(R.id.layout_adchoices)
                .setRatingBarId(R.id.ratingbar)
                .setRatingTextViewId(R.id.textview_rating)
                .setPriceId(R.id.textview_price)
                .setStoreId(R.id.textview_store);
    }

    public static NativeAdLayout getMediumLayout() {
        return createMediumBuilder().build();
    }

    /**
     * Medium and small templates configure no media or advertiser slot. Their ids stay 0, so those
     * fields stay null and setMedia and setAdvertiser do nothing.
     */
    private static Builder createMediumBuilder() {
        return new Builder()
                .setLayoutId(R.layout.wesdk_nativead_medium)
                .setTitleId(R.id.textview_title)
                .setSubTitleId(R.id.textview_subtitle)
                .setBodyId(R.id.textview_body)
                .setCallToActionId(R.id.button_call_to_action)
                .setIconLayoutId(R.id.layout_icon)
                .setAdChoicesLayoutId(R.id.layout_adchoices)
                .setRatingBarId(R.id.ratingbar)
                .setRatingTextViewId(R.id.textview_rating)
                .setPriceId(R.id.textview_price)
                .setStoreId(R.id.textview_store);
    }

    public static NativeAdLayout getSmallLayout() {
        return createSmallBuilder().build();
    }

    private static Builder createSmallBuilder() {
        return new Builder()
                .setLayoutId(R.layout.wesdk_nativead_small)
                .setTitleId(R.id.textview_title)
                .setSubTitleId(R.id.textview_subtitle)
                .setBodyId(R.id.textview_body)
                .setCallToActionId(R.id.button_call_to_action)
                .setIconLayoutId(R.id.layout_icon)
                .setAdChoicesLayoutId(R.id.layout_adchoices)
                .setRatingBarId(R.id.ratingbar)
                .setRatingTextViewId(R.id.textview_rating)
                .setPriceId(R.id.textview_price)
                .setStoreId(R.id.textview_store);
    }

    public static NativeAdLayout getFullLayout1() {
        return createFullLayout(R.layout.wesdk_nativead_full_1);
    }

    public static NativeAdLayout getFullLayout2() {
        return createFullLayout(R.layout.wesdk_nativead_full_2);
    }

    public static NativeAdLayout getFullLayout3() {
        return createFullLayout(R.layout.wesdk_nativead_full_3);
    }

    public static NativeAdLayout getFullLayout4() {
        return createFullLayout(R.layout.wesdk_nativead_full_4);
    }

    /**
     * Same slots as the large templates, with the media scale type left at the Builder default.
     */
    private static NativeAdLayout createFullLayout(int layoutId) {
        return new Builder()
                .setLayoutId(layoutId)
                .setTitleId(R.id.textview_title)
                .setSubTitleId(R.id.textview_subtitle)
                .setBodyId(R.id.textview_body)
                .setAdvertiserId(R.id.textview_adversiter)
                .setCallToActionId(R.id.button_call_to_action)
                .setIconLayoutId(R.id.layout_icon)
                .setMediaViewLayoutId(R.id.layout_mediaview)
                .setAdChoicesLayoutId(R.id.layout_adchoices)
                .setRatingBarId(R.id.ratingbar)
                .setRatingTextViewId(R.id.textview_rating)
                .setPriceId(R.id.textview_price)
                .setStoreId(R.id.textview_store)
                .build();
    }

    /**
     * 自动查找各控件
     */
    @Deprecated
    public void inflate() {
        inflate(WeSdk.getDefault().getContext());
    }

    /**
     * 自动查找各控件
     */
    public void inflate(Context context) {
        // A supplied ViewGroup takes priority over layoutId and is used as is, so every layout
        // built or copied from that Builder shares the one root and its children. Every slot is
        // hidden after lookup, so only content bound later becomes visible.
        if (builder.layout != null) {
            rootLayout = builder.layout;
        } else {
            // With a null parent, the XML root's layout attributes are not applied; the root
            // element must be a ViewGroup or the cast fails.
            rootLayout = (ViewGroup) LayoutInflater.from(context).inflate(builder.layoutId, null);
        }

        // 查找各个子控件
        title = (TextView) findView(builder.titleId);
        subTitle = (TextView) findView(builder.subTitleId);
        body = (TextView) findView(builder.bodyId);
        advertiser = (TextView) findView(builder.advertiserId);
        callToAction = (TextView) findView(builder.callToActionId);
        iconLayout = (ViewGroup) findView(builder.iconLayoutId);
        iconScaleType = builder.iconScaleType;
        mediaViewLayout = (ViewGroup) findView(builder.mediaViewLayoutId);
        mediaImageScaleType = builder.mediaImageScaleType;
        adChoicesLayout = (ViewGroup) findView(builder.adChoicesLayoutId);
        ratingBar = (RatingBar) findView(builder.ratingBarId);
        ratingTextView = (TextView) findView(builder.ratingTextViewId);
        price = (TextView) findView(builder.priceId);
        store = (TextView) findView(builder.storeId);

        // 设置默认隐藏
        hideView(title);
        hideView(subTitle);
        hideView(body);
        hideView(advertiser);
        hideView(callToAction);
        hideView(iconLayout);
        hideView(mediaViewLayout);
        hideView(adChoicesLayout);
        hideView(ratingBar);
        hideView(ratingTextView);
        hideView(price);
        hideView(store);
    }

    /**
     * An id of 0 means the template has no such slot and yields null. A non-zero id of a view of
     * the wrong type makes the cast in inflate throw ClassCastException.
     */
    private View findView(int id) {
        View view = null;
        if (id != 0) {
            view = rootLayout.findViewById(id);
        }
        return view;
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    /**
     * 标题控件
     */
    public TextView getTitle() {
        return title;
    }
    public void setTitle(String text) {
        bindText(text, title);
    }

    /**
     * 副标题控件
     */
    public TextView getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String text) {
        bindText(text, subTitle);
    }

    /**
     * 内容控件
     */
    public TextView getBody() {
        return body;
    }
    public void setBody(String text) {
        bindText(text, body);
    }

    /**
     * 广告主控件
     */
    public TextView getAdvertiser() {
        return advertiser;
    }
    public void setAdvertiser(String text) {
        bindText(text, advertiser);
    }

    /**
     * 行为按钮控件
     */
    public TextView getCallToAction() {
        return callToAction;
    }
    public void setCallToAction(String text) {
        bindText(text, callToAction);
    }

    /**
     * 图标控件布局
     */
    public ViewGroup getIconLayout() {
        return iconLayout;
    }

    /**
     * 获得图标控件
     */
    public View getIconView() {
        return iconView;
    }

    /**
     * 设置图标控件
     */
    public void setIconView(View view) {
        bindView(view, iconLayout);
        iconView = view;
    }

    /**
     * 图片视频控件布局
     */
    public ViewGroup getMediaViewLayout() {
        return mediaViewLayout;
    }

    /**
     * 获得图片视频控件
     */
    public View getMediaView() {
        return mediaView;
    }

    /**
     * 设置图片视频控件
     */
    public void setMediaView(View view) {
        bindView(view, mediaViewLayout);
        mediaView = view;
    }

    /**
     * ChoicesView控件布局，用于放adchoiceview
     */
    public ViewGroup getAdChoicesLayout() {
        return adChoicesLayout;
    }

    /**
     * 获得ChoicesView控件
     */
    public View getAdChoicesView() {
        return adChoicesView;
    }

    /**
     * 设置ChoicesView控件
     */
    public void setAdChoicesView(View view) {
        bindView(view, adChoicesLayout);
        adChoicesView = view;
    }

    /**
     * 评价条控件
     */
    public RatingBar getRatingBar() {
        return ratingBar;
    }

    /**
     * 分数控件
     */
    public TextView getRatingTextView() {
        return ratingTextView;
    }

    /**
     * 分数条或者分数控件
     */
    public View getRatingView() {
        // Prefers the bar when the template has both.
        if (ratingBar != null) {
            return ratingBar;
        } else if (ratingTextView != null) {
            return ratingTextView;
        } else {
            return null;
        }
    }

    public TextView getPrice() {
        return price;
    }
    public void setPrice(String price) {
        // 空，或者0显示空。
        String data = "";
        // Only a null value or a value that trims to exactly "0" is blanked. " 0 " hides the slot,
        // while "0.0" or "0.00" is shown.
        if (price != null && !price.trim().equals("0")) {
            data = price;
        }
        bindText(data, this.price);
    }
    public void setPrice(double price) {
        // NaN，Infinite或0显示0
        String data = "";
        // Every fallback becomes "0", which the String overload then hides. Any other value uses
        // Double.toString, so 1.5 gives "1.5" and 12345678.0 gives "1.2345678E7".
        if (!Double.isNaN(price) && !Double.isInfinite(price) && price != 0) {
            data = String.valueOf(price);
        } else {
            data = String.valueOf(0);
        }
        setPrice(data);
    }

    public TextView getStore() {
        return store;
    }

    public void setStore(String store) {
        bindText(store, this.store);
    }

    public View getRegisterView() {
        return rootLayout;
    }

    public ArrayList<View> getAllViewList() {
        // Order is call-to-action first and root last. Slots are included whenever they were
        // found, even if currently hidden.
        ArrayList<View> list = new ArrayList<>();
        if (callToAction != null) {
            list.add(callToAction);
        }
        if (title != null) {
            list.add(title);
        }
        if (mediaViewLayout != null) {
            list.add(mediaViewLayout);
        }
        if (body != null) {
            list.add(body);
        }
        if (subTitle != null) {
            list.add(subTitle);
        }
        if (iconLayout != null) {
            list.add(iconLayout);
        }
        if (advertiser != null) {
            list.add(advertiser);
        }
        if (ratingBar != null) {
            list.add(ratingBar);
        }
        if (ratingTextView != null) {
            list.add(ratingTextView);
        }
        if (price != null) {
            list.add(price);
        }
        if (store != null) {
            list.add(store);
        }
        if (adChoicesLayout != null) {
            list.add(adChoicesLayout);
        }

        if (rootLayout != null) {
            list.add(rootLayout);
        }
        return list;
    }

    /**
     * Identical to getAllViewList except that mediaViewLayout is left out.
     */
    public ArrayList<View> getNonMediaViewList() {
        ArrayList<View> list = new ArrayList<>();
        if (callToAction != null) {
            list.add(callToAction);
        }
        if (title != null) {
            list.add(title);
        }
        if (body != null) {
            list.add(body);
        }
        if (subTitle != null) {
            list.add(subTitle);
        }
        if (iconLayout != null) {
            list.add(iconLayout);
        }
        if (advertiser != null) {
            list.add(advertiser);
        }
        if (ratingBar != null) {
            list.add(ratingBar);
        }
        if (ratingTextView != null) {
            list.add(ratingTextView);
        }
        if (price != null) {
            list.add(price);
        }
        if (store != null) {
            list.add(store);
        }
        if (adChoicesLayout != null) {
            list.add(adChoicesLayout);
        }

        if (rootLayout != null) {
            list.add(rootLayout);
        }
        return list;
    }

    /**
     * 使用getAllViewList()代替
     */
    @Deprecated
    public ArrayList<View> getRegisterViewList() {
        return getAllViewList();
    }

    public int getLayoutId() {
        return this.builder.layoutId;
    }

    public int getTitleId() {
        return this.builder.titleId;
    }

    public int getSubTitleId() {
        return this.builder.subTitleId;
    }

    public int getBodyId() {
        return this.builder.bodyId;
    }

    public int getAdvertiserId() {
        return this.builder.advertiserId;
    }

    public int getCallToActionId() {
        return this.builder.callToActionId;
    }

    public int getIconLayoutId() {
        return this.builder.iconLayoutId;
    }

    public ImageView.ScaleType getIconScaleType() {
        return this.builder.iconScaleType;
    }

    public int getMediaViewLayoutId() {
        return this.builder.mediaViewLayoutId;
    }

    public ImageView.ScaleType getMediaImageScaleType() {
        return this.builder.mediaImageScaleType;
    }

    public int getAdChoicesLayoutId() {
        return this.builder.adChoicesLayoutId;
    }

    public int getRatingTextViewId() {
        return builder.ratingTextViewId;
    }

    public int getRatingBarId() {
        return builder.ratingBarId;
    }

    public int getPriceId() {
        return this.builder.priceId;
    }

    public int getStoreId() {
        return this.builder.storeId;
    }

    public void setIcon(String url) {
        bindImage(url, iconLayout, iconScaleType);
    }

    public void setIcon(Drawable drawable) {
        bindImage(drawable, iconLayout, iconScaleType);
    }

    public void setIcon(Bitmap bitmap) {
        bindImage(bitmap, iconLayout, iconScaleType);
    }

    public void setMedia(String url) {
        bindImage(url, mediaViewLayout, mediaImageScaleType);
    }

    public void setMedia(Drawable drawable) {
        bindImage(drawable, mediaViewLayout, mediaImageScaleType);
    }

    public void setMedia(Bitmap bitmap) {
        bindImage(bitmap, mediaViewLayout, mediaImageScaleType);
    }

    public void setAdChoices(String url) {
        bindImage(url, adChoicesLayout);
    }

    public void setAdChoices(Drawable drawable) {
        bindImage(drawable, adChoicesLayout);
    }

    public void setAdChoices(Bitmap bitmap) {
        bindImage(bitmap, adChoicesLayout);
    }

    public void setAdChoicesText(String text) {
        // The text view replaces whatever the container held, such as an image from setAdChoices,
        // and fills it.
        if (adChoicesLayout != null) {
            if (!TextUtils.isEmpty(text)) {
                TextView textView = new TextView(adChoicesLayout.getContext());
                textView.setText(text);

                adChoicesLayout.removeAllViews();
                adChoicesLayout.addView(textView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                adChoicesLayout.setVisibility(View.VISIBLE);
            } else {
                adChoicesLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setRating(double rating) {
        // Values above 5 are clamped to 5. Zero, negatives and NaN all fail the > 0 tests below
        // and hide both rating views.
        if (rating > 5) {
            rating = 5;
        }
        // At most two decimals and no trailing zeros. For example, 4.567 becomes "4.57" and 4.0
        // becomes "4".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String ratingStr = "";
        if (rating > 0) {
            ratingStr = decimalFormat.format(rating);
        }
        bindText(ratingStr, ratingTextView);
        // 如果有分数条，一起处理
        if (ratingBar != null) {
            if (rating > 0) {
                ratingBar.setRating((float) rating);
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
            }
        }
    }

    public void setRating(String rating) {
        bindText(rating, ratingTextView);
        // 如果有分数条，一起处理
        if (ratingBar != null) {
            if (!TextUtils.isEmpty(rating)) {
                // The string is not clamped, and a non-numeric value makes Float.valueOf throw
                // NumberFormatException after the text slot was already bound.
                float ratingFl = Float.valueOf(rating);
                if (ratingFl > 0) {
                    ratingBar.setRating(ratingFl);
                    ratingBar.setVisibility(View.VISIBLE);
                    return;
                }
            }
            ratingBar.setVisibility(View.GONE);
        }
    }

    private void bindText(String text, TextView textView) {
        if (textView != null) {
            // Null and "" both hide the view; whitespace-only text counts as content.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    private void bindImage(String url, ViewGroup container) {
        bindImage(url, container, ImageView.ScaleType.FIT_CENTER);
    }

    private void bindImage(String url, ViewGroup container, ImageView.ScaleType scaleType) {
        if (container != null) {
            if (!TextUtils.isEmpty(url)) {
                // A fresh ImageView is created on each call, and removeAllViews drops the previous
                // one, so repeated binds never stack children.
                ImageView mediaImageView = new ImageView(
                        container.getContext());
                mediaImageView.setScaleType(scaleType);
                container.removeAllViews();
                container.addView(mediaImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                container.setVisibility(View.VISIBLE);

                // This runs after addView so that loadImage finds the container as the parent and
                // can size the decode from it.
                loadImage(url, mediaImageView);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    private void bindImage(Drawable drawable, ViewGroup container) {
        bindImage(drawable, container, ImageView.ScaleType.FIT_CENTER);
    }

    private void bindImage(Drawable drawable, ViewGroup container, ImageView.ScaleType scaleType) {
        if (container != null) {
            if (drawable != null) {
                ImageView mediaImageView = new ImageView(
                        container.getContext());
                mediaImageView.setImageDrawable(drawable);
                mediaImageView.setScaleType(scaleType);
                container.removeAllViews();
                container.addView(mediaImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                container.setVisibility(View.VISIBLE);

            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    private void bindImage(Bitmap bitmap, ViewGroup container) {
        bindImage(bitmap, container, ImageView.ScaleType.FIT_CENTER);
    }

    private void bindImage(Bitmap bitmap, ViewGroup container, ImageView.ScaleType scaleType) {
        if (container != null) {
            if (bitmap != null) {
                ImageView mediaImageView = new ImageView(
                        container.getContext());
                mediaImageView.setImageBitmap(bitmap);
                mediaImageView.setScaleType(scaleType);
                container.removeAllViews();
                container.addView(mediaImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                container.setVisibility(View.VISIBLE);

            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    private void bindView(View view, ViewGroup container) {
        if (container != null) {
            if (view != null) {
                // The view must not already have a parent, or addView throws
                // IllegalStateException.
                container.removeAllViews();
                container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                container.setVisibility(View.VISIBLE);

            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 复制
     */
    public NativeAdLayout copy() {
        // Copies the ids, scale types and the same layout reference, but not the found views or
        // bound content. The result needs its own inflate call, and with a shared layout it binds
        // into the same views.
        return new Builder()
                .setLayoutId(getLayoutId())
                .setLayout(builder.layout)
                .setTitleId(getTitleId())
                .setSubTitleId(getSubTitleId())
                .setBodyId(getBodyId())
                .setAdvertiserId(getAdvertiserId())
                .setCallToActionId(getCallToActionId())
                .setIconLayoutId(getIconLayoutId())
                .setIconScaleType(getIconScaleType())
                .setMediaViewLayoutId(getMediaViewLayoutId())
                .setMediaImageScaleType(getMediaImageScaleType())
                .setAdChoicesLayoutId(getAdChoicesLayoutId())
                .setRatingBarId(getRatingBarId())
                .setRatingTextViewId(getRatingTextViewId())
                .setPriceId(getPriceId())
                .setStoreId(getStoreId())
                .build();
    }

    public static class Builder {
        /**
         * Id fields left at 0 mean "no slot". When layout is set, inflate ignores layoutId.
         */
        private int layoutId;
        private ViewGroup layout;
        private int titleId;
        private int subTitleId;
        private int bodyId;
        private int advertiserId;
        private int callToActionId;
        private int iconLayoutId;
        private ImageView.ScaleType iconScaleType = ImageView.ScaleType.FIT_CENTER;
        private int mediaViewLayoutId;
        private ImageView.ScaleType mediaImageScaleType = ImageView.ScaleType.FIT_CENTER;
        private int adChoicesLayoutId;
        private int ratingTextViewId;
        private int ratingBarId;
        private int priceId;
        private int storeId;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setLayout(ViewGroup layout) {
            this.layout = layout;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setSubTitleId(int subTitleId) {
            this.subTitleId = subTitleId;
            return this;
        }

        public Builder setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public Builder setAdvertiserId(int advertiserId) {
            this.advertiserId = advertiserId;
            return this;
        }

        public Builder setCallToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder setIconLayoutId(int iconLayoutId) {
            this.iconLayoutId = iconLayoutId;
            return this;
        }

        public Builder setIconScaleType(ImageView.ScaleType iconScaleType) {
            this.iconScaleType = iconScaleType;
            return this;
        }

        public Builder setMediaViewLayoutId(int mediaViewLayoutId) {
            this.mediaViewLayoutId = mediaViewLayoutId;
            return this;
        }

        public Builder setMediaImageScaleType(ImageView.ScaleType mediaImageScaleType) {
            this.mediaImageScaleType = mediaImageScaleType;
            return this;
        }

        public Builder setAdChoicesLayoutId(int adChoicesLayoutId) {
            this.adChoicesLayoutId = adChoicesLayoutId;
            return this;
        }

        public Builder setRatingBarId(int ratingBarId) {
            this.ratingBarId = ratingBarId;
            return this;
        }

        public Builder setRatingTextViewId(int ratingTextViewId) {
            this.ratingTextViewId = ratingTextViewId;
            return this;
        }

        public Builder setPriceId(int priceId) {
            this.priceId = priceId;
            return this;
        }

        public Builder setStoreId(int storeId) {
            this.storeId = storeId;
            return this;
        }

        public NativeAdLayout build() {
            return new NativeAdLayout(this);
        }
    }
}
