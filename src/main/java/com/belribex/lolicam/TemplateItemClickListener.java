/*
 * Handles taps on a template in the category fragment's list. When historyEnabled is false it logs
 * an upgrade event and opens PaymentActivity instead. Otherwise, on the history tab with template
 * history switched on, it asks the server whether the template is still enabled and either removes
 * it from the history database or applies it; elsewhere it shows a TemplateDetailDialog and
 * applies the template once that dialog is dismissed. Applying means reporting stats, logging
 * analytics, broadcasting the zip URL, toggling the fragment, saving to history and reloading the
 * history list when it is on screen.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.view.View;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.ApiResponse.ResourceItem;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateItemClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener{
    public final CategoryFragment owner;
    public TemplateItemClickListener(CategoryFragment historyFragment) {
        owner = historyFragment;
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (owner.historyEnabled) {
            // The item is fetched once and captured by both callbacks, so later changes to the
            // adapter list do not change which template is used.
            final ResourceItem item = owner.itemAdapter.items.get(position);
            // Category 0 is treated as the history tab; only there is the template's server status
            // checked before use.
            if ((owner.getContext().getResources().getBoolean(R.bool.template_history))
                    && (owner.selectedCategory == 0)) {
                // Without network the status check cannot run, so the tap only shows a short
                // toast; the dialog path below has no such check.
                if (!LoliCamApplication.instance.isNetworkAvailable()) {
                    Toast.makeText(owner.getContext(), owner.getContext().getResources().getString(R.string.no_network), 0).show();
                    return;
                }
                // The zip URL is read before the request, so the callback uses the value from tap
                // time.
                final String zipUrl = item.getZipurl();
                owner.checkResourceStatus(item.getId(), new HttpCallback() {
                    @Override
                    public void onFailure(Call call, Exception e, int statusCode) {

                    }
                    @Override
                    public void onSuccess(Object res, int statusCode) {
                        StickerDetailResponse stickerDetails;
                        // res must be a String.
                        String responseString = (String) res;
                        // A response that does not parse ends the callback without touching the
                        // list or the database.
                        try {
                            stickerDetails = AppUtils.fromJson(responseString, StickerDetailResponse.class);
                        } catch (Exception ex) {
                            return;
                        }
                        // A missing response, missing data or an enabled value other than "1" all
                        // count as disabled; comparing from the literal side also covers a null
                        // enabled value.
                        if (stickerDetails == null || stickerDetails.getData() == null || !"1".equals(stickerDetails.getData().getEnabled())) {
                            try {
                                HistoryDbHelper.getInstance(owner.getContext()).deleteTemplate(item.getId());
                                // selectedCategory is read again at callback time, so the list is
                                // rebuilt only while the history tab is still selected.
                                if (owner.selectedCategory == 0) {
                                    List<ResourceItem> templates = HistoryDbHelper.getInstance(owner.getContext()).getTemplates();
                                    // Clearing then adding the rows from the database replaces the
                                    // list wholesale; for example, a history of three templates
                                    // shows two after this deletion.
                                    owner.itemAdapter.items.clear();
                                    owner.itemAdapter.items.addAll(templates);
                                    owner.itemAdapter.notifyDataSetChanged();
                                }
                            } catch (SQLiteCantOpenDatabaseException ignored) {
                            }
                            // The toast is skipped if the fragment has no context by the time the
                            // response arrives.
                            if (owner.getContext() != null ) {
                                Toast.makeText(owner.getContext(), owner.getContext().getResources().getString(R.string.resource_sticker_disable), 0).show();
                            }
                        } else {
                            // The "use" stat with the template id is sent only when
                            // AppUtils.isLoliCamApp is true.
                            if (AppUtils.isLoliCamApp(owner.getContext())) {
                                List entries = new ArrayList();
                                StatItem statsReq = new StatItem();
                                statsReq.setType("use");
                                statsReq.setTid(item.getId());
                                entries.add(statsReq);
                                AdUtils.reportStats(entries);
                            }
                            // The label is a fixed prefix followed by the template id, unlike the
                            // dialog path, which starts with the category's LszcId.
                            Analytics.logEvent(owner.getContext(), "edit_click_online_template", new StringBuilder("从历史记录_").append(item.getId()).toString());
                            StickerHelper.broadcastTemplate(owner.getActivity(), zipUrl, item.getId());
                            StatRecorder completionCallback = new StatRecorder(owner.getActivity());
                            StringUtils.addEntryAndNotify("use", "onlinetemplate", item.getId(), completionCallback.entries, completionCallback);
                            owner.toggleFragment(owner);
                            try {
                                // Saving before reloading makes the reloaded history list include
                                // the template just used.
                                HistoryDbHelper.getInstance(owner.getContext()).saveTemplate(item);
                                if (owner.selectedCategory == 0) {
                                    List<ResourceItem> templates = HistoryDbHelper.getInstance(owner.getContext()).getTemplates();
                                    owner.itemAdapter.items.clear();
                                    owner.itemAdapter.items.addAll(templates);
                                    owner.itemAdapter.notifyDataSetChanged();
                                }
                            } catch (SQLiteCantOpenDatabaseException ignored) {
                            }
                        }
                    }
                });
            //未启用模板历史或者当前不是第一个分类
            } else {
                Dialog dialog = new TemplateDetailDialog(owner.getActivity(), item);
                // Not cancelable, so the back key does not dismiss it; every dismissal that does
                // happen runs the listener below and applies the template.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        final String zipUrl = item.getZipurl();
                        // On this path the template is saved to history from any category, not
                        // only from the history tab.
                        if (owner.getContext().getResources().getBoolean(R.bool.template_history)) {
                            try {
                                HistoryDbHelper.getInstance(owner.getContext()).saveTemplate(item);
                            } catch (SQLiteCantOpenDatabaseException ignored) {
                            }
                        }
                        if (AppUtils.isLoliCamApp(owner.getContext())) {
                            List entries = new ArrayList();
                            StatItem statsReq = new StatItem();
                            statsReq.setType("use");
                            statsReq.setTid(item.getId());
                            entries.add(statsReq);
                            AdUtils.reportStats(entries);
                        }
                        // The label is the category's LszcId, an underscore and the template id,
                        // for example "12_345". The cast assumes the category adapter holds
                        // TemplateTabData.TemplateCategory items.
                        Analytics.logEvent(owner.getContext(), "edit_click_online_template",
                                new StringBuilder(String.valueOf(((TemplateTabData.TemplateCategory) owner.categoryAdapter.getItem(owner.selectedCategory)).getLszcId())).append('_').append(item.getId()).toString());

                        StickerHelper.broadcastTemplate(owner.getActivity(), zipUrl, item.getId());
                        StatRecorder completionCallback = new StatRecorder(owner.getActivity());
                        StringUtils.addEntryAndNotify("use", "onlinetemplate", item.getId(), completionCallback.entries, completionCallback);
                        owner.toggleFragment(owner);
                        // The list is reloaded only when it is the history list, that is category
                        // 0 with template history switched on.
                        if ((owner.getContext().getResources().getBoolean(R.bool.template_history))
                                && (owner.selectedCategory == 0)) {
                            try {
                                List<ResourceItem> templates = HistoryDbHelper.getInstance(owner.getContext()).getTemplates();
                                owner.itemAdapter.items.clear();
                                owner.itemAdapter.items.addAll(templates);
                                owner.itemAdapter.notifyDataSetChanged();
                            } catch (SQLiteCantOpenDatabaseException ignored) {
                            }
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // Flavors are checked in order and the first match wins; each opens the same activity
            // but logs its own event name.
            if (AppUtils.isSphotoApp(owner.getActivity())) {
                Analytics.logEvent(owner.getActivity(), "pro_long_introduction_new", "从在线模板");
                PaymentActivity.startWithAnimation(owner.getActivity(), "从在线模板");
                return;
            }
            if (AppUtils.isLoliCamApp(owner.getActivity())) {
                Analytics.logEvent(owner.getActivity(), "pro_new_introduction", "从在线模板");
                PaymentActivity.startWithAnimation(owner.getActivity(), "从在线模板");
                return;
            }
            if (AppUtils.isVaporApp(owner.getActivity())) {
                // The proTestType preference picks the event: 0 logs variant a, any other value
                // logs variant b.
                if (PreferenceHelper.getIntPref(owner.getActivity(), "proTestType") == 0) {
                    Analytics.logEvent(owner.getActivity(), "pro_introduction_test_a", "从在线模板");
                } else {
                    Analytics.logEvent(owner.getActivity(), "pro_introduction_test_b", "从在线模板");
                }
                PaymentActivity.startWithAnimation(owner.getActivity(), "从在线模板");
                return;
            }
            // No flavor matched, so a generic event is logged and a different source label is
            // passed.
            Analytics.logEvent(owner.getActivity(), "pro_introduction", "从模板");
            PaymentActivity.startWithAnimation(owner.getActivity(), "从模板");
        }
    }
}
