// Stand-in for the Google Maps SDK's Projection: the visible region by Web-Mercator maths on the camera and the view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    /**
     * The world is 256 dp wide at zoom 0 and doubles with each zoom level; the view shows width x
     * height pixels of it around the camera target.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        double world = 256 * density * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double halfSpan = width / world * 180;
        double west = -180;
        double east = 180;
        if (halfSpan < 180) {
            west = wrap(camera.target.longitude - halfSpan);
            east = wrap(camera.target.longitude + halfSpan);
        }
        LatLng southwest = new LatLng(latitudeAt(centerY + height / 2.0, world), west);
        LatLng northeast = new LatLng(latitudeAt(centerY - height / 2.0, world), east);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitudeAt(double y, double world) {
        y = Math.max(0, Math.min(world, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    private static double wrap(double longitude) {
        return ((longitude + 540) % 360) - 180;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
