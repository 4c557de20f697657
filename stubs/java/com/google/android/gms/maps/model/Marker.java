// Stand-in for the Google Maps SDK's Marker (no drawing): a marker on a map, made from its options, removable.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options = new MarkerOptions();

    /**
     * Copies the options, so later changes to them leave this marker alone. owner is the map's
     * marker list, which already holds this marker once it is shown.
     */
    public Marker(List<Marker> owner, MarkerOptions o) {
        this.owner = owner;
        options.position(o.position).title(o.title).snippet(o.snippet).icon(o.icon).anchor(o.anchorU, o.anchorV).zIndex(o.zIndex);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        owner.remove(this);
    }
}
