/*
 * Replaces the locally stored parent profile with the one carried by each non-empty
 * ParentProfileResult this observer receives.
 */
package com.talrafen.varasservice.Service.AutoSavingObservers;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Model.ParentProfile;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

public class ParentProfileObserver extends CustomObserver<ServiceHelper.ParentProfileResult> {
    public ParentProfileObserver(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onNext(ServiceHelper.ParentProfileResult parentResult) {
        // A null result or null payload returns early, so the stored profile is kept.
        if (parentResult == null || parentResult.result == null)
            return;
        // Only the first stored ParentProfile is looked up and deleted.
        ParentProfile parentProfile = ParentProfile.getFirst(ParentProfile.class);
        if (parentProfile != null)
            parentProfile.delete();
        // The save runs after the delete, so the lookup above only finds the old record.
        parentResult.result.saveWithChilds();
    }
}
