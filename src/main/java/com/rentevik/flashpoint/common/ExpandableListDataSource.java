/*
 * Builds navigation drawer content from string-array resources, picking the corporate or regular
 * group titles by the session's login type. getData maps each title to its children, giving the
 * flash items only to the second group and null to the rest, while getTitles returns the titles as
 * a list. Both overwrite the second title with a location label built from the session.
 */
package com.rentevik.flashpoint.common;

import android.content.Context;

import com.rentevik.flashpoint.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExpandableListDataSource {

    public static Map<String, List<String>> getData(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);

        // TreeMap orders groups by title text rather than by array order, and two equal titles
        // would merge into one entry.
        Map<String, List<String>> dataset = new TreeMap<>();
        List<String> navGroups, flashItems;
        // Arrays.asList gives a fixed-size list over the resource array, so set works but adding
        // or removing would throw.
        navGroups = Arrays.asList(context.getResources().getStringArray(sessionManager.isCorporateLogin() ?
                R.array.navGroupsCorporate:R.array.navGroups));

        flashItems = Arrays.asList(context.getResources().getStringArray(R.array.flash_items));
        // The label is the location name plus an ID. Corporate logins use the corporate login id,
        // or the employee id when that is empty, and other logins use the location id. For
        // example, name Main with id 12 gives Main (ID: 12).
        navGroups.set(1, sessionManager.isCorporateLogin() ?
                (sessionManager.getCorpLoginId().isEmpty() ?
                        sessionManager.getLocationName()+" (ID: "+sessionManager.getEmpId()+")" :
                        sessionManager.getLocationName()+" (ID: "+sessionManager.getCorpLoginId()+")") :
                sessionManager.getLocationName()+" (ID: "+sessionManager.getLocationId()+")");

        dataset.put(navGroups.get(0), null);
        dataset.put(navGroups.get(1), flashItems);
        dataset.put(navGroups.get(2), null);
        dataset.put(navGroups.get(3), null);
        // The corporate nav group list has no fifth entry
        if(!sessionManager.isCorporateLogin())
            dataset.put(navGroups.get(4), null);
        return dataset;
    }

    public static List<String> getTitles(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        List<String> navGroups = Arrays.asList(context.getResources().getStringArray(sessionManager.isCorporateLogin() ?
                R.array.navGroupsCorporate:R.array.navGroups));
        // Yields the same label as getData for every login type.
        navGroups.set(1, sessionManager.isCorporateLogin() ?
                (sessionManager.getCorpLoginId().isEmpty() ?
                        (sessionManager.getCorpLoginId().isEmpty() ?
                                sessionManager.getLocationName()+" (ID: "+sessionManager.getEmpId()+")" :
                                sessionManager.getLocationName()+" (ID: "+sessionManager.getCorpLoginId()+")") :
                        (sessionManager.getLocationName()+" (ID: "+sessionManager.getCorpLoginId()+")")):
                sessionManager.getLocationName()+" (ID: "+sessionManager.getLocationId()+")");
        return navGroups;
    }
}
