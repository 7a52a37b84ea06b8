/*
 * Settings screen for choosing the app language. It fills a vertical list with four language
 * labels and marks the row that matches the auto-locale flag or the saved locale. Taps go to
 * CategoryItemClickListener. When the locale changes, onLocaleChanged2 relabels the title and
 * rows, applies the locale to the activity, and dispatches the change only when it is new.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends ScreenSizeFragment{

    public TextView titleView;
    public ImageView backButton;
    public RecyclerView languageList;
    public LanguageAdapter languageAdapter;

    public LanguageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_language_set, container, false);
        this.titleView = (TextView) rootView.findViewById(R.id.txt_tit);
        this.backButton = (ImageView) rootView.findViewById(R.id.igv_back);
        // The back arrow hides this fragment.
        this.backButton.setOnClickListener(new HideFragmentClickListener2(this));
        this.languageList = (RecyclerView) rootView.findViewById(R.id.rl_language_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.languageList.setLayoutManager(layoutManager);
        this.languageAdapter = new LanguageAdapter(getActivity());
        this.languageList.setAdapter(this.languageAdapter);
        // The list order fixes the meaning of each index: 0 for the auto setting, then simplified
        // Chinese, traditional Chinese and English, matching the selection checks below.
        List<Integer> languageItems = new ArrayList<>();
        languageItems.add(R.string.set_language_normal);
        languageItems.add(R.string.set_language_chinese);
        languageItems.add(R.string.set_language_taiwan);
        languageItems.add(R.string.set_language_english);
        this.languageAdapter.items.clear();
        this.languageAdapter.items.addAll(languageItems);
        this.languageAdapter.notifyDataSetChanged();

        // The auto-locale flag wins over any saved locale. Otherwise the saved locale is compared
        // against each known locale in turn, and if none matches, no row is marked.
        if (LocaleHelper.isPersistentAutoLocale(getActivity())) {
            this.languageAdapter.setSelectedIndex(0);
        } else if (LocaleHelper.getLocale(getActivity()).equals(LocaleHelper.simplifiedChinese)) {
            this.languageAdapter.setSelectedIndex(1);
        } else if (LocaleHelper.getLocale(getActivity()).equals(LocaleHelper.traditionalChinese)) {
            this.languageAdapter.setSelectedIndex(2);
        } else if (LocaleHelper.getLocale(getActivity()).equals(LocaleHelper.english)) {
            this.languageAdapter.setSelectedIndex(3);
        } else if (LocaleHelper.getLocale(getActivity()).equals(LocaleHelper.japanese)) {
            this.languageAdapter.setSelectedIndex(4);
        } else if (LocaleHelper.getLocale(getActivity()).equals(LocaleHelper.korean)) {
            this.languageAdapter.setSelectedIndex(5);
        }

        this.languageAdapter.onItemClickListener = new CategoryItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        // Reloads the title from resources so it appears in the new language, and rebinds the rows
        // so their labels follow too.
        this.titleView.setText(getActivity().getResources().getString(R.string.setting_btn_language));
        if (this.languageAdapter != null) {
            this.languageAdapter.notifyDataSetChanged();
        }
        Activity activity = getActivity();
        Locale appLocale = LocaleHelper.getLocale(activity);
        boolean localeSettingSuccess = LocaleHelper.setLocale(activity, appLocale);
        Intent intent = activity.getIntent();
        // Dispatch happens when setLocale returns true, or when the locale differs from the one
        // stored in the intent's extra_app_locale. The extra is then overwritten, so a repeat call
        // with the same locale and a false return dispatches nothing.
        boolean shouldNotify = localeSettingSuccess;
        if (!shouldNotify) {
            shouldNotify = !appLocale.equals(intent.getSerializableExtra("extra_app_locale"));
        }
        intent.putExtra("extra_app_locale", appLocale);
        if (shouldNotify) {
            LocaleHelper.dispatchActivityLocale(activity, appLocale);
        }
    }
}
