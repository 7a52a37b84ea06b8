/*
 * Fragment that loads a native ad. newInstance stores the app id, native id and a side margin as
 * arguments. onCreateView reads them back, sizes the banner image to a 16:9 box inside the
 * margined screen width, rounds the banner and icon corners, hides the ad container and asks the
 * NativeAD to load adCount ads. The NativeAD is built once and kept in a field, so later view
 * creations reuse it.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.belribex.adcnlib.widget.ProportionImageView;
import com.belribex.vapor.R;

public class NativeAdFragment extends Fragment {
    public String appId;
    public int layoutWidth;
    public String nativeId;
    public int adCount = 1;
    public LinearLayout adContainer;
    public Button updateButton;
    public AdConfig adConfig;
    public NativeAD nativeAd;

    public ProportionImageView bannerImage;
    public ProportionImageView iconImage;
    public TextView titleText;

    public static NativeAdFragment newInstance(String appId, String nativeId, int adWidth) {
        Bundle args = new Bundle();
        NativeAdFragment fragment = new NativeAdFragment();
        // These keys must match the ones read in onCreateView, or the fields stay at their
        // defaults.
        args.putString("app_id", appId);
        args.putString("native_id", nativeId);
        args.putInt("layout_width", adWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        Bundle args = getArguments();
        // Without arguments, layoutWidth stays 0 and the ids stay null, so the banner spans the
        // full screen width.
        if (args != null) {
            this.layoutWidth = args.getInt("layout_width");
            this.appId = args.getString("app_id");
            this.nativeId = args.getString("native_id");
        }

        this.adContainer = (LinearLayout) view.findViewById(R.id.fragment_gdt_ad);
        this.updateButton = (Button) view.findViewById(R.id.update);
        this.bannerImage = (ProportionImageView) view.findViewById(R.id.ad_img);
        // The cast requires the banner image to sit inside a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.bannerImage.getLayoutParams();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Subtracts px(layoutWidth) from each side of the screen width; at density 2.0 a value of 16
        // removes 64 pixels.
        screenWidth -= 2 * px(this.layoutWidth);
        lp.width = screenWidth;
        // Integer 16:9 height, truncated: a width of 1000 gives 9000 / 16 = 562.
        lp.height = (screenWidth * 9) / 16;
        this.bannerImage.setLayoutParams(lp);
        this.bannerImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.ad_native_img_radius));
        this.iconImage = (ProportionImageView) view.findViewById(R.id.ad_img_icon);
        this.iconImage.setRoundRadius(getActivity().getResources().getInteger(R.integer.ad_native_icon_radius));
        this.iconImage.setProportion(1, 1);
        this.titleText = (TextView) view.findViewById(R.id.ad_name);
        // Hidden here; nothing in this method shows it again.
        this.adContainer.setVisibility(View.GONE);
        // Built only once per fragment instance; the loadAD call below still runs on every view
        // creation.
        if(this.nativeAd == null){
            Activity activity = getActivity();
            String buildAppId = this.appId;
            NativeAdBuilder builder = new NativeAdBuilder(activity, buildAppId);
            builder.nativeId = this.nativeId;
            // The listener is given this fragment, which by now holds the views found above.
            builder.listener = new NativeAdListener(this);
            this.nativeAd = builder.build();
        }
        this.nativeAd.loadAD(this.adCount);
        return view;
    }

    // Converts a dp value to pixels using the system display's logical density.
    private int px(int dp) {
        // density is the logical density scale, e.g. density 2.0 and 16 dp give Math.round(2.0 *
        // 16) = 32.
        return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }
}
