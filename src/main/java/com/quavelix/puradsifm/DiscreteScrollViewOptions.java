package com.quavelix.puradsifm;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

public class DiscreteScrollViewOptions {

    private static int transitionTime;

    /**
     * The picker's transition time is the platform's short animation time.
     */
    public static void init(Context context) {
        transitionTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static int getTransitionTime() {
        return transitionTime;
    }

    /**
     * Scrolls to the nearest picker item that shows the station at this index of the data. Before
     * the station list has arrived the picker has no adapter, and nothing moves.
     */
    public static void smoothScrollToUserSelectedPosition(DiscreteScrollView scrollView, int position) {
        RecyclerView.Adapter<?> adapter = scrollView.getAdapter();
        if (adapter instanceof InfiniteScrollAdapter) {
            scrollView.smoothScrollToPosition(((InfiniteScrollAdapter<?>) adapter).getClosestPosition(position));
        }
    }
}
