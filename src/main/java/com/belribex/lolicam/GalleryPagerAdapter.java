/*
 * Base pager adapter for a looping banner gallery. It reports a large page count and maps each
 * page position back to a real item with a modulo. instantiateItem inflates a rounded image frame
 * sized from the screen width and loads a banner or banner-ad image from the item map through the
 * NavigationBannerAdapter host. Clicks reach the listener with the real index. The adapter also
 * acts as the page-change listener and moves the indicator of the LoopViewPager in itemProvider,
 * so itemProvider must be set before pages are built or selected.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.widget.RoundFrameLayout;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GalleryPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public Context context;
    public GalleryPagerAdapter.OnItemClickListener itemClickListener;
    public List<T> items = new ArrayList<T>();
    public LoopViewPager itemProvider;

    public GalleryPagerAdapter(Context context,
                               List<T> items,
                               GalleryPagerAdapter.OnItemClickListener itemOnClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemOnClickListener;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // A large count lets the pager loop through the items endlessly.
    public int getCount() {
        // Returns 0 for a null or empty list, 1 for a single item (no looping) and 10000
        // otherwise. For example, 3 items give 10000 pages, and page 4 shows item 1.
        return items != null && items.size() != 0 ? (items != null && items.size() != 1 ? 10000 : 1) : 0;
    }

    public int getRealCount() {
        // The modulo arithmetic in this class divides by this value, so it must be non-zero
        // whenever pages exist.
        return items == null ? 0 : items.size();
    }

    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.navigation_gallery_item, container, false);
        RoundFrameLayout frameLayout = (RoundFrameLayout) itemView.findViewById(R.id.frameLayout_item);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        Context ctx = this.context;
        int padding = AppUtils.dpToPixels(ctx, (float) ctx.getResources().getInteger(R.integer.navigation_ad_padding));
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The frame width is the screen width minus padding on each side, and the height keeps a
        // 320:237 ratio. For example, 1080 px with 32 px padding gives width 1016 and height 752.
        layoutParams.width = screenWidth - padding * 2;
        layoutParams.height = layoutParams.width * 237 / 320;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayout.setLayoutParams(layoutParams);
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.navigation_gallery_item);
        T t = items.get(position % getRealCount());
        // This cast ties the base class to NavigationBannerAdapter, and the next cast requires
        // every item to be a map.
        NavigationBannerAdapter bannerAdapter = (NavigationBannerAdapter) this;
        Map<String, Object> data = (Map<String, Object>) t;
        // An item may hold "banner", "bannerAd" or both, and each entry present loads into the
        // same image view, with the ad's request issued last.
        if (data.get("banner") != null) {
            HomeData.Content.BannerItem item = (HomeData.Content.BannerItem) data.get("banner");
            bannerAdapter.host.navigation.loadImage(item.getImage(), imageView);
        }
        if (data.get("bannerAd") != null) {
            HomeData.Content.BannerAdItem adItem = (HomeData.Content.BannerAdItem) data.get("bannerAd");
            // The ad is reported each time its page is instantiated, so the report repeats
            // whenever the looping pager rebuilds that page.
            AdUtils.reportAdIfEnabled(11, 1, adItem.getId(), adItem.getIsStatAd());
            bannerAdapter.host.navigation.loadImage(adItem.getImage(), imageView);
        }
        container.addView(itemView);
        if (this.itemProvider.getSubTitle() != null) {
            if (position == 0) {
                this.itemProvider.getSubTitle();
                Map<?, ?> previousItem = (Map<?, ?>) items.get(getRealCount() - 1);
            } else {
                this.itemProvider.getSubTitle();
                Map<?, ?> previousItem = (Map<?, ?>) items.get((position - 1) % getRealCount());
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Auto-play is paused while the listener runs and restarted afterwards, so the
                // pager does not advance during the click callback.
                itemProvider.stopAutoPlay();
                if (GalleryPagerAdapter.this.itemClickListener != null) {
                    // Converts the looping page index to the list index; for example, page 7 with
                    // 3 items is index 1.
                    int realPosition = position % GalleryPagerAdapter.this.getRealCount();
                    T item = GalleryPagerAdapter.this.items.get(position % GalleryPagerAdapter.this.getRealCount());
                    GalleryPagerAdapter.this.itemClickListener.onItemClick(realPosition, item);
                }

                itemProvider.startAutoPlay();
            }
        });
        return itemView;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Uses the same modulo mapping; for example, page 5 with 2 items selects indicator 1.
        this.itemProvider.setCurrentIndicator(position % this.getRealCount());
    }

    /**
     * Receives the real list index and its item, not the pager position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }
}
