package com.rentevik.flashpoint.common;

/**
 * Implemented by view holders that change their look while being dragged.
 */
public interface ItemTouchHelperViewHolder {

    // Called when item is selected 
    void onItemSelected();

    // Called when item is unselected 
    void onItemClear();
}
