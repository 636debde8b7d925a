/*
 * Sends one text message through the SMS provider named in the settings table, using the API id
 * and token stored in the same row. The provider name chooses one of three senders. Two of them
 * call the Twilio and Vonage client libraries. The third sends an HTTP GET request, reads the JSON
 * reply's STATUS and shows an error alert for two known failure values. A failed settings read, a
 * missing provider, or an unmatched provider name sends nothing.
 */
package com.briverio.esalesanalyst.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.twilio.Twilio;
import com.twilio.rest.api.v2010.account.Message;
import com.twilio.type.PhoneNumber;
import com.vonage.client.VonageClient;
import com.vonage.client.sms.MessageStatus;
import com.vonage.client.sms.SmsSubmissionResponse;
import com.vonage.client.sms.messages.TextMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmsSender {

    private final DbConnection dbCon;

    private final Model model;

    public SmsSender(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
    }

    /**
     * Reads only the first settings row. With no row, all three values stay empty strings; the
     * empty provider name matches no branch, so nothing is sent.
     */
    public void sendSMS(String sendTo, String messageBody) {
        String apiId = "";
        String apiToken = "";
        String serviceProvider = "";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sms_provider, sms_api_id, sms_token_key FROM tbl_setting");
            if (rs.next()) {
                apiId = rs.getString("sms_api_id");
                apiToken = rs.getString("sms_token_key");
                serviceProvider = rs.getString("sms_provider");
            }
        } catch (SQLException ex) {
            // The return stops the method from sending with the empty default credentials.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return;
        }

        if (serviceProvider == null) {
            return;
        }

        // Provider names are compared exactly, including case and spacing.
        if (serviceProvider.equals("Twilio")) {
            sendSMSWithTwilio(sendTo, messageBody, apiId, apiToken);
        } else if (serviceProvider.equals("Vonage")) {
            sendSMSWithVonage(sendTo, messageBody, apiId, apiToken);
        } else if (serviceProvider.equals("Veevo Tech")) {
            // This provider gets the upper-cased business name as the sender instead of the token.
            sendSMSWithVeevotech(sendTo, messageBody, apiId, model.getFullBusinessName().toUpperCase());
        }
    }

    private void sendSMSWithTwilio(String sendTo, String messageBody, String apiId, String apiToken) {
        // Twilio.init stores credentials globally for the library, so each call resets them from
        // the current settings.
        Twilio.init(apiId, apiToken);
        Message message = Message.creator(
                new PhoneNumber(sendTo),
                new PhoneNumber("+15550100123"),
                messageBody).create();

        System.out.println(message.getSid());
    }

    private void sendSMSWithVonage(String sendTo, String messageBody, String apiId, String apiToken) {
        VonageClient client = VonageClient.builder()
                .apiKey(apiId)
                .apiSecret(apiToken)
                .build();

        TextMessage message = new TextMessage("Some Person!",
                sendTo,
                messageBody
        );

        SmsSubmissionResponse response = client.getSmsClient().submitMessage(message);

        // Only the first message entry of the response is checked and printed; other entries are
        // ignored.
        if (response.getMessages().get(0).getStatus() == MessageStatus.OK) {
            System.out.println("Message sent successfully.");
        } else {
            System.out.println("Message failed with error: " + response.getMessages().get(0).getErrorText());
        }
    }

    /**
     * The receiver number and API key are appended as given, and only the message body is
     * URL-encoded.
     */
    private void sendSMSWithVeevotech(String sendTo, String messageBody, String apiKey, String sender) {
        try {
            // Encode the message for URL parameters. The API's address is set in esales.sms.url.
            String url = System.getProperty("esales.sms.url", "https://api.veevotech.com/v3/sendsms") + "?apikey=" + apiKey + "&receivernum=" + sendTo + "&textmessage=" + URLEncoder.encode(messageBody, StandardCharsets.UTF_8);

            // Create a URL object
            URL urlObj = new URL(url);

            // Open a connection to the URL
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();

            // Set the request method
            connection.setRequestMethod("GET");

            // Get the response
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // The lines are joined with no separator, which is enough for parsing a JSON body.
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // Disconnect the connection
            connection.disconnect();

            // Output the response
            System.out.println("response: " + response);
            
            // This inner try keeps parsing errors apart from network errors. A body that is not
            // JSON, or that lacks a STATUS field, ends here after the raw response has been
            // printed.
            try {
                // Create an ObjectMapper instance
                ObjectMapper objectMapper = new ObjectMapper();

                // Parse the JSON string into a JsonNode object
                JsonNode jsonNode = objectMapper.readTree(response.toString());

                // Extract the status value from the JSON object
                String status = jsonNode.get("STATUS").asText();

                // check STATUS
                Alerts alerts = new Alerts(model);
                Trans hTrans =  new Trans(model);
                // Only VALUES_MISSING and FAILED raise an alert; any other STATUS value, including
                // success, shows nothing.
                if (status.equals("VALUES_MISSING")) {
                    alerts.showErrorAlert(hTrans.trans("your_api_setting_is_not_valid"), 
                            hTrans.trans("review_your_sms_api_setting"));
                } else if(status.equals("FAILED")) {
                    alerts.showErrorAlert(hTrans.trans("sms_sending_failed"),
                            hTrans.trans("review_your_recipient_ph_number"));
                }
            } catch(Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        } catch (Exception e) {
            // Connection and read failures are only logged. The user sees no alert for them.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }
}
