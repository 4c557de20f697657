/*
 * Shows the parent's children in a floating FabList and keeps the chosen child's ID in shared
 * preferences. initFabList draws the list at once from the locally stored ParentProfile, then asks
 * the service for a fresh profile and redraws when the result arrives. initFabListView rebuilds
 * the items on each call, hides the list when there is no profile or exactly one child, and picks
 * the first child when none was stored yet. A tap stores the new child and is forwarded to an
 * optional external listener. Once disable() has been called, every entry point does nothing.
 */
package com.talrafen.varasservice.Helpers;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.talrafen.fablist.FabItem;
import com.talrafen.fablist.FabItemClickListener;
import com.talrafen.fablist.FabList;
import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.AutoSavingObservers.ParentProfileObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.util.LinkedList;
import java.util.List;

public class ChildSelectFabListHelper
{
    BaseActivity baseActivity;
    FabList fabList;
    List<FabItem> fabItems;
    SharedPreferenceHelper sharedPreferences;

    private boolean disabled = false;

    /**
     * Optional; it is null when the two-argument constructor is used, so a selection is then only
     * stored and announced.
     */
    FabItemClickListener fabItemClickListener;

    public ChildSelectFabListHelper(BaseActivity baseActivity, FabList fabList)
    {
        this.baseActivity = baseActivity;
        this.fabList = fabList;
        sharedPreferences = new SharedPreferenceHelper(this.baseActivity);

        initFabList();
    }

    public ChildSelectFabListHelper(BaseActivity baseActivity, FabList fabList, FabItemClickListener fabItemClickListener)
    {
        this.baseActivity = baseActivity;
        this.fabList = fabList;
        this.fabItemClickListener = fabItemClickListener;

        sharedPreferences = new SharedPreferenceHelper(this.baseActivity);

        initFabList();
    }

    public void initFabList()
    {
        if (!disabled)
        {
            // The stored profile may be null, in which case the list is hidden until the service
            // replies.
            ParentProfile profile = ParentProfile.getFirst(ParentProfile.class);

            initFabListView(profile);

            ServiceHelper.getParentProfile(sharedPreferences.getUserID(), new ParentProfileObserver(baseActivity)
            {
                @Override
                public void onNext(ServiceHelper.ParentProfileResult parentProfileResult)
                {
                    // The parent observer's own handling of the result runs before the list is
                    // redrawn.
                    super.onNext(parentProfileResult);

                    initFabListView(parentProfileResult.result);
                }
            });
        }
    }

    private void initFabListView(ParentProfile profile)
    {
        if (!disabled)
        {
            if (profile != null && fabList!=null)
            {
                fabList.setVisibility(View.VISIBLE);

                // A new list each time means the cached draw followed by the server draw never
                // duplicates items.
                fabItems = new LinkedList<>();

                long currentStudent = sharedPreferences.getCurrentStudent();

                // A stored value of -1 means no child is chosen yet. The first child is then
                // stored; with no children at all the value stays -1.
                if (currentStudent == -1 && !profile.getStudents().isEmpty())
                {
                    currentStudent = profile.getStudents().get(0).getChildId();
                    sharedPreferences.setCurrentSatudent(currentStudent);
                }

                // With zero children the else branch still runs and shows an empty list.
                if (profile.getStudents().size() == 1) // only one student so no need for fablist
                {
                    fabList.setVisibility(View.GONE);
                }
                else
                {
                    int currentIndex = 0;// first items so no scroll

                    for (int i = 0; i < profile.getStudents().size(); i++)
                    {
                        Child child = profile.getStudents().get(i);

                        fabItems.add(new FabItem(child.getChildId(), child.getName(), child.getImage()));

                        // Example: children with IDs 5, 8 and 12 and a stored ID of 8 give
                        // currentIndex 1. An ID not in the list leaves it at 0.
                        if (child.getChildId() == currentStudent)
                        {
                            currentIndex = i;
                        }
                    }

                    fabList.setDefaultDrawable(ContextCompat.getDrawable(baseActivity, R.drawable.default_profile));

                    fabList.setList(fabItems, currentIndex);

                    fabList.setFabClickListener(new FabItemClickListener()
                    {
                        @Override
                        public void onFabSelected(FabItem fabItem)
                        {
                            //update with new selection of child
                            Toast.makeText(baseActivity, String.format(baseActivity.getString(R.string.student_changed), fabItem.title), Toast.LENGTH_SHORT).show();
                            // The selection is stored before the external listener runs, so the
                            // listener can read the new child from preferences.
                            sharedPreferences.setCurrentSatudent(fabItem.id);

                            if (fabItemClickListener!=null)
                            {
                                fabItemClickListener.onFabSelected(fabItem);
                            }
                        }
                    });
                }
            }
            else if (fabList != null)
            {
                fabList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refetches the profile and at once calls the listener with a null item, before the new data
     * arrives. Listeners must accept null.
     */
    public void reInit()
    {
        if (!disabled)
        {
            initFabList();

            if (fabItemClickListener!=null)
            {
                fabItemClickListener.onFabSelected(null);
            }
        }
    }

    public void disable()
    {
        // The flag also stops a service reply that is still pending from redrawing the list.
        disabled = true;
        fabList.setVisibility(View.GONE);
    }

}
