package com.obrelia.mpl.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrelia.mpl.backend.BackendStandIn.Reply;
import com.obrelia.mpl.backend.BackendStandIn.Request;
import com.obrelia.mpl.backend.Customers.Customer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the backend stand-in: the pump that follows the customer's last pre-authorised
 * transaction (GT&lt;n&gt;, PreAuthorisations). No pump is there, so each status request moves the
 * transaction one step on, as the pump would: AUTHORISED (the pump waits for the nozzle),
 * STARTED_FUELING (twice), then TRANSACTION_COMPLETE_SUCCESS with the receipt: the pre-authorised
 * amount of the station's first grade at its price, paid with the authorised card, with the count of
 * the customer's completed transactions and sharing offered. The completed
 * transaction heads the customer's history; its VAT receipt is a PDF of the receipt's lines.
 * Without a transaction in progress the customer pays inside: the status is PAY_INSIDE with the
 * cashier's token. A transaction cancelled at the pump socket (PumpSocket) is reported once as
 * TRANSACTION_CANCELED.
 */
final class Fuellings {

    private static final String[] STEPS = {"AUTHORISED", "STARTED_FUELING", "STARTED_FUELING", "TRANSACTION_COMPLETE_SUCCESS"};
    /** The VAT rate the price holds. */
    private static final BigDecimal VAT_RATE = new BigDecimal("0.20");

    private final PreAuthorisations preAuthorisations;
    /** Each customer's transaction cancelled at the pump socket, until a status request reports it. */
    private final Map<Customer, JsonObject> cancelled = new HashMap<>();

    Fuellings(PreAuthorisations preAuthorisations) {
        this.preAuthorisations = preAuthorisations;
    }

    /** {globalTransactionId, status[, receipt]} of the customer's transaction, one step on. */
    Reply status(BackendStandIn standIn, Request request) {
        Customer customer = standIn.customers().authorised(request, request.group(1));
        JsonObject transaction = preAuthorisations.lastAuthorised.get(customer);
        if (cancelled.containsKey(customer)) {
            JsonObject data = new JsonObject();
            data.addProperty("globalTransactionId", Customers.text(cancelled.remove(customer), "globalTransactionId"));
            data.addProperty("status", "TRANSACTION_CANCELED");
            return Reply.ok(data);
        }
        if (transaction == null || transaction.has("receipt")) {
            // No pump in progress: the customer pays inside, and the cashier's till reads this
            // session's one-time token.
            JsonObject session = new JsonObject();
            session.addProperty("status", "PAY_INSIDE");
            session.addProperty("tokenId", "PAY-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            return Reply.ok(session);
        }
        int step = transaction.has("step") ? Math.min(transaction.get("step").getAsInt() + 1, STEPS.length - 1) : 0;
        transaction.addProperty("step", step);
        JsonObject data = new JsonObject();
        data.addProperty("globalTransactionId", Customers.text(transaction, "globalTransactionId"));
        data.addProperty("status", STEPS[step]);
        if (step == STEPS.length - 1) {
            if (!transaction.has("receipt")) {
                transaction.add("receipt", receipt(standIn, transaction, customer.transactions.size() + 1));
                JsonObject completed = new JsonObject();
                completed.addProperty("globalTransactionId", Customers.text(transaction, "globalTransactionId"));
                completed.add("receipt", transaction.get("receipt"));
                customer.transactions.add(0, completed);
            }
            data.add("receipt", transaction.get("receipt"));
        }
        return Reply.ok(data);
    }

    /**
     * canceltxn of the pump socket: the transaction, while it has no receipt, is cancelled: the
     * pump no longer follows it and its held amount is released (nothing is charged, no receipt
     * made); the next status request reports it. Gives what was done.
     */
    String cancel(String globalTransactionId) {
        for (Map.Entry<Customer, JsonObject> authorised : preAuthorisations.lastAuthorised.entrySet()) {
            JsonObject transaction = authorised.getValue();
            if (Customers.text(transaction, "globalTransactionId").equals(globalTransactionId) && !transaction.has("receipt")) {
                preAuthorisations.lastAuthorised.remove(authorised.getKey());
                cancelled.put(authorised.getKey(), transaction);
                return "cancelled, the hold of " + Customers.text(transaction, "preAuthAmount") + " released";
            }
        }
        return "no transaction " + globalTransactionId + " in progress";
    }

    /** The VAT receipt of one of the customer's transactions, as a PDF. */
    Reply vatReceipt(BackendStandIn standIn, Request request) {
        Customer customer = standIn.customers().authorised(request, request.group(1));
        for (JsonObject transaction : customer.transactions) {
            if (Customers.text(transaction, "globalTransactionId").equals(request.group(2))) {
                return Reply.pdf(pdf(lines(transaction.getAsJsonObject("receipt"))));
            }
        }
        throw Reply.error(404, "No such transaction");
    }

    private static JsonObject receipt(BackendStandIn standIn, JsonObject transaction, int successCount) {
        JsonObject station = Stations.station(standIn, Customers.text(transaction, "locationId"));
        JsonObject grade = station.getAsJsonArray("grades").get(0).getAsJsonObject();
        BigDecimal amount = new BigDecimal(Customers.text(transaction, "preAuthAmount")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal price = grade.get("itemPrice").getAsBigDecimal();
        String id = Customers.text(transaction, "globalTransactionId");
        LocalDateTime now = LocalDateTime.now();
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receiptNo", id.substring(2));
        receipt.addProperty("siteId", Customers.text(station, "locationId"));
        receipt.addProperty("siteName", Customers.text(station, "siteName"));
        receipt.addProperty("vatNumber", Customers.text(station, "vatNumber"));
        receipt.addProperty("pumpNumber", Customers.text(transaction, "pumpNumber"));
        receipt.addProperty("fuelProductInfo", Customers.text(grade, "itemName"));
        receipt.addProperty("fuelUnits", amount.divide(price, 2, RoundingMode.HALF_UP).toPlainString());
        receipt.addProperty("fuelUnitMeasurement", Customers.text(grade, "unitOfMeasurement"));
        receipt.addProperty("fuelUnitPrice", price.toPlainString());
        receipt.addProperty("fuelTotalAmount", amount.toPlainString());
        receipt.addProperty("totalTransactionAmount", amount.toPlainString());
        receipt.addProperty("currency", "GBP");
        receipt.addProperty("dateAndTime", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
        receipt.addProperty("transactionDate", now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        receipt.addProperty("receiptAvailable", true);
        receipt.addProperty("transactionSuccessCount", String.valueOf(successCount));
        receipt.addProperty("socialShareAvailable", true);
        JsonObject card = transaction.getAsJsonObject("card");
        JsonObject cardDetails = new JsonObject();
        for (String field : new String[] {"cardType", "cardAlias", "accountType"}) {
            cardDetails.addProperty(field, Customers.text(card, field));
        }
        JsonArray cards = new JsonArray();
        cards.add(cardDetails);
        receipt.add("cardDetails", cards);
        return receipt;
    }

    /** The receipt's lines: station, date, number, fuel, total, the VAT it holds, card and note. */
    private static List<String> lines(JsonObject receipt) {
        BigDecimal total = new BigDecimal(Customers.text(receipt, "totalTransactionAmount"));
        BigDecimal vat = total.multiply(VAT_RATE).divide(BigDecimal.ONE.add(VAT_RATE), 2, RoundingMode.HALF_UP);
        String currency = Customers.text(receipt, "currency");
        List<String> lines = new ArrayList<>();
        lines.add("VAT receipt");
        lines.add(Customers.text(receipt, "siteName"));
        lines.add("VAT number: " + Customers.text(receipt, "vatNumber"));
        lines.add("Date: " + Customers.text(receipt, "dateAndTime"));
        lines.add("Receipt no: " + Customers.text(receipt, "receiptNo"));
        lines.add(Customers.text(receipt, "fuelProductInfo") + ", pump " + Customers.text(receipt, "pumpNumber") + ": "
                + Customers.text(receipt, "fuelUnits") + " " + Customers.text(receipt, "fuelUnitMeasurement")
                + " at " + Customers.text(receipt, "fuelUnitPrice"));
        lines.add("Total: " + total.toPlainString() + " " + currency);
        lines.add("VAT (20%) included: " + vat.toPlainString() + " " + currency);
        JsonObject card = receipt.getAsJsonArray("cardDetails").get(0).getAsJsonObject();
        lines.add(("Paid with: " + Customers.text(card, "cardType") + " " + Customers.text(card, "cardAlias")).replace("  ", " "));
        if (receipt.has("memo")) {
            lines.add("Note: " + Customers.text(receipt, "memo"));
        }
        return lines;
    }

    private static byte[] pdf(List<String> lines) {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.setLeading(18);
                text.newLineAtOffset(50, 740);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("The VAT receipt could not be written", e);
        }
    }
}
