/*
 * Wraps a Station array in one object, returned unchanged from getLocations.
 */
package de.prilania.muenchen_abfahrtszeiten.model;

public class StationWrapper {

    private Station[] locations;

    public StationWrapper(Station[] locations) {
        this.locations = locations;
    }

    public Station[] getLocations() {
        return locations;
    }
}
