package com.obrelia.mpl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;

/**
 * Part of the backend stand-in: the paths it serves, those of unnamed.CarWashApi (as
 * RequestParams builds them) under /api/, and the configuration document.
 */
final class Routes {

    private static final String API = "/api/";
    private static final String CUSTOMER = API + "customers/([^/]+)";
    private static final String ID = "/([^/]+)";

    private Routes() {
    }

    static void register(BackendStandIn s) {
        s.route("GET", "/json/app_config\\.json", r -> new Reply(200, s.appConfig()));

        s.route("POST", API + "customers", r -> s.customers().register(r));
        s.route("POST", API + "customers/login", r -> s.customers().login(r));
        s.route("POST", API + "customers/sociallogin", r -> s.customers().socialLogin(r));
        s.route("POST", API + "customers/passwordreset", r -> s.customers().forgotPassword(r));
        s.route("POST", API + "customers/registration", r -> s.customers().checkUserRegistered(r));

        s.route("GET", CUSTOMER, r -> s.customers().details(r));
        s.route("PUT", CUSTOMER, r -> s.customers().updateDetails(r));
        s.route("GET", CUSTOMER + "/session", r -> s.customers().sessionToken(r));
        s.route("PUT", CUSTOMER + "/password", r -> s.customers().changePassword(r));
        s.route("POST", CUSTOMER + "/authorisation", r -> s.customers().authorise(r));
        s.route("POST", CUSTOMER + "/logout", r -> s.customers().logout(r));
        s.route("POST", CUSTOMER + "/verificationemail", r -> s.customers().resendEmail(r));
        s.route("PUT", CUSTOMER + "/pushtoken", r -> s.customers().pushToken(r));
        s.route("GET", CUSTOMER + "/survey", r -> s.customers().survey(r));
        s.route("PUT", CUSTOMER + "/survey", r -> s.customers().updateSurvey(r));
        s.route("PUT", CUSTOMER + "/preferredstation", r -> s.customers().preferredStation(r));

        s.route("POST", CUSTOMER + "/pin", r -> s.customers().createPin(r));
        s.route("PUT", CUSTOMER + "/pin", r -> s.customers().updatePin(r));
        s.route("POST", CUSTOMER + "/pin/verification", r -> s.customers().verifyPin(r));

        s.route("GET", CUSTOMER + "/accounts", r -> s.customers().accounts(r));
        s.route("PUT", CUSTOMER + "/accounts" + ID + "/nickname", r -> s.customers().updateAccount(r));
        s.route("GET", CUSTOMER + "/cards", r -> s.customers().accounts(r));
        s.route("POST", CUSTOMER + "/cards", r -> s.customers().addAccount(r, null));
        s.route("POST", CUSTOMER + "/cards/authorisation", r -> s.customers().addAccount(r, "LOYALTY"));
        s.route("PUT", CUSTOMER + "/cards" + ID, r -> s.customers().updateAccount(r));
        s.route("DELETE", CUSTOMER + "/cards" + ID, r -> s.customers().deleteAccount(r));
        s.route("PUT", CUSTOMER + "/cards" + ID + "/preference", r -> s.customers().makeDefault(r));
        s.route("GET", CUSTOMER + "/paypal/eligibility", r -> s.customers().payPalEligibility(r));
        s.route("POST", CUSTOMER + "/paypal", r -> s.customers().addAccount(r, "PAYPAL"));
        s.route("DELETE", CUSTOMER + "/paypal" + ID, r -> s.customers().deleteAccount(r));
        s.route("POST", CUSTOMER + "/loyalty", r -> s.customers().addLoyaltyCard(r));
        s.route("GET", CUSTOMER + "/giftcards" + ID + "/transactions", r -> s.customers().giftCardHistory(r));
        s.route("POST", CUSTOMER + "/giftcards/funds", r -> s.customers().addGiftCardFund(r));

        s.route("GET", CUSTOMER + "/transactions", r -> s.customers().transactions(r));
        s.route("POST", CUSTOMER + "/receipts", r -> s.customers().sendReceipts(r));
        s.route("PUT", CUSTOMER + "/receipts/memo", r -> s.customers().memo(r));
        s.route("GET", CUSTOMER + "/washcodes", r -> s.customers().washCodes(r));
        s.route("PUT", CUSTOMER + "/washcodes" + ID, r -> s.customers().useWashCode(r));
        s.route("GET", CUSTOMER + "/offers", r -> s.customers().offers(r));
        s.route("PUT", CUSTOMER + "/offers" + ID + "/optin", r -> s.customers().optIn(r));
        s.route("GET", CUSTOMER + "/redemptionoffers", r -> s.customers().redemptionOffers(r));
        s.route("GET", "/offers" + ID, r -> s.customers().offerPage(r.group(1)));
        // the company's web pages that the app shows: terms, privacy policy, product information
        s.route("GET", "(?:/api)?/(termsandconditions|privacypolicy|product-information)", r -> {
            JsonObject page = s.seed("pages.json").getAsJsonObject().getAsJsonObject(r.group(1));
            return Reply.page(page.get("title").getAsString(), page.get("text").getAsString());
        });

        s.route("GET", API + "stations" + ID, r -> Stations.details(s, r));
        s.route("GET", API + "stations" + ID + "/pumps", r -> Stations.pumps(s, r));
        s.route("GET", API + "configurations", r -> Reply.ok(s.seed("configurations.json")));
        s.route("GET", API + "faqcategories", r -> Reply.ok(s.seed("faq.json")));
        s.route("GET", API + "addresses", r -> {
            // The AddressLookUp form: the addresses whose text holds the query, e.g. a postcode.
            JsonArray found = new JsonArray();
            String query = r.query.getOrDefault("query", "").toUpperCase().replace(" ", "");
            for (JsonElement address : s.seed("addresses.json").getAsJsonArray()) {
                if (address.toString().toUpperCase().replace(" ", "").contains(query)) {
                    found.add(address);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("code", found.size() == 0 ? "4040" : "2000");
            body.addProperty("message", found.size() == 0 ? "No address matches" : "Success");
            body.add("result", found);
            return new Reply(found.size() == 0 ? 404 : 200, body);
        });

        // --- the pump's pre-authorisation ---
        PreAuthorisations preAuthorisations = new PreAuthorisations();
        s.route("POST", CUSTOMER + "/preauthorisations", r -> preAuthorisations.authorise(s, r));

        // --- PAYMENT: the card token service and payment cards added by their token (Cards) ---
        Cards cards = new Cards();
        s.route("GET", CUSTOMER + "/cards/token", r -> cards.token(s.customers().authorised(r, r.group(1))));
        s.route("POST", CUSTOMER + "/cards/nonce", r -> {
            s.customers().authorised(r, r.group(1));
            return cards.nonce(s, r);
        });
        s.route("POST", CUSTOMER + "/creditcards", r -> cards.add(s.customers().authorised(r, r.group(1)), r));
        s.route("POST", CUSTOMER + "/creditcards/challenge", r -> cards.challengeResult(s.customers().authorised(r, r.group(1)), r));

        // --- the pump follows the authorised transaction; its VAT receipt ---
        Fuellings fuellings = new Fuellings(preAuthorisations);
        s.route("GET", CUSTOMER + "/transactions/current", r -> fuellings.status(s, r));
        s.route("GET", CUSTOMER + "/transactions" + ID + "/vatreceipt", r -> fuellings.vatReceipt(s, r));
        s.pumpSocket = new PumpSocket(s, fuellings);
        // --- FINDER: the stations around a position, and the Places web service's stand-in ---
        s.route("GET", API + "stations", r -> StationSearch.list(s, r));
        // Unlike the Places web service, these two paths are answered from the seed stations and
        // never read the key parameter, so a request with no key or a wrong key still succeeds
        // instead of being refused.
        s.route("GET", "/maps/api/place/autocomplete/json", r -> StationSearch.autocomplete(s, r));
        s.route("GET", "/maps/api/place/details/json", r -> StationSearch.placeDetails(s, r));

        // --- FRAMEWORK: giropay set-ups and their outcome after the bank ---
        GiroPays giroPays = new GiroPays();
        s.route("POST", CUSTOMER + "/giropay", r -> giroPays.onboard(s, s.customers().authorised(r, r.group(1)), r));
        s.route("PATCH", CUSTOMER + "/giropay" + ID, r -> giroPays.status(s.customers().authorised(r, r.group(1)), r.group(2)));
        // the terms a customer accepted: every customer here accepted the terms of sign-up, V1.0
        s.route("GET", CUSTOMER + "/preferences", r -> {
            s.customers().authorised(r, r.group(1));
            JsonObject terms = new JsonObject();
            terms.addProperty("acceptanceType", "TNC");
            terms.addProperty("acceptanceVersion", "V1.0");
            JsonArray acceptances = new JsonArray();
            acceptances.add(terms);
            JsonObject data = new JsonObject();
            data.add("acceptances", acceptances);
            return Reply.ok(data);
        });
        // --- LIBS ---
        // the bundled logger's log server (awsLogger.apiurl and EM_network.awsapiurl)
        s.route("POST", "/v1/log", Logs::receive);
        s.route("POST", API + "log", Logs::receive);
    }
}
