package com.veltetro.istar.ui.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for page adapters. The ViewGroup overloads forward to the View overloads, so subclasses may
 * override either set.
 */
public abstract class ViewPagerAdapter {
    
    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver observer;
    
    public void startUpdate(ViewGroup container) {
        // The cast selects the View overload. Without it the call would resolve to this method and
        // recurse forever.
        startUpdate((View)container);
    }
    
    /**
     * Subclasses must override one of the two instantiateItem forms, or the View form throws.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View)container, position);
    }
    
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((android.view.View)container, position, object);
    }
    
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        setPrimaryItem((android.view.View)container, position, object);
    }
    
    public void finishUpdate(ViewGroup container) {
        finishUpdate((View)container);
    }
    
    public void startUpdate(View item) {
        
    }
    
    /**
     * Return the view item for the specified position within
     * the pager.
     * Subclasses must implement this method to generate their item views.
     * 
     * @param item the containing View in which the view pager will
     * be displayed
     * @param position the position at which the requested view
     * will be placed.
     * @return A new view representing the data in this adapter at the
     * requested position.
     */
    public Object instantiateItem(View item, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }
    
    /**
     * Remove a page for the given position.
     * Subclasses must implement this method.
     * 
     * @param item The containing View in which the view pager is showing
     * @param position The position of the view to be destroyed.
     * @param object The same object that was returned by
     * instantiateItem.
     */
    public void destroyItem(View item, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }
    
    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current page.
     * 
     * @param item The containing View.
     * @param position The position of the page.
     * @param object The same object that was returned by
     * instantiateItem.
     */
    public void setPrimaryItem(View item, int position, Object object) {
    }
    
    /**
     * Called when the a change in the shown pages has been completed.
     * 
     * @param item The containing View which is displaying this
     *            adapter's page views.
     */
    public void finishUpdate(View item) {
    }
    
    /**
     * null means there is no state to hand back to restoreState.
     */
    public Parcelable saveState() {
        return null;
    }
    
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
  
    /**
     * Called when the host view is attempting to determine if an item's
     * position has changed.
     * 
     * <p>The default implementation assumes that items will never
     * change position and always returns -1.
     * 
     * @param object Object representing an item, previously returned by a call to
     * instantiateItem(View, int).
     * @return the item's position index
     */
    public int getItemPosition(Object object) {
        return -1;
    }
    
    
    /**
     * Only one observer is kept; a new call replaces the previous one.
     */
    void setDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }
    

    /**
     * 1 means each page fills the full pager width.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }
    
    
    public float getPageScale(int position) {
        return 1.f;
    }
    
    /**
     * Return the number of views available.
     */
    public abstract int getCount();
    
    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by instantiateItem(ViewGroup, int). This method is
     * required for a ViewPagerAdapter to function properly.
     * 
     * @param view Page View to check for association with
     *            object
     * @param object Object to check for association with
     *            view
     * @return true if view is associated with the key
     *         object object
     */
    public abstract boolean isViewFromObject(View view, Object object);
}
