/*
 * Handles taps in a LanguageFragment's language list by marking the tapped row selected and then
 * mapping its position to a locale. Position 0 switches to the automatic locale, and positions 1
 * to 5 set simplified Chinese, traditional Chinese, English, Japanese and Korean. Any other
 * position only changes the highlight.
 */
package com.belribex.lolicam;

import android.view.View;

public class CategoryItemClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {

    public final LanguageFragment owner;

    public CategoryItemClickListener(LanguageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int index) {
        // The selection is set before the locale switch, so even positions without a mapped locale
        // are highlighted.
        this.owner.languageAdapter.setSelectedIndex(index);
        switch (index) {
            case 0:
                LocaleHelper.updateAutoLocale(this.owner, true);
                return;
            case 1:
                LocaleHelper.setFragmentLocale(this.owner, LocaleHelper.simplifiedChinese, true);
                return;
            case 2:
                LocaleHelper.setFragmentLocale(this.owner, LocaleHelper.traditionalChinese, true);
                return;
            case 3:
                LocaleHelper.setFragmentLocale(this.owner, LocaleHelper.english, true);
                return;
            case 4:
                LocaleHelper.setFragmentLocale(this.owner, LocaleHelper.japanese, true);
                return;
            case 5:
                LocaleHelper.setFragmentLocale(this.owner, LocaleHelper.korean, true);
                return;
            default:
                return;
        }
    }
}
