package com.obrelia.mpl.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;
import com.obrelia.mpl.backend.Customers.Customer;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the backend stand-in: pump pre-authorisations. A pump is authorised when it stands at the
 * station and is in order, the amount is a positive number and the card is one of the customer's
 * payment accounts (the default one when none is named); else the payment is declined
 * (statusCode "400", status "FAILURE").
 */
final class PreAuthorisations {

    /** Seconds the authorised pump waits for the nozzle to be lifted. */
    static final String PUMP_TIME_OUT = "90";

    private int lastTransaction;

    Reply authorise(BackendStandIn standIn, Request request) {
        Customer customer = standIn.customers().authorised(request, request.group(1));
        JsonObject pump = pump(standIn, request.field("locationId"), request.field("pumpNumber"));
        if (pump == null || !pump.get("available").getAsBoolean()) {
            return declined("This pump can't be authorised");
        }
        String amount = request.field("preAuthAmount");
        try {
            if (amount == null || Double.parseDouble(amount) <= 0) {
                return declined("The amount must be above zero");
            }
        } catch (NumberFormatException e) {
            return declined("The amount is not a number");
        }
        if (card(customer, request.field("cardId")) == null) {
            return declined("No payment card to charge");
        }
        JsonObject data = new JsonObject();
        data.addProperty("globalTransactionId", "GT" + (++lastTransaction));
        data.addProperty("preAuthAmount", amount);
        data.addProperty("pumpTimeOut", PUMP_TIME_OUT);
        lastAuthorised.put(customer, authorisation(request, data, card(customer, request.field("cardId"))));
        return Reply.ok(data);
    }

    private static Reply declined(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", "400");
        body.addProperty("status", "FAILURE");
        body.addProperty("message", message);
        return new Reply(200, body);
    }

    private static JsonObject pump(BackendStandIn standIn, String locationId, String pumpNumber) {
        for (JsonElement element : standIn.seed("stations.json").getAsJsonArray()) {
            JsonObject station = element.getAsJsonObject();
            if (!Customers.text(station, "locationId").equals(locationId)) {
                continue;
            }
            for (JsonElement pump : station.getAsJsonArray("pumps")) {
                if (Customers.text(pump.getAsJsonObject(), "pumpNumber").equals(pumpNumber)) {
                    return pump.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The named payment account of the customer, or the default one when cardId is null. */
    private static JsonObject card(Customer customer, String cardId) {
        for (JsonObject account : customer.accounts) {
            if ("LOYALTY".equals(Customers.text(account, "accountType"))) {
                continue;
            }
            boolean chosen = cardId == null
                    ? account.has("isDefault") && account.get("isDefault").getAsBoolean()
                    : cardId.equals(Customers.text(account, "cardId"));
            if (chosen) {
                return account;
            }
        }
        return null;
    }

    // --- the transactions that the pumps then follow (Fuellings) ---

    /** Each customer's last authorised transaction, which the pump follows. */
    final Map<Customer, JsonObject> lastAuthorised = new HashMap<>();

    /** The transaction: its id and amount, the station, pump and card it was authorised for. */
    private static JsonObject authorisation(Request request, JsonObject data, JsonObject card) {
        JsonObject transaction = data.deepCopy();
        transaction.addProperty("locationId", request.field("locationId"));
        transaction.addProperty("pumpNumber", request.field("pumpNumber"));
        transaction.add("card", card.deepCopy());
        return transaction;
    }
}
