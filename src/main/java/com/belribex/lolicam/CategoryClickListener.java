package com.belribex.lolicam;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.view.View;

import java.util.ArrayList;

/**
 * A tap on a category of the online template panel: selects it and shows its templates, from the
 * history database for the history category, from the cached reply or the server otherwise.
 */
public class CategoryClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {
    public final CategoryFragment fragment;

    public CategoryClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        fragment.selectedCategory = position;
        fragment.categoryAdapter.setSelectedIndex(position);
        String categoryId = ((TemplateTabData.TemplateCategory) fragment.categoryAdapter.getItem(position)).getLszcId();
        if ("resourceHistory".equals(categoryId)) {
            try {
                fragment.itemAdapter.setItems(HistoryDbHelper.getInstance(fragment.getContext()).getTemplates(), true);
            } catch (SQLiteCantOpenDatabaseException e) {
                fragment.itemAdapter.setItems(new ArrayList<>(), true);
            }
            return;
        }
        ApiResponse cached = (ApiResponse) CategoryFragment.getTemplatesById(fragment).get(categoryId);
        if (cached != null && cached.getData() != null && cached.getData().getList() != null) {
            fragment.itemAdapter.setItems(cached.getData().getList(), true);
            fragment.itemRecycler.scrollToPosition(0);
        } else {
            fragment.loadTemplates(categoryId);
        }
    }
}
