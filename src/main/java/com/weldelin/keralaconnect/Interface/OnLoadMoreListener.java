package com.weldelin.keralaconnect.Interface;

/**
 * Told by a list adapter when its list is scrolled near the end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
