package com.talrafen.varasservice.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A driver as the server sends it, cached per student: the student id is set locally and is not
 * part of the JSON.
 */
@Table(name = "DriverProfile")
public class DriverProfile extends CachedModel {
    @Column(name = "Name")
    String name;
    @Column(name = "Family")
    String family;
    @Column(name = "Mobile")
    String mobile;
    @Column(name = "Image")
    String image;
    @Column(name = "Car")
    String car;
    @Column(name = "Color")
    String color;
    @Column(name = "Plate1")
    String plate_1;
    @Column(name = "Plate2")
    String plate_2;
    @Column(name = "StudentID")
    transient long studentID;

    /**
     * The cached driver of that student, or null.
     */
    public static DriverProfile getFirst(long studentId) {
        return new Select().from(DriverProfile.class).where("StudentID = ?", studentId).executeSingle();
    }

    public void setStudentID(long studentID) {
        this.studentID = studentID;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImage() {
        return image;
    }

    public String getCar() {
        return car;
    }

    public String getColor() {
        return color;
    }

    public String getPlate_1() {
        return plate_1;
    }

    public String getPlate_2() {
        return plate_2;
    }
}
