/*
 * Older departure record holding a line, a destination and whole minutes remaining, all changed
 * through plain setters with no checks.
 */
package de.prilania.muenchen_abfahrtszeiten.model.deprecated;

public class Departure {
    private String transportationLine;
    private int minutesRemaining;
    private String transportationDestination;
    /**
     * The constructor takes line, minutes and destination in that order, which differs from the
     * field order.
     */
    public Departure(String line, int time, String dest){
        transportationLine = line;
        minutesRemaining = time;
        transportationDestination = dest;
    }
    public int getMinutesRemaining(){
        return minutesRemaining;
    }
    public String getTransportationDestination(){
        return transportationDestination;
    }
    public String getTransportationLine(){
        return transportationLine;
    }
    public void setMinutesRemaining(int min){
        minutesRemaining = min;
    }
    public void setTransportationDestination(String dest){
        transportationDestination = dest;
    }
    public void setTransportationLine(String line){
        transportationLine = line;
    }
}
