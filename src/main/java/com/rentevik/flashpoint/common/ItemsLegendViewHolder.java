/*
 * Holds one legend row, looking up its color marker and label views once at construction and
 * filling them on each bind.
 */
package com.rentevik.flashpoint.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.pojos.ChartItem;

public class ItemsLegendViewHolder extends RecyclerView.ViewHolder {

    private ImageView circle;
    private TextView nameTextView;

    public ItemsLegendViewHolder(View v) {
        super(v);
        circle = (ImageView) v.findViewById(R.id.legend_item_color);
        nameTextView = (TextView) v.findViewById(R.id.legend_item_name);
    }
    /**
     * Tints the marker with the given color and shows the item name with its quantity in
     * parentheses, for example Cola(3), in the given text color.
     */
    public void onBind(ChartItem item, int color, int textColor){
        circle.setColorFilter(color);
        nameTextView.setText(item.itemName+"("+item.quantity+")");
        nameTextView.setTextColor(textColor);
    }
}
