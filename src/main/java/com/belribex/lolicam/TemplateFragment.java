/*
 * Shows a horizontal strip of cut-paste templates. When the template_list flag is on, creating the
 * view builds the adapter and scans bundled template assets in a background task; its result fills
 * the adapter with an optional null first entry, the photo path and the bundled templates, then,
 * depending on the package, a signed request fetches more templates inserted after the first two
 * entries. Every step edits the adapter's items list in place. onMoreTemplateClick opens, or later
 * toggles, a category panel fragment.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.content.Context;
import android.content.res.Resources;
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

public class TemplateFragment extends ScreenSizeFragment {
    public TemplateSelectListener selectListener;
    /**
     * Replaced in onCreateView by the "photoPath" argument and placed in the strip as its own
     * entry.
     */
    public String photoPath = "";
    /**
     * Cached after the first more-templates click so later clicks toggle it instead of looking it
     * up.
     */
    public CategoryFragment moreTemplateFragment;

    public RecyclerView templateList;
    /**
     * Stays null when the template_list flag is off; no scan, click listener or remote load
     * happens then.
     */
    public StickerPanelController templateAdapter;

    public boolean isGooglePlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cutpaste_template_list, container, false);

        this.templateList = (RecyclerView) view.findViewById(R.id.rev_list_zip);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.templateList.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = this.templateList.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading when single items are
        // refreshed, as onMoreTemplateClick does for item 0.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Arguments must be present; a missing "photoPath" key gives null here.
        this.photoPath = this.getArguments().getString("photoPath");
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.template_list)) {
            this.templateAdapter = new StickerPanelController(this.getActivity());
            this.templateList.setAdapter(this.templateAdapter);
            int horiSpaceNormal = AppUtils.dipToPx(this.getActivity(), 10f);
            int horiSpaceSmall = AppUtils.dipToPx(this.getActivity(), 5f);
            // The spacings are 5dp and 10dp converted to pixels for this device.
            this.templateList.addItemDecoration(new GridSpacingItemDecoration(horiSpaceSmall, 0, horiSpaceSmall, 0, horiSpaceNormal, 0, horiSpaceNormal, 0));
            // The scan starts only after the adapter is set, because onPostExecute writes into
            // templateAdapter.
            new TemplateScanTask().execute();
        }
        MultiTypeRecyclerAdapter multiTypeRecyclerAdapter = this.templateAdapter;
        if (multiTypeRecyclerAdapter != null) {
            multiTypeRecyclerAdapter.onItemClickListener = new TemplateStripClickListener(this);
        }
        // Runs while attached, since initAppConfig reads resources through getContext.
        this.initAppConfig();

        return view;
    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        if (templateAdapter != null) {
            templateAdapter.notifyDataSetChanged();
        }
    }

    public interface TemplateSelectListener {
        void onTemplateCleared();
    }

    /**
     * Raw AsyncTask: doInBackground lists assets off the main thread and onPostExecute fills the
     * adapter on it.
     */
    public class TemplateScanTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<TemplateInfo2> templates;
            // A detached fragment yields null, which onPostExecute treats as nothing to show.
            if (getActivity() == null) {
                templates = null;
            } else {
                Context context = getActivity();
                templates = new ArrayList<>();
                // An IOException from listing leaves the list empty, so nothing is shown.
                try {
                    // Bundled templates are the ".wf" files under assets/d, id is the prefix before '_'
                    String[] fileNames = context.getAssets().list("d");
                    if (fileNames != null && fileNames.length > 0) {
                        // Sorting before the loop fixes the strip order by FrameNameComparator.
                        Arrays.sort(fileNames, new FrameNameComparator());
                        for (String fileName : fileNames) {
                            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".wf")) {
                                String filePath = "d/" + fileName;
                                // "12_heart.wf" gives id "12" and path "d/12_heart.wf"; a name
                                // without an underscore uses the whole name, extension included,
                                // as id.
                                String id = fileName.split("_")[0];
                                TemplateInfo2 info = new TemplateInfo2();
                                info.setId(id);
                                info.setFilePath(filePath);
                                templates.add(info);
                            }
                        }
                    }
                } catch (IOException e) {
                }
            }
            return templates;
        }

        @Override
        public void onPostExecute(Object result) {
            List<TemplateInfo2> templates = (List<TemplateInfo2>) result;
            // Nothing changes when the fragment is detached or no bundled template was found, and
            // the remote loads are skipped too.
            if (getActivity() != null && templates != null && !templates.isEmpty()) {
                List<Object> items = new ArrayList<>();
                if (LoliCamApplication.instance.getResources().getBoolean(R.bool.more_template)) {
                    // With the more_template flag a null entry takes position 0, the row
                    // onMoreTemplateClick refreshes.
                    items.add(null);
                }
                items.add(photoPath);
                items.addAll(templates);
                // Existing items are replaced, so a repeated scan does not duplicate entries.
                templateAdapter.items.clear();
                templateAdapter.items.addAll(items);
                templateAdapter.notifyDataSetChanged();
                // The package name picks the endpoint; apps matching neither check get no remote
                // templates.
                if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
                    loadSphotoTemplates();
                } else if (AppUtils.isLoliCamApp(TemplateFragment.this.getContext())) {
                    loadLocalTemplates();
                }
            }
        }

    }

    /**
     * Builds a signed GET to the sphoto endpoint: sign is SignUtil.sign over appId, the current
     * time in seconds and the app secret concatenated, and ts carries that same time.
     */
    public final void loadSphotoTemplates() {
        String url = ApiClient.BASE_URL + "sphoto/getLocalTemplate.php";
        String ts = AppUtils.currentTimeSeconds();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?appId=")
                .append(ApiClient.appId)
                .append("&sign=")
                .append(SignUtil.sign(ApiClient.appId+ts+ApiClient.appSecret))
                .append("&ts=")
                .append(ts)
                .append("&appversion=")
                .append(LoliCamApplication.getAppVersion())
                .append("&osid=2")
        ;
        ApiClient.get(sb.toString(), new HttpCallback(){
            @Override
            public void onResponse(Object response, int id) {
                String result = (String)response;

                TemplateResponse templateResponse;
                // An unparsable response is dropped silently, leaving only the bundled templates.
                try {
                    templateResponse = AppUtils.parseJson(result, TemplateResponse.class);
                } catch (Exception e) {
                    return;
                }
                if (templateResponse != null && templateResponse.getData() != null) {
                    List<TemplateInfo> templates = templateResponse.getData();
                    if (templates != null && templates.size() > 0) {
                        MultiTypeRecyclerAdapter adapter = templateAdapter;
                        if (adapter != null) {
                            final List<Object> items = adapter.items;
                            int index = 0;
                            // Remote templates go after the first two entries, e.g. after the null
                            // and photo-path rows, and index++ keeps their server order; with at
                            // most one item they go to the front.
                            if (items.size() > 1) {
                                index = 2;
                            }
                            for (TemplateInfo item : templates) {
                                TemplateInfo2 info = new TemplateInfo2();
                                info.setId(item.getTemplateId());
                                info.setPhotoPath(item.getImage());
                                info.setFilePath(item.getZipurl());
                                items.add(index++, info);
                            }
                            templateAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call request, Exception error, int id) {

            }
        });
    }

    /**
     * Same request and insertion as loadSphotoTemplates, against the lolicam endpoint.
     */
    public final void loadLocalTemplates() {
        String url = ApiClient.BASE_URL + "lolicam/getLocalTemplateList.php";
        String ts = AppUtils.currentTimeSeconds();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?appId=")
                .append(ApiClient.appId)
                .append("&sign=")
                .append(SignUtil.sign(ApiClient.appId + ts + ApiClient.appSecret))
                .append("&ts=")
                .append(ts)
                .append("&appversion=")
                .append(LoliCamApplication.getAppVersion())
                .append("&osid=2");
        ApiClient.get(sb.toString(), new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                String result = (String) response;

                TemplateResponse templateResponse;
                try {
                    templateResponse = AppUtils.parseJson(result, TemplateResponse.class);
                } catch (Exception e) {
                    return;
                }
                if (templateResponse != null && templateResponse.getData() != null) {
                    List<TemplateInfo> templates = templateResponse.getData();
                    if (templates != null && templates.size() > 0) {
                        MultiTypeRecyclerAdapter adapter = templateAdapter;
                        if (adapter != null) {
                            final List<Object> items = adapter.items;
                            int index = 0;
                            if (items.size() > 1) {
                                index = 2;
                            }
                            for (TemplateInfo item : templates) {
                                TemplateInfo2 info = new TemplateInfo2();
                                info.setId(item.getTemplateId());
                                info.setPhotoPath(item.getImage());
                                info.setFilePath(item.getZipurl());
                                items.add(index++, info);
                            }
                            templateAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call request, Exception error, int id) {

            }
        });
    }

    public void initAppConfig() {
        // Needs an attached fragment, since getContext is dereferenced at once; isGooglePlay takes
        // ProUtils.isPro().
        Context context = getContext();

        Resources res = context.getResources();
        res.getBoolean(R.bool.is_google_play_edition);
        res.getString(R.string.app_id);
        res.getString(R.string.app_secret);
        this.isGooglePlay = ProUtils.isPro();
    }

    /**
     * The host activity must be a CutpasteActivity, which is cast to refresh its tab badges.
     */
    public final void onMoreTemplateClick() {
        // Offline, the click is logged with the offline label, a toast is shown and nothing opens.
        if (!LoliCamApplication.instance.isNetworkAvailable()) {
            Analytics.logEvent(getActivity(), "edit_more_template_click", "无网络");
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Online clicks log the same event with the other label.
        Analytics.logEvent(getActivity(), "edit_more_template_click", "有网络");
        // A new-template marker of 1 is cleared in storage and row 0 is redrawn.
        if (UserInfoStore.templateNewShow == 1L) {
            UserInfoStore.saveLong(getActivity(), "templatNewShow", 0L);
            templateAdapter.notifyItemChanged(0);
        }
        ((CutpasteActivity) this.getActivity()).updateNewTabBadges();
        // On the first click the panel is looked up by its class-name tag and only created and
        // added, visible, when absent; if the lookup finds one, this click just caches it and
        // toggling starts with the next click.
        if (moreTemplateFragment == null) {
            String tag = CategoryFragment.class.getName();
            moreTemplateFragment = (CategoryFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (moreTemplateFragment == null) {
                moreTemplateFragment = new CategoryFragment();
                addFragment(moreTemplateFragment, R.id.fragment_container_more, R.anim.push_bottom_in, R.anim.push_bottom_out, tag, true);
            }
        } else {
            toggleFragment(moreTemplateFragment);
        }
    }

}
