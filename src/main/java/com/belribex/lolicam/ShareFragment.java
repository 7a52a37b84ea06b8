/*
 * Shows the after-save share screen: a grid of five share targets, an ad area, and a routine that
 * writes captured raw frames into an animated GIF. onCreateView binds the views and fills the grid
 * through initShareItems. A tap on grid cell N calls shareToPlatform(N), which sends either a web
 * link (for .mp4 files) or the image file at filePath to the matching platform, and outcomes come
 * back through umShareListener. An ad config response reaching AdCallback either shows an own ad
 * through showAd or loads a native ad into adContainer. startEncodeThread starts a GifExportTask
 * on a new thread, and DismissHandler closes the progress dialog on message 100.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import okhttp3.Request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.belribex.vapor.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareFragment extends ScreenSizeFragment {
    /**
     * Path of the saved output. shareToPlatform shares it as a link when it ends in ".mp4"
     * (case-insensitive) and as an image file otherwise, so it must be set before any grid cell is
     * tapped.
     */
    public String filePath;
    public ImageView titleIcon;
    public TextView titleText;
    public GridView shareGrid;
    public ShareAdapter shareAdapter;
    public SimpleDraweeView adCover;
    public DismissHandler dismissHandler;
    /**
     * Stopped in onStop and when the fragment is hidden, and stopped then released in
     * onDestroyView; null means there is nothing to stop.
     */
    public VideoPlayer videoPlayer = null;
    public Dialog progressDialog;
    public TextureView videoTexture;
    public FrameLayout adContainer;
    public View picContainer;
    public SimpleDraweeView picView;
    public TextView contentText;
    /**
     * initShareItems fills this list and shareIcons in parallel, so index i in both is the same
     * target, and that index is also the id that shareToPlatform switches on.
     */
    public List<String> shareLabels;
    public List<Integer> shareIcons;
    public View saveGifLayout;
    /**
     * DismissHandler reads this to decide whether closing the dialog also shows the "gif saved"
     * toast.
     */
    public boolean showSaveToast = false;
    public boolean gifMode;
    /**
     * Each buildGif call replaces this with a fresh instance and uses it to turn each raw frame
     * file into a Bitmap.
     */
    public VideoEncoder frameLoader;
    public View playIcon;
    /** Pro users get no interstitial here. */
    public boolean isPro;


    /***
     *
     * 第三方分享监听
     */
    public UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // getActivity() returns null once the fragment is detached, and a share result can
            // arrive after that, so each callback returns early rather than build a toast without
            // a context.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The toast text is the platform enum's string followed by the localized outcome
            // message; the analytics event then logs the same outcome under "saved_share_result".
            Toast.makeText(activity, share_media + activity.getResources().getString(R.string.sharephoto_msg_success), Toast.LENGTH_SHORT).show();

            //保存后分享成功率浏览
            Analytics.logEvent(getActivity(), "saved_share_result", "成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Toast.makeText(activity, share_media + activity.getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();

            //保存后分享失败浏览
            Analytics.logEvent(getActivity(), "saved_share_result", "失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Toast.makeText(activity, share_media + activity.getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();

            //保存后分享取消浏览
            Analytics.logEvent(getActivity(), "saved_share_result", "取消");
        }

        // Nothing is shown when a share begins; only the three outcomes produce a toast and an
        // event.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Static forwarder to shareToPlatform for callers that hold only a fragment reference.
     */
    public static void shareFrom(ShareFragment fragment, int id) {
        fragment.shareToPlatform(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sharephoto, container, false);

        picContainer = v.findViewById(R.id.fl_pic);
        picView = (SimpleDraweeView) v.findViewById(R.id.sim_pic);

        titleText = (TextView) v.findViewById(R.id.share_tit_txt);
        contentText = (TextView) v.findViewById(R.id.share_content_txt);
        titleIcon = (ImageView) v.findViewById(R.id.share_tit_igv);
        shareGrid = (GridView) v.findViewById(R.id.share_content_lv);

        View shareCancelView = v.findViewById(R.id.share_cancel_rl);
        shareCancelView.setOnClickListener(new HideFragmentClickListener(this));
        View shareHomeView = v.findViewById(R.id.share_home_rl);
        shareHomeView.setOnClickListener(new ExitClickListener(this));

        // These three views are found by tag rather than by id, so the layout must carry these
        // exact tag strings or the fields stay null.
        saveGifLayout = v.findViewWithTag("saveGifLayoutTag");
        videoTexture = (TextureView) v.findViewWithTag("sharePhotoTextureView");
        playIcon = v.findViewWithTag("sharePhotoPlayIcon");

        adCover = (SimpleDraweeView) v.findViewById(R.id.ad_cover);
        RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adCover.getLayoutParams();
        // The ad cover spans the inherited screenWidth at 16:9 using integer division. For
        // example, 1080 wide gives 1080 * 9 / 16 = 607 high.
        int width = screenWidth;
        int height = width * 9 / 16;
        adParams.width = width;
        adParams.height = height;
        adCover.setLayoutParams(adParams);

        adContainer = (FrameLayout) v.findViewById(R.id.fragment_ad);

        // Must run after shareGrid is bound, since it sets the adapter on that grid.
        initShareItems();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only here is the player released; onStop and onHiddenChanged just stop it.
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding stops playback; becoming visible again starts nothing here.
        if (hidden && videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Ids 0 to 4 follow the order in which initShareItems adds targets (QQ, QZONE, SINA, WEIXIN,
     * WEIXIN_CIRCLE), because the adapter passes the grid position straight in; any other id does
     * nothing. Every case first logs a "saved_share" event. It then shares an .mp4 as a web link
     * from buildWebShare, with a platform-specific title and text, and any other file as a UMImage
     * of the file with QUALITY compression.
     */
    public final void shareToPlatform(int id) {
        switch (id) {
            // qq
            case 0:
                Analytics.logEvent(getActivity(), "saved_share", "QQ");
                // The check runs on the lowercased path, so ".MP4" also counts as video. The video
                // file itself is never attached, only a link to AppConstants.shareUrl.
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    String title = getResources().getString(R.string.setting_share_tit_qq);
                    String text = getResources().getString(R.string.setting_share_content_qq);
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(buildWebShare(title, text))
                            .setCallback(umShareListener).share();
                } else {
                    UMImage thumb = new UMImage(getActivity(), new File(filePath));
                    thumb.compressStyle = UMImage.CompressStyle.QUALITY;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(thumb)
                            .setCallback(umShareListener)
                            .share();
                }

                break;
            // qqz
            case 1:
                Analytics.logEvent(getActivity(), "saved_share", "QQ空间");
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    String title = getResources().getString(R.string.setting_share_tit_qzone);
                    String text = getResources().getString(R.string.setting_share_content_qzone);
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(buildWebShare(title, text))
                            .setCallback(umShareListener).share();
                } else {
                    UMImage thumb = new UMImage(getActivity(), new File(filePath));
                    thumb.compressStyle = UMImage.CompressStyle.QUALITY;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(thumb)
                            .setCallback(umShareListener)
                            .share();
                }

                break;
            // wb
            case 2:
                Analytics.logEvent(getActivity(), "saved_share", "微博");
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    String title = getResources().getString(R.string.setting_share_tit_sina);
                    String text = getResources().getString(R.string.setting_share_content_sina);
                    String des = getResources().getString(R.string.setting_share_des_sina);
                    // Only the SINA target adds text beside the media: a video description for
                    // links and a separate photo description for images.
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(buildWebShare(title, text))
                            .withText(des)
                            .setCallback(umShareListener).share();
                } else {
                    UMImage thumb = new UMImage(getActivity(), new File(filePath));
                    thumb.compressStyle = UMImage.CompressStyle.QUALITY;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(thumb)
                            .withText(getActivity().getResources().getString(R.string.photo_share_des_sina))
                            .setCallback(umShareListener)
                            .share();
                }

                break;
            // weixin
            case 3:
                Analytics.logEvent(getActivity(), "saved_share", "微信");
                if (filePath.toLowerCase().endsWith(".mp4")) {
                    String title = getResources().getString(R.string.setting_share_tit_weixin);
                    String text = getResources().getString(R.string.setting_share_content_weixin);
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(buildWebShare(title, text))
                            .setCallback(umShareListener).share();
                } else {
                    UMImage thumb = new UMImage(getActivity(), new File(filePath));
                    thumb.compressStyle = UMImage.CompressStyle.QUALITY;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(thumb)
                            .setCallback(umShareListener)
                            .share();
                }

                break;
            // pyq
            case 4:
                Analytics.logEvent(getActivity(), "saved_share", "朋友圈");
                if (filePath.toLowerCase().endsWith(".mp4")) {

                    String title = getResources().getString(R.string.setting_share_tit_pyq);
                    String text = getResources().getString(R.string.setting_share_content_pyq);
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(buildWebShare(title, text))
                            .setCallback(umShareListener).share();
                } else {
                    UMImage thumb = new UMImage(getActivity(), new File(filePath));
                    thumb.compressStyle = UMImage.CompressStyle.QUALITY;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(thumb)
                            .setCallback(umShareListener)
                            .share();
                }

                break;
        }
    }


    /**
     * Each call starts a new thread running a GifExportTask that is given this fragment; the call
     * returns at once.
     */
    public final void startEncodeThread() {
        Thread t = new Thread(new GifExportTask(this));
        t.start();
    }

    /**
     * Deletes the gifImg folder under the app storage dir (where the frames are written). Any failure is ignored.
     */
    public void clearGifCache() {
        String path = AppStorage.getStorageDir(getActivity()).getAbsolutePath() + "/gifImg";
        try {
            FileUtils.deleteDirectory(path);
        } catch (Exception e) {
        }
    }


    /*
        初始化 share item
     */
    public final void initShareItems() {
        // New lists and a new adapter are built on every call, so calling it again from
        // onLocaleChanged2 replaces the grid contents instead of appending a second set of five.
        shareIcons = new ArrayList<>();
        shareLabels = new ArrayList<>();

        shareLabels.add(getActivity().getResources().getString(R.string.sharephoto_qq));
        shareIcons.add(R.drawable.share_qq);

        shareLabels.add(getActivity().getResources().getString(R.string.sharephoto_zone));
        shareIcons.add(R.drawable.share_zone);

        shareLabels.add(getActivity().getResources().getString(R.string.sharephoto_sina));
        shareIcons.add(R.drawable.share_sina);

        shareLabels.add(getActivity().getResources().getString(R.string.sharephoto_weixin));
        shareIcons.add(R.drawable.share_wechat);

        shareLabels.add(getActivity().getResources().getString(R.string.sharephoto_pyq));
        shareIcons.add(R.drawable.share_pyq);

        // The adapter reads the fragment's shareIcons field on each getCount and getView call, so
        // it always sees the lists built just above.
        shareAdapter = new ShareAdapter(getActivity());
        shareGrid.setAdapter(shareAdapter);
    }

    /**
     * Static forwarders let other classes reach showAd, the ad container and buildGif through a
     * fragment reference.
     */
    public static void showAdFrom(ShareFragment fragment, AdItem adInfo) {
        fragment.showAd(adInfo);
    }

    public static FrameLayout getAdContainer(ShareFragment fragment) {
        return fragment.adContainer;
    }

    public static String buildGifFor(ShareFragment fragment, String[] filesUrls, String gifImgDir) {
        return fragment.buildGif(filesUrls, gifImgDir);
    }


    /*
        显示广告
        @param adInfo
     */
    public final void showAd(final AdItem adInfo) {
        // A null item returns before the cover is made visible, so it keeps whatever visibility it
        // had.
        if (adInfo == null) {
            return;
        }

        adCover.setVisibility(View.VISIBLE);

        // Autoplay is on, so an animated ad image starts playing as soon as it loads.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(adInfo.getImage()))
                .setAutoPlayAnimations(true)
                .build();
        adCover.setController(controller);

        //display
        AdUtils.reportAdIfEnabled(3, 1, adInfo.getId(), adInfo.getIsStatAd());

        // The listener captures adInfo, so each showAd call replaces the click target with the
        // latest item.
        adCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = adInfo.getLinkType();
                String url = adInfo.getLinkId();

                //click
                AdUtils.reportAdIfEnabled(3, 2, adInfo.getId(), adInfo.getIsStatAd());

                // Link type "1" opens WebActivity in the app with the link as the "url" extra.
                // Type "2" hands the link to any app that handles ACTION_VIEW. Type "3" starts a
                // download. Any other type does nothing beyond the click report.
                if ("1".equals(type)) {
                    //jump to web page
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "" + url);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
                } else if ("2".equals(type)) {
                    Uri uri = Uri.parse("" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if ("3".equals(type)) {        //download apk, and install
                    //download
                    AdUtils.reportAdIfEnabled(3, 3, adInfo.getId(),adInfo.getIsStatAd());

                    //install
                    AdInfo installCallback = AdUtils.createEvent(3, 4, adInfo.getId());
                    // The install event goes to the download only when the ad's stat flag is "1";
                    // equals is called on getIsStatAd(), so it must not be null here.
                    if (!adInfo.getIsStatAd().equals("1")) {
                        installCallback = null;
                    }
                    if (LoliCamApplication.instance != null) {
                        boolean success = LoliCamApplication.instance.startDownload(url, adInfo.getName(), adInfo.getMd5(), installCallback);
                        // A false return from startDownload shows the "start downloading" toast;
                        // when the application instance is null, the click starts no download.
                        if (!success) {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * Writes an animated GIF into gifImgDir, named by System.nanoTime() plus ".gif", and returns
     * that path. It drives GifEncoder's fields and low-level writers directly. The header is
     * written once. The screen descriptor, global palette and loop extension go out with the first
     * frame. Each frame then gets a graphic control extension, an image descriptor, an optional
     * local palette and pixel data, and the trailer comes last. The path is returned whether or
     * not the writes succeeded.
     */
    public final String buildGif(String[] filesUrls, String gifImgDir) {
        frameLoader = new VideoEncoder();
        long t1 = System.currentTimeMillis();
        String timeTag = System.nanoTime() + ".gif";
        String gifPath = StringUtils.concatThree(gifImgDir, "/", timeTag);
        GifEncoder encoder = new GifEncoder();

        // 1000 / 120 = 8.33, which rounds to a delay of 8. With repeat 0 the first frame writes
        // the loop extension, since only a negative repeat skips it.
        float frameRate = 120.0f;
        encoder.delay = Math.round(1000f / frameRate);
        encoder.repeat = 0;
        encoder.quality = 5;

        // open the output file and write the GIF header
        boolean started;
        try {
            // If FileOutputStream throws, for example because the folder is missing, control lands
            // in the outer catch: started stays false, every frame is skipped and no file is made.
            encoder.out = new BufferedOutputStream(new FileOutputStream(gifPath));
            OutputStream stream = encoder.out;
            if (stream == null) {
                started = false;
            } else {
                // closeStream is cleared while the header is written and set to true afterwards,
                // so the trailer step closes the file stream.
                encoder.closeStream = false;
                encoder.out = stream;
                started = false;
                try {
                    // "GIF89a" is the standard GIF signature and version; if writing it fails,
                    // started stays false and every frame is skipped.
                    encoder.writeString("GIF89a");
                    started = true;
                } catch (IOException e) {
                }
                encoder.started = started;
            }
            encoder.closeStream = true;
        } catch (IOException e) {
            started = false;
        }
        encoder.started = started;

        // Frame size comes from the first path, split on "_": part 1 is width, part 2 is height
        // without ".raw". For example "f_480_640.raw" gives 480 x 640. filesUrls must hold at
        // least one entry; only the file name is split, so the folders may hold "_".
        String firstPath = filesUrls[0];
        String[] strings = new File(firstPath).getName().split("_");
        String wStr = strings[1];
        String hStr = strings[2];
        hStr = hStr.replace(".raw", "");
        // parseInt throws NumberFormatException on a non-numeric part, and a name with fewer than
        // two "_" throws ArrayIndexOutOfBoundsException; neither is caught in this method.
        int w = Integer.parseInt(wStr);
        int h = Integer.parseInt(hStr);

        for (int i = 0; i < filesUrls.length; i++) {
            String url = filesUrls[i];
            // Every frame is loaded at the first file's size. A null bitmap skips that frame
            // without stopping the loop.
            Bitmap bm = frameLoader.loadBitmap(url, w, h);
            if (bm != null && encoder.started) {
                // append the bitmap as one frame
                try {
                    // With hasFixedSize, the output dimensions come from fixedWidth and
                    // fixedHeight rather than from the bitmap.
                    if (encoder.hasFixedSize) {
                        int fixedWidth = encoder.fixedWidth;
                        int fixedHeight = encoder.fixedHeight;
                        encoder.width = fixedWidth;
                        encoder.height = fixedHeight;
                    } else {
                        int bitmapWidth = bm.getWidth();
                        int bitmapHeight = bm.getHeight();
                        encoder.width = bitmapWidth;
                        encoder.height = bitmapHeight;
                    }
                    encoder.image = bm;
                    // Both calls run after image is set and before any byte of this frame is
                    // written.
                    encoder.getImagePixels();
                    encoder.analyzePixels();
                    if (encoder.firstFrame) {
                        // logical screen descriptor, global palette and loop extension
                        encoder.writeShort(encoder.width);
                        encoder.writeShort(encoder.height);
                        // In the GIF logical screen descriptor, 0xf0 sets the global color table
                        // flag (0x80) and the color resolution bits (0x70), and palSize fills the
                        // low three bits as the table size. The two zero bytes are the background
                        // color index and the pixel aspect ratio.
                        encoder.out.write(encoder.palSize | 0xf0);
                        encoder.out.write(0);
                        encoder.out.write(0);
                        encoder.writePalette();
                        if (encoder.repeat >= 0) {
                            encoder.writeNetscapeExt();
                        }
                    }
                    encoder.writeGraphicCtrlExt();
                    // image descriptor
                    encoder.out.write(44);
                    encoder.writeShort(0);
                    encoder.writeShort(0);
                    encoder.writeShort(encoder.width);
                    encoder.writeShort(encoder.height);
                    // The first frame uses the global palette written above, so its packed byte is
                    // 0 (no local table). Later frames set the local color table flag 0x80 with
                    // palSize and write their own palette right after.
                    if (encoder.firstFrame) {
                        encoder.out.write(0);
                    } else {
                        encoder.out.write(encoder.palSize | 0x80);
                    }
                    if (!encoder.firstFrame) {
                        encoder.writePalette();
                    }
                    encoder.writePixels();
                    // Cleared after the first written frame, so the screen descriptor and loop
                    // extension are written only once.
                    encoder.firstFrame = false;
                } catch (IOException e) {
                    // A failed write leaves a partial frame, so stop and remove the incomplete file.
                    encoder.started = false;
                    try {
                        encoder.out.close();
                    } catch (IOException ignored) {
                    }
                    // After this delete, the trailer block below is skipped because started is
                    // false, and the returned path names a file that no longer exists.
                    new File(gifPath).delete();
                    break;
                }
            }
        }

        // write the trailer and reset the encoder
        if (encoder.started) {
            encoder.started = false;
            try {
                // 59 is the GIF trailer byte ';'. flush pushes buffered bytes out before the
                // optional close.
                encoder.out.write(59);
                encoder.out.flush();
                if (encoder.closeStream) {
                    encoder.out.close();
                }
            } catch (IOException e) {
            }
            // Resets the encoder fields to their starting values, with firstFrame back to true.
            encoder.transIndex = 0;
            encoder.out = null;
            encoder.image = null;
            encoder.pixels = null;
            encoder.indexedPixels = null;
            encoder.colorTab = null;
            encoder.closeStream = false;
            encoder.firstFrame = true;
        }

        long t2 = System.currentTimeMillis();


        return gifPath;
    }


    @Override
    public void onLocaleChanged2(Locale l) {
        // Re-reads the title and description for the new locale, then rebuilds the share lists and
        // adapter.
        titleText.setText(getActivity().getResources().getString(R.string.sharephoto_tit));
        contentText.setText(getActivity().getResources().getString(R.string.sharephoto_desc));

        //label
        initShareItems();
    }

    /*
        分享adapter
     */
    public class ShareAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public ShareAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count and items come from the fragment's current shareIcons, one grid cell per
            // entry.
            return shareIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return shareIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the ViewHolder stored in its tag. The click listener and icon are
         * set on every call because a recycled row may now sit at a different position, and only
         * the icon is bound, not a label.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_share_save_list_item,
                        null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.all_rl);
                holder.icon = (ImageView) convertView.findViewById(R.id.share_igv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is the share id, so the grid order must match the cases in
                    // shareToPlatform.
                    shareToPlatform(position);
                }
            });

            //icon
            int sourceId = shareIcons.get(position);
            holder.icon.setBackgroundResource(sourceId);

            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout layout;
            public ImageView icon;
        }
    }

    /**
     * Holds the fragment only through a WeakReference. Message what 100 dismisses progressDialog
     * and may show a toast, while other message codes are ignored, as is message 100 once the
     * fragment has been collected.
     */
    public class DismissHandler extends Handler {
        public WeakReference<ShareFragment> fragmentRef;

        public DismissHandler(ShareFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                ShareFragment f = fragmentRef.get();
                if (f != null) {
                    //hide loading
                    if (f.progressDialog != null) {
                        f.progressDialog.dismiss();
                    }

                    //gif saved
                    if (showSaveToast) {
                        Toast.makeText(f.getActivity(), R.string.gif_saved, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Builds the link used for video shares: AppConstants.shareUrl with the given title and
     * description and the app's share icon as the thumbnail.
     */
    public final UMWeb buildWebShare(String title, String text) {
        final UMWeb web = new UMWeb(AppConstants.shareUrl);
        web.setTitle(title);
        web.setDescription(text);
        UMImage thumb = new UMImage(getActivity(), R.drawable.share_app_icon);
        web.setThumb(thumb);

        return web;
    }

    /*
        广告回调接口
     */
    public class AdCallback extends ResponseCallback2 {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(Object obj, int requestId) {
            // The response must be a String. This cast sits outside the try, so a non-String
            // throws out of onSuccess.
            String response = (String) obj;
            try {
                AdResponse adResponse = AppUtils.parseConfigResponse(response);
                AdResponse.AdConfig adConfig = adResponse.getData();

                // Type "1" shows the interstitial item through showAd. Type "2" makes adContainer
                // visible and loads a native ad into R.id.fragment_ad, but only when the
                // third_party_ad bool resource is true and WelcomeActivity.permissionGranted is
                // set. Other types do nothing, and any exception, such as missing data or a null
                // type, is swallowed so no ad is shown.
                String adType = adConfig.getType();
                if (adType.equals("1")) {
                    AdItem adInfo = adConfig.getInterstitial();
                    showAdFrom(ShareFragment.this ,adInfo);
                } else if (adType.equals("2")) {
                    boolean thirdPartyAd = getActivity().getResources().getBoolean(R.bool.third_party_ad);
                    if (thirdPartyAd && WelcomeActivity.permissionGranted) {
                        getAdContainer(ShareFragment.this).setVisibility(View.VISIBLE);
                        Analytics.loadAd(getActivity(), getActivity().getResources().getString(R.string.ad_app_id), getActivity().getResources().getString(R.string.ad_native_save_post_id), R.id.fragment_ad, 10);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(Call tag, Exception e, int requestId) {
        }

        @Override
        public void onResponse(Request urlStringPack, int requestId) {
        }
    }
}
