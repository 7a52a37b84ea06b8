/*
 * Runs the photo picker panel: a three-column photo grid, a drop-down album list, a
 * storage-permission hint and an optional promotional banner. Albums reload on resume or when the
 * fragment is unhidden, but only once both storage permissions are granted. The first album is
 * renamed to the "all photos" entry and fills the grid. While the panel's enter or exit animation
 * runs, the camera preview's controls are hidden or shown. For the banner, a remote config flag is
 * read, a signed request is posted, and the returned type decides between an image ad and a
 * third-party SDK banner.
 */
package com.belribex.lolicam;

import okhttp3.Call;
import okhttp3.Request;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

import java.util.HashMap;
import java.util.List;

public class SelectPhotoFragment extends ScreenSizeFragment {
    public FragmentListener fragmentListener;
    public ActivityCallback activityCallback;

    public SelectPhotoAdapter photoAdapter;
    public AlbumAdapter albumAdapter;
    public RecyclerView albumsRecycler;
    public RecyclerView photoRecycler;
    public RelativeLayout albumsLayout;
    public RelativeLayout titleLayout;
    public RelativeLayout titleCenterLayout;
    public TextView titleText;
    public SimpleDraweeView gifView;
    public RelativeLayout bgLayout;
    public ConstraintLayout permissionLayout;
    public TextView openPermissionText;

    /**
     * Mirrors the visibility of albumsLayout, and toggleAlbumPanel keeps the two in step. Changing
     * one without the other makes the next toggle act backwards.
     */
    public boolean albumsVisible = false;
    /**
     * onResume and onHiddenChanged read this to decide whether to reload. While it is false, every
     * resume or unhide calls refreshAlbums.
     */
    public boolean albumsLoaded = false;

    public String titleStr;
    public String subtitleStr;
    public String hintStr;
    public String labelStr;
    public ImageView cameraBackView;
    public ImageView homeCameraImage;
    public RelativeLayout otherLayout;
    public ViewGroup bannerContainer;
    public SimpleDraweeView adCoverView;
    public boolean sdkReady;

    /**
     * onCreateView reads this only when it builds the view. Later, refreshAlbums clears it and
     * hides the layout once permissions are granted.
     */
    public boolean showPermissionHint = false;

    /**
     * Hides the fragment with the slide-out animations and flushes the transaction at once, so the
     * hide takes effect synchronously. commitAllowingStateLoss lets this run after the activity
     * has saved its state, and an IllegalStateException from the flush is ignored. Nothing happens
     * when the fragment has no activity.
     */
    public static void hideFragment(SelectPhotoFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_bottom_out2, R.anim.push_bottom_out3)
                    .hide(fragment).commitAllowingStateLoss();
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Flips albumsVisible and shows the album list or removes it from layout to match.
     */
    public static void toggleAlbumPanel(SelectPhotoFragment fragment) {
        if (fragment.albumsVisible) {
            fragment.albumsVisible = false;
            fragment.albumsLayout.setVisibility(View.GONE);
        } else {
            fragment.albumsVisible = true;
            fragment.albumsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // activityCallback and the activity's cameraFragment may both be null, and
                    // then the preview is left alone.
                    if (activityCallback != null) {
                        PreviewFragment fragment = activityCallback.getActivity().cameraFragment;
                        if (fragment != null) {
                            fragment.setControlsVisible(!enter);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (activityCallback != null) {
                        PreviewFragment fragment = activityCallback.getActivity().cameraFragment;
                        if (fragment != null) {
                            fragment.setControlsVisible(!enter);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return anim;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selectphoto, container, false);

        // Must run before loadBanner at the end of this method, which reads
        // UserInfoStore.adPhotoBanner.
        UserInfoStore.loadConfig(getContext());
        bgLayout = (RelativeLayout) view.findViewById(R.id.rl_bg);
        bgLayout.setOnClickListener(new CameraPermissionClickListener(this));

        titleText = (TextView) view.findViewById(R.id.tit_txt);
        gifView = (SimpleDraweeView) view.findViewById(R.id.igv_gif);
        albumsLayout = (RelativeLayout) view.findViewById(R.id.rl_albums);
        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity());
        albumsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumsRecycler.setLayoutManager(albumsLayoutManager);

        photoRecycler = (RecyclerView) view.findViewById(R.id.rv_photo);
        // Photos are laid out three per row, scrolling vertically.
        GridLayoutManager photoLayoutManager = new GridLayoutManager(getActivity(), 3);
        photoLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        photoRecycler.setLayoutManager(photoLayoutManager);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_tit);
        titleCenterLayout = (RelativeLayout) view.findViewById(R.id.rl_tit_cent);

        // cameraBackView, homeCameraImage and otherLayout are found by tag and may be missing from
        // the layout, hence the null checks before each use.
        cameraBackView = (ImageView) view.findViewWithTag("cameraBack");
        View settingLayout = view.findViewById(R.id.rl_set);
        settingLayout.setOnClickListener(new SettingClickListener(this));
        if (cameraBackView != null) {
            cameraBackView.setOnClickListener(new CameraBackClickListener(this));
        }

        homeCameraImage = (ImageView) view.findViewWithTag("img_camera_home");
        if (homeCameraImage != null) {
            // When the stored preference equals "true", the image gets a top margin. It comes from
            // an integer resource in dp, converted to pixels. Otherwise the layout's own margins
            // stay.
            if (PreferenceHelper.getStringPref(getContext(), "").equals("true")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeCameraImage.getLayoutParams();
                params.setMargins(0, AppUtils.dpToPixels(getContext(),
                        (float) getContext().getResources().getInteger(R.integer.camera_select_camera_home_img)), 0, 0);
                homeCameraImage.setLayoutParams(params);
            }
        }

        otherLayout = (RelativeLayout) view.findViewWithTag("layout_other");
        if (otherLayout != null) {
            if (PreferenceHelper.getStringPref(getContext(), "").equals("true")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) otherLayout.getLayoutParams();
                params.setMargins(0, AppUtils.dpToPixels(getContext(),
                        (float) getContext().getResources().getInteger(R.integer.camera_select_camera_other_layout)), 0, 0);
                otherLayout.setLayoutParams(params);
            }
        }

        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        adCoverView = (SimpleDraweeView) view.findViewById(R.id.ad_cover);

        permissionLayout = (ConstraintLayout) view.findViewById(R.id.cl_permission);
        openPermissionText = (TextView) view.findViewById(R.id.tv_open_permission);
        // The permission button gets a solid fill, rounded corners and a stroke. Radius and stroke
        // width are read as integers from resources.
        ShapeBuilder btnShapeBuilder = ShapeFactory.createShape();
        btnShapeBuilder.setSolidColor(getContext().getResources()
                .getColor(R.color.permission_setting_dialog_ok_btn));
        btnShapeBuilder.setCornerRadius(getContext(), (float) getContext().getResources()
                .getInteger(R.integer.permission_setting_dialog_btn_radius));
        btnShapeBuilder.setStroke(getContext(), getContext().getResources().getInteger(R.integer.permission_grant_dialog_btn_stroke), getContext().getResources().getColor(R.color.permission_grant_dialog_stroke));
        btnShapeBuilder.applyTo(openPermissionText);
        openPermissionText.setOnClickListener(new OpenPermissionClickListener(this));
        // Visibility starts from showPermissionHint. refreshAlbums hides the layout later once
        // both permissions are granted.
        if (showPermissionHint) {
            permissionLayout.setVisibility(View.VISIBLE);
        } else {
            permissionLayout.setVisibility(View.GONE);
        }

        // The album overlay and the title centre both get OwnerClickListener. The rest of the
        // title bar gets EmptyClickListener, so, being clickable, it keeps taps from falling
        // through to bgLayout behind it.
        albumsLayout.setOnClickListener(new OwnerClickListener(this));

        int photoSelectPanelRadius = getResources().getInteger(R.integer.select_photo_panel_radius);
        ShapeBuilder titleBuilder = ShapeFactory.createShape();
        titleBuilder.setSolidColor(getResources().getColor(R.color.select_photo_tit_bg));
        titleBuilder.setCornerRadii(getActivity(), new float[]{photoSelectPanelRadius, photoSelectPanelRadius,
                photoSelectPanelRadius, photoSelectPanelRadius, 0.0F, 0.0F, 0.0F, 0.0F});
        titleBuilder.applyTo(titleLayout);

        titleLayout.setOnClickListener(new EmptyClickListener(this));
        titleCenterLayout.setOnClickListener(new OwnerClickListener(this));

        // Item padding and side padding come from dp integer resources. The grid gets the side
        // padding left and right, the item padding on top and its negative at the bottom. The same
        // item padding goes four times to GridSpacingItemDecoration.
        int allPadding = AppUtils.dipToPx(getContext(),
                (float) getContext().getResources().getInteger(R.integer.select_photo_recycle_item_padding));
        int paddingParent = AppUtils.dipToPx(getContext(),
                (float) getContext().getResources().getInteger(R.integer.select_photo_recycle_padding_parent));
        photoRecycler.setPadding(paddingParent, allPadding, paddingParent, -allPadding);
        photoRecycler.addItemDecoration(new GridSpacingItemDecoration(allPadding, allPadding, allPadding, allPadding));

        // Album clicks go through TemplateItemClickListener2 and photo clicks through
        // AlbumItemClickListener, each holding this fragment.
        albumAdapter = new AlbumAdapter(getActivity());
        albumAdapter.onItemClickListener = new TemplateItemClickListener2(this);
        albumsRecycler.setAdapter(albumAdapter);

        photoAdapter = new SelectPhotoAdapter(getActivity());
        photoAdapter.onItemClickListener = new AlbumItemClickListener(this);
        photoRecycler.setAdapter(photoAdapter);

        // Needs bannerContainer and adCoverView, looked up above, and the config loaded at the top
        // of this method.
        loadBanner();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment turns visible and albums are either not marked loaded or
        // the album list is empty.
        if (!hidden && (!albumsLoaded || albumAdapter.items.isEmpty())) {
            refreshAlbums();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same reload rule as onHiddenChanged, checked on every resume.
        if (!albumsLoaded || albumAdapter.items.isEmpty()) {
            refreshAlbums();
        }
    }

    public void loadAlbums() {
        // MediaScanner loads the albums and hands them to this listener, which fills both
        // adapters.
        MediaScanner.loadAlbums(getActivity(), new MediaScanner.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(List<Album> albums) {

                // The list must hold at least one album, since get(0) on an empty list throws
                // IndexOutOfBoundsException. The first album is renamed to the localized
                // all-photos string before the adapter takes the list.
                Album firstAlbum = albums.get(0);
                firstAlbum.setName(getActivity().getResources().getString(R.string.photoselect_allphoto));
                albumAdapter.items.clear();
                albumAdapter.items.addAll(albums);
                albumAdapter.notifyDataSetChanged();
                Album album = albums.get(0);
                String name = album.getName();
                // The title shows the first album's name followed by one space.
                titleText.setText(name + " ");
                // The grid is filled only when the album has a non-null photo list and a non-empty
                // path list. Otherwise it keeps the items it already shows.
                if (album.getPhotos() != null && !album.getPhotoPaths().isEmpty()) {
                    photoAdapter.setItems(album.getPhotos(), true);
                }
            }
        });
    }

    public void refreshAlbums() {
        // Both storage permissions must be granted. If either is denied, nothing happens here: the
        // hint keeps its state, no albums load and nothing here asks for the permissions.
        List<String> deniedPermissions = PermissionRequester.getDeniedPermissions(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (deniedPermissions.isEmpty()) {
            showPermissionHint = false;
            // The null check covers calls that come before onCreateView has built the view.
            if (permissionLayout != null) {
                permissionLayout.setVisibility(View.GONE);
            }
            loadAlbums();
        }
    }

    /**
     * sdkReady is taken from ProUtils.isPro(). While it is true, loadBanner never requests a
     * banner.
     */
    public void readBuildFlags() {
        getActivity();
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        sdkReady = ProUtils.isPro();
    }

    public void loadBanner() {
        readBuildFlags();
        // The request goes out only when adPhotoBanner is exactly "true" and sdkReady is false. In
        // every other case the banner container is removed from layout. adPhotoBanner must be
        // non-null here.
        if (UserInfoStore.adPhotoBanner.equals("true") && (!sdkReady)) {
            getActivity();
            String baseUrl = ApiClient.BASE_URL + "lolicam/getBanner.php";
            String baseUrlLog = "baseUrl:" + baseUrl;
            String timeSeconds = AppUtils.currentTimeSeconds();
            // Params holds "ts" (current time in seconds), "appId", and a "sign" entry.
            // putSignedValue computes the sign from a builder that putAndNewBuilder starts,
            // extended with the app id and the timestamp, with ApiClient.appSecret as the key.
            // ApiClient then adds its own signature and device fields before posting.
            HashMap<String, String> params = StringUtils.newHashMapWith("ts", timeSeconds);
            StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId)
                    .append(ApiClient.appId).append(timeSeconds), ApiClient.appSecret, params, "sign");
            ApiClient.addSignature(params, timeSeconds);
            ApiClient.addDeviceInfo(params);
            ApiClient.post(baseUrl, params, new BannerCallback(null));
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    public interface ActivityCallback {
        MainActivity getActivity();
    }

    public interface FragmentListener {
        /** Asks the host to request the storage permissions. */
        void onRequest();
    }

    /**
     * Only onSuccess acts on the banner response. The constructor ignores its argument.
     */
    public class BannerCallback extends ResponseCallback2 {
        public BannerCallback(CameraPermissionClickListener oThis) {
        }

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onSuccess(Object result, int requestCode) {
            String jsonString = (String) result;
            // A parse failure, a missing data object or a null type ends here silently, and the
            // banner area stays as laid out.
            try {
                AdResponse response = AppUtils.parseConfigResponse(jsonString);
                String type = response.getData().getType();
                // Type "1" shows the returned image in adCoverView. Type "2" hands bannerContainer
                // to the third-party banner SDK, but only when the third_party_ad resource flag is
                // set. Any other type does nothing.
                if (type.equals("1")) { //1.ima; 2.sdk
                    showBanner(response.getData().getBanner());
                } else if (type.equals("2")) {
                    if (getActivity().getResources().getBoolean(R.bool.third_party_ad)) {
                        String appID = getActivity().getResources().getString(R.string.ad_app_id);
                        String postID = getActivity().getResources().getString(R.string.ad_banner_post_id);
                        Analytics.showBannerAd(getActivity(), appID, postID, 30, bannerContainer);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onResponse(Request request, int requestCode) {
        }

        @Override
        public void onFailure(Call httpCall, Exception error, int requestCode) {
        }
    }

    /**
     * Shows the image ad at full width with a height of 10/64 of that width. For a screenWidth of
     * 1080, the height is 1080 * 10 / 64 = 168 pixels after integer division. A null ad leaves the
     * view hidden. Display is reported with (2, 1) and each click with (2, 2).
     */
    public final void showBanner(final AdItem ad) {
        if (ad == null) {
            return;
        }
        adCoverView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adCoverView.getLayoutParams();
        // screenWidth comes from ScreenSizeFragment. The view's layout params must be FrameLayout
        // params, or the cast fails.
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth * 10 / 64;
        adCoverView.setLayoutParams(layoutParams);
        adCoverView.setImageURI(Uri.parse(ad.getImage()));
        AdUtils.reportAdIfEnabled(2, 1, ad.getId(), ad.getIsStatAd());
        adCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = ad.getLinkType();
                String value = ad.getLinkId();
                AdUtils.reportAdIfEnabled(2, 2, ad.getId(), ad.getIsStatAd());
                // Any link type other than "1", "2" or "3" only reports the click.
                if ("1".equals(type)) {//链接
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // value + "" turns a null link id into the string "null" rather than a null
                    // extra.
                    intent.putExtra("url", value + "");
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
                } else if ("2".equals(type)) {//系统浏览器
                    Uri uri = Uri.parse(value + "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if ("3".equals(type)) {//APP下载
                    // A download also reports (2, 3) at once. It builds a (2, 4) event that goes
                    // along with the download.
                    AdUtils.reportAdIfEnabled(2, 3, ad.getId(), ad.getIsStatAd());
                    AdInfo statEvent = AdUtils.createEvent(2, 4, ad.getId());
                    // The stat event is passed only when isStatAd equals "1". A null isStatAd
                    // throws a NullPointerException here.
                    AdInfo downloadStat = (ad.getIsStatAd().equals("1")) ? statEvent : null;
                    LoliCamApplication application = LoliCamApplication.instance;
                    if (application != null) {
                        // The start_downloading toast appears only when startDownload returns
                        // false. With no application instance, the click does nothing beyond
                        // reporting.
                        if (!application.startDownload(value, ad.getName(), ad.getMd5(), downloadStat)) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }
}
