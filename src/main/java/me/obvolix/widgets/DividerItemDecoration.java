/*
 * Fixes the support library decoration to vertical orientation, so callers build it from a Context
 * alone.
 */
package me.obvolix.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The theme's list divider between the rows of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

   public DividerItemDecoration(Context context) {
      super(context, LinearLayoutManager.VERTICAL);
   }
}
