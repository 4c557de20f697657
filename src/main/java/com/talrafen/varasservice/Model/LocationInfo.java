package com.talrafen.varasservice.Model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.talrafen.varasservice.Helpers.MapsUtils;

import java.util.Objects;

/**
 * A point of the bus's path on the map, with its title (time and speed). Two are equal when their
 * position and title are.
 */
public class LocationInfo implements ClusterItem {
    private final LatLng latLng;
    private final String title;

    public LocationInfo(LatLng latLng, String title) {
        this.latLng = latLng;
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public Location getLocatino() {
        return MapsUtils.getLocation(latLng);
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    /**
     * No snippet: the title carries everything.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationInfo))
            return false;
        LocationInfo other = (LocationInfo) o;
        return Objects.equals(latLng, other.latLng) && Objects.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(latLng, title);
    }
}
