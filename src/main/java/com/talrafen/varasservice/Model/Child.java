package com.talrafen.varasservice.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A student of the parent. Stored linked to its ParentProfile (see ParentProfile.saveWithChilds);
 * the link is local and not part of the JSON.
 */
@Table(name = "Child")
public class Child extends CachedModel {
    @Column(name = "ChildId")
    long childId;
    @Column(name = "Name")
    String name;
    @Column(name = "Family")
    String family;
    @Column(name = "Image")
    String image;
    @Column(name = "Code")
    long code;
    @Column(name = "School")
    String school;
    @Column(name = "Parent")
    transient ParentProfile parent;

    public long getChildId() {
        return childId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getImage() {
        return image;
    }

    public long getCode() {
        return code;
    }

    /**
     * Never null: an unknown school is "".
     */
    public String getSchool() {
        return school == null ? "" : school;
    }
}
