/*
 * Shows sticker categories in a horizontal tab strip above a four-column grid of stickers.
 * loadCategories posts a signed request and fills CategoryAdapter. When the history flag is on and
 * the user is Pro, it first puts a local "resourceHistory" tab at the front and selects the tab
 * after it. loadItems then shows a cached StickerListAdapter for the category or creates one,
 * filling it from HistoryDbHelper for history or from a signed getStickerList request. A Pro tap
 * saves the sticker to history, reports it and passes it to StickerHelper.broadcastOnlineSticker
 * before toggling the panel; taps on the history tab are checked with checkResourceStatus first.
 * Non-Pro taps open PaymentActivity.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StickerPanelFragment extends ScreenSizeFragment implements View.OnClickListener {
    public RecyclerView categoryList;
    public CategoryAdapter categoryAdapter;
    public RecyclerView itemList;
    /**
     * One adapter per category id, so returning to a tab reuses its items without a new request.
     */
    public Map<String, StickerListAdapter> itemAdapters;
    /**
     * Id of the tab now shown; it forms the analytics label for non-history taps.
     */
    public String currentCategory;
    /**
     * Cached ProUtils.isPro result, read when the history tab is added and on every sticker tap.
     */
    public boolean isProUser;


    /**
     * Signs the request: putAndNewBuilder stores appId and returns a builder, appId and the
     * timestamp are appended, and putSignedValue stores the result under "sign" using appSecret.
     * "ts" carries that same timestamp. The sticker id is sent as "id" with "type" and "osid" set
     * to "2". The caller's callback receives the response.
     */
    public final void checkResourceStatus(String resourceId, ResponseCallback2 callback) {
        String url = ApiClient.BASE_URL + "lolicam/checkResourceStatus.php";
        String timestamp = AppUtils.currentTimeSeconds();
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder builder = StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId);
        builder.append(ApiClient.appId).append(timestamp);
        StringUtils.putSignedValue(builder, ApiClient.appSecret, params, "sign");
        params.put("ts", timestamp);
        params.put("appversion", LoliCamApplication.getAppVersion());
        params.put("osid", "2");
        params.put("id", resourceId);
        params.put("type", "2");
        ApiClient.addDeviceInfo(params);

        ApiClient.post(url, params, callback);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        categoryList = (RecyclerView) view.findViewById(R.id.rv_categories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setHasFixedSize(true);
        // With no item animator, selection changes rebind the tabs without change animations.
        categoryList.setItemAnimator(null);
        categoryAdapter = new CategoryAdapter(getContext());
        categoryAdapter.onItemClickListener = new BannerItemClickListener(this);
        categoryList.setAdapter(categoryAdapter);

        itemList = (RecyclerView) view.findViewById(R.id.rv_items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(gridLayoutManager);
        itemList.setHasFixedSize(true);
        itemList.setItemAnimator(new DefaultItemAnimator());
        // The integer resource is in dp and is converted once; the same pixel value serves as grid
        // padding and as all four spacing values of the decoration.
        int padding = AppUtils.dipToPx(getContext(), (float) getContext().getResources().getInteger(R.integer.template_recycle_item_padding));
        itemList.setPadding(padding, padding, padding, padding);
        itemList.addItemDecoration(new GridSpacingItemDecoration(padding, padding, padding, padding));

        View backBtn = view.findViewById(R.id.btn_cancel);
        int radius = (int) getActivity().getResources().getDimension(R.dimen.zip_list_back_radius);
        ShapeBuilder shapeBuilder = ShapeFactory.createShape();
        shapeBuilder.setSolidColor(getResources().getColor(R.color.sticker_more_back_view));
        shapeBuilder.radius = radius;
        shapeBuilder.applyTo(backBtn);
        backBtn.setOnClickListener(this);

        // A new map for each created view, so adapters cached for an earlier view are dropped.
        itemAdapters = new HashMap<String, StickerListAdapter>();

        loadCategories();
        // The callback of loadCategories reads isProUser, which this call sets right after the
        // request is sent.
        refreshProState();


        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        refreshProState();
    }


    @Override
    public void onResume() {
        super.onResume();

        refreshProState();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // The cancel button makes the same toggleFragment call that a used sticker does.
            toggleFragment(this);
        }
    }


    /**
     * Only the last line changes state, setting isProUser. It runs on create, on resume and on
     * every visibility change, so the next tap sees the current Pro status.
     */
    public void refreshProState() {
        getActivity();
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        isProUser = ProUtils.isPro();
    }


    public final void loadCategories() {
        String url = ApiClient.BASE_URL + "lolicam/getStickerConfig.php";
        String timestamp = AppUtils.currentTimeSeconds();
        HashMap<String, String> params = new HashMap<String, String>();
        StringBuilder builder = StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId);
        builder.append(ApiClient.appId).append(timestamp);
        StringUtils.putSignedValue(builder, ApiClient.appSecret, params, "sign");
        params.put("ts", timestamp);
        ApiClient.addDeviceInfo(params);

        ApiClient.post(url, params, new ResponseCallback2() {
            @Override
            public void onSuccess(Object body, int statusCode) {
                String responseString = (String) body;
                StickerCategoryResponse response = null;
                try {
                    // A response that cannot be parsed ends the callback silently, and the tabs
                    // stay as they were.
                    response = AppUtils.parseJson(responseString, StickerCategoryResponse.class);
                } catch (Exception e) {
                    return;
                }
                if (response != null) {
                    List<Object> items = new ArrayList<Object>();
                    if (response.getData().getList() != null) {
                        items.addAll(response.getData().getList());
                    }
                    // getContext can be null if the fragment detached while the request was in
                    // flight, so it is checked before reading resources.
                    if (getContext() != null && getContext().getResources().getBoolean(R.bool.sticker_history) && isProUser) {
                        StickerCategory historyCategory = new StickerCategory();
                        historyCategory.setName(getContext().getResources().getString(R.string.resource_history));
                        historyCategory.setLscId("resourceHistory");
                        items.add(0, historyCategory);
                        if (response.getData().getList() != null) {
                            response.getData().getList().add(0, historyCategory);
                        }
                    }

                    // The adapter is updated only when at least one tab exists; an empty result
                    // leaves the old tabs.
                    if (items.size() != 0 && categoryAdapter != null) {
                        categoryAdapter.setItems(items, true);
                        // Example: with history on and Pro, items [history, A, B] select and load
                        // A at index 1. If history is the only tab, the size is 1, so the else
                        // branch selects index 0, the history tab itself.
                        if (getContext() != null && getContext().getResources().getBoolean(R.bool.sticker_history) && isProUser && items.size() > 1) {
                            categoryAdapter.setSelectedIndex(1);
                            loadItems(((StickerCategory) items.get(1)).getLscId());
                        } else if (items.size() > 0) {
                            categoryAdapter.setSelectedIndex(0);
                            loadItems(((StickerCategory) items.get(0)).getLscId());
                        }
                    }
                }
            }


            @Override
            public void onFailure(Call call, Exception e, int statusCode) {

            }
        });
    }


    /**
     * A locale change reloads the tab list; adapters already cached in itemAdapters are kept.
     */
    @Override
    public void onLocaleChanged2(Locale locale) {
        loadCategories();
    }


    /**
     * A cache hit only switches the grid adapter. A miss creates the adapter and caches it before
     * loading, so a second call during a pending request reuses it.
     */
    public final void loadItems(final String lscId) {
        StickerListAdapter adapter = itemAdapters.get(lscId);
        if (adapter != null) {
            currentCategory = lscId;
            itemList.setAdapter(adapter);
        } else {
            final StickerListAdapter newAdapter = new StickerListAdapter(getContext());
            newAdapter.onItemClickListener = new MultiTypeRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Pro status is read at tap time, not when the adapter was created.
                    if (isProUser) {
                        final AdListResponse.AdListItem item = newAdapter.items.get(position);
                        // Every Pro tap saves the sticker to history, even from the history tab. A
                        // database that cannot open is ignored, so using the sticker is not
                        // blocked.
                        if (getContext().getResources().getBoolean(R.bool.sticker_history)) {
                            try {
                                HistoryDbHelper.getInstance(getContext()).saveSticker(item.getId(), item.getThumb(), item.getImage(), item.getFileType());
                            } catch (SQLiteCantOpenDatabaseException exception) {
                            }
                        }
                        // History taps are verified with the server first. Without a network a
                        // toast is shown and the tap stops here, after the save above.
                        if (getContext().getResources().getBoolean(R.bool.sticker_history) && "resourceHistory".equals(lscId)) {

                            if (!LoliCamApplication.instance.isNetworkAvailable()) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            checkResourceStatus(item.getId(), new ResponseCallback2() {
                                @Override
                                public void onSuccess(Object body, int statusCode) {
                                    String responseString = (String) body;
                                    StickerDetailResponse response = null;
                                    try {
                                        response = AppUtils.parseJson(responseString, StickerDetailResponse.class);
                                    } catch (Exception e) {
                                        return;
                                    }
                                    // A parsed response with missing data, or with any enabled
                                    // value other than "1", falls to the else branch and is
                                    // treated as disabled.
                                    if (response != null && response.getData() != null && "1".equals(response.getData().getEnabled())) {

                                        // The fragment may have detached while the status request
                                        // was in flight.
                                        if (getContext() != null) {
                                            if (AppUtils.isLoliCamApp(getContext())) {
                                                List<StatItem> statItems = new ArrayList<StatItem>();
                                                StatItem statItem = new StatItem();
                                                statItem.setType("use");
                                                statItem.setSid(item.getId());
                                                statItems.add(statItem);
                                                AdUtils.reportStats(statItems);
                                            }
                                            // History taps use a fixed prefix plus the id, while
                                            // other taps use currentCategory and the id; for
                                            // category "12" and sticker "345" that gives "12_345".
                                            String templateTitle = "从历史记录_" + item.getId();
                                            Analytics.logEvent(getContext(), "edit_click_online_sticker", templateTitle);
                                            StickerHelper.broadcastOnlineSticker(getActivity(), item.getId(), item.getImage(), item.getFileType());
                                            StatRecorder recorder = new StatRecorder(getActivity());
                                            // Adds a "use" entry of kind "onlinesticker" for this
                                            // id to the recorder's entries and notifies the
                                            // recorder.
                                            StringUtils.addEntryAndNotify("use", "onlinesticker", item.getId(), recorder.entries, recorder);
                                            toggleFragment(StickerPanelFragment.this);

                                            // If the history adapter exists, it is refilled from
                                            // the database so that it reflects the save above.
                                            try {
                                                if (itemAdapters.get("resourceHistory") != null) {
                                                    StickerListAdapter stickerListAdapter = itemAdapters.get("resourceHistory");
                                                    List<AdListResponse.AdListItem> stickerItems = HistoryDbHelper.getInstance(getContext()).getStickers();
                                                    stickerListAdapter.items.clear();
                                                    stickerListAdapter.items.addAll(stickerItems);
                                                    stickerListAdapter.notifyDataSetChanged();
                                                }
                                            } catch (SQLiteCantOpenDatabaseException exception) {
                                            }
                                        }
                                    } else {
                                        // A disabled sticker is removed from the database, the
                                        // history list is refilled, and a toast is shown if a
                                        // context is still attached.
                                        try {
                                            HistoryDbHelper.getInstance(getContext()).deleteSticker(item.getId());
                                            if (itemAdapters.get("resourceHistory") != null) {
                                                StickerListAdapter stickerListAdapter = itemAdapters.get("resourceHistory");
                                                List<AdListResponse.AdListItem> stickerItems = HistoryDbHelper.getInstance(getContext()).getStickers();
                                                stickerListAdapter.items.clear();
                                                stickerListAdapter.items.addAll(stickerItems);
                                                stickerListAdapter.notifyDataSetChanged();
                                            }
                                        } catch (SQLiteCantOpenDatabaseException exception) {
                                        }
                                        if (getContext() != null)
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.resource_sticker_disable), Toast.LENGTH_SHORT).show();
                                    }
                                }


                                @Override
                                public void onFailure(Call call, Exception e, int statusCode) {

                                }
                            });

                        } else {
                            if (AppUtils.isLoliCamApp(getContext())) {
                                List<StatItem> statItems = new ArrayList<StatItem>();
                                StatItem statItem = new StatItem();
                                statItem.setType("use");
                                statItem.setSid(item.getId());
                                statItems.add(statItem);
                                AdUtils.reportStats(statItems);
                            }
                            String templateTitle = currentCategory + "_" + item.getId();
                            Analytics.logEvent(getContext(), "edit_click_online_sticker", templateTitle);
                            StickerHelper.broadcastOnlineSticker(getActivity(), item.getId(), item.getImage(), item.getFileType());
                            StatRecorder recorder = new StatRecorder(getActivity());
                            StringUtils.addEntryAndNotify("use", "onlinesticker", item.getId(), recorder.entries, recorder);
                            toggleFragment(StickerPanelFragment.this);

                            try {
                                if (itemAdapters.get("resourceHistory") != null) {
                                    StickerListAdapter stickerListAdapter = itemAdapters.get("resourceHistory");
                                    List<AdListResponse.AdListItem> stickerItems = HistoryDbHelper.getInstance(getContext()).getStickers();
                                    stickerListAdapter.items.clear();
                                    stickerListAdapter.items.addAll(stickerItems);
                                    stickerListAdapter.notifyDataSetChanged();
                                }
                            } catch (SQLiteCantOpenDatabaseException exception) {
                            }
                        }
                    } else {
                        // Non-Pro taps log an event chosen by which app this is, then open
                        // PaymentActivity. In the Vapor app a "proTestType" value of 0 logs the
                        // variant a event, and any other value logs variant b.
                        if (AppUtils.isSphotoApp(getActivity())) {
                            String templateTitle = "从在线贴纸";
                            Analytics.logEvent(getActivity(), "pro_long_introduction_new", templateTitle);
                            PaymentActivity.startWithAnimation(getActivity(), "从在线贴纸");
                        } else if (AppUtils.isLoliCamApp(getActivity())) {
                            String templateTitle = "从在线贴纸";
                            Analytics.logEvent(getActivity(), "pro_new_introduction", templateTitle);
                            PaymentActivity.startWithAnimation(getActivity(), "从在线贴纸");
                        } else if (AppUtils.isVaporApp(getActivity())) {
                            String templateTitle = "从在线贴纸";
                            if (PreferenceHelper.getIntPref(getActivity(), "proTestType") == 0) {
                                Analytics.logEvent(getActivity(), "pro_introduction_test_a", templateTitle);
                            } else {
                                Analytics.logEvent(getActivity(), "pro_introduction_test_b", templateTitle);
                            }
                            PaymentActivity.startWithAnimation(getActivity(), "从在线贴纸");
                        } else {
                            String templateTitle = "从贴纸";
                            Analytics.logEvent(getActivity(), "pro_introduction", templateTitle);
                            PaymentActivity.startWithAnimation(getActivity(), "从贴纸");
                        }
                    }
                }
            };
            // Cached and shown right away, so the grid stays empty until its items arrive.
            itemAdapters.put(lscId, newAdapter);
            currentCategory = lscId;
            itemList.setAdapter(newAdapter);
            // The history tab is filled from the local database at once, with no network request.
            if ("resourceHistory".equals(lscId)) {
                try {
                    if (itemAdapters.get("resourceHistory") != null) {
                        StickerListAdapter stickerListAdapter = itemAdapters.get("resourceHistory");
                        List<AdListResponse.AdListItem> stickerItems = HistoryDbHelper.getInstance(getContext()).getStickers();
                        stickerListAdapter.items.clear();
                        stickerListAdapter.items.addAll(stickerItems);
                        stickerListAdapter.notifyDataSetChanged();
                    }
                } catch (SQLiteCantOpenDatabaseException exception) {
                }
            } else {
                String url = ApiClient.BASE_URL + "lolicam/getStickerList.php";
                String timestamp = AppUtils.currentTimeSeconds();
                // Signed the same way as checkResourceStatus, plus the category id, index 1 and
                // count 500.
                HashMap<String, String> params = StringUtils.newHashMapWith("lscId", lscId);
                StringBuilder builder = StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId);
                builder.append(ApiClient.appId).append(timestamp);
                StringUtils.putSignedValue(builder, ApiClient.appSecret, params, "sign");
                params.put("ts", timestamp);
                params.put("index", "1");
                params.put("count", "500");
                ApiClient.addDeviceInfo(params);

                // The response goes to CategoryLoadCallback, which is given this fragment and the
                // category id.
                ApiClient.post(url, params, new CategoryLoadCallback(this, lscId));
            }
        }
    }


}
