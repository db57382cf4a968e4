/*
 * Shows a searchable list of locations in a RecyclerView and reports a tap on a row to a
 * registered listener. The adapter keeps two lists: the full list passed in and the list currently
 * shown, which starts as the same object. getFilter lazily creates one FeedFilter that holds its
 * own copy of the full list. Each search runs performFiltering on that copy, and publishResults
 * then replaces the shown list's contents, toggles a message view on ReportActivity and refreshes
 * the rows. Rows alternate between two background colors by position.
 */
package com.rentevik.flashpoint.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.activity.ReportActivity;
import com.rentevik.flashpoint.common.LocationEntity;
import com.rentevik.flashpoint.common.SessionManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CorporateLocationAdapter extends RecyclerView.Adapter<CorporateLocationAdapter.ViewHolder> implements Filterable {
    /**
     * Full list given to the constructor; the filter copies it once, when getFilter first runs.
     */
    private ArrayList<LocationEntity> mLocations;
    /**
     * Rows actually shown and counted by getItemCount. It is the same object as mLocations until a
     * result is published, and publishResults clears and refills it in place, which also changes
     * mLocations since both refer to one list.
     */
    private ArrayList<LocationEntity> filteredList;
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    private FeedFilter feedFilter;

    private OnLocationItemClickListener mListener;
    private SessionManager sm;

    public CorporateLocationAdapter(ArrayList<LocationEntity> items) {
        mLocations = items;
        filteredList = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutContainer;
        TextView txtLocationName;
        TextView txtLocationId;

        public ViewHolder(View view) {
            super(view);
            layoutContainer = (RelativeLayout) view.findViewById(R.id.rootLayout);
            txtLocationName = (TextView) view.findViewById(R.id.txtLocationName);
            txtLocationId = (TextView) view.findViewById(R.id.txtLocationId);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_locations, parent, false);
        // Resolves the theme's selectable background so the row shows touch feedback; the one
        // mTypedValue is reused for every inflated row.
        parent.getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, mTypedValue, true);
        view.setBackgroundResource(mTypedValue.resourceId);
        sm = SessionManager.getInstance(parent.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads from filteredList, not mLocations, so positions match the current search result.
        final LocationEntity locationEntity = filteredList.get(position);
        // Stripes rows by position: even positions (0, 2, ...) take the first color and odd ones
        // the second, so a row's color can change after filtering moves it.
        if(position % 2 == 0) {
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#BBDEEF"));
        } else {
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#c1def0"));
        }
        holder.txtLocationName.setText(locationEntity.getName());
        holder.txtLocationId.setText(locationEntity.getId());

        // The listener is checked at click time, so a listener set after binding still receives
        // clicks.
        holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onLocationClicked(locationEntity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused; its snapshot of mLocations is taken here, so items added to
        // mLocations later are not searched.
        if (feedFilter == null) {
            feedFilter = new FeedFilter(this, mLocations);
        }
        return feedFilter;
    }

    public void setOnLocationItemClickListener(OnLocationItemClickListener listener){
        this.mListener = listener;
    }

    public interface OnLocationItemClickListener {
        void onLocationClicked(LocationEntity locationEntity);
    }

    private static class FeedFilter extends Filter {

        private final CorporateLocationAdapter adapter;
        private final List<LocationEntity> originalList;
        private List<LocationEntity> filteredList;

        private FeedFilter(CorporateLocationAdapter adapter, List<LocationEntity> originalList) {
            super();
            this.adapter = adapter;
            // The copy keeps the searched source intact when publishResults clears the adapter's
            // list, which starts as this same list.
            this.originalList = new LinkedList<>(originalList);
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Each pass fills a new list, so a pass does not change a result still waiting to be
            // published.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.d("FeedAdapter", "" + adapter.mLocations.size());

            // An empty query restores every item of the snapshot.
            if (charSequence.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // The query is lowercased and trimmed, and names and ids are compared lowercase. For
                // example, "ab1" matches a name "LAB10" and an id "AB1".
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final LocationEntity locationEntity : originalList) {
                    if (locationEntity.getName().toLowerCase().contains(filterPattern) || locationEntity.getId().toLowerCase().contains(filterPattern)) {
                        filteredList.add(locationEntity);
                    }
                }
            }
            // publishResults reads count to decide whether the empty-result message is shown.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears before the count check, so a search with no matches leaves an empty list
            // rather than the previous result.
            adapter.filteredList.clear();

             // With matches the message view on ReportActivity is hidden, with none it is shown;
             // ReportActivity.txtMessageInfo must already be set when a result is published.
             if (results.count > 0) {
                adapter.filteredList.addAll((ArrayList<LocationEntity>) results.values);
                 ReportActivity.txtMessageInfo.setVisibility(View.GONE);
             } else {
                ReportActivity.txtMessageInfo.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

}
