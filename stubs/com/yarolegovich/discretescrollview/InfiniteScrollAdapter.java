// Stand-in for DiscreteScrollView's InfiniteScrollAdapter (discrete-scrollview is not served by the registry).
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Repeats the wrapped adapter's items endlessly: adapter position p shows item p modulo their
 * count. The picker starts far from both ends, on an item with index 0.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int CENTER = Integer.MAX_VALUE / 2;

    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView scrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        scrollView = (DiscreteScrollView) recyclerView;
        recyclerView.scrollToPosition(CENTER - getRealPosition(CENTER));
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealPosition(int position) {
        return position % wrapped.getItemCount();
    }

    /**
     * The adapter position nearest to the picker's current item that shows the item at index.
     */
    public int getClosestPosition(int index) {
        int count = wrapped.getItemCount();
        int current = scrollView.getCurrentItem();
        int position = current - getRealPosition(current) + index;
        if (2 * (position - current) > count) {
            position -= count;
        } else if (2 * (current - position) > count) {
            position += count;
        }
        return position;
    }
}
