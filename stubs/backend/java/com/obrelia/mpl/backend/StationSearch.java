package com.obrelia.mpl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the backend stand-in: the fuel finder's searches over the seed stations (stations.json):
 * the stations around a position, and the stand-in of the Places web service (autocomplete and
 * details), whose places are the stations' towns and postcodes.
 */
final class StationSearch {

    private static final double KM_PER_MILE = 1.609344;
    /** The average speed of a drive in town, by which the drive time follows from the distance. */
    private static final double DRIVE_KM_PER_HOUR = 30;

    private StationSearch() {
    }

    /**
     * GET stations: responseData.stationsList, the stations within radius miles of latitude and
     * longitude, nearest first (distanceValue in metres, duration the drive time); with customerId (of the signed-in customer) the preferred one is
     * marked, and favourites=true keeps only it; filter (names, comma-separated) keeps the stations
     * that offer each name as a service or a fuel.
     */
    static Reply list(BackendStandIn standIn, Request request) {
        double latitude = Double.parseDouble(request.query.get("latitude"));
        double longitude = Double.parseDouble(request.query.get("longitude"));
        double radiusKm = Double.parseDouble(request.query.getOrDefault("radius", "10")) * KM_PER_MILE;
        String customerId = request.query.get("customerId");
        String preferredId = null;
        if (customerId != null) {
            JsonObject preferred = standIn.customers().authorised(request, customerId).preferredStation;
            if (preferred != null && preferred.has("locationId") && preferred.has("preferred")
                    && preferred.get("preferred").getAsBoolean()) {
                preferredId = preferred.get("locationId").getAsString();
            }
        }
        boolean favourites = "true".equals(request.query.get("favourites"));
        List<String> wanted = new ArrayList<>();
        for (String name : request.query.getOrDefault("filter", "").split(",")) {
            if (!name.trim().isEmpty()) {
                wanted.add(name.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : standIn.seed("stations.json").getAsJsonArray()) {
            JsonObject station = element.getAsJsonObject();
            String siteId = station.get("locationId").getAsString();
            boolean preferred = siteId.equals(preferredId);
            double distanceKm = Stations.distanceKm(station, latitude, longitude);
            if (distanceKm > radiusKm || (favourites && !preferred) || !offersAll(station, wanted)) {
                continue;
            }
            found.add(listEntry(station, preferred, distanceKm));
        }
        found.sort((a, b) -> Double.compare(a.get("distanceValue").getAsDouble(), b.get("distanceValue").getAsDouble()));
        JsonArray stations = new JsonArray();
        found.forEach(stations::add);
        JsonObject data = new JsonObject();
        data.add("stationsList", stations);
        return Reply.ok(data);
    }

    /** GET maps/api/place/autocomplete/json?input=: the towns and postcodes that hold the input. */
    static Reply autocomplete(BackendStandIn standIn, Request request) {
        // Unlike the Places web service, this stub reads no key and so never answers
        // REQUEST_DENIED, and a missing or empty input gives status ZERO_RESULTS where the service
        // answers INVALID_REQUEST.
        String input = normalised(request.query.getOrDefault("input", ""));
        JsonArray predictions = new JsonArray();
        List<String> towns = new ArrayList<>();
        for (JsonElement element : standIn.seed("stations.json").getAsJsonArray()) {
            JsonObject station = element.getAsJsonObject();
            String id = station.get("locationId").getAsString();
            String town = station.get("city").getAsString();
            String postCode = station.get("postCode").getAsString();
            if (!input.isEmpty() && normalised(town).contains(input) && !towns.contains(town)) {
                towns.add(town);
                predictions.add(prediction(id + "-town", town, "UK", "locality", "political"));
            }
            if (!input.isEmpty() && normalised(postCode).contains(input)) {
                predictions.add(prediction(id + "-postcode", postCode, town + ", UK", "postal_code"));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        body.add("predictions", predictions);
        return new Reply(200, body);
    }

    /** GET maps/api/place/details/json?place_id=: a place of autocomplete with the station's position. */
    static Reply placeDetails(BackendStandIn standIn, Request request) {
        // A missing place_id gives NOT_FOUND in this stub, where the Places web service answers
        // INVALID_REQUEST; no key is checked and any fields parameter is ignored, so a found
        // result holds just place_id, name and geometry.location.
        String placeId = request.query.getOrDefault("place_id", "");
        JsonObject body = new JsonObject();
        body.addProperty("status", "NOT_FOUND");
        for (JsonElement element : standIn.seed("stations.json").getAsJsonArray()) {
            JsonObject station = element.getAsJsonObject();
            String id = station.get("locationId").getAsString();
            if (placeId.equals(id + "-town") || placeId.equals(id + "-postcode")) {
                JsonObject location = new JsonObject();
                location.add("lat", station.get("latitude"));
                location.add("lng", station.get("longitude"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("place_id", placeId);
                result.add("name", station.get(placeId.endsWith("-town") ? "city" : "postCode"));
                result.add("geometry", geometry);
                body.addProperty("status", "OK");
                body.add("result", result);
            }
        }
        return new Reply(200, body);
    }

    /** Whether the station offers each name as a service or a fuel. */
    private static boolean offersAll(JsonObject station, List<String> names) {
        List<String> offered = new ArrayList<>();
        for (JsonElement service : station.getAsJsonArray("services")) {
            offered.add(service.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT));
        }
        for (JsonElement grade : station.getAsJsonArray("grades")) {
            offered.add(grade.getAsJsonObject().get("itemName").getAsString().toLowerCase(Locale.ROOT));
        }
        return offered.containsAll(names);
    }

    /** A station as the app's StationList reads it. */
    private static JsonObject listEntry(JsonObject station, boolean preferred, double distanceKm) {
        JsonObject address = new JsonObject();
        address.add("addressLine1", station.get("address"));
        address.add("cityOrTown", station.get("city"));
        address.add("postalOrZipCode", station.get("postCode"));
        address.add("phone", station.get("phoneNumber"));
        JsonArray products = new JsonArray();
        for (JsonElement grade : station.getAsJsonArray("grades")) {
            JsonObject product = new JsonObject();
            product.addProperty("unitPrice", grade.getAsJsonObject().get("itemPrice").getAsString());
            products.add(product);
        }
        JsonObject entry = new JsonObject();
        entry.add("siteId", station.get("locationId"));
        entry.add("siteName", station.get("siteName"));
        entry.add("latitude", station.get("latitude"));
        entry.add("longitude", station.get("longitude"));
        entry.add("hasMobilePay", station.get("mobilePayEnabled"));
        entry.add("address", address);
        entry.add("productsDetails", products);
        entry.addProperty("preferred", preferred);
        entry.addProperty("distanceValue", distanceKm * 1000);
        entry.addProperty("duration", driveTime(distanceKm));
        entry.add("openingHoursStatus", station.get("openingHoursStatus"));
        entry.add("currentDayKeyName", station.get("currentDayKeyName"));
        entry.add("currentDayOperationTime", station.get("currentDayOperationTime"));
        return entry;
    }

    /** The drive time of that distance as directions write it: "1 min", "12 mins", "1 hour 5 mins". */
    private static String driveTime(double distanceKm) {
        long minutes = Math.max(1, Math.round(distanceKm / DRIVE_KM_PER_HOUR * 60));
        String rest = minutes % 60 == 1 ? "1 min" : minutes % 60 + " mins";
        if (minutes < 60) {
            return rest;
        }
        String hours = minutes / 60 == 1 ? "1 hour" : minutes / 60 + " hours";
        return minutes % 60 == 0 ? hours : hours + " " + rest;
    }

    private static JsonObject prediction(String placeId, String mainText, String secondaryText, String... types) {
        JsonObject texts = new JsonObject();
        texts.addProperty("main_text", mainText);
        texts.addProperty("secondary_text", secondaryText);
        JsonArray typeList = new JsonArray();
        for (String type : types) {
            typeList.add(type);
        }
        // Each prediction here holds only place_id, structured_formatting and types, while the
        // service's predictions also carry description, matched_substrings and terms.
        JsonObject prediction = new JsonObject();
        prediction.addProperty("place_id", placeId);
        prediction.add("structured_formatting", texts);
        prediction.add("types", typeList);
        return prediction;
    }

    private static String normalised(String text) {
        return text.toLowerCase(Locale.ROOT).replace(" ", "");
    }
}
