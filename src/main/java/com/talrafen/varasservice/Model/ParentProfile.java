package com.talrafen.varasservice.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in parent. Its children come in the JSON list "students"; in the database they are
 * Child rows linked to this profile.
 */
@Table(name = "ParentProfile")
public class ParentProfile extends CachedModel {
    @Column(name = "Name")
    String name;
    @Column(name = "Family")
    String family;
    @Column(name = "Mobile")
    String mobile;
    @Column(name = "Email")
    String email;
    @Column(name = "Image")
    String image;
    /**
     * The number of children as the server counts them.
     */
    @Column(name = "Child")
    int child;
    /**
     * Not a column: null after a load from the database until getStudents reads the stored
     * children.
     */
    List<Child> students;

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Never null: no email is "".
     */
    public String getEmail() {
        return email == null ? "" : email;
    }

    public String getImage() {
        return image;
    }

    public int getChild() {
        return child;
    }

    /**
     * The children from the server reply or, for a stored profile, the children stored for it.
     * Never null.
     */
    public List<Child> getStudents() {
        if (students == null)
            students = getId() == null ? new ArrayList<Child>() : storedChildren();
        return students;
    }

    /**
     * Saves this profile, then each of its children linked to it.
     */
    public void saveWithChilds() {
        save();
        for (Child student : getStudents()) {
            student.parent = this;
            student.save();
        }
    }

    /**
     * Deletes the stored children of this profile too.
     */
    @Override
    public void delete() {
        for (Child student : storedChildren())
            student.delete();
        super.delete();
    }

    private List<Child> storedChildren() {
        return new Select().from(Child.class).where("Parent = ?", getId()).execute();
    }
}
