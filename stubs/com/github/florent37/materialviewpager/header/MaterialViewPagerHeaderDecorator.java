package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for MaterialViewPager's header decoration (the library can't be had here). With a plain
 * ViewPager there is no collapsing header to leave room for, so it adds no offsets.
 */
public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
