/*
 * Shows a dialog that cannot be cancelled and asks the user to rate the app or send feedback.
 * onCreate styles the root and two buttons with ShapeBuilder drawables. Each of its three actions
 * stores a "praise_show_time" string from AppUtils.formatDateOffset before dismissing: offset 14
 * after feedback, 3 after rating or closing. Rating looks for the first installed store package in
 * MarketPackages.packages and opens a market details link for this app's package, but only if some
 * activity resolves it. findActivity unwraps ContextWrapper layers to reach the hosting Activity.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.vapor.R;

public class PraiseDialog extends Dialog {


    public PraiseDialog(Context context) {
        super(context, R.style.DialogTheme);
    }


    /**
     * Static entry point for the click listeners; it delegates to findActivity on the given
     * dialog.
     */
    public static Activity activityOf(PraiseDialog praiseDialog, Context context) {
        return praiseDialog.findActivity(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_praise_guide_layout);

        // Because the back key cannot dismiss the dialog, it only closes through one of the three
        // actions, and each of them writes the next show time.
        setCancelable(false);

        View rootView = findViewById(R.id.root_view);
        TextView feedBack = (TextView) findViewById(R.id.feed_back_btn);
        TextView stars = (TextView) findViewById(R.id.stars_btn);
        ImageView close = (ImageView) findViewById(R.id.praise_close);


        feedBack.setTextColor(getContext().getResources().getColor(R.color.praise_feed_btn));
        stars.setTextColor(getContext().getResources().getColor(R.color.praise_star_btn));


        ShapeBuilder rootViewBuilder = ShapeFactory.createShape();
        rootViewBuilder.setSolidColor(getContext().getResources().getColor(R.color.white_bg));
        // 10 dp is converted to pixels and assigned to the radius field directly.
        int radius = AppUtils.dipToPx(getContext(), 10);
        rootViewBuilder.radius = radius;
        rootViewBuilder.applyTo(rootView);


        // Read through TypedValue.getFloat rather than getDimension, so the stored number is
        // passed to setStroke without a pixel conversion here.
        TypedValue typedValue = new TypedValue();
        getContext().getResources().getValue(R.dimen.praise_btn_stroke,typedValue, true);
        float strokeWidth = typedValue.getFloat();

        ShapeBuilder shapeBuilder = ShapeFactory.createShape();
        // Fully transparent fill, so the feedback button shows only its stroke, while the star
        // button below gets a solid fill.
        shapeBuilder.setSolidColor("#00000000");
        shapeBuilder.setCornerRadius(getContext(), getContext().getResources().getDimension(R.dimen.praise_btn_radius));
        shapeBuilder.setStroke(getContext(), strokeWidth, getContext().getResources().getColor(R.color.praise_btn_stroke));
        feedBack.setBackground(shapeBuilder.build());

        ShapeBuilder shapeBuilder1 = ShapeFactory.createShape();
        shapeBuilder1.setSolidColor(getContext().getResources().getColor(R.color.praise_btn_slide));
        shapeBuilder1.setCornerRadius(getContext(), getContext().getResources().getDimension(R.dimen.praise_btn_radius));
        shapeBuilder1.setStroke(getContext(), strokeWidth, getContext().getResources().getColor(R.color.praise_star_stroke));
        stars.setBackground(shapeBuilder1.build());


        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FeedbackActivity from the Activity behind this dialog's context, then
                // writes the later offset of 14.
                FeedbackActivity.start(activityOf(PraiseDialog.this, getContext()));

                String s = AppUtils.formatDateOffset(14);
                PreferenceHelper.putString2(getContext(), "praise_show_time", s);
                PraiseDialog.this.dismiss();

            }
        });

        stars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = AppUtils.formatDateOffset(3);
                PreferenceHelper.putString2(getContext(), "praise_show_time", s);
                Activity activity = activityOf(PraiseDialog.this, getContext());
                String packageName = findActivity(getContext()).getPackageName();
                // Any exception from marketLaunch, including the one thrown for an empty package
                // name, is printed, and the dialog still dismisses.
                try {
                    marketLaunch(activity, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PraiseDialog.this.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = AppUtils.formatDateOffset(3);
                PreferenceHelper.putString2(getContext(), "praise_show_time", s);
                PraiseDialog.this.dismiss();
            }
        });
    }

    /**
     * Builds a market details intent for packageName and starts it only when the package manager
     * can resolve it.
     */
    private void marketLaunch(Activity activity, String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("应用包名不能为空");
        }
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String pkgName = null;
        // The first installed package in list order wins. If the first entry is missing and the
        // second is present, the intent is pinned to the second.
        for (String marketPackage : MarketPackages.packages) {
            if (marketExist(activity, marketPackage)) {
                pkgName = marketPackage;
                break;
            }
        }
        // When no listed store is installed, the intent stays unpinned, so any app that handles
        // market links may open it.
        if (!TextUtils.isEmpty(pkgName)) {
            intent.setPackage(pkgName);
        }
        // Checking resolution first keeps startActivity from throwing when nothing handles the
        // link; in that case nothing happens.
        boolean noMatches = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
        if (!noMatches) {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true when getPackageInfo returns info for the package, and false when it throws
     * NameNotFoundException. The signatures it asks for are not read.
     */
    private boolean marketExist(Activity activity, String activityMark) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activityMark,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until it finds an Activity. A null
     * context returns null.
     */
    public final Activity findActivity(Context context) {

        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return (Activity) context;
    }
}
