/*
 * Builds a horizontal sticker list and fills it in stages. onCreateView sets up the RecyclerView
 * and, when a resource flag allows, creates the adapter and starts a background scan of bundled
 * asset files. When the scan finishes on the main thread, the adapter's items are replaced with
 * the optional placeholder, any cached dynamic stickers and the asset stickers. Then, depending on
 * the app's package name, up to two signed HTTP requests start, and their callbacks splice more
 * stickers into the same shared adapter.items list. All three request methods build the same
 * appId, sign, ts, appversion and osid query, and none of them reports failures to the user.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.vapor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal sticker strip. Item 0 is a null placeholder when the more-sticker flag is set. Cached
 * dynamic stickers and asset stickers follow it, and server stickers are inserted right after the
 * placeholder, or at the front without one.
 */
public class StickerFragment extends ScreenSizeFragment {
    /**
     * Set once in onCreateView from ProUtils.isPro() and not refreshed anywhere else in this
     * class.
     */
    public boolean isEnabled;
    public RecyclerView recyclerView;
    /**
     * Cached panel fragment; it is looked up or created on the first onMoreStickerClick and handed
     * to toggleFragment on later clicks.
     */
    public StickerPanelFragment moreStickerFragment;
    /**
     * Stays null when the sticker_list boolean resource is false; onLocaleChanged and the network
     * callbacks check for that before touching it.
     */
    public TemplateAdapter adapter;

    /**
     * A full data-set change rebinds every row, so visible views are redrawn under the new locale.
     * Before the adapter exists, this does nothing.
     */
    @Override
    public void onLocaleChanged(Locale locale) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cutpaste_sticker_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rev_list_sticker);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // With change animations off, rows do not cross-fade when notifyItemChanged(0) redraws the
        // first row in onMoreStickerClick.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        getActivity();
        getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        getActivity().getResources().getString(R.string.app_id);
        getActivity().getResources().getString(R.string.app_secret);
        isEnabled = ProUtils.isPro();

        // The adapter, spacing and loading all depend on this flag. When it is false, the list
        // stays empty and none of the load methods start from here.
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.sticker_list)) {
            adapter = new TemplateAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            // Both spacing resources are integers in dp and are converted to pixels before being
            // handed to the decoration.
            int paddingLeft = AppUtils.dipToPx(getActivity(), getActivity().getResources().getInteger(R.integer.sticker_hor_recycle_padding_edge));
            int paddingBetween = AppUtils.dipToPx(getActivity(), getActivity().getResources().getInteger(R.integer.sticker_hor_recycle_padding_between));

            recyclerView.addItemDecoration(new GridSpacingItemDecoration(paddingBetween, 0, paddingBetween, 0, paddingLeft, 0, paddingLeft, 0));

            // The scan has to start after the adapter exists, because its onPostExecute writes
            // straight into adapter.items.
            new LocalStickerLoadTask().execute();

            // The task's results are applied in a later main-thread callback, so this listener is
            // in place before any items appear.
            adapter.onItemClickListener = new StickerStripClickListener(this);
        }
        return v;
    }

    /**
     * Signs appId + ts + appSecret, with ts as the current time in seconds, and requests the
     * local-sticker list. On success, each returned item becomes a TypedFileItem inserted near the
     * front in response order.
     */
    public final void loadLocalStickerList() {
        String s = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "lolicam/getLocalStickerList.php");
        String ts = AppUtils.currentTimeSeconds();
        String sign = SignUtil.sign(ApiClient.appId + ts + ApiClient.appSecret);
        // buildPair returns a new builder holding s plus "?appId=", so the chain yields a URL like
        // BASE?appId=A&sign=S&ts=T&appversion=V&osid=2.
        s = StringUtils.buildPair(s, "?appId=")
                .append(ApiClient.appId).append("&sign=").append(sign).append("&ts=")
                .append(ts).append("&appversion=").append(LoliCamApplication.getAppVersion())
                .append("&osid=2").toString();
        ApiClient.get(s, new HttpCallback() {

            @Override
            public void onResponse(Object response, int id) {
                String src = (String) response;
                LocalStickerResponse wrapper;
                // A parse exception ends the callback with the list unchanged, and so does a null
                // envelope or payload below.
                try {
                    wrapper = AppUtils.fromJson(src, LocalStickerResponse.class);
                } catch (Exception e) {
                    return;
                }
                if (wrapper == null || wrapper.getData() == null) {
                    return;
                }

                List<AdListResponse.AdListItem> data = wrapper.getData();
                // New items go in before the asset stickers. For example, [placeholder, a, b] plus
                // server stickers x, y becomes [placeholder, x, y, a, b]. Without a null
                // placeholder at item 0, insertion starts at 0.
                if (data != null && data.size() > 0 && adapter != null) {
                    // files is the adapter's own list, so inserting here changes what the adapter
                    // shows once it is notified; there is no copy to keep in sync.
                    List files = adapter.items;
                    int insertStart = 0;
                    if (!files.isEmpty() && files.get(0) == null) {
                        insertStart = 1;
                    }
                    for (AdListResponse.AdListItem sticker : data) {
                        TypedFileItem item = new TypedFileItem();
                        item.setThumb(sticker.getThumb());
                        item.setPhotoPath(sticker.getImage());
                        item.setFileType(sticker.getFileType());
                        item.setPhotoId(sticker.getId());
                        // The post-increment keeps response order: the first item lands at the
                        // start index and each next one right after it.
                        files.add(insertStart++, item);
                    }
                    // A full refresh covers every shifted position at once, since each insert
                    // moves all later items.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Returns early when the application already holds a non-empty dynamic list, since
     * onPostExecute has already put those cached items into the list. Otherwise it requests with
     * index=1 and count=500, caches the result on the application and inserts it after any
     * placeholder.
     */
    public final void loadDynamicStickerList() {
        List<AdListResponse.AdListItem> cached = LoliCamApplication.instance.getAdList();
        if (cached != null && !cached.isEmpty()) {
            return;
        }
        String s = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "lolicam/getDynamicStickerList.php");
        String ts = AppUtils.currentTimeSeconds();
        String sign = SignUtil.sign(ApiClient.appId + ts + ApiClient.appSecret);
        s = StringUtils.buildPair(s, "?appId=")
                .append(ApiClient.appId).append("&sign=").append(sign).append("&ts=")
                .append(ts).append("&appversion=").append(LoliCamApplication.getAppVersion())
                .append("&osid=2&index=1&count=500").toString();

        ApiClient.get(s, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                String src = (String) response;
                AdListResponse.DynamicStickerData data;
                try {
                    AdListResponse wrapper = AppUtils.fromJson(src, AdListResponse.class);
                    // If fromJson returns null, getData() throws inside this try, so the callback
                    // returns just as it would on a parse failure.
                    data = wrapper.getData();
                } catch (Exception e) {
                    return;
                }

                if (data == null) {
                    return;
                }
                List<AdListResponse.AdListItem> dynamicList = data.getList();
                if (dynamicList != null && dynamicList.size() > 0) {
                    // The list is cached even when adapter is null, so the next asset load in
                    // onPostExecute can use it and the early return above skips a repeat request.
                    LoliCamApplication.instance.setAdList(dynamicList);
                    if (adapter != null) {
                        List files = adapter.items;
                        int insertStart = 0;
                        if (!files.isEmpty() && files.get(0) == null) {
                            insertStart = 1;
                        }
                        for (AdListResponse.AdListItem item : dynamicList) {
                            TypedFileItem typedItem = new TypedFileItem();
                            typedItem.setThumb(item.getThumb());
                            typedItem.setPhotoPath(item.getImage());
                            typedItem.setFileType(item.getFileType());
                            typedItem.setPhotoId(item.getId());
                            files.add(insertStart++, typedItem);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * Offline, it logs the click with an offline label, shows a toast and stops. Otherwise it
     * clears the stored stickerNewShow value if it is 1, refreshes the activity's tab badges and
     * shows or toggles the panel.
     */
    public final void onMoreStickerClick() {
        if (!LoliCamApplication.instance.isNetworkAvailable()) {
            Analytics.logEvent(getActivity(),"edit_more_sticker_click","无网络");
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        Analytics.logEvent(getActivity(),"edit_more_sticker_click","有网络");
        // When the stored value is 1, it is saved as 0 and row 0 is redrawn so that row can
        // reflect the change.
        if (UserInfoStore.stickerNewShow == 1L) {
            UserInfoStore.saveLong(getActivity(), "stickerNewShow", 0L);
            adapter.notifyItemChanged(0);
        }
        ((CutpasteActivity) getActivity()).updateNewTabBadges();
        // Looking up the tag first finds a panel already in the activity's fragment manager, so a
        // second copy is not added. A new panel is added with bottom slide animations only when
        // none is found.
        if (moreStickerFragment == null) {
            final String clz = StickerPanelFragment.class.getName();
            moreStickerFragment = (StickerPanelFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag(clz);
            if (moreStickerFragment == null) {
                moreStickerFragment = new StickerPanelFragment();
                this.addFragment(moreStickerFragment, R.id.fragment_container_more, R.anim.push_bottom_in, R.anim.push_bottom_out, clz, true);
            }
        } else {
            // Once cached, the panel goes to toggleFragment instead of being added again.
            this.toggleFragment(moreStickerFragment);
        }
    }

    /**
     * Off the main thread, lists asset folder "c", sorts the names with FrameNameComparator and
     * keeps those ending in ".wf". Each becomes an AssetSticker whose path and thumbnail are the
     * same asset path; for example, "12_x.wf" gives path "c/12_x.wf" and id "12".
     */
    public class LocalStickerLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The fragment may already be detached when the task runs; onPostExecute then stops at
            // its own activity check.
            if (getActivity() == null) {
                return null;
            }

            Context context = getActivity();
            String folderPath = "c";
            final String sticker_suffix  = ".wf";
            List<AssetSticker> stickers = new ArrayList<>();
            try {
                // list() returns names relative to folderPath, so the folder prefix is added back
                // below to form a usable asset path.
                String[] files = context.getAssets().list(folderPath);
                if (files != null && files.length > 0) {
                    Arrays.sort(files, new FrameNameComparator());
                    for (String fileName : files) {
                        if (TextUtils.isEmpty(fileName)) {
                            continue;
                        }

                        if (fileName.endsWith(sticker_suffix)) {
                            final String fullPath = StringUtils.appendTwo(new StringBuilder(),(folderPath + "/"),fileName);
                            // the sticker id is the file name part before the first underscore
                            String id = fileName.split("_")[0];
                            AssetSticker sticker = new AssetSticker();
                            sticker.setPhotoId(id);
                            sticker.setPhotoPath(fullPath);
                            sticker.setThumb(fullPath);
                            stickers.add(sticker);
                        }
                    }
                }
            } catch (IOException e) {
                // Ignored
            }
            return stickers;
        }

        @Override
        public void onPostExecute(Object o) {
            List stickers = (List) o;
            // The fragment can detach between the scan and this callback, so the activity is
            // checked again before using the adapter.
            if (getActivity() == null) {
                return;
            }
            if (stickers == null || stickers.isEmpty()) {
                return;
            }

            // The order built here is the optional null placeholder, then cached dynamic stickers,
            // then asset stickers. For example, with the flag on, two cached items and three
            // assets, the result is [null, d1, d2, a1, a2, a3].
            List assetStickers = new ArrayList<>();
            if (LoliCamApplication.instance.getResources().getBoolean(R.bool.more_sticker)) {
                assetStickers.add(null);
            }
            List<AdListResponse.AdListItem> dynamicList = LoliCamApplication.instance.getAdList();
            if (dynamicList != null && dynamicList.size() > 0) {
                    for (AdListResponse.AdListItem item : dynamicList) {
                        TypedFileItem typedItem = new TypedFileItem();
                        typedItem.setThumb(item.getThumb());
                        typedItem.setPhotoPath(item.getImage());
                        typedItem.setFileType(item.getFileType());
                        typedItem.setPhotoId(item.getId());
                        assetStickers.add(typedItem);
                    }
            }
            assetStickers.addAll(stickers);

            // The local variable shadows the field. Its list is cleared and refilled in place
            // rather than replaced, so network callbacks that later read adapter.items use the
            // same list object.
            TemplateAdapter adapter = StickerFragment.this.adapter;
            List oldItems = adapter.items;
            oldItems.clear();
            oldItems.addAll(assetStickers);
            adapter.notifyDataSetChanged();
            // Network loads start only after the list is filled, so their inserts land after the
            // placeholder instead of being wiped by the clear above.
            if (LoliCamApplication.instance.getPackageName().equals("com.belribex.vapor")) {
                loadDynamicStickerList();
            }
            if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
                loadLocalSphotoStickers();
            } else if (AppUtils.isLoliCamApp(getContext())) {
                loadLocalStickerList();
            }
        }
    }

    /**
     * Uses the same request, parsing and insertion as loadLocalStickerList against a different
     * endpoint path. onPostExecute calls it only when the package name matches its second fixed
     * value.
     */
    public final void loadLocalSphotoStickers() {
        String s = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "sphoto/getLocalSticker.php");
        String ts = AppUtils.currentTimeSeconds();
        String sign = SignUtil.sign(ApiClient.appId + ts + ApiClient.appSecret);
        s = StringUtils.buildPair(s, "?appId=")
                .append(ApiClient.appId).append("&sign=").append(sign).append("&ts=")
                .append(ts).append("&appversion=").append(LoliCamApplication.getAppVersion())
                .append("&osid=2").toString();
        ApiClient.get(s, new HttpCallback() {

            @Override
            public void onResponse(Object response, int id) {
                String src = (String) response;
                LocalStickerResponse wrapper;
                try {
                    wrapper = AppUtils.fromJson(src, LocalStickerResponse.class);
                } catch (Exception e) {
                    return;
                }
                if (wrapper == null || wrapper.getData() == null) {
                    return;
                }

                List<AdListResponse.AdListItem> data = wrapper.getData();
                // Items go after a leading null placeholder, or at index 0 when the list is empty
                // or starts with a real sticker.
                if (data != null && data.size() > 0 && adapter != null) {
                    List files = adapter.items;
                    int insertStart = 0;
                    if (!files.isEmpty() && files.get(0) == null) {
                        insertStart = 1;
                    }
                    for (AdListResponse.AdListItem sticker : data) {
                        TypedFileItem item = new TypedFileItem();
                        item.setThumb(sticker.getThumb());
                        item.setPhotoPath(sticker.getImage());
                        item.setFileType(sticker.getFileType());
                        item.setPhotoId(sticker.getId());
                        files.add(insertStart++, item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
}
