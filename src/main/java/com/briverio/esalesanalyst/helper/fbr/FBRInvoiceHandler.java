/*
 * Builds sales invoices into JSON, posts them to a tax reporting service and turns the reply into
 * a pass or fail result, showing alerts for any errors. Callers must call setFbrInvoiceModel
 * before sendFBRData, because it stores the invoice and sets its POSID from the XML settings.
 * sendFBRData reads the integration flags from tbl_setting and takes one of two paths. The first
 * posts a PascalCase body to a local service, using the token from the XML settings. The other
 * posts a camelCase body to the gateway, using the token from the database and picking the
 * endpoint by environment. An invoice number in the reply is written back into the model, and the
 * static lookup arrays are built once when the class loads.
 */
package com.briverio.esalesanalyst.helper.fbr;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;

import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Each instance reads settings from the database or XML on every call rather than caching them, so
 * a change in settings takes effect on the next send.
 */
public class FBRInvoiceHandler {

    private final Model model;
    private final Alerts alerts;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;

    /**
     * Not final because loadSroItemSerialNo assigns it from inside the static initializer,
     * including the empty-array assignment when loading fails.
     */
    private static String[] sroItemSerialNo;
    private static final String[] saleType;
    private static final String[] sroScheduleNo;

    /**
     * Stays null until setFbrInvoiceModel is called, and sendFBRData dereferences it without a
     * check.
     */
    FBRInvoiceModel fbrInvoiceModel;

    static {
        // Runs before the two literal arrays are assigned. Any failure while reading the resource
        // leaves an empty array instead of failing class loading.
        loadSroItemSerialNo();
        // The getter returns this same array instance, so a caller that changes an element changes
        // it for every other caller.
        saleType = new String[]{
            "Goods at standard rate (default)",
            "Goods at Reduced Rate",
            "Goods at zero-rate",
            "Petroleum Products",
            "Electricity Supply to Retailers",
            "SIM",
            "Gas to CNG stations",
            "Mobile Phones",
            "Rerollable scrap by ship breakers",
            "Processing/Conversion of Goods",
            "3rd Schedule Goods",
            "Goods (FED in ST Mode)",
            "Services (FED in ST Mode)",
            "Services",
            "Exempt goods",
            "DTRE goods",
            "Cotton ginners",
            "Electric Vehicle",
            "Cement /Concrete Block",
            "Telecommunication services",
            "Steel melting and re-rolling",
            "Ship breaking",
            "Potassium Chlorate",
            "Non-Adjustable Supplies",
            "Goods as per SRO.297(|)/2023",
            "CNG Sales",
            "Toll Manufacturing"
        };
        // Held in a fixed order and returned by reference from getSroScheduleNo, like saleType.
        sroScheduleNo = new String[]{
            "01(I)/2022", "1007(I)/2005", "1125(I)/2011", "1167(I)/2018", "1180(I)/2016", "1212(I)/2018",
            "125(I)/2017", "1308(I)/2018", "1450(I)/2021", "1579(1)/2021", "1604(I)/2021", "1636(1)/2022",
            "164(I)/2010", "172(I)/2006", "183(I)/2022", "188(I)/2015", "1st Schedule FED", "21(I)/2017",
            "213(I)/2013", "223(I)/2017", "237(I)/2020", "253(I)/2019", "292(I)/2017",
            "297(I)/2023-Table-I", "297(I)/2023-Table-II",
            "321(I)/2022", "326(I)/2008", "327(I)/2008", "398(I)/2015", "3rd Schd Table II",
            "3rd Schedule goods", "408(I)/2012", "408(I)/2017", "484(I)/2015", "495(I)/2016",
            "499(I)/2013", "501(I)/2013", "525(I)/2008", "539(I)/2008", "542(I)/2008",
            "549(I)/2008", "551(I)/2008", "572(I)/2014", "581(1)/2024", "581(I)/2017", "587(I)/2017",
            "590(I)/2017", "5th Schedule", "608(I)/2012", "641(I)/2017", "646(I)/2005", "657(I)/2013",
            "670(I)/2013", "678(I)/2004", "6th Schd Table I", "6th Schd Table II", "6th Schd Table III",
            "6th Schedule", "713(I)/2017", "727(I)/2011", "757(I)/2017", "76(I)/2008", "760(I)/2012",
            "777(I)2018", "781(I)2018", "79(I)/2012", "802(I)/2009", "811(I)/2009", "863(I)/2007",
            "867(I)/2017", "88(I)/2022", "880(I)/2007", "896(I)/2013", "898(I)/2013", "8th Schedules",
            "91(I)/2017", "946(1)/2013", "984(I)/2017", "9th Schedule", "9th Schedules", "DTRE",
            "EIGHTH SCHEDULE Table 1", "EIGHTH SCHEDULE Table 2", "FED 3rd Schd Table I",
            "FED 3rd Schd Table II", "FIFTH SCHEDULE", "ICTO", "ICTO TABLE I", "ICTO TABLE II",
            "NINTH SCHEDULE", "Section 4(b)", "SECTION 49", "SRO 342 (I)/2002", "Zero Rated Elec.",
            "Zero Rated Gas"
        };
    }

    /**
     * Every helper is built from the same Model, so alerts, translations, database access and XML
     * settings all share one context.
     */
    public FBRInvoiceHandler(Model model) {
        this.model = model;
        alerts = new Alerts(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceModel = null;
    }

    /**
     * Setting the model also fixes its POSID right away, so the invoice must be non-null here.
     */
    public void setFbrInvoiceModel(FBRInvoiceModel fbrInvoiceModel) {
        this.fbrInvoiceModel = fbrInvoiceModel;

        getLocalFBRStatus();
    }

    /**
     * Uses getFBRDigitalInvoicing, which looks only at fbr_integration_for, so POSID is 0 whenever
     * that column says digital invoicing, even if integration is off. Otherwise Long.parseLong
     * throws NumberFormatException on an empty or non-numeric registration id, and that exception
     * leaves setFbrInvoiceModel.
     */
    private void getLocalFBRStatus() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readFBRSettings(xmlSettingModel);

        if (!getFBRDigitalInvoicing()) {
            fbrInvoiceModel.setPOSID(Long.parseLong(xmlSettingModel.getPosRegId()));
        } else {
            fbrInvoiceModel.setPOSID(0L);
        }
    }

    /**
     * Starts from true and only the checks below change the flag, so an empty or unrecognised
     * reply with no error fields counts as success.
     */
    public boolean sendFBRData() {
        boolean validationSuccess = true;

        boolean isDigitalInvoicing = false;

        // Picks the path only when integration is on and the trimmed value matches ignoring case.
        // With fbr_integration true, " digital invoicing " selects the gateway path; with it
        // false, the local path is used. A missing row or SQL error also falls back to the local
        // path.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration, fbr_integration_for FROM tbl_setting");

            if (rs.next()) {

                boolean integrationEnabled = rs.getBoolean("fbr_integration");
                String integrationFor = rs.getString("fbr_integration_for");

                if (integrationEnabled && "Digital Invoicing".equalsIgnoreCase(integrationFor != null ? integrationFor.trim() : "")) {
                    isDigitalInvoicing = true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (!isDigitalInvoicing) {
            // JSON Model
            JsonObject jsonObject = new JsonObject();

            // Every header value is copied from the model as-is, with no trimming or formatting,
            // unlike the gateway path.
            jsonObject.addProperty("InvoiceNumber", fbrInvoiceModel.getInvoiceNumber());
            jsonObject.addProperty("POSID", fbrInvoiceModel.getPOSID());
            jsonObject.addProperty("USIN", fbrInvoiceModel.getUSIN());
            jsonObject.addProperty("RefUSIN", fbrInvoiceModel.getRefUSIN());
            jsonObject.addProperty("DateTime", fbrInvoiceModel.getDateTime());
            jsonObject.addProperty("BuyerName", fbrInvoiceModel.getBuyerName());
            jsonObject.addProperty("BuyerNTN", fbrInvoiceModel.getBuyerNTN());
            jsonObject.addProperty("BuyerCNIC", fbrInvoiceModel.getBuyerCNIC());
            jsonObject.addProperty("BuyerPhoneNumber", fbrInvoiceModel.getBuyerPhoneNumber());
            jsonObject.addProperty("TotalSaleValue", fbrInvoiceModel.getTotalSaleValue());
            jsonObject.addProperty("TotalTaxCharged", fbrInvoiceModel.getTotalTaxCharged());
            jsonObject.addProperty("TotalQuantity", fbrInvoiceModel.getTotalQuantity());
            jsonObject.addProperty("Discount", fbrInvoiceModel.getDiscount());
            jsonObject.addProperty("FurtherTax", fbrInvoiceModel.getFurtherTax());
            jsonObject.addProperty("TotalBillAmount", fbrInvoiceModel.getTotalBillAmount());
            jsonObject.addProperty("PaymentMode", fbrInvoiceModel.getPaymentMode());
            jsonObject.addProperty("InvoiceType", fbrInvoiceModel.getInvoiceType());

            JsonArray itemsArray = new JsonArray();

            // getItems must not be null. Items keep the list order in the Items array.
            for (FBRInvoiceModel.InvoiceItem invoiceItem : fbrInvoiceModel.getItems()) {
                JsonObject item = new JsonObject();
                item.addProperty("ItemCode", invoiceItem.getItemCode());
                item.addProperty("ItemName", invoiceItem.getItemName());
                item.addProperty("PCTCode", invoiceItem.getPCTCode());
                item.addProperty("Quantity", invoiceItem.getQuantity());
                item.addProperty("TaxRate", invoiceItem.getTaxRate());
                item.addProperty("SaleValue", invoiceItem.getSaleValue());
                item.addProperty("Discount", invoiceItem.getDiscount());
                item.addProperty("FurtherTax", invoiceItem.getFurtherTax());
                item.addProperty("TaxCharged", invoiceItem.getTaxCharged());
                item.addProperty("TotalAmount", invoiceItem.getTotalAmount());
                item.addProperty("InvoiceType", invoiceItem.getInvoiceType());
                item.addProperty("RefUSIN", invoiceItem.getRefUSIN());

                itemsArray.add(item);
            }

            jsonObject.add("Items", itemsArray);

            // Pretty-Printed Output
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String bodyJson = gson.toJson(jsonObject);
            System.out.println("Body JSON:\n" + bodyJson);

            XMLSettingModel xmlSettingModel = new XMLSettingModel();

            // This path reads its token from the XML settings, while the gateway path reads
            // fbr_token from tbl_setting.
            xmlSettingManager.readFBRSettings(xmlSettingModel);

            String fbrToken = xmlSettingModel.getFbrToken();

            try {

                // Unirest refuses configuration changes once its client is built, so the client is
                // shut down first, keeping its options, before verifySsl is changed. Both paths do
                // this because they set different SSL options.
                Unirest.config().shutDown(false);
                Unirest.config().verifySsl(false);
                HttpResponse<String> response = Unirest.post("http://localhost:8524/api/IMSFiscal/GetInvoiceNumberByModel")
                        .header("Authorization", "Bearer " + fbrToken)
                        .header("Content-Type", "application/json")
                        .body(bodyJson).asString();

                String responseData = response.getBody();

                System.out.println("Formatted Response:\n" + formatJson(responseData));

                // Only ParseException and UnirestException are caught here. A reply that parses to
                // something other than a JSON object leaves the method with a ClassCastException.
                Object obj = new JSONParser().parse(responseData);

                JSONObject responseJson = (JSONObject) obj;

                // First check: If 'fault' contains an 'Invalid Credentials' message
                JSONObject fault = (JSONObject) responseJson.get("fault");
                // A missing fault gives an empty message, so the check below is skipped.
                String message = fault == null ? "" : (String) fault.get("message");

                // An invalid-credentials fault raises an alert and fails the send.
                if ("Invalid Credentials".equals(message)) {
                    alerts.showErrorAlert(hTrans.trans("fbr_error"), hTrans.trans("invalid_fbr_credentials"));
                    validationSuccess = false;
                }

                // Validate FBR Response
                if (responseJson.containsKey("Code")) {

                    // json-simple reads whole numbers as Long, so String.valueOf turns both
                    // {"Code":100} and {"Code":"100"} into "100".
                    String code = String.valueOf(responseJson.get("Code"));
                    String responseMsg = String.valueOf(responseJson.getOrDefault("Response", ""));
                    String errorMsg = String.valueOf(responseJson.getOrDefault("Errors", ""));

                    // Consider success if Code = 100 or 200 OR message contains "success"
                    if ("100".equals(code)
                            || "200".equals(code)
                            || responseMsg.toLowerCase().contains("success")) {

                        validationSuccess = true;
                    } else {
                        // With Response "Invalid data" and Errors "POSID missing" the alert reads
                        // "Invalid data (POSID missing)". A blank Errors leaves only the Response
                        // text.
                        String msg = responseMsg + (errorMsg.trim().isEmpty() ? "" : " (" + errorMsg + ")");

                        alerts.showErrorAlert(hTrans.trans("fbr_error") + "[" + code + "]", msg);

                        validationSuccess = false;
                    }
                }

                if (responseJson.containsKey("InvoiceNumber")) {
                    String invoiceNumber = (String) responseJson.get("InvoiceNumber");

                    // A blank or null number keeps the invoice number the model already had.
                    if (invoiceNumber != null && !invoiceNumber.trim().isEmpty()) {
                        fbrInvoiceModel.setInvoiceNumber(invoiceNumber);
                    }
                }

            } catch (ParseException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            } catch (UnirestException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                validationSuccess = false;
            }

            return validationSuccess;
        }

        // Only digits survive, so "35202-1234567-1" becomes "3520212345671". The buyer's
        // identifier on this path comes from the CNIC field, and null stays null.
        String buyerNTNCNIC = fbrInvoiceModel.getBuyerCNIC();
        if (buyerNTNCNIC != null) {
            buyerNTNCNIC = buyerNTNCNIC.replaceAll("[^0-9]", "");
        }

        String sellerNTNCNIC = fbrInvoiceModel.getSellerNTNCNIC();
        if (sellerNTNCNIC != null) {
            sellerNTNCNIC = sellerNTNCNIC.replaceAll("[^0-9]", "");
        }

        // JSON Model
        JsonObject jsonObject = new JsonObject();
        // This path uses camelCase keys and seller fields that the local path does not send.
        jsonObject.addProperty("invoiceType", fbrInvoiceModel.getDigitalInvoiceType());
        jsonObject.addProperty("invoiceDate", fbrInvoiceModel.getInvoiceDate());
        jsonObject.addProperty("sellerNTNCNIC", sellerNTNCNIC);
        jsonObject.addProperty("sellerBusinessName", fbrInvoiceModel.getSellerBusinessName());
        jsonObject.addProperty("sellerProvince", fbrInvoiceModel.getSellerProvince());
        jsonObject.addProperty("sellerAddress", fbrInvoiceModel.getSellerAddress());
        jsonObject.addProperty("buyerNTNCNIC", buyerNTNCNIC);
        jsonObject.addProperty("buyerBusinessName", fbrInvoiceModel.getBuyerName());
        jsonObject.addProperty("buyerProvince", fbrInvoiceModel.getBuyerProvince());
        jsonObject.addProperty("buyerAddress", fbrInvoiceModel.getBuyerAddress());
        jsonObject.addProperty("buyerRegistrationType", fbrInvoiceModel.getBuyerRegistrationType());
        jsonObject.addProperty("reason", fbrInvoiceModel.getReason());
        jsonObject.addProperty("scenarioId", fbrInvoiceModel.getFbrScenarioId());

        JsonArray items = new JsonArray();

        for (FBRInvoiceModel.InvoiceItem invoiceItem : fbrInvoiceModel.getItems()) {

            JsonObject item = new JsonObject();
            // Both formats follow the default locale's decimal symbol and have no grouping. "0.##"
            // turns 17 into "17%" and 17.5 into "17.5%". "#.##" turns 1234.567 into "1234.57" and
            // 0.5 into ".5", because "#" prints no leading zero.
            DecimalFormat rateFormat = new DecimalFormat("0.##");
            DecimalFormat amountFormat = new DecimalFormat("#.##");

            // A null hsCode, sroScheduleNo, saleType or sroItemSerialNo is sent as an empty string
            // rather than left out.
            item.addProperty("hsCode", invoiceItem.getPCTCode() != null ? invoiceItem.getPCTCode() : "");
            item.addProperty("productDescription", invoiceItem.getItemName());
            item.addProperty("rate", rateFormat.format(invoiceItem.getTaxRate()) + "%");
            // Every item gets the same unit of measure. Withheld tax and fedPayable are fixed at 0
            // and extraTax is an empty string. Quantity, furtherTax and discount are sent as raw
            // numbers without formatting.
            item.addProperty("uoM", "Numbers, pieces, units");
            item.addProperty("quantity", invoiceItem.getQuantity());
            item.addProperty("totalValues", amountFormat.format(invoiceItem.getTotalAmount()));
            item.addProperty("valueSalesExcludingST", amountFormat.format(invoiceItem.getSaleValue()));
            item.addProperty("fixedNotifiedValueOrRetailPrice", amountFormat.format(invoiceItem.getRetailPrice()));
            item.addProperty("salesTaxApplicable", amountFormat.format(invoiceItem.getTaxCharged()));
            item.addProperty("salesTaxWithheldAtSource", 0);
            item.addProperty("extraTax", "");
            item.addProperty("furtherTax", invoiceItem.getFurtherTax());
            item.addProperty("sroScheduleNo", invoiceItem.getSroScheduleNo() != null ? invoiceItem.getSroScheduleNo() : "");
            item.addProperty("fedPayable", 0);
            item.addProperty("discount", invoiceItem.getDiscount());
            item.addProperty("saleType", invoiceItem.getSaleType() != null ? invoiceItem.getSaleType() : "");
            item.addProperty("sroItemSerialNo", invoiceItem.getSroItemSerialNo() != null ? invoiceItem.getSroItemSerialNo() : "");

            items.add(item);

        }

        jsonObject.add("items", items);

        // Pretty-Printed Output
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String bodyJson = gson.toJson(jsonObject);
        System.out.println("Body JSON:\n" + bodyJson);

        // Stays empty when tbl_setting has no row or the query fails, and the request is still
        // sent with that empty bearer token.
        String fbrToken = "";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_token FROM tbl_setting");

            if (rs.next()) {
                fbrToken = rs.getString("fbr_token");

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The gateway's address is the setting esales.fbr.url, FBR's gateway by default.
        String url = System.getProperty("esales.fbr.url", "https://gw.fbr.gov.pk");

        // Only the exact text "Live / Production" selects the live endpoint. Any other value, a
        // missing row or a read error adds the _sb suffix.
        if (isFBRLiveProductionEnvironment()) {
            url += "/di_data/v1/di/postinvoicedata";
        } else {
            url += "/di_data/v1/di/postinvoicedata_sb";
        }

        // UNIREST POST REQUEST
        try {

            Unirest.config().shutDown(false);
            // The gateway path turns SSL certificate checks on, which the local path turns off, so
            // the shutdown above is needed before this change as well.
            Unirest.config().verifySsl(true);

            HttpResponse<String> response
                    = Unirest.post(url)
                            .header("Authorization", "Bearer " + fbrToken)
                            .header("Content-Type", "application/json")
                            .body(bodyJson).asString();

            String responseData = response.getBody();

            System.out.println("FBR API URL: " + url);

            // PROTECTION: FBR returned HTML error page
            if (responseData != null && (responseData.trim().startsWith("<!DOCTYPE")
                    || responseData.trim().startsWith("<html"))) {

                System.err.println("FBR API returned HTML instead of JSON:\n" + responseData);

                alerts.showErrorAlert(
                        "FBR Connection Error",
                        "Unable to connect to FBR server. Please try again later."
                );

                validationSuccess = false;
                return validationSuccess;
            }

            JsonObject responseJson;

            try {
                // Any parse failure, including a null body or a JSON array, gives the same
                // connection alert and returns false.
                responseJson = JsonParser.parseString(responseData).getAsJsonObject();
            } catch (Exception parseEx) {

                System.err.println("Failed to parse FBR response as JSON:\n" + responseData);

                alerts.showErrorAlert(
                        "FBR Connection Error",
                        "Unable to connect to FBR server. Please try again later."
                );

                validationSuccess = false;
                return validationSuccess;
            }

            System.out.println("Response Body:\n" + gson.toJson(responseJson));

            // 1. Check for fault
            if (responseJson.has("fault")) {

                JsonObject fault = responseJson.getAsJsonObject("fault");
                String message = fault.has("message") ? fault.get("message").getAsString() : "";

                if ("Invalid Credentials".equalsIgnoreCase(message)) {
                    alerts.showErrorAlert(
                            hTrans.trans("fbr_error"),
                            hTrans.trans("invalid_fbr_credentials")
                    );
                    validationSuccess = false;
                }
            }

            // 2. Check validationResponse
            if (responseJson.has("validationResponse")) {

                JsonObject validationResponse = responseJson.getAsJsonObject("validationResponse");

                // 2a. Invoice level error
                if (validationResponse.has("error")) {
                    // A non-string error value makes getAsString throw, and the generic catch
                    // below turns that into a logged failure.
                    String invoiceError = validationResponse.get("error").getAsString();

                    if (!invoiceError.trim().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("fbr_error"), invoiceError);
                        validationSuccess = false;
                    }
                }

                // 2b. Line-item level errors
                if (validationResponse.has("invoiceStatuses")
                        && validationResponse.get("invoiceStatuses") != null
                        && validationResponse.get("invoiceStatuses").isJsonArray()) {

                    JsonArray statuses = validationResponse.getAsJsonArray("invoiceStatuses");

                    for (JsonElement el : statuses) {

                        JsonObject status = el.getAsJsonObject();

                        String itemError = status.has("error") ? status.get("error").getAsString() : "";
                        String itemSNo = status.has("itemSNo") ? status.get("itemSNo").getAsString() : "";

                        if (!itemError.trim().isEmpty()) {

                            // With itemSNo "2" and error "Invalid hsCode" the alert reads "Item 2:
                            // Invalid hsCode". Without an itemSNo only the error text is shown.
                            String msg = itemSNo.isEmpty()
                                    ? itemError
                                    : "Item " + itemSNo + ": " + itemError;

                            alerts.showErrorAlert(hTrans.trans("fbr_error"), msg);
                            validationSuccess = false;
                        }
                    }
                }
            }

            // 3. Check top-level error
            if (responseJson.has("error")) {

                String errorMessage = responseJson.get("error").getAsString();

                alerts.showErrorAlert(hTrans.trans("fbr_error"), errorMessage);

                validationSuccess = false;
            }

            // 4. Success case
            if (responseJson.has("invoiceNumber")) {

                // The number is stored whenever the key exists, even if earlier checks failed the
                // send. Unlike the local path, there is no blank check.
                fbrInvoiceModel.setInvoiceNumber(
                        responseJson.get("invoiceNumber").getAsString()
                );
            }

        } catch (UnirestException ex) {

            // Unirest wraps network failures, so the cause decides the message. Timeouts and
            // unknown hosts get a translated no-network alert, while other causes are only logged.
            // Both cases return false.
            Throwable cause = ex.getCause();

            if (cause instanceof SocketTimeoutException
                    || cause instanceof ConnectTimeoutException
                    || cause instanceof UnknownHostException) {

                alerts.showErrorAlert(
                        hTrans.trans("a_title_error"),
                        hTrans.trans("error_no_net_timeout")
                );

            } else {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            validationSuccess = false;

        } catch (Exception ex) {

            // Covers unexpected shapes in the reply, such as a fault or validationResponse that is
            // not an object, so these fail the send instead of leaving the method.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

            validationSuccess = false;
        }

        return validationSuccess;
    }

    /**
     * Maps "Cash" to 1, "Bank" to 6 and any other text to 0. A null argument throws
     * NullPointerException, as switching on a null String always does.
     */
    public static int getInvOnCode(String selectedInvOn) {
        int invOnCode;
        switch (selectedInvOn) {
            case "Cash" ->
                invOnCode = 1;
            case "Bank" ->
                invOnCode = 6;
            default ->
                invOnCode = 0;
        }
        return invOnCode;
    }

    public static String[] getSaleType() {
        return saleType;
    }

    public static String[] getSroScheduleNo() {
        return sroScheduleNo;
    }

    public static String[] getSroItemSerialNo() {
        return sroItemSerialNo;
    }

    /**
     * Reads only the first row of tbl_setting and gives false when there is no row or the query
     * fails.
     */
    public boolean getFBRStatus() {
        boolean fbrIntegrationStatus = false;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration FROM tbl_setting");

            if (rs.next()) {
                fbrIntegrationStatus = rs.getBoolean("fbr_integration");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return fbrIntegrationStatus;
    }

    /**
     * Needs an exact, case-sensitive match and ignores fbr_integration. "digital invoicing" counts
     * as digital in sendFBRData but not here.
     */
    public boolean getFBRDigitalInvoicing() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration_for FROM tbl_setting");

            if (rs.next()) {
                return "Digital Invoicing".equals(rs.getString("fbr_integration_for"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Gives false when there is no settings row or the read fails.
     */
    public boolean getPctCode() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_pct_code FROM tbl_setting");

            if (rs.next()) {
                return rs.getBoolean("show_pct_code");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Gives back the value instead of storing it. The scenario id is returned only for digital
     * invoicing in "Sandbox Testing"; every other case gives an empty string, and a NULL column
     * gives null.
     */
    public String setFbrScenarioId() {
        String fbrScenarioId = "";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_integration_for, fbr_environment, fbr_scenario_id FROM tbl_setting");

            if (!rs.next()) {
                return fbrScenarioId;
            }

            String fbrIntegrationFor = rs.getString("fbr_integration_for");
            String fbrEnvironment = rs.getString("fbr_environment");

            if ("Digital Invoicing".equals(fbrIntegrationFor) && "Sandbox Testing".equals(fbrEnvironment)) {
                fbrScenarioId = rs.getString("fbr_scenario_id");
            } else {
                fbrScenarioId = "";
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return fbrScenarioId;
    }
    
    /**
     * Catches every exception, so any failure to read the setting sends invoices to the sandbox
     * endpoint.
     */
    public boolean isFBRLiveProductionEnvironment() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT fbr_environment FROM tbl_setting");
            if (rs.next()) {
                String fbrEnvironment = rs.getString("fbr_environment");
                return "Live / Production".equals(fbrEnvironment);
            }
        }catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return false; // default to sandbox/test mode
    }
    
    /**
     * Checks only apply when integration is on and not digital. In every other case the method
     * returns true without reading the XML settings. Values made only of whitespace count as
     * missing.
     */
    public boolean validateFBRCredentials() {
        // Validate POS registration id and token for non digital invoicing
        if (getFBRStatus() && !getFBRDigitalInvoicing()) {
            XMLSettingModel xmlSettingModel = new XMLSettingModel();
            xmlSettingManager.readFBRSettings(xmlSettingModel);

            // Check if required fields are empty
            String regNo = xmlSettingModel.getPosRegId();
            String token = xmlSettingModel.getFbrToken();

            boolean validateFbrCredentials = ( regNo != null && !regNo.trim().isEmpty()
                                            && token != null && !token.trim().isEmpty() );

            if (!validateFbrCredentials) {

                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("pc_reg_no_and_fbr_token_missing"));
                return false;
            }
        }

        return true;
    }

    /**
     * Null or blank input gives "{}". Any parse or serialisation failure gives back the input
     * unchanged, so the method never throws.
     */
    public static String formatJson(String jsonString) {
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return "{}";
        }
        try {
            // 1. Configure the parser to preserve the original order of keys
            ContainerFactory orderedFactory = new ContainerFactory() {
                @Override
                public Map createObjectContainer() {
                    return new LinkedHashMap();
                }

                @Override
                public List creatArrayContainer() {
                    return new ArrayList();
                }
            };

            // 2. Parse using the ordered factory
            JSONParser parser = new JSONParser();
            Object obj = parser.parse(jsonString, orderedFactory);

            // 3. Serialize with Gson Pretty Printing
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Gson serialises the plain maps and lists from json-simple as nested JSON objects and
            // arrays.
            return gson.toJson(obj);

        } catch (Exception e) {

            return jsonString;
        }
    }

    /**
     * Reads the bundled classpath resource as an array of objects and keeps each trimmed,
     * non-empty srO_ITEM_DESC. A missing resource or a missing key leaves the whole array empty,
     * since nothing is assigned until the loop ends.
     */
    private static void loadSroItemSerialNo() {

        try (InputStreamReader reader = new InputStreamReader(
                FBRInvoiceHandler.class.getResourceAsStream("/assets/data/fbr/sro_item_serial_no.json"))) {

            JsonArray jsonArray = JsonParser.parseReader(reader).getAsJsonArray();

            // Sorts numerically when both values parse as integers and otherwise by string order,
            // and drops duplicates. For example, "10", "2", "2", "1" become "1", "2", "10".
            Set<String> sortedUnique = new TreeSet<>((a, b) -> {
                try {
                    return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b); // fallback safe
                }
            });

            for (JsonElement element : jsonArray) {
                String desc = element.getAsJsonObject().get("srO_ITEM_DESC").getAsString().trim();
                if (!desc.isEmpty()) {
                    sortedUnique.add(desc);
                }
            }

            sroItemSerialNo = sortedUnique.toArray(new String[0]);

        } catch (Exception e) {
            e.printStackTrace();
            // An empty array here still lets the class load, so callers always get a non-null
            // array.
            sroItemSerialNo = new String[0]; // fallback safe
        }
    }

}
