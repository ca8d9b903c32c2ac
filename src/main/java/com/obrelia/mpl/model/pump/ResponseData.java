/*
 * Read-only site data of a pump info answer: availability, location id and name, the resources
 * with their items, the pumps, an in-app notification title and message, and a URL string held in
 * bwUrl.
 */
package com.obrelia.mpl.model.pump;

import java.util.List;

/** Site, pumps and products of the pump info answer. */
public class ResponseData {

    /**
     * Availability is text, not a boolean, so a check has to compare the string.
     */
    private String siteAvailable;
    private String locationId;
    private String siteName;
    /**
     * Either list is null when absent. The PumpList entries carry the pump numbers.
     */
    private List<ResourceList> resourceList;
    private List<PumpList> pumpList;
    private String inAppNotificaitionMsg;
    private String inAppNotificaitionTitle;
    private String bwUrl;

    public String getSiteAvailable() {
        return siteAvailable;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getSiteName() {
        return siteName;
    }

    public List<ResourceList> getResourceList() {
        return resourceList;
    }

    public List<PumpList> getPumpList() {
        return pumpList;
    }

    public String getInAppNotificaitionMsg() {
        return inAppNotificaitionMsg;
    }

    public String getInAppNotificaitionTitle() {
        return inAppNotificaitionTitle;
    }

    public String getBwUrl() {
        return bwUrl;
    }
}
