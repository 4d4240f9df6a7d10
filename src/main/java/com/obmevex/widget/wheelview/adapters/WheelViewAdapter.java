package com.obmevex.widget.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The wheel's data source. getItem and getEmptyItem may get an old view in cachedView; filling it
 * with new data and returning it avoids building a new view on every call. Observers added with
 * registerDataSetObserver stay registered until they are passed to unregisterDataSetObserver.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a view for an item in the wheelview
     * 核心重点,需要在此方法中进行对组件的数据加载,组件位置,以及外观显示等等操作
     *
     * @param index
     *            the item index
     * @param cachedView
     *            the old view for reusing if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a view for an empty item in the wheelview
     *
     * @param cachedView
     *            the old view for reusing if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an DataSetObserver to receive change events.
     * @param observer the DataSetObserver to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an DataSetObserver
     * @param observer the DataSetObserver to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
