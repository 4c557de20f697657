/*
 * Shows a list of Child records in a RecyclerView, one child_item row per entry. onBindViewHolder
 * gives the row its Child, and the holder fills in image, name, family, code and school. Edits
 * typed into the name and family views are written straight back into that Child object, so the
 * list returned by getChilds reflects them. When isAvatarEditable is set, tapping the image lets
 * the user pick a picture, uploads it for that child and then notifies the edit fragment if one
 * was supplied.
 */
package com.talrafen.varasservice.Adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Fragments.EditParentProfileFragmrnt;
import com.talrafen.varasservice.Helpers.ImagePickerHelper;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Model.Child;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ChildViewHolder> {
    /**
     * Held by reference rather than copied, so getChilds hands back the same objects that row
     * edits modify.
     */
    List<Child> childs;
    BaseActivity activity;
    /**
     * Read by every holder at bind time to decide whether the avatar gets a click listener;
     * EditChildAdapter sets it to true in its constructor.
     */
    boolean isAvatarEditable = false;
    /**
     * Stays null when the two-argument constructor is used, which is why the upload callback
     * checks it before calling informProfileEdit.
     */
    private EditParentProfileFragmrnt editParentProfileFragmrnt;

    public ChildAdapter(BaseActivity activity, List<Child> childs) {
        this.activity = activity;
        this.childs = childs;
    }

    public ChildAdapter(BaseActivity activity, List<Child> childs, EditParentProfileFragmrnt editParentProfileFragmrnt) {
        this.activity = activity;
        this.childs = childs;
        this.editParentProfileFragmrnt = editParentProfileFragmrnt;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildViewHolder holder, final int position) {
        // The Child is stored on the holder before filling because fillWithItem and its listeners
        // read holder.item. The text watchers read that field when they fire, so they write to
        // whichever child the holder is bound to at that moment.
        holder.item = childs.get(position);
        holder.fillWithItem(activity, this);
    }

    /**
     * Finds the position with indexOf, which relies on Child.equals. A child that is not in the
     * list gives -1, and that value is passed on unchanged.
     */
    public void notifyItemChanged(Child item) {
        notifyItemChanged(getItemPosition(item));
    }

    private int getItemPosition(Child item) {
        return childs.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return childs.size();
    }

    public List<Child> getChilds() {
        return childs;
    }

    /**
     * A null list is replaced with an empty one so getItemCount can still call size. No notify
     * call is made here, so the caller must refresh the view.
     */
    public void setChilds(List<Child> childs) {
        if (childs != null) {
            this.childs = childs;
        } else {
            this.childs = new LinkedList<>();
        }
    }

    /**
     * Caches the row's views and the bound Child. It is static, so it reaches adapter state only
     * through the ChildAdapter passed to fillWithItem.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        Child item;
        TextView childName;
        TextView childCode;
        private final ImageView childImage;
        private final TextView school;
        private TextView childFamily;

        public ChildViewHolder(View itemView) {
            super(itemView);
            childImage = itemView.findViewById(R.id.child_image);
            childName = itemView.findViewById(R.id.child_name);
            childFamily = itemView.findViewById(R.id.child_family);
            childCode = itemView.findViewById(R.id.child_code);
            school = itemView.findViewById(R.id.child_school);
        }

        /**
         * Does nothing while item is null. Otherwise it loads the avatar as a circle, wires the
         * edit listeners and formats code and school.
         */
        public void fillWithItem(final BaseActivity activity, final ChildAdapter childAdapter) {
            if (item != null) {
                Utils.loadCircleWithGlide(activity, item.getImage(), childImage);

                // When the avatar is not editable, no click listener is attached here.
                if (childAdapter.isAvatarEditable) {
                    childImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeImage(activity, childAdapter);
                        }
                    });
                }
                childName.setText(item.getName());
                // Each text change copies the whole current text into the Child's name, so the
                // model matches the field after every keystroke.
                childName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        item.setName(String.valueOf(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                childFamily.setText(item.getFamily());
                childFamily.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        item.setFamily(String.valueOf(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The numeric code is turned into a string first, then passed to
                // Utils.localeNumber for display.
                childCode.setText(Utils.localeNumber(String.valueOf(item.getCode())));
                // An empty school hides the row. Any other value shows the localized school label,
                // a space and the school name, for example label plus " " plus the name.
                if (item.getSchool().equals("")) {
                    school.setVisibility(View.GONE);
                } else {
                    school.setVisibility(View.VISIBLE);
                    school.setText(activity.getString(R.string.school) + " " + item.getSchool());
                }
            }
        }

        /**
         * Opens the image picker. When a file is ready, it uploads it under the current child's id
         * through an observer that shows a loading dialog. On a result it shows the update message
         * and tells the edit fragment, if there is one.
         */
        private void ChangeImage(final BaseActivity context, final ChildAdapter childAdapter) {
            ImagePickerHelper imagePickerHelper = new ImagePickerHelper(context);
            imagePickerHelper.getImage(new ImagePickerHelper.imageListener() {
                @Override
                public void onImageReady(File file, Bitmap bitmap) {
                    ServiceHelper.uploadStudentAvatar(item.getChildId(), file, new CustomObserver<ServiceHelper.StringResult>(context) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(ServiceHelper.StringResult result) {
                            super.onNext(result);
                            context.showMessage(R.string.profile_update_done);
                            if (childAdapter.editParentProfileFragmrnt != null) {
                                childAdapter.editParentProfileFragmrnt.informProfileEdit();
                            }
                        }
                    }.enableLoadingDialog(context));
                }
            });
        }
    }
}
