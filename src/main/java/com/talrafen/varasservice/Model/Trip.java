/*
 * Holds a trip's id and title. toString returns the title, so anything that renders a Trip as text
 * shows its title.
 */
package com.talrafen.varasservice.Model;

public class Trip {
    long id;
    String title;

    @Override
    public String toString() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTripID() {
        return this.id;
    }

    public String getTitle() {
        return title;
    }
}
