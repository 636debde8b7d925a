// Stand-in for Veevo Tech's SMS HTTP API (https://api.veevotech.com/v3/sendsms), which the
// program's SmsSender calls when "Veevo Tech" is the SMS provider. It serves GET /v3/sendsms on
// this machine: STATUS VALUES_MISSING when apikey, receivernum or textmessage is missing or empty,
// else STATUS SUCCESSFUL, and it writes each message it received (number and text) to its output.
// Start: java -cp <classes> com.veevotech.api.SendSmsServer [port] (or -Dsms.port=..., default 8085),
// and start the program with -Desales.sms.url=http://127.0.0.1:<port>/v3/sendsms.
package com.veevotech.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SendSmsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sms.port", "8085"));
        HttpServer server = start(port);
        System.out.println("SMS API stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v3/sendsms");
    }

    /** Serves /v3/sendsms on the given port of 127.0.0.1 (0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/sendsms", SendSmsServer::sendSms);
        server.start();
        return server;
    }

    private static void sendSms(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String status;
        if (isMissing(params.get("apikey")) || isMissing(params.get("receivernum")) || isMissing(params.get("textmessage"))) {
            status = "VALUES_MISSING";
        } else {
            status = "SUCCESSFUL";
        }
        System.out.println(status + ": SMS to " + params.get("receivernum") + ": " + params.get("textmessage"));
        byte[] body = ("{\"STATUS\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isMissing(String value) {
        return value == null || value.isEmpty();
    }
}
