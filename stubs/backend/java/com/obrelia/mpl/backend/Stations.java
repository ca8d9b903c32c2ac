package com.obrelia.mpl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;

/**
 * Part of the backend stand-in: the stations of the seed file stations.json, their pumps and the
 * fuel grades each pump sells.
 */
final class Stations {

    /** Wash codes and offers of a station count within this distance of a position. */
    private static final double NEAR_KM = 1.0;

    private Stations() {
    }

    /** responseData.stationDetails: the station, with its distance from the query's position. */
    static Reply details(BackendStandIn standIn, Request request) {
        JsonObject station = station(standIn, request.group(1)).deepCopy();
        if (request.query.containsKey("latitude")) {
            station.addProperty("distance", String.format(java.util.Locale.ROOT, "%.1f", distanceKm(station,
                    Double.parseDouble(request.query.get("latitude")), Double.parseDouble(request.query.get("longitude")))));
        }
        station.remove("pumps");
        station.remove("grades");
        JsonObject data = new JsonObject();
        data.add("stationDetails", station);
        return Reply.ok(data);
    }

    /**
     * The pumps of a station for a signed-in customer: resourceList holds one resource per pump
     * (of pumpNumber only, when the query names one) with the grades it sells, none when it is out
     * of order.
     */
    static Reply pumps(BackendStandIn standIn, Request request) {
        standIn.customers().authorised(request, request.query.get("customerId"));
        JsonObject station = station(standIn, request.group(1));
        String wanted = request.query.get("pumpNumber");
        JsonArray pumpList = new JsonArray();
        JsonArray resources = new JsonArray();
        for (JsonElement element : station.getAsJsonArray("pumps")) {
            JsonObject pump = element.getAsJsonObject();
            String number = pump.get("pumpNumber").getAsString();
            pumpList.add(pump);
            if (wanted != null && !wanted.equals(number)) {
                continue;
            }
            JsonObject items = new JsonObject();
            items.add("item", pump.get("available").getAsBoolean() ? station.get("grades") : new JsonArray());
            JsonObject resource = new JsonObject();
            resource.addProperty("id", number);
            resource.addProperty("name", "Pump " + number);
            resource.add("itemList", items);
            resources.add(resource);
        }
        if (resources.size() == 0) {
            throw Reply.error(404, "This station has no pump " + wanted);
        }
        JsonObject data = new JsonObject();
        data.addProperty("locationId", station.get("locationId").getAsString());
        data.addProperty("siteName", station.get("siteName").getAsString());
        data.add("pumpList", pumpList);
        data.add("resourceList", resources);
        data.add("redeemOffers", new JsonArray());
        return Reply.ok(data);
    }

    /** Whether the station siteId lies near the position. */
    static boolean near(BackendStandIn standIn, String siteId, String latitude, String longitude) {
        return distanceKm(station(standIn, siteId), Double.parseDouble(latitude), Double.parseDouble(longitude)) <= NEAR_KM;
    }

    static JsonObject station(BackendStandIn standIn, String siteId) {
        for (JsonElement station : standIn.seed("stations.json").getAsJsonArray()) {
            if (station.getAsJsonObject().get("locationId").getAsString().equals(siteId)) {
                return station.getAsJsonObject();
            }
        }
        throw Reply.error(404, "No station " + siteId);
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(JsonObject station, double latitude, double longitude) {
        double lat1 = Math.toRadians(station.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude - station.get("longitude").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
