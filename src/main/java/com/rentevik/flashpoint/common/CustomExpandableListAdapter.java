/*
 * Backs an ExpandableListView of string titles. Group titles come from a list, and each group's
 * child titles come from a map keyed by that title. setSelection records one group/child pair.
 * When rows are bound, getGroupView and getChildView compare each row's position against that
 * pair. The matching row is painted orange on a dark background and every other row white on
 * transparent. setIcon picks each row's icon by its title and reads the session's login details to
 * recognise the location entry.
 */
package com.rentevik.flashpoint.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentevik.flashpoint.R;

import java.util.List;
import java.util.Map;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private List<String> mExpandableListTitle;
    private Map<String, List<String>> mExpandableListDetail;
    /**
     * -1 means nothing is selected. No row position matches it, so every row is drawn without
     * highlight until setSelection is called.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private LayoutInflater mLayoutInflater;
    private SessionManager sm;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       Map<String, List<String>> expandableListDetail)
    {
        mContext = context;
        mExpandableListTitle = expandableListTitle;
        mExpandableListDetail = expandableListDetail;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sm = SessionManager.getInstance(context);
    }
    /**
     * Swaps in new lists by reference and redraws. The adapter reads them live, so later edits to
     * the same list or map objects also show on the next bind.
     */
    public void setData(List<String> expandableListTitle,
                        Map<String, List<String>> expandableListDetail)
    {
        mExpandableListTitle = expandableListTitle;
        mExpandableListDetail = expandableListDetail;
        notifyDataSetChanged();
    }
    @Override
    public Object getChild(int listPosition, int expandedListPosition)
    {
        // Throws NullPointerException if the map has no entry for the title. getChildrenCount
        // reports 0 for such groups, so the list does not ask for their children.
        return this.mExpandableListDetail.get(this.mExpandableListTitle.get(listPosition))
                .get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition)
    {
        // Only the child position is returned, so ids repeat across groups. hasStableIds returns
        // false, so the list does not rely on them.
        return expandedListPosition;
    }

    /**
     * Only stores the pair and does not call notifyDataSetChanged, so the highlight appears when
     * rows are next bound. For a childless group, getGroupView ignores the child value.
     */
    public void setSelection(int group, int child)
    {
        selectedGroup = group;
        selectedChild = child;
    }
    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        final String expandedListText = (String) getChild(listPosition, expandedListPosition);

        Log.d("Expandable", "group=" + listPosition + " child=" + expandedListPosition + " " + expandedListText);
        // Views are recycled, so a row may arrive with another row's colours. Both branches below
        // set all three colours to overwrite them.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.list_item, null);
        }

        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        ImageView sideImage = (ImageView) convertView.findViewById(R.id.imgIcon);
        setIcon(expandedListText, sideImage);

        RelativeLayout layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);

        // A child is highlighted only when both indices match. For example, selection (1, 2)
        // highlights the third child of the second group.
        if (listPosition == selectedGroup && expandedListPosition == selectedChild)
        {
            sideImage.setColorFilter(Color.parseColor("#FD6618"));
            layoutItem.setBackgroundColor(Color.parseColor("#19262E"));
            expandedListTextView.setTextColor(Color.parseColor("#FD6618"));
        }
        else
        {
            sideImage.setColorFilter(Color.WHITE);
            layoutItem.setBackgroundColor(Color.TRANSPARENT);
            expandedListTextView.setTextColor(Color.WHITE);
        }

        expandedListTextView.setText(expandedListText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition)
    {
        if (this.mExpandableListDetail.get(this.mExpandableListTitle.get(listPosition)) == null)
        {
            return 0;
        }
        return this.mExpandableListDetail.get(this.mExpandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition)
    {
        return this.mExpandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.mExpandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition)
    {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        final String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_group, null);
        }

        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        ImageView imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
        // A childless group has nothing to expand, so its arrow is hidden.
        if (getChildrenCount(listPosition) == 0)
        {
            imgArrow.setVisibility(View.GONE);
        }
        else
        {
            imgArrow.setVisibility(View.VISIBLE);
        }

        ImageView sideImage = (ImageView) convertView.findViewById(R.id.imgIcon);
        setIcon(listTitle, sideImage);

        if (isExpanded) {
            imgArrow.setImageResource(R.drawable.ic_collapse);
        }
        else {
            imgArrow.setImageResource(R.drawable.ic_expand);
        }

        RelativeLayout layoutGroup = (RelativeLayout) convertView.findViewById(R.id.layoutGroup);
        // Only childless groups can show the highlight, matched on group index alone. A group with
        // children is always drawn plain, and its selection shows on the child instead.
        if (getChildrenCount(listPosition) == 0)
        {
            if (listPosition == selectedGroup)
            {
                sideImage.setColorFilter(Color.parseColor("#FD6618"));
                layoutGroup.setBackgroundColor(Color.parseColor("#19262E"));
                listTitleTextView.setTextColor(Color.parseColor("#FD6618"));
            }
            else
            {
                sideImage.setColorFilter(Color.WHITE);
                layoutGroup.setBackgroundColor(Color.TRANSPARENT);
                listTitleTextView.setTextColor(Color.WHITE);
            }
        }
        else
        {
            sideImage.setColorFilter(Color.WHITE);
            layoutGroup.setBackgroundColor(Color.TRANSPARENT);
            listTitleTextView.setTextColor(Color.WHITE);
        }

        listTitleTextView.setText(listTitle);
        return convertView;
    }

    private void setIcon(String title, ImageView imgIcon)
    {
        // Builds the label of the location entry. For example, location name Main with location id
        // 42 gives "Main (ID: 42)". For a corporate login, the corporate login id is used instead,
        // or the employee id when that is empty.
        String locationName = sm.isCorporateLogin() ? (sm.getCorpLoginId().isEmpty() ? (sm.getLocationName() + " (ID: " +  sm.getEmpId()+ ")") : (sm.getLocationName() + " (ID: " +  sm.getCorpLoginId()+ ")")) : (sm.getLocationName() + " (ID: " +  sm.getLocationId()+ ")");
        // The chart icon is the default. It stays for the location label and for any title not
        // listed in the switch.
        imgIcon.setImageResource(R.mipmap.ic_chart);
        if (title.equalsIgnoreCase(locationName)) { }
        else
        {
            // This match is case-sensitive, unlike the location check above, so "dashboard" would
            // keep the chart icon.
            switch (title)
            {
                case "Dashboard":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Ticket Dashboard":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Tenders":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Employee":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Messages":
                    imgIcon.setImageResource(R.mipmap.ic_message);
                    break;
                case "Revenue":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Items":
                    imgIcon.setImageResource(R.mipmap.ic_submenu);
                    break;
                case "Reports":
                    imgIcon.setImageResource(R.drawable.ic_reports);
                    break;
                case "Help":
                    imgIcon.setImageResource(R.drawable.ic_help_outline_black_24dp);
                    break;
                case "Log Out":
                    imgIcon.setImageResource(R.mipmap.ic_log_out);
                    break;
            }
        }
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions and change when setData replaces the lists. false tells the list not
        // to treat them as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition)
    {
        return true;
    }
}
