/*
 * Shows a horizontal strip of photo filters with an opacity seek bar and fills it from bundled
 * assets. A background task runs loadFilterList, which reads a JSON filter catalog from the asset
 * folder "a" and resolves each entry's filter and thumbnail files. It shows a quick list first,
 * then a list with full details parsed on another thread. It blocks until both updates have run on
 * the UI side, then selects a starting filter. The adapter owns the renderer and bitmap filter,
 * which the lifecycle callbacks pause, resume, stop and release.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belribex.vapor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterFragment extends ScreenSizeFragment {

    public RecyclerView filterRecyclerView;
    public SeekBar alphaSeekBar;
    public FilterController filterAdapter;
    public FilterCallback filterCallback;
    public List<FilterParams> filterItems;
    public List<FilterParams> allFilterItems;
    public ProgressBubble filterHelper;
    public String photoPath;
    public boolean cameraFilter;

    /**
     * Bound to the looper of the thread that constructs the fragment, which runs the quick-list
     * update and the delayed notify in loadFilterList.
     */
    public Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fiterlist, container, false);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.rev_lvlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layoutManager);
        // 禁止掉滤镜的切换动画
        RecyclerView.ItemAnimator animator = filterRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        alphaSeekBar = (SeekBar) view.findViewById(R.id.seekbar_filter);
        filterHelper = new ProgressBubble();
        // getArguments() must be non-null, or this throws; a missing "photoPath" leaves the path
        // null and a missing flag reads as false.
        photoPath = getArguments().getString("photoPath");
        cameraFilter = getArguments().getBoolean("is_camera_filter");
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        if (cameraFilter) {
            // Only camera filtering swaps in its own progress drawable; otherwise the layout's
            // drawable stays.
            alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.alph_seekbar_camera));
        }

        final String path = photoPath;

        filterAdapter = new FilterController(this, getActivity());
        filterRecyclerView.setAdapter(filterAdapter);
        // Both dp values are converted to pixels for the current screen density before they reach
        // the spacing decoration.
        int firstLeftPadding = AppUtils.dipToPx(getActivity(), 12.5f);
        int itemSpace = AppUtils.dipToPx(getActivity(), 2.5f);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(itemSpace, 0, itemSpace, 0, firstLeftPadding, 0, firstLeftPadding, 0);
        filterRecyclerView.addItemDecoration(itemDecoration);

        // Loading runs off the main thread because loadFilterList waits on locks until UI-thread
        // work has finished.
        new Thread(new LoadFilterTask(this, path)).start();
        return view;
    }

    @Override
    public void onDestroyView() {

        // 退出时释放滤镜对象
        if (filterAdapter != null) {
            // The renderer thread is stopped before the bitmap filter is released, so rendering
            // does not use a released filter.
            FilterRenderer renderer = filterAdapter.renderer;
            if (renderer != null) {
                renderer.stopThread();
            }
            BitmapFilter f = filterAdapter.bitmapFilter;
            if (f != null) {
                f.release();
                filterAdapter.bitmapFilter = null;//防止同一个对象释放两次
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 恢复渲染
        if (filterAdapter != null) {
            FilterRenderer renderer = filterAdapter.renderer;
            if (renderer != null) {
                // Paired with the pause in onStop, so rendering only runs while the fragment is
                // started.
                renderer.resume();
            }
        }
    }

    @Override
    public void onStop() {
        // 暂停渲染
        if (filterAdapter != null) {
            FilterRenderer renderer = filterAdapter.renderer;
            if (renderer != null) {
                renderer.pause();
            }
        }
        super.onStop();
    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        // Rebinds every row so text drawn from resources is reloaded under the new locale.
        if (filterAdapter != null) filterAdapter.notifyDataSetChanged();
    }

    /**
     * 更新整个业务的激活状态
     */
    public void updateEditionState() {
        // 首先更新激活状态
        boolean isGpBuild = filterAdapter.context.getResources().getBoolean(R.bool.is_google_play_edition);
        String appId = filterAdapter.context.getResources().getString(R.string.app_id);
        // The adapter is only notified here when the enabled flag actually changes.
        boolean enabled = StringUtils.checkConfigEnabled(filterAdapter.context, R.string.app_secret);
        if (filterAdapter.editionEnabled != enabled) {
            filterAdapter.editionEnabled = enabled;
            filterAdapter.notifyDataSetChanged();
        }
        // 更新滤镜
        try {
            filterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    /**
     * Must not run on the thread that executes the handler and runOnUiThread tasks: it waits for
     * tasks posted there, so calling it on that thread blocks forever.
     */
    public final void loadFilterList() {
        filterItems = new ArrayList<FilterParams>();
        allFilterItems = new ArrayList<>();

        // The first entry in both lists stands for the unfiltered photo: free, unlock type "0",
        // with no id or path set.
        FilterParams filterParams = new FilterParams();
        filterParams.setName(getResources().getString(R.string.filter_oriphoto));
        filterParams.setFree(true);
        filterParams.setUnlockType("0");
        filterItems.add(filterParams);
        allFilterItems.add(filterParams);

        String filterFileDir = "a";
        String[] filterAssets = null;
        try {
            // An IOException leaves filterAssets null, which skips the catalog and yields a list
            // with only the unfiltered entry.
            filterAssets = LoliCamApplication.instance.getAssets().list(filterFileDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        FilterCategory filterCategory = null;
        if (filterAssets != null && filterAssets.length != 0) {
            Context context = LoliCamApplication.instance;
            String filterListPath = StringUtils.concatStrings(filterFileDir, "/150_8eff5ac34ac6829essa5429270a914cf.nf");
            String filterJsonStr;
            try {
                byte[] data = ShapeFactory.readBytes(context.getAssets().open(filterListPath), true);
                if (data != null) {
                    filterJsonStr = new String(data);
                } else {
                    filterJsonStr = "";
                }
            } catch (IOException e) {
                filterJsonStr = "";
            }

            // An unreadable or empty catalog leaves filterCategory null, so only the unfiltered
            // entry is shown.
            if (!TextUtils.isEmpty(filterJsonStr)) {
                Gson jsonParser = new Gson();
                filterCategory = jsonParser.fromJson(filterJsonStr, FilterCategory.class);
                if (filterCategory != null) {
                    List<FilterCategory.FilterItem> filterItems = filterCategory.getFilterList();
                    for (FilterCategory.FilterItem filterItem : filterItems) {
                        filterItem.setLabelColor(filterCategory.getLabelColor());
                        String filterUrl = filterItem.getUrl();
                        String thumbUrl = filterItem.getThumb();

                        // Each asset name is compared with both the filter URL and the thumbnail
                        // URL; a match for "x.nf" gives the path "a" + separator + "x.nf". An item
                        // with no matching asset keeps its path unset.
                        for (String filterAsset : filterAssets) {

                            if (filterUrl.equals(filterAsset)) {
                                StringBuilder pathBuilder = StringUtils.newBuilder(filterFileDir).append(File.separator).append(filterAsset);
                                String finalP = pathBuilder.toString();
                                filterItem.setFilterPath(finalP);
                            }
                            if (thumbUrl.equals(filterAsset)) {
                                StringBuilder pathBuilder = StringUtils.newBuilder(filterFileDir).append(File.separator).append(filterAsset);
                                String finalP = pathBuilder.toString();
                                filterItem.setThumbPath(finalP);
                            }
                        }
                    }
                }
            }
        }

        final List<FilterParams> filterItemList = new ArrayList<>();
        for (FilterCategory.FilterItem item : filterCategory != null ? filterCategory.getFilterList() : new ArrayList<FilterCategory.FilterItem>()) {
            FilterParams filter = new FilterParams();
            // Each filter id must be a decimal string; any other value makes parseInt throw
            // NumberFormatException.
            filter.setId(Integer.parseInt(item.getFilterId()));
            filter.setName(item.getName());
            filter.setFilterPath(item.getFilterPath());
            filterItemList.add(filter);
        }

        // Each lock has a flag in done, set under the lock, so a notify that fires before the
        // waiting loop starts is not lost: the loop sees the flag and does not wait.
        final byte[] lockA = new byte[0];
        final byte[] lockB = new byte[0];
        final int[] done = {0, 0};


        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the activity is gone, the flag is still set so the waiting thread below can
                // continue instead of waiting forever.
                if (getActivity() == null) {
                    synchronized (lockA) {
                        lockA.notify();
                        done[0] = 1;
                    }
                    return;
                }

                for (FilterParams filterParams : filterItemList) {
                    // Details for each filter are parsed here, off the UI thread, and collected
                    // into allFilterItems after the unfiltered entry.
                    FilterParams fillFilterDetails = FilterConfigParser.fillFilterDetails(getActivity(), filterParams);
                    allFilterItems.add(fillFilterDetails);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 这里是所有滤镜
                        filterAdapter.setItems(allFilterItems, true);
                        synchronized (lockA) {
                            lockA.notify();
                            done[0] = 1;
                        }
                    }
                });
            }
        }).start();
        filterItems.addAll(filterItemList);
        // The quick list (unfiltered entry plus basic id, name and path) is shown at once while
        // the detailed list is still being built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                filterAdapter.setItems(filterItems, true);

                // 稍等200ms再通知等待的线程
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lockB) {
                            lockB.notify();
                            done[1] = 1;
                        }
                    }
                }, 200);
            }
        });

        // 等待子线程完成
        synchronized (lockA) {
            try {
                while (true) {
                    if (done[0] == 1) {
                        break;
                    }
                    lockA.wait();
                }
            } catch (InterruptedException e) {
            }
        }

        // 等待延迟任务完成
        synchronized (lockB) {
            try {
                while (true) {
                    if (done[1] == 1) {
                        break;
                    }
                    lockB.wait();
                }
            } catch (InterruptedException e) {
            }
        }

        // The activity may have gone while waiting; nothing is selected then.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In CutpasteActivity the saved camera filter id is selected only if one is set,
                // otherwise nothing is selected; any other host selects id "1".
                if (getActivity() instanceof CutpasteActivity) {
                    if (((CutpasteActivity) getActivity()).isCameraFilterSet()) {
                        filterAdapter.setItems(((CutpasteActivity) getActivity()).getCameraFilterId() + "", true);
                    }
                } else {
                    filterAdapter.setItems("1", true);
                }
            }
        });
    }

    /**
     * 切换滤镜的回调
     */
    public interface FilterCallback {


        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onFilterReset();


        void onFilterSelected(FilterParams filter);
    }
}
