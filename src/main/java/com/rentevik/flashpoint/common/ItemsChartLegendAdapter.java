/*
 * Feeds a RecyclerView legend for a chart, with one row per ChartItem. Each row's marker takes a
 * color from Constant.CHART_COLORS by position, wrapping around when there are more items than
 * colors. The list starts empty and is replaced as a whole by setItems.
 */
package com.rentevik.flashpoint.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.pojos.ChartItem;

import java.util.List;

public class ItemsChartLegendAdapter extends RecyclerView.Adapter<ItemsLegendViewHolder> {

    private List<ChartItem> items;
    private int[] colorList = null;
    private Context context;

    public ItemsChartLegendAdapter(Context context) {
        this.context = context;
        this.items = null;
        colorList = Constant.CHART_COLORS;
    }
    /**
     * Keeps the caller's list reference and redraws every row. Passing null empties the legend,
     * because getItemCount then reports zero.
     */
    public void setItems(List<ChartItem> items){
        this.items = items;
        notifyDataSetChanged();
        Log.d("LegendAdapter", "new items set");
    }

    @Override
    public ItemsLegendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_legend, parent, false);
        return new ItemsLegendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemsLegendViewHolder holder, int position) {
        ChartItem item = items.get(position);
        // Colors repeat by modulo, so with five colors position 7 would use index 2.
        holder.onBind(item, colorList[position%colorList.length], "SoftPoint".equals("AmBev") ? context.getResources().getColor(R.color.ambev_red) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
