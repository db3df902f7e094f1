/*
 * Immutable holder for one transport route of the user. Because it is Serializable, it can travel
 * as an Intent extra. The constructor sets every field once, and the getters only read them.
 * Strings are kept exactly as passed, null included.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails;

import java.io.Serializable;

/** One transport route of the user: route, stop, vehicle, responsible person, distance and times (epoch millis). */
public class Transport_Dto implements Serializable {
    private final String serviceRouteName;
    private final String routeName;
    private final String serviceRouteStop;
    private final String vehicleNumber;
    private final String responsiblePersonName;
    private final String startFrom;
    private final String endsAt;
    /**
     * The distance is stored as given. This class sets no unit and does no rounding.
     */
    private final double distanceCovered;
    /**
     * Start and end are epoch millis. Nothing here checks that the end comes after the start.
     */
    private final long startTime;
    private final long endTime;

    public Transport_Dto(String serviceRouteName, String routeName, String serviceRouteStop, String vehicleNumber,
                         String responsiblePersonN, String startFrom, String endsAt, double distanceCovered,
                         long startTime, long endTime) {
        this.serviceRouteName = serviceRouteName;
        this.routeName = routeName;
        this.serviceRouteStop = serviceRouteStop;
        this.vehicleNumber = vehicleNumber;
        // The parameter responsiblePersonN fills responsiblePersonName.
        this.responsiblePersonName = responsiblePersonN;
        this.startFrom = startFrom;
        this.endsAt = endsAt;
        this.distanceCovered = distanceCovered;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getServiceRouteName() { return serviceRouteName; }
    public String getRouteName() { return routeName; }
    public String getServiceRouteStop() { return serviceRouteStop; }
    public String getVehicleNumber() { return vehicleNumber; }
    public String getResponsiblePersonName() { return responsiblePersonName; }
    public String getStartFrom() { return startFrom; }
    public String getEndsAt() { return endsAt; }
    public double getDistanceCovered() { return distanceCovered; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
}
