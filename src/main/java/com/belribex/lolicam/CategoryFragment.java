/*
 * Shows a horizontal strip of template categories and, below it, a two-column grid of templates
 * for the selected category, both fetched with signed POST requests. onCreateView builds both
 * lists and starts loadStickerCategories. When the category response arrives, a history entry may
 * be put in front, one category is selected, and loadTemplates is called; its response fills the
 * grid and is kept in templatesById under the category id. historyEnabled is set by refreshState,
 * which runs on create, resume and visibility changes, and it is read only when a category
 * response is handled. checkResourceStatus signs a request the same way but leaves the response to
 * the caller's callback.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryFragment extends ScreenSizeFragment implements View.OnClickListener {

    public CategoryAdapter categoryAdapter;
    /**
     * Index of the highlighted category; -1 until a category response selects index 0 or 1.
     */
    public int selectedCategory = -1;
    public RecyclerView categoryRecycler;
    public RecyclerView itemRecycler;
    public TemplateGridAdapter itemAdapter;
    /**
     * Template responses keyed by category id, written on each successful loadTemplates; a later
     * response for the same id replaces the earlier one.
     */
    public Map<String, ApiResponse> templatesById;
    public boolean historyEnabled;

    /**
     * Static accessor the anonymous callback in loadTemplates uses to reach the cache.
     */
    public static Map getTemplatesById(CategoryFragment fragment) {
        return fragment.templatesById;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        ShapeBuilder shapeBuilder;
        View rootView = inflater.inflate(R.layout.fragment_category, parent, false);
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_categories);
        // Orientation 0 is horizontal, not reversed, so categories scroll sideways.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), 0, false);
        categoryRecycler.setLayoutManager(llm);
        categoryRecycler.setHasFixedSize(true);
        // Without an item animator, selection changes and list replacements redraw without change
        // animations.
        categoryRecycler.setItemAnimator(null);
        categoryAdapter = new CategoryAdapter(getContext());
        categoryAdapter.onItemClickListener = new CategoryClickListener(this);
        categoryRecycler.setAdapter(categoryAdapter);
        itemRecycler = (RecyclerView) rootView.findViewById(R.id.rv_items);
        // Two spans laid out vertically (orientation 1), so templates fill two columns that scroll
        // down.
        StaggeredGridLayoutManager sggm = new StaggeredGridLayoutManager(2, 1);
        itemRecycler.setLayoutManager(sggm);
        itemRecycler.setHasFixedSize(true);
        itemRecycler.setItemAnimator(null);
        // The padding is kept in dp as an integer resource and converted to pixels; the same value
        // is used on all four sides of each grid item.
        int padding = AppUtils.dipToPx(getContext(),
                (float) getContext().getResources().getInteger(R.integer.template_recycle_item_padding));
        itemRecycler.addItemDecoration(
                new GridSpacingItemDecoration(padding, padding, padding, padding, 0, 0, 0, 0));
        itemAdapter = new TemplateGridAdapter(getContext());
        itemAdapter.onItemClickListener = new TemplateItemClickListener(this);
        itemRecycler.setAdapter(itemAdapter);
        View backButton = rootView.findViewById(R.id.btn_cancel);
        // The back button gets a rounded solid background built from a color resource and this
        // radius.
        int radius = (int) getActivity().getResources().getDimension(R.dimen.zip_list_back_radius);
        shapeBuilder = ShapeFactory.createShape();
        shapeBuilder.setSolidColor(getResources().getColor(R.color.muban_more_back_view));
        shapeBuilder.radius = radius;
        shapeBuilder.applyTo(backButton);
        backButton.setOnClickListener(this);
        // Created before loadStickerCategories starts, so a later loadTemplates callback always
        // has a map to store into.
        templatesById = new HashMap<>();
        loadStickerCategories();
        refreshState();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            toggleFragment((Fragment) this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Requests the templates of one category, asking for index 1 with count 500, so at most 500
     * templates reach the grid.
     */
    public final void loadTemplates(final String categoryId) {
        String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL,
                "lolicam/getTemplateList.php");
        String ts = AppUtils.currentTimeSeconds();
        Map<String, String> map = StringUtils.newHashMapWith("lszcId", categoryId);
        // The "sign" entry is computed from a builder holding appId followed by ts, together with
        // the app secret; ts is added afterwards, so it is sent next to the signature it was
        // signed with.
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(map, "appId", ApiClient.appId)
                .append(ApiClient.appId).append(ts), ApiClient.appSecret, map, "sign");
        map.put("ts", ts);
        map.put("index", "1");
        map.put("count", "500");
        ApiClient.addDeviceInfo(map);
        ApiClient.post(url, map, new HttpCallback() {
            @Override
            public void onSuccess(Object data, int statusCode) {
                ApiResponse response = AppUtils.parseJson((String) data, ApiResponse.class);
                // If the body does not parse, the method returns and both the cache and the grid
                // keep their previous contents.
                if (response == null) {
                    return;
                }
                CategoryFragment.getTemplatesById(CategoryFragment.this).put(categoryId, response);
                // The grid scrolls back to the top so a newly chosen category starts at its first
                // template.
                itemAdapter.setItems(response.getData().getList(), true);
                itemRecycler.smoothScrollToPosition(0);
            }

            // Failures are ignored, so the grid keeps showing whatever it showed before.
            @Override
            public void onFailure(Call call, Exception exception, int statusCode) {
            }
        });
    }

    /**
     * Sets historyEnabled from ProUtils.isPro(); the category callback reads this flag to decide
     * whether a history entry leads the list.
     */
    public void refreshState() {
        getActivity();
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        historyEnabled = ProUtils.isPro();
    }

    /**
     * Fetches the category list, signed only with appId and ts, and on success selects a category
     * and loads its templates.
     */
    public final void loadStickerCategories() {
        String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL,
                "lolicam/getStickerTemplateConfig.php");
        String ts = AppUtils.currentTimeSeconds();
        HashMap<String, String> map = new HashMap<>();
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(map, "appId", ApiClient.appId)
                .append(ApiClient.appId).append(ts), ApiClient.appSecret, map, "sign");
        map.put("ts", ts);
        ApiClient.addDeviceInfo(map);
        ApiClient.post(url, map, new HttpCallback() {
            @Override
            public void onSuccess(Object data, int statusCode) {
                String json = (String) data;
                // A null context means the fragment is no longer attached, so the response is
                // dropped.
                if (getContext() != null) {
                    TemplateTabData tabData;
                    try {
                        tabData = AppUtils.parseJson(json, TemplateTabData.class);
                    } catch (Exception e) {
                        // A body that fails to parse is dropped without changing the category
                        // strip.
                        return;
                    }
                    if (tabData != null) {
                        // Separate list for the adapter, so a null server list still gives an
                        // empty list here.
                        List<Object> listData = new ArrayList<>();
                        if (tabData.getData().getList() != null) {
                            listData.addAll(tabData.getData().getList());
                        }
                        boolean enableSticker = getContext().getResources()
                                .getBoolean(R.bool.template_history);
                        // The history entry is added only when the template_history resource flag
                        // and historyEnabled are both true.
                        if (enableSticker && historyEnabled) {
                            TemplateTabData.TemplateCategory history = new TemplateTabData.TemplateCategory();
                            history.setName(getContext().getResources()
                                    .getString(R.string.resource_history));
                            history.setLszcId("resourceHistory");
                            listData.add(0, history);
                            // It is also put at the front of the server list, so positions in that
                            // list match adapter positions in the selection code below.
                            if (tabData.getData().getList() != null) {
                                tabData.getData().getList().add(0, history);
                            }
                        }
                        // With an empty list nothing is shown and no templates are requested.
                        if (listData.size() != 0 && categoryAdapter != null) {
                            categoryAdapter.setItems(listData, true);
                            // With history at index 0, index 1 is the first server category: for
                            // [history, A, B], A is selected and loaded. If the server sent an
                            // empty list, only history remains (size 1), and the else branch
                            // selects and loads "resourceHistory".
                            if (getContext().getResources()
                                    .getBoolean(R.bool.template_history) && historyEnabled &&
                                    tabData.getData().getList() != null &&
                                    tabData.getData().getList().size() > 1) {
                                selectedCategory = 1;
                                categoryAdapter.setSelectedIndex(1);
                                loadTemplates(tabData.getData().getList()
                                        .get(1).getLszcId());
                            } else if (tabData.getData().getList() != null &&
                                    tabData.getData().getList().size() > 0) {
                                selectedCategory = 0;
                                categoryAdapter.setSelectedIndex(0);
                                loadTemplates(tabData.getData().getList()
                                        .get(0).getLszcId());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception exception, int statusCode) {
            }
        });
    }

    /**
     * Adds the app version, osid "2", type "1" and the resource id to the signed parameters; the
     * caller's callback receives the raw response.
     */
    public final void checkResourceStatus(String id, HttpCallback callback) {
        String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL,
                "lolicam/checkResourceStatus.php");
        String ts = AppUtils.currentTimeSeconds();
        HashMap<String, String> map = new HashMap<>();
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(map, "appId", ApiClient.appId)
                .append(ApiClient.appId).append(ts), ApiClient.appSecret, map, "sign");
        map.put("ts", ts);
        map.put("appversion", LoliCamApplication.getVersionName());
        map.put("osid", "2");
        map.put("id", id);
        map.put("type", "1");
        ApiClient.addDeviceInfo(map);
        ApiClient.post(url, map, callback);
    }

    /**
     * A locale change reloads the categories, which selects a category and reloads its templates
     * again.
     */
    @Override
    public void onLocaleChanged2(Locale locale) {
        loadStickerCategories();
    }
}
