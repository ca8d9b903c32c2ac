/*
 * Holds an RSA key pair made once per instance and two in-memory maps: cards waiting by token and
 * cards waiting by challenge transaction id. The calls run in the order token, nonce, add and, for
 * a challenged card, challengeResult. Each map entry is removed on its first lookup, so a token or
 * transaction id completes at most once. Within this file, a card reaches the customer's accounts
 * only through store, which numbers it from the customer's lastAccountId and makes it default only
 * when no account already is.
 */
package com.obrelia.mpl.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;
import com.obrelia.mpl.backend.Customers.Customer;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Part of the backend stand-in: the card token service and the adding of payment cards by their
 * token. The app encrypts a new card with the public key of cards/token; cards/nonce decrypts it,
 * checks the number's Luhn digit and the expiry and keeps it under a one-time token; creditcards
 * stores the card of a token (201), or, for a card of the seed challengecards.json, first asks for
 * a 3-D Secure challenge (206) whose result creditcards/challenge takes.
 */
final class Cards {

    private final KeyPair keys;
    private final Map<String, JsonObject> byNonce = new HashMap<>();
    private final Map<String, JsonObject> challenged = new HashMap<>();

    Cards() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply token(Customer customer) {
        JsonObject data = new JsonObject();
        data.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        data.addProperty("fdCustomerId", customer.id);
        data.addProperty("tokenType", "CARD");
        return Reply.ok(data);
    }

    /** {"nonce": token} for a card that decrypts, passes the Luhn check and has not expired. */
    Reply nonce(BackendStandIn s, Request request) {
        JsonObject credit = request.body.getAsJsonObject("account").getAsJsonObject("credit");
        JsonObject expiry = credit.getAsJsonObject("expiryDate");
        String number = decrypt(credit.get("cardNumber").getAsString());
        int month = Integer.parseInt(decrypt(expiry.get("month").getAsString()));
        // the year as the card shows it, "30" for 2030
        int year = 2000 + Integer.parseInt(decrypt(expiry.get("year").getAsString()));
        YearMonth now = YearMonth.now();
        if (!luhn(number) || year * 12 + month < now.getYear() * 12 + now.getMonthValue()) {
            throw Reply.error(400, "The card was declined");
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardAlias", number.substring(number.length() - 4));
        card.addProperty("cardType", credit.get("cardType").getAsString());
        card.addProperty("expMonth", String.format("%02d", month));
        card.addProperty("expYear", String.valueOf(year % 100));
        card.addProperty("challenge", s.seed("challengecards.json").getAsJsonArray().contains(new JsonPrimitive(number)));
        String nonce = UUID.randomUUID().toString();
        byNonce.put(nonce, card);
        JsonObject body = new JsonObject();
        body.addProperty("nonce", nonce);
        return new Reply(201, body);
    }

    Reply add(Customer customer, Request request) {
        JsonObject card = byNonce.remove(request.field("paymentMethodNonce"));
        if (card == null) {
            throw Reply.error(400, "Unknown card token");
        }
        if (card.remove("challenge").getAsBoolean()) {
            String transactionId = UUID.randomUUID().toString();
            challenged.put(transactionId, card);
            JsonObject data = new JsonObject();
            data.addProperty("transactionId", transactionId);
            data.addProperty("acsTransactionId", UUID.randomUUID().toString());
            data.addProperty("acsRefNumber", "STANDIN-ACS");
            data.addProperty("acsSignedContent", "");
            return Reply.data(206, data).message("Your bank asks you to confirm this card");
        }
        return store(customer, card);
    }

    Reply challengeResult(Customer customer, Request request) {
        JsonObject card = challenged.remove(request.field("transactionId"));
        if (card == null || request.field("cres") == null) {
            throw Reply.error(400, "No challenge of that transaction");
        }
        return store(customer, card);
    }

    private static Reply store(Customer customer, JsonObject card) {
        card.addProperty("cardId", String.valueOf(++customer.lastAccountId));
        card.addProperty("accountType", "CREDIT");
        card.addProperty("status", "ACTIVE");
        card.addProperty("isDefault", customer.accounts.stream().noneMatch(a -> a.has("isDefault") && a.get("isDefault").getAsBoolean()));
        customer.accounts.add(card);
        JsonObject data = new JsonObject();
        data.addProperty("accountId", card.get("cardId").getAsString());
        return Reply.data(201, data).message("Your card has been added");
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw Reply.error(400, "The card could not be read");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = number.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = number.charAt(i) - '0';
            sum += n % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return number.length() >= 12 && number.chars().allMatch(Character::isDigit) && sum % 10 == 0;
    }
}
