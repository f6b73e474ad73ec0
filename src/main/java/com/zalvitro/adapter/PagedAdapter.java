package com.zalvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvitro.R;
import com.zalvitro.entity.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base paged adapter
 */
public abstract class PagedAdapter<T> extends BaseAdapter {
    
    /**
     * Subclasses number their extra view types after these values; NotificationAdapter uses 2.
     * Changing them shifts those types.
     */
    public static int TYPE_ITEM     = 0;
    public static int TYPE_PROGRESS = 1;
    
    /**
     * Next page listener
     */
    private OnNextPageListener listener;
    
    /**
     * Context
     */
    private Context context;
    
    /**
     * Paged data
     */
    private List<Page<T>> pages;
    
    /**
     * Pagination enabled
     */
    private boolean paginationEnabled = true;
    
    public PagedAdapter(Context context, OnNextPageListener listener) {
        this.listener = listener;
        this.context = context;
        
        pages = new ArrayList<Page<T>>();
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // One extra progress row is added only when pagination is enabled, at least one page
        // exists and the last page reports more pages. For example, two pages of 20 with more to
        // come give a count of 41, and position 40 is the progress row.
        return !paginationEnabled || pages.size() == 0 || !pages.get(pages.size() - 1).hasMorePages() ?getItemsCount() : getItemsCount() + 1;
    }
    
    /**
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * Get context value
     *
     * @return
     */
    public Context getContext() {
        return context;
    }
    
    /**
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // The position right after the last item is the progress row.
        return position == getItemsCount() ? TYPE_PROGRESS : TYPE_ITEM;
    }
    
    /**
     * Get items count
     * 
     * @return
     */
    public int getItemsCount() {
        int total = 0;
        
        for (Page<T> page : pages) {
            // The total is taken from each page's reported count, not from the size of its item
            // list.
            total += page.getCount();
        }
        
        return total;
    }
    
    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public T getItem(int position) {
        int count = 0;
        
        for (Page<T> page : pages) {
            count += page.getCount();
            
            if (position < count) {
                // This converts an overall position to an index within its page. With page counts
                // of 20 and 15, position 25 reaches a running count of 35 on the second page,
                // giving index 25 - 35 + 15 = 5. Positions past the total count throw.
                return page.getItems().get(position - count + page.getCount());
            }
        }
        
        throw new IndexOutOfBoundsException("Element not found at position: " + position);
    }
    
    /**
     * Remove element from adapter
     * 
     * @param object
     */
    public void remove(T object) {
        for (Page<T> page : pages) {
            page.getItems().remove(object);
        }
    }
    
    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when pages or items are inserted before it.
        return position;
    }
    
    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_PROGRESS) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_progress, parent, false);
            }
            
            // Binding the progress row requests the next page every time the row is displayed. The
            // listener may therefore get the same page number more than once. The last page exists
            // whenever this row is shown, because getCount only adds the row when pages is
            // non-empty.
            if (listener != null) {
                listener.onNextPage(pages.get(pages.size() - 1).getNextPageNumber());
            }
        } else {
            convertView = getView(context, position, convertView, parent);
        }
        
        return convertView;
    }

    /**
     * Get view for adapter
     * 
     * @param context
     * @param position
     * @param convertView
     * @param parent
     */
    public abstract View getView(Context context, int position, View convertView, ViewGroup parent);
    
    /**
     * Add page to paged adapter
     * 
     * @param page
     */
    public void addPage(Page<T> page) {
        pages.add(page);
        notifyDataSetChanged();
    }
    
    /**
     * Add page to location
     * 
     * @param page
     * @param location
     */
    public void addPage(int location, Page<T> page) {
        pages.add(location, page);
        notifyDataSetChanged();
    }
    
    /**
     * Add pages to adapter
     * 
     * @param ones
     */
    public void addAll(Page<T>... ones) {
        Collections.addAll(pages, ones);
        notifyDataSetChanged();
    }
    
    /**
     * Clear pages
     */
    public void clear() {
        pages.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Reset pages
     * 
     * @param ones
     */
    public void replaceItems(Collection<Page<T>> ones) {
        pages.clear();
        pages.addAll(ones);
        notifyDataSetChanged();
    }
    
    /**
     * Set pagination enabled
     * 
     * @param paginationEnabled the paginationEnabled to set
     */
    public void setPaginationEnabled(boolean paginationEnabled) {
        this.paginationEnabled = paginationEnabled;
    }

    /**
     * On next page listener
     */
    public static interface OnNextPageListener {
        
        /**
         * Invoked when next page must be fetched
         * 
         * @param nextPage
         */
        public void onNextPage(int nextPage);
    }
}
