/*
 * Pager adapter for an auto-scrolling banner carousel that also listens to its own pager's page
 * changes. Pages are inflated per position and each banner type picks a bundled image loaded
 * through Fresco. With more than one banner the page count is large and positions wrap with
 * modulo, so swiping can loop. Page scrolling fades and scales neighbouring pages, and only the
 * selected page's animated image plays. The pager field must be assigned before a page is selected
 * or setStartItem is called, as both use it directly.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belribex.lolicam.widget.AutoScaleViewPager;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class ProBannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    public List<Integer> bannerTypes = new ArrayList<>();
    public Context context;
    /**
     * Inflated pages keyed by pager position, not banner index; added in instantiateItem and
     * removed in destroyItem.
     */
    public SparseArray<View> views = new SparseArray<>();
    /**
     * Animated images keyed by pager position, filled when Fresco finishes loading a page.
     */
    public SparseArray<Animatable> animatables = new SparseArray<>();
    /**
     * Position whose animation should start on load; set to -1 once it has started so later loads
     * stay stopped.
     */
    public int autoPlayPosition;
    /**
     * Pager that owns scheduling of the next slide and the page indicator.
     */
    public AutoScaleViewPager pager;
    /**
     * Position whose animation is playing, so it can be stopped when another page is selected.
     */
    public int selectedPosition;
    
    public ProBannerAdapter(Context context,List<Integer> bannerTypes) {
        this.context = context;
        this.bannerTypes = bannerTypes;
    }
    
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object page) {
        // Dropping both map entries keeps lookups in onPageScrolled and onPageSelected to pages
        // that still exist.
        viewGroup.removeView((View) page);
        this.views.remove(position);
        this.animatables.remove(position);
    }
    
    // More than one banner: a large page count lets the pager loop
    @Override
    public int getCount() {
        if (this.bannerTypes == null || this.bannerTypes.size() == 0) {
            return 0;
        }
        // A single banner gives a count of one, so it does not loop.
        if (this.bannerTypes == null || this.bannerTypes.size() == 1) {
            return this.bannerTypes.size();
        }
        // With three banners, positions 0 to 9999 map to banners by position % 3, e.g. position
        // 4999 shows banner 1.
        return 10000;
    }
    
    @Override
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        PipelineDraweeControllerBuilder fresoControllerBuilder;
        View page = LayoutInflater.from(this.context).inflate(R.layout.item_pro, viewGroup, false);
        SimpleDraweeView imageView = (SimpleDraweeView) page.findViewById(R.id.iv_desc);
        // A page's animation can finish loading after selection has moved on, so it plays only if
        // this is still the auto-play position; other pages wait for onPageSelected.
        BaseControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (animatable != null) {
                    ProBannerAdapter.this.animatables.put(position, animatable);
                    if (position != autoPlayPosition) {
                        animatable.stop();
                        return;
                    }
                    animatable.start();
                    autoPlayPosition = -1;
                }
            }
        };
        int[] bannerDrawables = new int[]{R.drawable.pro_banner_1, R.drawable.pro_banner_2, R.drawable.pro_banner_3, R.drawable.pro_banner_4, R.drawable.pro_banner_5};
        switch (bannerTypes.get(position % getBannerCount())) {
        case 1:
            fresoControllerBuilder = Fresco.newDraweeControllerBuilder();
            fresoControllerBuilder.setControllerListener(imageListener);
            fresoControllerBuilder.setUri(Uri.parse(StringUtils.newBuilder("res://").append(this.context.getPackageName()).append("/").append(bannerDrawables[0]).toString()));
            imageView.setController(fresoControllerBuilder.build());
            break;
        case 2:
            fresoControllerBuilder = Fresco.newDraweeControllerBuilder();
            fresoControllerBuilder.setControllerListener(imageListener);
            fresoControllerBuilder.setUri(Uri.parse(StringUtils.newBuilder("res://").append(this.context.getPackageName()).append("/").append(bannerDrawables[1]).toString()));
            imageView.setController(fresoControllerBuilder.build());
            break;
        case 3:
            fresoControllerBuilder = Fresco.newDraweeControllerBuilder();
            fresoControllerBuilder.setControllerListener(imageListener);
            fresoControllerBuilder.setUri(Uri.parse(StringUtils.newBuilder("res://").append(this.context.getPackageName()).append("/").append(bannerDrawables[2]).toString()));
            imageView.setController(fresoControllerBuilder.build());
            break;
        case 4:
            fresoControllerBuilder = Fresco.newDraweeControllerBuilder();
            fresoControllerBuilder.setControllerListener(imageListener);
            fresoControllerBuilder.setUri(Uri.parse(StringUtils.newBuilder("res://").append(this.context.getPackageName()).append("/").append(bannerDrawables[3]).toString()));
            imageView.setController(fresoControllerBuilder.build());
            break;
        case 5:
            fresoControllerBuilder = Fresco.newDraweeControllerBuilder();
            fresoControllerBuilder.setControllerListener(imageListener);
            fresoControllerBuilder.setUri(Uri.parse(StringUtils.newBuilder("res://").append(this.context.getPackageName()).append("/").append(bannerDrawables[4]).toString()));
            imageView.setController(fresoControllerBuilder.build());
            break;
        // Any other type value leaves the image view without a controller, so the page shows no
        // image.
        default:
            break;
        }
        // The page is added to the container and recorded in views before being returned as the
        // key that isViewFromObject compares.
        viewGroup.addView(page);
        this.views.put(position, page);
        return page;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void onPageScrollStateChanged(int i) {
    }
    
    // Fades and shrinks the current page while its neighbours grow towards full size
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        View previousPage = this.views.get(position - 1);
        View currentPage = this.views.get(position);
        View nextPage = this.views.get(position + 1);
        View pageAfterNext = this.views.get(position + 2);
        // offset runs from 0 to 1 across a swipe. At offset = 0.5 the current page and its neighbours all
        // reach alpha 0.75 and scale 0.9. At offset = 1 the current page is at 0.5/0.8 and the
        // neighbours at 1.0/1.0.
        if (offset > 0.0f) {
            float current_alpha = 1.0f - (offset / 2.0f);
            float side_alpha = (offset / 2.0f) + 0.5f;
            float current_scale = 1.0f - (offset / 5.0f);
            float side_scale = (offset / 5.0f) + 0.8f;
            currentPage.setAlpha(current_alpha);
            currentPage.setScaleX(current_scale);
            currentPage.setScaleY(current_scale);
            if (previousPage != null) {
                previousPage.setAlpha(side_alpha);
                previousPage.setScaleX(side_scale);
                previousPage.setScaleY(side_scale);
            }
            if (nextPage != null) {
                nextPage.setAlpha(side_alpha);
                nextPage.setScaleX(side_scale);
                nextPage.setScaleY(side_scale);
            }
            if (pageAfterNext != null) {
                // The page two ahead takes the current page's values, ending at 0.5/0.8 when
                // offset reaches 1.
                pageAfterNext.setAlpha(current_alpha);
                pageAfterNext.setScaleX(current_scale);
                pageAfterNext.setScaleY(current_scale);
            }
        } else {
            // At rest, neighbours snap back to alpha 0.5 and scale 0.8 only once the current page
            // is fully opaque.
            if (previousPage != null && currentPage.getAlpha() == 1.0f) {
                previousPage.setAlpha(0.5f);
                previousPage.setScaleX(0.8f);
                previousPage.setScaleY(0.8f);
            }
            if (nextPage != null && currentPage.getAlpha() == 1.0f) {
                nextPage.setAlpha(0.5f);
                nextPage.setScaleX(0.8f);
                nextPage.setScaleY(0.8f);
            }
        }
    }
    
    @Override
    public void onPageSelected(int position) {
        // The pager schedules the next auto slide from this position, and the indicator shows the
        // banner index, e.g. position 4999 with three banners marks index 1.
        this.pager.scheduleNext(position);
        this.pager.updateIndicator(position % getBannerCount());
        // Only one animation runs at a time: the old selection is stopped before the new page's
        // animation, if already loaded, is started.
        Animatable animatable = this.animatables.get(this.selectedPosition);
        if (animatable != null) {
            animatable.stop();
        }
        this.selectedPosition = position;
        animatable = this.animatables.get(position);
        if (animatable != null) {
            animatable.start();
        }
    }
    
    // Starts in the middle of the looping range so the user can swipe both ways
    public void setStartItem(int i) {
        // Needs at least one banner, as the modulo divides by the count. With three banners, 5000
        // - (5000 % 3) = 4998, a multiple of 3, so position 4998 + i shows banner i and leaves
        // room to swipe either way.
        this.autoPlayPosition = ((1000 * 5) - ((1000 * 5) % getBannerCount())) + i;
        this.pager.setCurrentItem(this.autoPlayPosition);
    }
    
    /**
     * Banner count without the looping multiplier; zero when no list is set.
     */
    public int getBannerCount() {
        return this.bannerTypes == null ? 0 : this.bannerTypes.size();
    }
}
