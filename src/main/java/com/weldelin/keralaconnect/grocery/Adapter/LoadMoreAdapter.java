/*
 * Gives the store and order lists shared paging. Subclasses only create and bind item rows, while
 * this class makes the loading row for null entries, watches scrolling and opens detail screens.
 * The scroll listener sets loading and calls the listener; the listener's owner must call
 * setLoaded once the page arrives or fails, or no further page is asked for.
 */
package com.weldelin.keralaconnect.grocery.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.Interface.OnLoadMoreListener;
import com.weldelin.keralaconnect.R;

import java.util.List;

/**
 * A list whose null item is the loading row. When the list is scrolled near its end it asks its
 * listener for more once, and asks again only after setLoaded().
 */
abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every non-null item has view type 0; only the loading row gets 1.
     */
    private static final int VIEW_LOADING = 1;
    /**
     * More is asked for when the last visible row is within this many rows of the end: with 20
     * rows, position 17 gives 17 + 2 >= 19, while position 16 gives 18 and waits.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    protected final Activity activity;
    private final FragmentManager fragmentManager;
    /**
     * Shared with the caller, who adds and removes rows; the adapter keeps the same list, so the
     * caller must notify it after each change.
     */
    protected final List<T> list;
    private final RecyclerView.OnScrollListener scrollListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Keeps continued scrolling from asking twice for the same page; only setLoaded clears it.
     */
    private boolean loading;

    LoadMoreAdapter(Activity activity, RecyclerView recyclerView, FragmentManager fragmentManager, List<T> list) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.list = list;
        // The cast needs a LinearLayoutManager, which GridLayoutManager is. Any other manager
        // throws ClassCastException here, and a null manager fails on the first scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // NO_POSITION appears while no row is laid out. Without this check an empty list
                // would fire, since -1 + 2 >= 0 - 1.
                if (!loading && onLoadMoreListener != null && lastVisible != RecyclerView.NO_POSITION
                        && lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount() - 1) {
                    // Set before calling out, so a listener that throws still leaves the adapter
                    // waiting for setLoaded.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /** A new search replaces this adapter, which then stops listening to the list. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) == null ? VIEW_LOADING : 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            return new RecyclerView.ViewHolder(inflate(R.layout.row_loading, parent)) {
            };
        }
        return onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = list.get(position);
        // The loading row has nothing to bind.
        if (item != null) {
            onBindItem(holder, item);
        }
    }

    abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    abstract void onBindItem(RecyclerView.ViewHolder holder, T item);

    View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(layout, parent, false);
    }

    /**
     * Opens a screen in fl_container with one string argument, on the back stack.
     */
    void open(Fragment fragment, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
        // On the back stack, so Back returns to this list; MainActivity.showTab pops these entries
        // when a tab is tapped.
        fragmentManager.beginTransaction().replace(R.id.fl_container, fragment).addToBackStack("").commit();
    }
}
