package com.obrelia.mpl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Part of the backend stand-in: the customers and what their requests create, kept in memory.
 * Each method answers one call of CarWashApi.
 */
final class Customers {

    /** Wrong PINs in a row after which the app asks for the password instead. */
    private static final int PIN_ATTEMPTS = 5;
    /** Payment cards, and gift cards, that one customer may hold. */
    private static final int MAX_CARDS = 5;

    private final BackendStandIn standIn;
    private final Map<String, Customer> byId = new HashMap<>();
    private final Map<String, Customer> byEmail = new HashMap<>();
    /** Session tokens of signed-in customers, as the app sends them in its Authorization header. */
    private final Map<String, Customer> sessions = new HashMap<>();
    /** One-off tokens that a password or PIN change must carry. */
    private final Map<String, Customer> changeTokens = new HashMap<>();
    private int lastId = 100000;

    Customers(BackendStandIn standIn) {
        this.standIn = standIn;
    }

    /** A customer and the state that requests create. */
    static final class Customer {
        final String id;
        final String email;
        String password;
        String pin;
        int wrongPins;
        /** Profile fields as the app last sent them (names, nick name, pre-auth amount, flags). */
        final JsonObject profile = new JsonObject();
        /** Payment cards, PayPal, loyalty and gift cards: accountType tells them apart. */
        final List<JsonObject> accounts = new ArrayList<>();
        final List<JsonObject> giftCardHistory = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        final List<JsonObject> receiptsSent = new ArrayList<>();
        final List<JsonObject> washCodes = new ArrayList<>();
        final List<String> optedInOffers = new ArrayList<>();
        JsonObject survey;
        JsonObject preferredStation;
        String pushToken;
        int lastAccountId;

        Customer(String id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    // Sign-up and sign-in

    Reply register(Request request) {
        String email = decoded(request.field("email"));
        if (email == null || email.isEmpty()) {
            throw Reply.error(400, "An e-mail is required");
        }
        if (byEmail.containsKey(email)) {
            throw Reply.error(400, "An account with this e-mail already exists");
        }
        // The password is kept as sent; without one, no password signs in.
        Customer customer = create(email, request.body);
        customer.password = request.field("password");
        return Reply.data(201, signIn(customer));
    }

    Reply login(Request request) {
        Customer customer = byEmail.get(decoded(request.field("email")));
        if (customer == null) {
            throw Reply.error(404, "No account with this e-mail");
        }
        if (!passwordMatches(customer, request.field("password"))) {
            throw Reply.error(400, "Invalid e-mail or password");
        }
        return Reply.ok(signIn(customer));
    }

    /** Whether the password, as the app's sign-in sends it, is the customer's, in either kept form. */
    private static boolean passwordMatches(Customer customer, String password) {
        return customer.password != null && (customer.password.equals(password) || customer.password.equals(registered(password)));
    }

    /**
     * The form in which the app's sign-up sends a password (Base64 of the hex SHA-256 of its hex
     * SHA-256), made from the form in which its sign-in sends it (Base64 of the password itself).
     */
    private static String registered(String signInPassword) {
        String password = decoded(signInPassword);
        return password == null ? null
                : Base64.getEncoder().encodeToString(sha256Hex(sha256Hex(password)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A value that the app sends Base64-encoded (UiUtils.encodeValue), decoded: the e-mail of
     * sign-up, sign-in and password reset, kept and answered decoded, or a sign-in password;
     * null if it is not Base64.
     */
    private static String decoded(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | NullPointerException notBase64) {
            return null;
        }
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The social service's sign-in is trusted as given; an unknown e-mail gets a new account. */
    Reply socialLogin(Request request) {
        String email = request.field("email");
        if (email == null || email.isEmpty()) {
            throw Reply.error(400, "The social account gave no e-mail");
        }
        Customer customer = byEmail.containsKey(email) ? byEmail.get(email) : create(email, request.body);
        return Reply.data(201, signIn(customer));
    }

    Reply forgotPassword(Request request) {
        if (!byEmail.containsKey(decoded(request.field("email")))) {
            throw Reply.error(400, "No account with this e-mail");
        }
        return Reply.status(200, "We have sent you an e-mail to reset your password");
    }

    Reply checkUserRegistered(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("isRegistered", byEmail.containsKey(request.field("email")));
        return Reply.ok(data);
    }

    /**
     * A signed-up customer, as the tests and the start make one without the sign-up screen: the
     * e-mail as kept (decoded), the password as the app's sign-in sends it.
     */
    String add(String email, String password, JsonObject profile) {
        Customer customer = create(email, profile);
        customer.password = password;
        return customer.id;
    }

    private Customer create(String email, JsonObject profile) {
        Customer customer = new Customer(String.valueOf(++lastId), email);
        copyProfile(customer, profile);
        customer.profile.addProperty("emailValidated", "0");
        byId.put(customer.id, customer);
        byEmail.put(email, customer);
        // Wash codes are bought and fuellings made outside this API: a new customer starts with the seed's.
        for (JsonElement code : standIn.seed("washcodes.json").getAsJsonArray()) {
            customer.washCodes.add(code.getAsJsonObject().deepCopy());
        }
        for (JsonElement transaction : standIn.seed("transactions.json").getAsJsonArray()) {
            customer.transactions.add(transaction.getAsJsonObject().deepCopy());
        }
        return customer;
    }

    private JsonObject signIn(Customer customer) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, customer);
        JsonObject data = details(customer);
        // The sign-in answer holds no verification state: the dashboard asks for the details.
        data.remove("emailValidated");
        data.addProperty("sessionToken", token);
        return data;
    }

    // The customer

    /**
     * The customer of the path, when the request carries one of that customer's session tokens
     * (the last word of its Authorization header, so "Bearer T" and "T" both name T).
     */
    Customer authorised(Request request, String id) {
        String header = request.header("Authorization");
        Customer signedIn = header == null ? null : sessions.get(header.substring(header.lastIndexOf(' ') + 1));
        if (signedIn == null) {
            throw Reply.error(401, "Your session has expired, please sign in again");
        }
        if (!byId.containsKey(id)) {
            throw Reply.error(404, "No such customer");
        }
        if (!signedIn.id.equals(id)) {
            throw Reply.error(401, "This session belongs to another customer");
        }
        return signedIn;
    }

    /** The customer details; the onboarding flags of the query are remembered. */
    Reply details(Request request) {
        Customer customer = authorised(request, request.group(1));
        for (Map.Entry<String, String> flag : request.query.entrySet()) {
            customer.profile.addProperty(flag.getKey(), flag.getValue());
        }
        return Reply.ok(details(customer));
    }

    private JsonObject details(Customer customer) {
        JsonObject data = customer.profile.deepCopy();
        data.addProperty("consumerId", customer.id);
        data.addProperty("email", customer.email);
        String fullName = (text(data, "firstName") + " " + text(data, "lastName")).trim();
        data.addProperty("fullName", fullName);
        data.addProperty("displayName", fullName);
        // SHELL: the details answer a signed-in session; the dashboard draws its signed-in face only for 1.
        data.addProperty("isLoggedIn", 1);
        // The app reads mpin as text, and any value as a PIN set: it comes only with a PIN.
        if (customer.pin != null) {
            data.addProperty("mpin", true);
        }
        data.add("cards", array(customer.accounts));
        data.addProperty("loyaltyadded", loyaltyCard(customer) != null);
        JsonObject defaultCard = defaultCard(customer);
        if (defaultCard != null) {
            // The types as the app reads them: the pump page's defaultCardType ("p" PayPal, else
            // the card's type) and the dashboard's paymentType ("p", "pre" gift card, "l" loyalty,
            // "CREDIT" card).
            String type = text(defaultCard, "accountType");
            data.addProperty("defaultCardType", "PAYPAL".equals(type) ? "p" : text(defaultCard, "cardType"));
            data.addProperty("paymentType", "PAYPAL".equals(type) ? "p" : "PREPAID".equals(type) ? "pre" : "LOYALTY".equals(type) ? "l" : type);
        }
        data.add("preAuthAmountRange", standIn.seed("configurations.json").getAsJsonObject().get("preAuthAmountRange"));
        data.add("offerDetails", offerDetails(customer));
        data.add("offerURLs", offerUrls());
        return data;
    }

    Reply updateDetails(Request request) {
        Customer customer = authorised(request, request.group(1));
        copyProfile(customer, request.body);
        return Reply.ok(details(customer)).message("Your details have been updated");
    }

    Reply sessionToken(Request request) {
        Customer customer = authorised(request, request.group(1));
        String token = UUID.randomUUID().toString();
        changeTokens.put(token, customer);
        JsonObject data = new JsonObject();
        data.addProperty("sessionToken", token);
        return Reply.ok(data);
    }

    /** Needs a token of sessionToken, the current password and the new one. */
    Reply changePassword(Request request) {
        Customer customer = authorised(request, request.group(1));
        if (changeTokens.remove(request.field("sessionToken")) != customer) {
            throw Reply.error(401, "The change session has expired");
        }
        if (!passwordMatches(customer, request.field("password"))) {
            throw Reply.error(400, "The current password is wrong");
        }
        customer.password = request.field("newPassword");
        return Reply.ok(new JsonObject()).message("Your password has been changed");
    }

    /**
     * Checks the password again, e.g. after too many wrong PINs; a match clears their count and
     * answers 201, on which the password screen goes on.
     */
    Reply authorise(Request request) {
        Customer customer = authorised(request, request.group(1));
        if (!passwordMatches(customer, request.field("password"))) {
            throw Reply.error(400, "Invalid password");
        }
        customer.wrongPins = 0;
        return Reply.data(201, new JsonObject());
    }

    Reply logout(Request request) {
        Customer customer = authorised(request, request.group(1));
        sessions.values().removeIf(signedIn -> signedIn == customer);
        return Reply.status(200, null);
    }

    Reply resendEmail(Request request) {
        authorised(request, request.group(1));
        return Reply.ok(new JsonObject()).message("We have sent you a new verification e-mail");
    }

    Reply pushToken(Request request) {
        authorised(request, request.group(1)).pushToken = request.field("deviceToken");
        return Reply.status(200, null);
    }

    Reply survey(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonObject data = new JsonObject();
        data.add("survey", standIn.seed("survey.json"));
        if (customer.survey != null) {
            data.add("answers", customer.survey);
        }
        return Reply.ok(data);
    }

    Reply updateSurvey(Request request) {
        authorised(request, request.group(1)).survey = request.body;
        // The feedback form reads 201 as sent.
        return Reply.status(201, "Thank you for your feedback");
    }

    Reply preferredStation(Request request) {
        authorised(request, request.group(1)).preferredStation = request.body;
        return Reply.status(200, null);
    }

    // PIN

    Reply createPin(Request request) {
        Customer customer = authorised(request, request.group(1));
        String pin = request.field("pin");
        if (pin == null || !pin.matches("\\d{4}")) {
            throw Reply.error(400, "The PIN must have four digits");
        }
        customer.pin = pin;
        customer.wrongPins = 0;
        return Reply.status(201, "Your PIN is set");
    }

    /** A wrong PIN answers 400 with the count of wrong PINs in a row in responseData.wrongPinCount. */
    Reply verifyPin(Request request) {
        Customer customer = authorised(request, request.group(1));
        if (customer.pin == null) {
            throw Reply.error(404, "No PIN is set");
        }
        if (customer.wrongPins >= PIN_ATTEMPTS || !customer.pin.equals(request.field("pin"))) {
            customer.wrongPins = Math.min(customer.wrongPins + 1, PIN_ATTEMPTS);
            JsonObject data = new JsonObject();
            data.addProperty("wrongPinCount", String.valueOf(customer.wrongPins));
            throw Reply.data(400, data).message("The PIN is wrong");
        }
        customer.wrongPins = 0;
        return Reply.ok(new JsonObject());
    }

    /** Needs a token of sessionToken. */
    Reply updatePin(Request request) {
        Customer customer = authorised(request, request.group(1));
        if (changeTokens.remove(request.field("sessionToken")) != customer) {
            throw Reply.error(401, "The change session has expired");
        }
        customer.pin = null;
        createPin(request);
        return Reply.status(200, "Your PIN has been changed");
    }

    // Accounts: payment cards, PayPal, loyalty and gift cards

    /** The accounts of the type of the query (all without one), in responseData.cards. */
    Reply accounts(Request request) {
        Customer customer = authorised(request, request.group(1));
        String type = request.query.get("type");
        Reply reply = listed("cards", customer.accounts, account -> type == null || type.equalsIgnoreCase(text(account, "accountType")));
        JsonObject data = reply.body.getAsJsonObject().getAsJsonObject("responseData");
        data.addProperty("firstName", text(customer.profile, "firstName"));
        data.addProperty("lastName", text(customer.profile, "lastName"));
        data.addProperty("email", customer.email);
        data.addProperty("pwdSet", customer.password != null);
        // The preference boxes send 1 or 0 (marketingEmailEnabled, receiptPreference) and read "true" or "false".
        data.addProperty("marketingEmailEnabled", String.valueOf("1".equals(text(customer.profile, "marketingEmailEnabled"))));
        data.addProperty("receiptPreferenceEnabled", String.valueOf("1".equals(text(customer.profile, "receiptPreference"))));
        data.addProperty("maxCreditCardNumberAllowed", MAX_CARDS);
        data.addProperty("maxGiftCardNumberAllowed", MAX_CARDS);
        data.addProperty("publicKey", java.util.Base64.getEncoder().encodeToString(LOYALTY_KEYS.getPublic().getEncoded()));
        return reply;
    }

    /**
     * Adds an account of the given type, or of the body's paymentType ("l" for a loyalty card):
     * of its number (muid) only the last four digits are kept; a gift card starts with no balance.
     */
    Reply addAccount(Request request, String accountType) {
        Customer customer = authorised(request, request.group(1));
        String type = accountType != null ? accountType : request.field("paymentType");
        type = type == null ? "CREDIT" : "l".equalsIgnoreCase(type) ? "LOYALTY" : type.toUpperCase();
        JsonObject account = addAccount(customer, type, request.field("muid"), request.field("email"));
        JsonObject data = details(customer);
        data.addProperty("accountId", text(account, "cardId"));
        // "201": the app's add screens (card, PayPal, loyalty) go on only on a created account
        return Reply.data(201, data);
    }

    /** Adds an account of that type, with its number (muid) or e-mail, either may be null. */
    private JsonObject addAccount(Customer customer, String type, String number, String email) {
        JsonObject account = new JsonObject();
        account.addProperty("cardId", String.valueOf(++customer.lastAccountId));
        account.addProperty("accountType", type);
        account.addProperty("cardType", type);
        account.addProperty("status", "ACTIVE");
        if (number != null) {
            account.addProperty("cardAlias", "**** " + number.substring(Math.max(0, number.length() - 4)));
        }
        if (email != null) {
            account.addProperty("email", email);
            account.addProperty("cardAlias", email);
        }
        if ("PREPAID".equals(type)) {
            account.addProperty("currentBalance", "0.00");
        } else if ("LOYALTY".equals(type)) {
            account.addProperty("loyaltyCardStatus", "ACTIVE");
            account.addProperty("pointsBalance", pointsBalance(number));
        }
        account.addProperty("isDefault", defaultCard(customer) == null);
        customer.accounts.add(account);
        return account;
    }

    Reply updateAccount(Request request) {
        JsonObject account = account(request);
        // The card editor sends its fields as {"paymentCard": {...}}, a nickname comes as is.
        JsonObject fields = request.body.has("paymentCard") ? request.body.getAsJsonObject("paymentCard") : request.body;
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (field.getValue().isJsonPrimitive() && !"cvv".equals(field.getKey())) {
                account.add(field.getKey(), field.getValue());
            }
        }
        return Reply.ok(account).message("Your card has been updated");
    }

    Reply deleteAccount(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonObject account = account(request);
        customer.accounts.remove(account);
        if (account.get("isDefault").getAsBoolean() && !customer.accounts.isEmpty()) {
            customer.accounts.get(0).addProperty("isDefault", true);
        }
        // The app's delete answers read "204" in the body; the HTTP status stays 200, as a 204
        // would carry no body.
        Reply removed = Reply.status(200, "The card has been removed");
        removed.body.getAsJsonObject().addProperty("statusCode", "204");
        return removed;
    }

    Reply makeDefault(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonObject chosen = account(request);
        for (JsonObject account : customer.accounts) {
            account.addProperty("isDefault", account == chosen);
        }
        return Reply.status(200, null);
    }

    /** One PayPal account per customer. */
    Reply payPalEligibility(Request request) {
        Customer customer = authorised(request, request.group(1));
        for (JsonObject account : customer.accounts) {
            if ("PAYPAL".equals(text(account, "accountType"))) {
                throw Reply.error(400, "A PayPal account is already linked");
            }
        }
        return Reply.status(200, null);
    }

    private JsonObject account(Request request) {
        Customer customer = authorised(request, request.group(1));
        for (JsonObject account : customer.accounts) {
            if (request.group(2).equals(text(account, "cardId"))) {
                return account;
            }
        }
        throw Reply.error(404, "No such card");
    }

    private static JsonObject defaultCard(Customer customer) {
        for (JsonObject account : customer.accounts) {
            if (account.has("isDefault") && account.get("isDefault").getAsBoolean()) {
                return account;
            }
        }
        return null;
    }

    // Gift cards

    Reply giftCardHistory(Request request) {
        Customer customer = authorised(request, request.group(1));
        return listed("listPrepaidTransResponse", customer.giftCardHistory, entry -> request.group(2).equals(text(entry, "cardId")));
    }

    /**
     * Moves money onto the gift card destinationCardId: from a payment card, fundAmount; from
     * another gift card (a merge), all of its balance.
     */
    Reply addGiftCardFund(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonObject to = find(customer, request.field("destinationCardId"));
        JsonObject from = find(customer, request.field("fundingcardId"));
        if (to == null || from == null || !"PREPAID".equalsIgnoreCase(text(to, "accountType")) || to == from) {
            throw Reply.error(400, "Choose a card to fund and a different card to pay with");
        }
        BigDecimal amount;
        if ("PREPAID".equalsIgnoreCase(text(from, "accountType"))) {
            amount = new BigDecimal(text(from, "currentBalance"));
            from.addProperty("currentBalance", "0.00");
            history(customer, from, amount.negate());
        } else {
            String fundAmount = request.field("fundAmount");
            if (fundAmount == null || !fundAmount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(fundAmount).signum() <= 0) {
                throw Reply.error(400, "Enter an amount to add");
            }
            amount = new BigDecimal(fundAmount);
        }
        to.addProperty("currentBalance", new BigDecimal(text(to, "currentBalance")).add(amount).setScale(2).toPlainString());
        history(customer, to, amount);
        return Reply.data(201, to);
    }

    private static void history(Customer customer, JsonObject card, BigDecimal amount) {
        JsonObject entry = new JsonObject();
        entry.addProperty("cardId", text(card, "cardId"));
        entry.addProperty("amount", amount.setScale(2).toPlainString());
        entry.addProperty("balance", text(card, "currentBalance"));
        entry.addProperty("date", java.time.LocalDate.now().toString());
        customer.giftCardHistory.add(entry);
    }

    private static JsonObject find(Customer customer, String cardId) {
        for (JsonObject account : customer.accounts) {
            if (text(account, "cardId").equals(cardId)) {
                return account;
            }
        }
        return null;
    }

    // Transactions, receipts, wash codes, offers

    Reply transactions(Request request) {
        Customer customer = authorised(request, request.group(1));
        int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
        int size = Integer.parseInt(request.query.getOrDefault("pageSize", "25"));
        List<JsonObject> slice = customer.transactions.subList(
                Math.min((page - 1) * size, customer.transactions.size()), Math.min(page * size, customer.transactions.size()));
        JsonObject data = new JsonObject();
        data.add("receipts", array(slice));
        return Reply.ok(data);
    }

    Reply sendReceipts(Request request) {
        authorised(request, request.group(1)).receiptsSent.add(request.body);
        return Reply.status(200, "The receipts have been sent to your e-mail");
    }

    Reply memo(Request request) {
        Customer customer = authorised(request, request.group(1));
        for (JsonObject transaction : customer.transactions) {
            if (text(transaction, "globalTransactionId").equals(request.field("globalTransactionId"))) {
                transaction.getAsJsonObject("receipt").addProperty("memo", request.field("note"));
                return Reply.status(200, "Your note has been saved");
            }
        }
        throw Reply.error(404, "No such transaction");
    }

    /** Valid codes and used or expired ones; with a position, only those of the station there. */
    Reply washCodes(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonArray valid = new JsonArray();
        JsonArray usedOrExpired = new JsonArray();
        String today = java.time.LocalDate.now().toString();
        for (JsonObject code : customer.washCodes) {
            if (request.query.containsKey("latitude") && !Stations.near(standIn, text(code, "siteId"),
                    request.query.get("latitude"), request.query.get("longitude"))) {
                continue;
            }
            boolean usable = !code.get("used").getAsBoolean() && text(code, "washCodeExpireDate").compareTo(today) >= 0;
            code.addProperty("daysToExpire", daysToExpire(code));
            (usable ? valid : usedOrExpired).add(code);
        }
        JsonObject data = new JsonObject();
        data.add("washCodes", valid);
        data.add("washCodesUsedOrExpired", usedOrExpired);
        return Reply.ok(data);
    }

    /** Marks the wash code voucherId of that station as used. */
    Reply useWashCode(Request request) {
        Customer customer = authorised(request, request.group(1));
        for (JsonObject code : customer.washCodes) {
            if (request.group(2).equals(text(code, "siteId")) && text(code, "voucherId").equals(request.field("voucherId"))
                    && !code.get("used").getAsBoolean()) {
                code.addProperty("used", true);
                code.addProperty("washCodeUsedDate", java.time.LocalDate.now().toString());
                return Reply.status(200, null);
            }
        }
        throw Reply.error(404, "No unused wash code with this voucher at this station");
    }

    /** responseData.offerDetails: the seed's offers, each with the customer's opt-in. */
    Reply offers(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonObject data = new JsonObject();
        data.add("offerDetails", offerDetails(customer));
        return Reply.ok(data);
    }

    Reply optIn(Request request) {
        Customer customer = authorised(request, request.group(1));
        String offerId = request.group(2);
        customer.optedInOffers.remove(offerId);
        if (Boolean.parseBoolean(request.query.get("optIn"))) {
            customer.optedInOffers.add(offerId);
        }
        return Reply.ok(new JsonObject());
    }

    /** The offers to redeem; with an amount, those whose minimum spend it reaches. */
    Reply redemptionOffers(Request request) {
        Customer customer = authorised(request, request.group(1));
        JsonArray offers = new JsonArray();
        String amount = request.query.get("amount");
        for (JsonElement offer : standIn.seed("offers.json").getAsJsonObject().getAsJsonArray("redeemOffers")) {
            String minimum = text(offer.getAsJsonObject(), "minimumSpend");
            if (amount == null || amount.isEmpty() || new BigDecimal(amount).compareTo(new BigDecimal(minimum)) >= 0) {
                offers.add(offer);
            }
        }
        JsonObject data = new JsonObject();
        data.add("redeemOffers", offers);
        boolean loyalty = customer.accounts.stream().anyMatch(account -> "LOYALTY".equals(text(account, "accountType")));
        data.addProperty("loyaltyCardStatus", loyalty ? "ACTIVE" : "INACTIVE");
        earnedOffers(customer, data);
        return Reply.ok(data);
    }

    private static void copyProfile(Customer customer, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (field.getValue().isJsonPrimitive() && !field.getKey().matches("email|password|pin|sessionToken|accessToken")) {
                customer.profile.add(field.getKey(), field.getValue());
            }
        }
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** responseData holding, under name, the items that keep accepts. */
    private static Reply listed(String name, List<JsonObject> items, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            if (keep.test(item)) {
                found.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add(name, array(found));
        return Reply.ok(data);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    // --- OFFERS: offers with the customer's opt-ins and visits, loyalty cards, wash-code days ---

    /** Visits that earn the visit reward of the offers page. */
    private static final int VISITS_FOR_REWARD = 5;
    /** Loyalty card numbers come encrypted under the public key of the loyalty lookup. */
    private static final java.security.KeyPair LOYALTY_KEYS = loyaltyKeys();

    private static java.security.KeyPair loyaltyKeys() {
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The seed's offers, each with the customer's opt-in in its metadata, and the visit reward:
     * the customer's fuellings towards it on their loyalty card, or the visit count "-1" without
     * a loyalty card.
     */
    private JsonObject offerDetails(Customer customer) {
        JsonObject details = standIn.seed("offers.json").getAsJsonObject();
        details.remove("redeemOffers");
        for (JsonElement offer : details.getAsJsonArray("offers")) {
            JsonObject optIn = new JsonObject();
            optIn.addProperty("name", "optIn");
            optIn.addProperty("value", String.valueOf(customer.optedInOffers.contains(text(offer.getAsJsonObject(), "offerReferenceId"))));
            offer.getAsJsonObject().getAsJsonArray("metadata").add(optIn);
        }
        JsonObject card = loyaltyCard(customer);
        String visits = card == null ? "-1" : String.valueOf(Math.min(customer.transactions.size(), VISITS_FOR_REWARD));
        JsonObject footer = details.getAsJsonObject("offerFooter");
        footer.addProperty("visitCount", visits);
        JsonObject progress = new JsonObject();
        progress.addProperty("maxCircles", String.valueOf(VISITS_FOR_REWARD));
        progress.addProperty("visitCount", visits);
        progress.addProperty("progressTicksRange", "1-" + VISITS_FOR_REWARD);
        progress.addProperty("description", text(footer, "description"));
        if (card != null) {
            footer.addProperty("cardAlias", text(card, "cardAlias"));
            progress.addProperty("cardAlias", text(card, "cardAlias"));
        }
        JsonArray progressList = new JsonArray();
        progressList.add(progress);
        details.add("offerFooterList", progressList);
        return details;
    }

    /** The earned offers of the redemption answer: the offers, and with a loyalty card its points. */
    private void earnedOffers(Customer customer, JsonObject data) {
        data.add("offers", offerDetails(customer).get("offers"));
        JsonObject card = loyaltyCard(customer);
        data.addProperty("pointsBalance", card == null ? 0 : card.get("pointsBalance").getAsDouble());
        if (card != null) {
            data.addProperty("loyaltyAlias", text(card, "cardAlias"));
        }
    }

    /** A gift card of that number and balance that the customer got outside the app (a shop's). */
    void addGiftCard(String customerId, String number, String balance) {
        addAccount(byId.get(customerId), "PREPAID", number, null).addProperty("currentBalance", balance);
    }

    /** The points of the loyalty card of that number in the seed (loyaltycards.json); 0 for another. */
    private double pointsBalance(String number) {
        JsonElement points = number == null ? null : standIn.seed("loyaltycards.json").getAsJsonObject().get(number);
        return points == null ? 0 : points.getAsDouble();
    }

    /**
     * The station offers pages (customer details' offerURLs): one page of this stand-in per seed
     * offer, GET /offers/OFFER-ID.
     */
    private JsonArray offerUrls() {
        JsonArray urls = new JsonArray();
        for (JsonElement offer : standIn.seed("offers.json").getAsJsonObject().getAsJsonArray("offers")) {
            urls.add(standIn.origin() + "offers/" + text(offer.getAsJsonObject(), "offerReferenceId"));
        }
        return urls;
    }

    /** The web page of a seed offer: its title and description. */
    Reply offerPage(String offerId) {
        for (JsonElement element : standIn.seed("offers.json").getAsJsonObject().getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (text(offer, "offerReferenceId").equals(offerId)) {
                Map<String, String> meta = new HashMap<>();
                for (JsonElement entry : offer.getAsJsonArray("metadata")) {
                    meta.put(text(entry.getAsJsonObject(), "name"), text(entry.getAsJsonObject(), "value"));
                }
                return Reply.page(meta.get("title"), meta.get("description"));
            }
        }
        throw Reply.error(404, "No such offer");
    }

    private static JsonObject loyaltyCard(Customer customer) {
        for (JsonObject account : customer.accounts) {
            if ("LOYALTY".equals(text(account, "accountType"))) {
                return account;
            }
        }
        return null;
    }

    /** Days until the code's expiry date (0 on the day), or "Expired" after it. */
    private static String daysToExpire(JsonObject code) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(text(code, "washCodeExpireDate")));
        return days < 0 ? "Expired" : String.valueOf(days);
    }

    /**
     * Adds a loyalty card: its number comes as muid or, encrypted under the lookup's public key,
     * as loyaltyAccountRequest.cardNumber. A number that is not digits ending in their GS1 check
     * digit is refused.
     */
    Reply addLoyaltyCard(Request request) {
        String number = request.field("muid");
        if (number == null && request.body.has("loyaltyAccountRequest")) {
            number = decrypt(text(request.body.getAsJsonObject("loyaltyAccountRequest"), "cardNumber"));
            request.body.addProperty("muid", number);
        }
        if (number == null || !number.matches("\\d{8,}") || checkDigit(number.substring(0, number.length() - 1)) != number.charAt(number.length() - 1)) {
            throw Reply.error(400, "This card number is not valid");
        }
        JsonElement data = addAccount(request, "LOYALTY").body.getAsJsonObject().get("responseData");
        return Reply.data(201, data).message("Your loyalty card has been added");
    }

    private static String decrypt(String encrypted) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, LOYALTY_KEYS.getPrivate());
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The GS1 check digit of the digits: from the right they weigh 3, 1, 3 ... */
    private static char checkDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    // --- FUELLING: what a customer does outside the app, as the start and the tests do it ---

    /** The customer has followed the link of the verification e-mail. */
    void verifyEmail(String customerId) {
        byId.get(customerId).profile.addProperty("emailValidated", "1");
    }

    /** A PayPal account of that e-mail, linked outside the app. */
    void addPayPal(String customerId, String email) {
        addAccount(byId.get(customerId), "PAYPAL", null, email);
    }

    // --- SHELL: read back by the shell's tests through BackendStandIn ---

    String pushToken(String customerId) {
        return byId.get(customerId).pushToken;
    }

    boolean signedIn(String customerId) {
        return sessions.containsValue(byId.get(customerId));
    }

    JsonObject survey(String customerId) {
        return byId.get(customerId).survey;
    }
}
