package com.rentevik.flashpoint.common;

/**
 * Implemented by adapters that react to drag and swipe gestures on list items.
 */
public interface ItemTouchHelperAdapter {

    // Called when the item is moved 
    boolean onItemMove(int fromPosition, int toPosition);

    // Called when the item is dismissed 
    void onItemDismiss(int position);
}
