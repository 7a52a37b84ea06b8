/*
 * Handles taps on the template strip by the kind of item tapped. A null item is the "more" entry
 * and opens the online panel. A server template, one whose file path starts with "http", opens the
 * Pro screen while the adapter's secretValid is false; otherwise it is checked with
 * checkResourceStatus and handed to TemplateUseCallback. A bundled template loads straight onto
 * the cut-paste canvas, and any other item clears the template through the fragment's
 * selectListener.
 */
package com.belribex.lolicam;

import android.view.View;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

import java.util.HashMap;

/**
 * A tap on the template strip: "more" opens the online template panel, the original photo clears
 * the template, a bundled template is loaded onto the canvas, and a server template is checked
 * with the server first (locked ones open the Pro screen for users without Pro).
 */
public class TemplateStripClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {
    public final TemplateFragment fragment;

    public TemplateStripClickListener(TemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        StickerPanelController adapter = fragment.templateAdapter;
        Object item = adapter.items.get(position);
        if (item == null) {
            fragment.onMoreTemplateClick();
            return;
        }
        // Runs before select, so tapping a server template without secretValid leaves the
        // highlight where it was.
        if (item instanceof TemplateInfo2 && ((TemplateInfo2) item).getFilePath().startsWith("http")
                && !adapter.secretValid) {
            PaymentActivity.startWithAnimation(fragment.getActivity(), "从实时模板");
            return;
        }
        // The highlight moves even when the steps below stop early, such as when there is no
        // network.
        select(adapter, position);
        if (!(item instanceof TemplateInfo2)) {
            if (fragment.selectListener != null) {
                fragment.selectListener.onTemplateCleared();
            }
            return;
        }
        TemplateInfo2 template = (TemplateInfo2) item;
        if (template.getFilePath().startsWith("http")) {
            if (!LoliCamApplication.instance.isNetworkAvailable()) {
                Toast.makeText(fragment.getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            // Nothing is loaded here; the template and its URL go to TemplateUseCallback, which
            // receives the status reply.
            checkResourceStatus(template.getId(), new TemplateUseCallback(fragment, template, template.getFilePath()));
        } else if (fragment.getActivity() instanceof CutpasteActivity) {
            CutPasteCanvasFragment canvas = ((CutpasteActivity) fragment.getActivity()).canvasFragment;
            if (canvas != null) {
                canvas.loadTemplate(template, "localtemplate");
            }
        }
    }

    public static void select(StickerPanelController adapter, int position) {
        int previous = adapter.selectedPosition;
        adapter.selectedPosition = position;
        // -1 means nothing was selected, so only the new row is redrawn; otherwise both rows
        // rebind so the old highlight clears.
        if (previous != -1) {
            adapter.notifyItemChanged(previous);
        }
        adapter.notifyItemChanged(position);
    }

    /** Asks whether a server template (type 1) may still be used. */
    public static void checkResourceStatus(String id, HttpCallback callback) {
        String url = ApiClient.BASE_URL + "lolicam/checkResourceStatus.php";
        String ts = AppUtils.currentTimeSeconds();
        HashMap<String, String> map = new HashMap<String, String>();
        // The signature covers appId and ts with appSecret and is stored under "sign"; the same ts
        // string is then sent, so both must come from this one call.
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
}
