/*
 * Drives FBRInvoiceHandler down both of its sending paths against FBRStandIn. The POS path is set
 * up by flags in tbl_setting plus the POS id and token written to Settings.xml through
 * XMLSettingManager; the Digital Invoicing path is set up by tbl_setting columns alone. Each test
 * takes a model from AccountsTestKit, builds the same two-unit sale with a chosen seller NTN, item
 * code and PCT code, sends it, and checks either the invoice number left on the invoice or the
 * error alerts gathered in ALERTS. Settings.xml is saved before the class and put back, or deleted
 * if absent, afterwards.
 */
package com.briverio.esalesanalyst.helper.fbr;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;
import com.briverio.esalesanalyst.module.purchase.PurchaseFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An invoice sent by FBRInvoiceHandler on each path, as the sales screens send it, to the FBR
 * stand-in on this machine: the POS fiscal service on its port 8524 and the Digital Invoicing
 * gateway at esales.fbr.url.
 */
public class FBRInvoiceHandlerTest {

    /**
     * The token FBRStandIn is started with; pos and digital pass it, or another value, to exercise
     * the credential check.
     */
    private static final String TOKEN = "shop-token";
    /**
     * Relative, so it resolves against the JVM's working directory.
     */
    private static final Path SETTINGS = Paths.get("Settings.xml");

    /**
     * Static so one server serves the whole class; the down-service test stops it and starts a new
     * one on the same port.
     */
    private static FBRStandIn standIn;
    /**
     * The file's bytes before the class ran, or null when there was none, so stopStandIn knows
     * whether to restore or delete.
     */
    private static byte[] settingsBefore;

    private Model model;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = new FBRStandIn(8524, TOKEN);
        // Both paths reach the same local server: the POS path by its fixed port, Digital
        // Invoicing through this property.
        System.setProperty("esales.fbr.url", "http://localhost:8524");
        // The POS token and id are kept in the working directory's Settings.xml.
        settingsBefore = Files.exists(SETTINGS) ? Files.readAllBytes(SETTINGS) : null;
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        standIn.stop();
        // The POS setup overwrites this file, so the saved bytes go back, or the file is removed
        // when none existed before.
        if (settingsBefore == null) {
            Files.deleteIfExists(SETTINGS);
        } else {
            Files.write(SETTINGS, settingsBefore);
        }
    }

    @Before
    public void shop() throws Exception {
        // Taken anew before each test, so the settings one test writes through pos or digital are
        // set again by the next.
        model = AccountsTestKit.model();
    }

    @After
    public void clearAlerts() {
        // ALERTS is a static list shared with other classes, so it is emptied after each test.
        AccountsTestKit.ALERTS.clear();
    }

    @Test
    public void posInvoiceGetsTheFiscalServiceNumber() throws Exception {
        FBRInvoiceHandler handler = pos(TOKEN);
        FBRInvoiceModel invoice = invoice(handler, "1234567-8", "A1", "3401.1100");
        assertTrue(send(handler, invoice));
        // The POS path leaves the number the fiscal service returned on the invoice: the POS id
        // 801234 followed by six digits.
        assertTrue(invoice.getInvoiceNumber(), invoice.getInvoiceNumber().matches("801234\\d{6}"));
    }

    @Test
    public void digitalInvoiceGetsTheGatewayNumber() throws Exception {
        FBRInvoiceHandler handler = digital(TOKEN);
        FBRInvoiceModel invoice = invoice(handler, "1234567-8", "A1", "3401.1100");
        assertTrue(send(handler, invoice));
        // The seller's NTN goes without its dash.
        assertTrue(invoice.getInvoiceNumber(), invoice.getInvoiceNumber().matches("12345678DI\\d{6}"));
    }

    @Test
    public void posInvoiceIsNotSentWhileTheFiscalServiceIsDown() throws Exception {
        FBRInvoiceHandler handler = pos(TOKEN);
        // With the server stopped the send must report false; finally starts a new FBRStandIn on
        // the same port, whether or not the assertion passed, so later tests find it running.
        standIn.stop();
        try {
            assertFalse(send(handler, invoice(handler, "1234567-8", "A1", "3401.1100")));
        } finally {
            standIn = new FBRStandIn(8524, TOKEN);
        }
    }

    @Test
    public void wrongTokenShowsInvalidCredentials() throws Exception {
        // pos stores old-token, which FBRStandIn was not started with; both paths must turn the
        // rejection into the same single error alert.
        FBRInvoiceHandler handler = pos("old-token");
        assertFalse(send(handler, invoice(handler, "1234567-8", "A1", "3401.1100")));
        assertEquals(List.of("error|FBR Error|Invalid FBR credentials."), errors());

        // Unlike pos, digital does not clear ALERTS, so it is cleared here before the second send.
        AccountsTestKit.ALERTS.clear();
        handler = digital("old-token");
        assertFalse(send(handler, invoice(handler, "1234567-8", "A1", "3401.1100")));
        assertEquals(List.of("error|FBR Error|Invalid FBR credentials."), errors());
    }

    @Test
    public void missingFieldShowsTheValidationError() throws Exception {
        FBRInvoiceHandler handler = pos(TOKEN);
        // An empty item code on the POS path comes back as a 400, whose status and message both
        // appear in the alert.
        assertFalse(send(handler, invoice(handler, "1234567-8", "", "3401.1100")));
        assertEquals(List.of("error|FBR Error[400]|Invalid data (Missing ItemCode)"), errors());

        // No screen of the program writes the seller's NTN, so a new business sends none.
        AccountsTestKit.ALERTS.clear();
        handler = digital(TOKEN);
        assertFalse(send(handler, invoice(handler, null, "A1", "3401.1100")));
        assertEquals(List.of("error|FBR Error|sellerNTNCNIC is required"), errors());

        AccountsTestKit.ALERTS.clear();
        // An empty PCT code in the item line is reported as the item-level hsCode error, with
        // items numbered from 1.
        assertFalse(send(handler, invoice(handler, "1234567-8", "A1", "")));
        assertEquals(List.of("error|FBR Error|Item 1: hsCode is required"), errors());
    }

    /** FBR integration for a Tier-1 retailer, with the POS id and token as Settings saves them. */
    private FBRInvoiceHandler pos(String token) throws Exception {
        // Switches tbl_setting to the Tier-1 Retailer path, then writes the POS id and token to
        // Settings.xml; ALERTS is then cleared so only alerts from the send are checked.
        PurchaseFixture.run(model, "UPDATE tbl_setting SET fbr_integration = TRUE, fbr_integration_for = 'Tier-1 Retailer'");
        XMLSettingModel settings = new XMLSettingModel();
        settings.setPosRegId("801234");
        settings.setFbrToken(token);
        new XMLSettingManager(model).storeFBRSettings(settings);
        AccountsTestKit.ALERTS.clear();
        return new FBRInvoiceHandler(model);
    }

    /** FBR Digital Invoicing in the sandbox, with the token and scenario as Settings saves them. */
    private FBRInvoiceHandler digital(String token) throws Exception {
        // Here the token goes into tbl_setting as a bound parameter, along with the sandbox
        // environment and scenario SN001; Settings.xml is left untouched.
        PurchaseFixture.run(model, "UPDATE tbl_setting SET fbr_integration = TRUE, fbr_integration_for = 'Digital Invoicing',"
                + " fbr_environment = 'Sandbox Testing', fbr_token = ?, fbr_scenario_id = 'SN001'", token);
        return new FBRInvoiceHandler(model);
    }

    private static boolean send(FBRInvoiceHandler handler, FBRInvoiceModel invoice) {
        // The invoice must be set before sendFBRData, whose boolean the tests read as whether the
        // invoice was accepted.
        handler.setFbrInvoiceModel(invoice);
        return handler.sendFBRData();
    }

    /** A cash sale of two Alpha Soap at 100 with 17% tax, built as the invoice screen builds it. */
    private static FBRInvoiceModel invoice(FBRInvoiceHandler handler, String sellerNTN, String itemCode, String pctCode) {
        // The amounts agree with each other: 2 units at 100 give 200, 17% tax gives 34, and 234 in
        // all, and the same 200, 34 and 234 appear on the item line; the scenario id comes from
        // the handler's setFbrScenarioId, so it follows the path the handler was built for.
        FBRInvoiceModel invoice = new FBRInvoiceModel("", 0L, "Inv # 7", null, LocalDateTime.of(2026, 1, 5, 10, 30),
                "Ali", "", "35202-1234567-1", "0300", 200, 34, 1, 0, 200, 234, 1, 1,
                sellerNTN, "Test Shop", "Punjab", "Mall Road", "Punjab", "Lahore", "Unregistered", "", handler.setFbrScenarioId());
        invoice.setItems(List.of(new FBRInvoiceModel.InvoiceItem(itemCode, "Alpha Soap", pctCode, 2, 17, 200, 0, 0, 34, 234,
                1, null, "Goods at standard rate (default)", "", "", "PCS", 0, "")));
        return invoice;
    }

    private static List<String> errors() {
        // Only error alerts are kept, so other kinds recorded during a send do not change the
        // comparison.
        return AccountsTestKit.ALERTS.stream().filter(a -> a.startsWith("error|")).toList();
    }
}
