/*
 * Older station record with name, Location, distance and favorite flag; updateDistanceLocation
 * stores the meters to a given point, and the distance is zero before that.
 */
package de.prilania.muenchen_abfahrtszeiten.model.deprecated;

import android.location.Location;

public class Station {
    private String name;
    private Location location;
    private float distance;
    private boolean inFavorites = false;
    public String getRoundedDistanceString(){
        // Same rounding as the newer Station: 250 meters gives 2.5, then 3, then "0,3 km".
        return (Math.ceil(distance / 100.0f) / 10.0 + " km").replace(".", ",");
    }
    public Station(String name, double latitude, double longitude){
        this.name = name;
        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }
    public float getDistance(){
        return distance;
    }
    public boolean getInFavorites(){
        return inFavorites;
    }
    public String getName(){
        return name;
    }
    public void setInFavorites(boolean isInFavorites){
        inFavorites = isInFavorites;
    }
    public void updateDistanceLocation(Location loc){
        distance = location.distanceTo(loc);
    }
}
