package com.talrafen.varasservice.Helpers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.talrafen.varasservice.Model.LocationInfo;

/**
 * Draws the track's points and their clusters on the map; each point's marker shows its title.
 */
public class LocationInfoRender extends DefaultClusterRenderer<LocationInfo> {

    public LocationInfoRender(Context context, ClusterManager<LocationInfo> clusterManager, GoogleMap map) {
        super(context, map, clusterManager);
    }
}
