/*
 * Shows the same child rows as ChildAdapter, but inflates child_edit_item and turns on
 * isAvatarEditable after the parent constructor runs. Every bound row therefore gets the avatar
 * tap that picks and uploads a new picture and then reports to the given fragment.
 */
package com.talrafen.varasservice.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Fragments.EditParentProfileFragmrnt;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.R;

import java.util.List;

public class EditChildAdapter extends ChildAdapter {
    public EditChildAdapter(BaseActivity activity, List<Child> childs, EditParentProfileFragmrnt editParentProfileFragmrnt) {
        super(activity, childs, editParentProfileFragmrnt);
        isAvatarEditable = true;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_edit_item, parent, false);
        return new ChildViewHolder(view);
    }
}
