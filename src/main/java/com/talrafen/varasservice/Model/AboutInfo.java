/*
 * A row of the AboutInfo table with five text columns, read only through getters;
 * CachedModel.getFirst(AboutInfo.class) loads the first stored row, or null.
 */
package com.talrafen.varasservice.Model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AboutInfo")
public class AboutInfo extends CachedModel {
    /**
     * The fields have no setters and are package-private.
     */
    @Column(name = "Title")
    String title;
    @Column(name = "Detail")
    String detail;
    @Column(name = "Phone")
    String phone;
    @Column(name = "Web")
    String web;
    @Column(name = "Email")
    String email;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeb() {
        return web;
    }

    public String getEmail() {
        return email;
    }
}
