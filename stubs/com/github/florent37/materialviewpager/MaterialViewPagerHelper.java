package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for MaterialViewPager's helper (the library can't be had here). Home uses a plain
 * ViewPager with tabs, whose header does not follow the list's scroll, so there is nothing to
 * register.
 */
public class MaterialViewPagerHelper {

    public static void registerRecyclerView(Context context, RecyclerView recyclerView) {
    }
}
