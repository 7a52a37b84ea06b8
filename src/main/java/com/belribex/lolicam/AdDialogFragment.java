/*
 * Shows a dialog that loads one native ad and binds it into the inflated layout. newInstance packs
 * the app id, ad position id, title, button text and type into the fragment arguments.
 * onCreateView reads them back and finds the views. For type 1 or 2 it builds a NativeAD through
 * NativeAdBuilder unless one is already set, then requests ads. When ads arrive, the first one
 * fills the photo, icon, name and update button, is reported as exposed, and receives clicks on
 * the update button. The affirm button dismisses and notifies listener, and the cancel icon only
 * dismisses.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeAD;
import com.belribex.adcnlib.widget.ProportionImageView;
import com.belribex.vapor.R;

import java.util.List;

public class AdDialogFragment extends DialogFragment {
    public String appId;

    public String cancelText;

    public TextView contentView;

    /**
     * Called by the affirm button after it dismisses the dialog; the type 2 handler skips it when
     * it is null.
     */
    public AdActionListener listener;

    public String title;

    public Button updateButton;

    /**
     * Count passed to loadAD on every onCreateView; only the first ad of the result list is used.
     */
    public int adCount = 1;
    /**
     * When this is already set before onCreateView runs, the builder step is skipped and this
     * instance is asked to load again.
     */
    public NativeAD nativeAd;

    public ProportionImageView adIconView;

    public TextView adNameView;

    /**
     * Holds the first ad of the latest load; the update button's click handler reads it at click
     * time, not when the handler is attached.
     */
    public AdConfig adData;

    /**
     * Read from the arguments. 1 hides the content text, and 2 shows the title in bold there. Any
     * other value loads no ad and leaves the buttons without click handlers.
     */
    public int type;

    public ImageView cancelView;

    public Button affirmButton;

    public ProportionImageView photoView;

    public String nativeId;

    /**
     * Stores every value in the argument Bundle under the keys onCreateView reads back, so they
     * survive the framework recreating the fragment.
     */
    public static AdDialogFragment newInstance(String appId, String nativeAdPosId, String title, String cancel, int type) {
        Bundle bundle = new Bundle();
        AdDialogFragment fragment = new AdDialogFragment();
        bundle.putString("title", title);
        bundle.putString("cancel", cancel);
        bundle.putString("app_id", appId);
        bundle.putString("native_id", nativeAdPosId);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards only when a dialog exists and is showing, so a call on a dialog that is gone or
     * hidden does nothing.
     */
    public void dismiss() {
        Dialog dialog = getDialog();
        if ((dialog != null) && (dialog.isShowing())) {
            super.dismiss();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style, used here with the app's dialog theme.
        setStyle(0,R.style.DialogTheme);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the fragment to have been made by newInstance; without arguments getArguments()
        // returns null and these reads throw.
        this.title = getArguments().getString("title");
        this.appId = getArguments().getString("app_id");
        this.nativeId = getArguments().getString("native_id");
        this.cancelText = getArguments().getString("cancel");
        this.type = getArguments().getInt("type");
        View rootView = inflater.inflate(R.layout.dialog_ad, null);
        this.photoView = ((ProportionImageView) rootView.findViewById(R.id.photo));
        // Corner radii come from integer resources, and the icon is also held square by the 1:1
        // proportion below.
        this.photoView.setRoundRadius(getActivity().getResources().getInteger(R.integer.dialog_content_img_radius));
        this.adIconView = ((ProportionImageView) rootView.findViewById(R.id.ad_icon));
        this.adIconView.setRoundRadius(getActivity().getResources().getInteger(R.integer.dialog_icon_img_radius));
        this.adIconView.setProportion(1, 1);
        this.contentView = ((TextView) rootView.findViewById(R.id.content_txt));
        this.adNameView = ((TextView) rootView.findViewById(R.id.ad_name));
        this.cancelView = ((ImageView) rootView.findViewById(R.id.btn_cancel));
        this.affirmButton = ((Button) rootView.findViewById(R.id.btn_affirm));
        // The affirm button is labelled with the value passed in as cancel.
        this.affirmButton.setText(this.cancelText);
        this.updateButton = ((Button) rootView.findViewById(R.id.btn_update));
        // Type 1 hides the content text and shows only the ad views and buttons.
        if (this.type == 1) {
            this.contentView.setVisibility(View.GONE);
            if (nativeAd == null) {
                NativeAdBuilder builder = new NativeAdBuilder(getActivity(), this.appId);
                builder.nativeId = this.nativeId;
                builder.listener = new AdLoadListener() {
                    public void onAdLoaded(List<AdConfig> adDataList) {
                        // Takes element 0, so the callback expects a non-empty list. A null ad, or
                        // a fragment no longer attached to an activity, stops here before any view
                        // is touched.
                        adData = adDataList.get(0);
                        if ((adData == null) || (getActivity() == null)) {
                            return;
                        }
                        updateButton.setText(ShapeFactory.getButtonText(AdDialogFragment.this.adData));
                        ImageLoader.getInstance().displayImage(AdDialogFragment.this.adData.getImageUrl(), photoView);
                        ImageLoader.getInstance().displayImage(AdDialogFragment.this.adData.getIconUrl(), AdDialogFragment.this.adIconView);
                        AdDialogFragment.this.adNameView.setText(AdDialogFragment.this.adData.getAdName());
                        // Exposure is reported only after the views are filled, against the panel
                        // view looked up in the activity's hierarchy.
                        AdDialogFragment.this.adData.nativeData.onExposured(getActivity().findViewById(R.id.panel));
                        // The update button has no click handler until an ad has been bound.
                        AdDialogFragment.this.updateButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AdDialogFragment.this.adData.nativeData.onClicked(view);
                            }
                        });
                    }
                };
                nativeAd = builder.build();
            }
            // Runs on every onCreateView, including when nativeAd was reused, so each new view
            // sends a fresh request for adCount ads.
            nativeAd.loadAD(adCount);
            // Dismisses first, then notifies listener.
            this.affirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AdDialogFragment.this.dismiss();
                    listener.onAction();
                }
            });
            this.cancelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AdDialogFragment.this.dismiss();
                }
            });
            return rootView;
        }
        // Type 2 shows the title in the content view, made bold through the paint's fake bold,
        // then loads the ad the same way as type 1.
        if (this.type == 2) {
            this.contentView.getPaint().setFakeBoldText(true);
            this.contentView.setText(this.title);
            if (nativeAd == null) {
                NativeAdBuilder builder = new NativeAdBuilder(getActivity(), this.appId);
                builder.nativeId = this.nativeId;
                builder.listener = new AdLoadListener() {
                    public void onAdLoaded(List<AdConfig> adDataList) {
                        adData = adDataList.get(0);
                        if ((adData == null) || (getActivity() == null)) {
                            return;
                        }
                        updateButton.setText(ShapeFactory.getButtonText(AdDialogFragment.this.adData));
                        ImageLoader.getInstance().displayImage(AdDialogFragment.this.adData.getImageUrl(), photoView);
                        ImageLoader.getInstance().displayImage(AdDialogFragment.this.adData.getIconUrl(), AdDialogFragment.this.adIconView);
                        AdDialogFragment.this.adNameView.setText(AdDialogFragment.this.adData.getAdName());
                        AdDialogFragment.this.adData.nativeData.onExposured(getActivity().findViewById(R.id.panel));
                        AdDialogFragment.this.updateButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                AdDialogFragment.this.adData.nativeData.onClicked(view);
                            }
                        });
                    }
                };
                nativeAd = builder.build();
            }
            nativeAd.loadAD(adCount);
            this.affirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AdDialogFragment.this.dismiss();
                    // With no listener the click ends after dismissing.
                    if (AdDialogFragment.this.listener == null) {
                        AdDialogFragment.this.dismiss();
                        return;
                    }
                    listener.onAction();
                }
            });
            this.cancelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AdDialogFragment.this.dismiss();
                }
            });
        }
        return rootView;
    }

    /**
     * Returns early for a null manager or a dialog that is already showing. It also swallows
     * IllegalStateException from the framework's show, which is thrown for example when the
     * transaction is committed after the host has saved its state.
     */
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        if ((getDialog() != null) && (getDialog().isShowing())) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }
}
