/*
 * Stand-in for FBR's invoice services, which can't be had here: the fiscal service of FBR's POS
 * integration on the shop's own machine (POST /api/IMSFiscal/GetInvoiceNumberByModel, port 8524)
 * and FBR's Digital Invoicing gateway (POST /di_data/v1/di/postinvoicedata, and
 * /di_data/v1/di/postinvoicedata_sb for the sandbox). Written from what FBRInvoiceHandler sends and
 * reads: a request with the token this was started with and the required fields gets an FBR
 * invoice number made from the POS id or the seller's NTN/CNIC and a running number; a wrong token
 * gets the "Invalid Credentials" fault; a missing field gets the validation error that names it.
 *
 * Start: java -cp ... com.briverio.esalesanalyst.helper.fbr.FBRStandIn <port> <token>
 */
package com.briverio.esalesanalyst.helper.fbr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

public class FBRStandIn {

    private static final String[] POS_FIELDS = {"POSID", "USIN", "DateTime", "TotalBillAmount", "PaymentMode", "InvoiceType"};
    private static final String[] POS_ITEM_FIELDS = {"ItemCode", "ItemName", "Quantity", "TotalAmount"};
    private static final String[] DI_FIELDS = {"invoiceType", "invoiceDate", "sellerNTNCNIC", "sellerBusinessName"};
    private static final String[] DI_ITEM_FIELDS = {"hsCode", "productDescription", "rate", "quantity", "saleType"};

    private final String token;
    private final AtomicLong running = new AtomicLong();
    private final HttpServer server;

    public FBRStandIn(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/IMSFiscal/GetInvoiceNumberByModel", exchange -> answer(exchange, pos(exchange)));
        server.createContext("/di_data/v1/di/postinvoicedata", exchange -> answer(exchange, digital(exchange, false)));
        server.createContext("/di_data/v1/di/postinvoicedata_sb", exchange -> answer(exchange, digital(exchange, true)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: FBRStandIn <port> <token>");
            System.exit(2);
        }
        new FBRStandIn(Integer.parseInt(args[0]), args[1]);
        System.out.println("FBR stand-in listening on port " + args[0]);
    }

    /** The POS fiscal service: Code 100 and the InvoiceNumber, or Code 400 naming the missing field. */
    private JsonObject pos(HttpExchange exchange) throws IOException {
        JsonObject invoice = request(exchange);
        if (invoice == null) {
            return fault();
        }
        String missing = missing(invoice, POS_FIELDS, POS_ITEM_FIELDS, "Items");
        JsonObject reply = new JsonObject();
        if (missing != null) {
            reply.addProperty("Code", "400");
            reply.addProperty("Response", "Invalid data");
            reply.addProperty("Errors", "Missing " + missing);
            return reply;
        }
        reply.addProperty("InvoiceNumber", invoice.get("POSID").getAsString() + next());
        reply.addProperty("Code", "100");
        reply.addProperty("Response", "Fiscal Invoice Number generated successfully.");
        return reply;
    }

    /**
     * The Digital Invoicing gateway: the invoiceNumber with a valid validationResponse, or an
     * invalid one whose error names the missing field (the item's, with its itemSNo). The sandbox
     * also needs the scenarioId.
     */
    private JsonObject digital(HttpExchange exchange, boolean sandbox) throws IOException {
        JsonObject invoice = request(exchange);
        if (invoice == null) {
            return fault();
        }
        JsonObject validation = new JsonObject();
        JsonArray statuses = new JsonArray();
        String invoiceError = missing(invoice, DI_FIELDS, new String[0], "items");
        if (invoiceError == null && sandbox && blank(invoice.get("scenarioId"))) {
            invoiceError = "scenarioId";
        }
        boolean valid = invoiceError == null;
        validation.addProperty("error", valid ? "" : invoiceError + " is required");
        String number = null;
        if (valid) {
            number = invoice.get("sellerNTNCNIC").getAsString() + "DI" + next();
            JsonArray items = invoice.getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                String itemError = missing(items.get(i).getAsJsonObject(), DI_ITEM_FIELDS, null, null);
                JsonObject status = new JsonObject();
                status.addProperty("itemSNo", String.valueOf(i + 1));
                status.addProperty("statusCode", itemError == null ? "00" : "01");
                status.addProperty("invoiceNo", itemError == null ? number + "-" + (i + 1) : null);
                status.addProperty("error", itemError == null ? "" : itemError + " is required");
                statuses.add(status);
                valid &= itemError == null;
            }
        }
        validation.addProperty("statusCode", valid ? "00" : "01");
        validation.addProperty("status", valid ? "Valid" : "Invalid");
        validation.add("invoiceStatuses", statuses);
        JsonObject reply = new JsonObject();
        if (valid) {
            reply.addProperty("invoiceNumber", number);
            reply.addProperty("dated", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        reply.add("validationResponse", validation);
        return reply;
    }

    /** The posted invoice, or null when the bearer token is not the one this was started with. */
    private JsonObject request(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            String json = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(401, 0);
                return null;
            }
            return JsonParser.parseString(json).getAsJsonObject();
        }
    }

    private static JsonObject fault() {
        JsonObject fault = new JsonObject();
        fault.addProperty("code", 900901);
        fault.addProperty("message", "Invalid Credentials");
        fault.addProperty("description", "Access failure for API, invalid credentials. Make sure you have given the correct access token");
        JsonObject reply = new JsonObject();
        reply.add("fault", fault);
        return reply;
    }

    /** The first required field that is absent or blank, at the invoice's level or then its items'. */
    private static String missing(JsonObject invoice, String[] fields, String[] itemFields, String itemsKey) {
        for (String field : fields) {
            if (blank(invoice.get(field))) {
                return field;
            }
        }
        if (itemsKey == null) {
            return null;
        }
        JsonElement items = invoice.get(itemsKey);
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            return itemsKey;
        }
        for (JsonElement item : items.getAsJsonArray()) {
            String field = missing(item.getAsJsonObject(), itemFields, null, null);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || value.getAsString().trim().isEmpty();
    }

    private String next() {
        return String.format("%06d", running.incrementAndGet());
    }

    private void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        if (exchange.getResponseCode() == -1) {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
