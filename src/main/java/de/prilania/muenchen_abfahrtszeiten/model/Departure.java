/*
 * Holds one departure as six mutable values: destination, planned time, delay in minutes,
 * transport type, label and platform. Objects of this class are filled by the constructor and
 * changed through setters with no checks, so any field may be null or negative as given.
 * DepartureWrapper groups them into an array, and BackgroundService hands them out as a list.
 */
package de.prilania.muenchen_abfahrtszeiten.model;

public class Departure {
    private String destination;
    private long plannedDepartureTime;
    private int delayInMinutes;
    private String transportType;
    private String label;
    private String platform;

    /**
     * Parameters are stored in the order given; the planned time is a long and the delay an int,
     * with no conversion between them.
     */
    public Departure(String destination, long plannedDepartureTime, int delayInMinutes, String transportType, String label, String platform) {
        this.destination = destination;
        this.plannedDepartureTime = plannedDepartureTime;
        this.delayInMinutes = delayInMinutes;
        this.transportType = transportType;
        this.label = label;
        this.platform = platform;
    }

    public int getDelayInMinutes() {
        return delayInMinutes;
    }

    public String getDestination() {
        return destination;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the stored long as it is; the delay is kept apart and never added to it.
     */
    public long getPlannedDepartureTime() {
        return plannedDepartureTime;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setDelayInMinutes(int delayInMinutes) {
        this.delayInMinutes = delayInMinutes;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlannedDepartureTime(long plannedDepartureTime) {
        this.plannedDepartureTime = plannedDepartureTime;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Writes all six fields, with the four strings in single quotes and the two numbers bare.
        return "Departure2{" +
                "destination='" + destination + '\'' +
                ", plannedDepartureTime=" + plannedDepartureTime +
                ", delayInMinutes=" + delayInMinutes +
                ", transportType='" + transportType + '\'' +
                ", label='" + label + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }
}
