/*
 * Handles the response to a template-use request. It stops silently when the fragment is detached
 * or the JSON fails to parse, and stops with a toast when the template is not enabled. For an
 * enabled template it reports a use stat in one app variant and logs an analytics event. It then
 * broadcasts the template id with the source tag and records a use entry.
 */
package com.belribex.lolicam;

import android.widget.Toast;

import okhttp3.Call;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateUseCallback extends HttpCallback {
    public final TemplateFragment host;
    public final TemplateInfo2 template;
    public final String sourceTag;

    public TemplateUseCallback(TemplateFragment host, TemplateInfo2 template, String sourceTag) {
        this.host = host;
        this.template = template;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onSuccess(Object result, int requestCode) {
        String jsonString = (String) result;
        // Checked first because every later step needs the fragment's context or activity.
        if (host.getActivity() == null) {
            return;
        }
        StickerDetailResponse response;
        try {
            response = AppUtils.parseJson(jsonString, StickerDetailResponse.class);
        } catch (Exception e) {
            return;
        }

        // A null response, null data or any enabled value other than exactly "1" shows the
        // disabled toast and stops.
        if (response == null || response.getData() == null || !"1".equals(response.getData().getEnabled())) {
            Toast.makeText(host.getContext(), host.getContext().getResources().getString(R.string.resource_sticker_disable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppUtils.isLoliCamApp(host.getContext())) {
            List<StatItem> items = new ArrayList<>();
            StatItem item = new StatItem();
            item.setType("use");
            item.setTid(template.getId());
            items.add(item);
            AdUtils.reportStats(items);
        }

        // The event name and its value prefix differ when isLoliCamApp returns false.
        if (AppUtils.isLoliCamApp(host.getContext())) {
            Analytics.logEvent(host.getContext(),
                    "edit_click_local_realtime_template",
                    "to_use_" + template.getId());
        } else {
            Analytics.logEvent(host.getContext(),
                    "edit_click_local_realtimel_template",
                    "2_to_use_" + template.getId());
        }

        StickerHelper.broadcastFrontTemplate(host.getActivity(), sourceTag, template.getId());
        StatRecorder callback = new StatRecorder(host.getActivity());
        StringUtils.addEntryAndNotify("use", "rtimetemplate", template.getId(), callback.entries, callback);
    }

    @Override
    public void onFailure(Call httpCall, Exception error, int requestCode) {
    }
}
