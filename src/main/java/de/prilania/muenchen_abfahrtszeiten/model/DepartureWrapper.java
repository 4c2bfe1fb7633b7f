/*
 * Wraps a Departure array in one object, returned unchanged from getDepartures.
 */
package de.prilania.muenchen_abfahrtszeiten.model;

public class DepartureWrapper {

    private Departure[] departures;

    public DepartureWrapper(Departure[] departures) {
        this.departures = departures;
    }

    public Departure[] getDepartures() {
        return departures;
    }
}
