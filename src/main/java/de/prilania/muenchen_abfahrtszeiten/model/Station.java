/*
 * Models a stop with id, name, a Location built from coordinates, a distance and a favorite flag.
 * The distance is zero until updateDistanceLocation sets it from another Location, and the
 * rounded-string methods turn it into kilometers.
 */
package de.prilania.muenchen_abfahrtszeiten.model;

import android.location.Location;

public class Station {
    private String id;
    private String name;
    private Location location;
    private float distance;
    private boolean inFavorites = false;

    public Station(String name, String id, double latitude, double longitude) {
        this.name = name;
        this.id = id;
        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }

    public String getRoundedDistanceString(){
        return getRoundedDistanceString(distance);
    }
    /**
     * Rounds meters up to the next 100 and shows one decimal with a comma: 1234 gives 12.34, then
     * 13, then 1.3 and "1,3 km"; 1000 gives "1,0 km" and 0 gives "0,0 km".
     */
    public static String getRoundedDistanceString(float distance){
        return (Math.ceil(distance / 100.0f) / 10.0 + " km").replace(".", ",");
    }
    /**
     * This constructor sets no id, so getId returns null for stations made this way.
     */
    public Station(String name, double latitude, double longitude) {
        this.name = name;
        this.location = new Location("");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }

    public float getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public boolean getInFavorites(){
        return inFavorites;
    }
    public String getName() {
        return name;
    }
    public void setInFavorites(boolean isInFavorites){
        inFavorites = isInFavorites;
    }
    public void updateDistanceLocation(Location loc){
        // Location.distanceTo gives meters, which the rounding helper expects.
        distance = location.distanceTo(loc);
    }
}
