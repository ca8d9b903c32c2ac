package com.obrelia.mpl.backend;

import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;
import com.obrelia.mpl.backend.Customers.Customer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in: giropay set-ups. A set-up with the customer's name, e-mail, date
 * of birth, address and the accepted giropay privacy notice gets a provision (201) and the bank's
 * page, under this server; the bank itself is not stood in for. Asking for the outcome of a
 * provision confirms it: the customer gets an ACTIVE giropay account, once per provision.
 */
final class GiroPays {

    private final Map<String, JsonObject> provisions = new HashMap<>();

    Reply onboard(BackendStandIn s, Customer customer, Request request) {
        for (String field : new String[]{"firstName", "lastName", "email"}) {
            String value = request.field(field);
            if (value == null || value.trim().isEmpty()) {
                throw Reply.error(400, "The " + field + " of the giropay set-up is missing");
            }
        }
        JsonObject dateOfBirth = request.body.getAsJsonObject("dateOfBirth");
        JsonObject address = request.body.getAsJsonObject("address");
        if (dateOfBirth == null || address == null || Customers.text(address, "postCode").isEmpty()) {
            throw Reply.error(400, "The date of birth or the address of the giropay set-up is missing");
        }
        JsonObject acceptance = request.body.getAsJsonObject("acceptance");
        if (acceptance == null || !"GIROPAYPRIVACYPOLICY".equals(Customers.text(acceptance, "acceptanceType"))) {
            throw Reply.error(400, "The giropay privacy notice has not been accepted");
        }
        String provisionId = UUID.randomUUID().toString();
        JsonObject provision = new JsonObject();
        provision.addProperty("customerId", customer.id);
        provisions.put(provisionId, provision);
        JsonObject giropay = new JsonObject();
        giropay.addProperty("deepLink", s.origin() + "giropay/bank/" + provisionId);
        JsonObject data = new JsonObject();
        data.addProperty("provisionId", provisionId);
        data.add("giropay", giropay);
        return Reply.data(201, data);
    }

    Reply status(Customer customer, String provisionId) {
        JsonObject provision = provisions.get(provisionId);
        if (provision == null || !customer.id.equals(Customers.text(provision, "customerId"))) {
            throw Reply.error(404, "No such giropay set-up");
        }
        if (!provision.has("card")) {
            JsonObject card = new JsonObject();
            card.addProperty("cardId", String.valueOf(++customer.lastAccountId));
            card.addProperty("accountType", "GIROPAY");
            card.addProperty("status", "ACTIVE");
            card.addProperty("isDefault", customer.accounts.isEmpty());
            customer.accounts.add(card);
            provision.add("card", card);
        }
        JsonObject data = new JsonObject();
        data.add("card", provision.get("card"));
        return Reply.ok(data);
    }
}
