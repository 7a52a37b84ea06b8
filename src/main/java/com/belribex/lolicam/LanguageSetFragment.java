/*
 * Screen for choosing a language: a RecyclerView backed by a LanguageAdapter, plus a title and an
 * icon. Building the view, wiring the views and applying a Locale are all native methods. The
 * static initializer calls __clinit__ after fixfunc, so the shared instance field starts out null.
 */
package com.belribex.lolicam;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.fixHelper;
import com.belribex.lolicam.adapter.LanguageAdapter;

import java.util.Locale;

public class LanguageSetFragment extends BaseFragment
{
    public static LanguageSetFragment instance;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView iconView;
    private LanguageAdapter adapter;

    static {
        // Registers the hot-fixed bodies of the native methods below.
        fixHelper.fixfunc(new int[]{654, 655, 656});
        __clinit__();
    }

    /**
     * Lets other classes in the package read the private adapter of a given fragment; a null
     * fragment throws NullPointerException.
     */
    static LanguageAdapter getAdapter(LanguageSetFragment fragment) {
        return fragment.adapter;
    }

    static void __clinit__() {
        instance = null;
    }

    @Override
    public final native View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public final native void applyLocale(Locale locale);

    @Override
    public final native void initViews();
}
