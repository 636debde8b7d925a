/*
 * Checks SMS sending end to end against a local HTTP gateway, both from the customer outstanding
 * list and directly through SmsSender. Each test starts the gateway on a fresh port and points the
 * SMS and online-check URL properties at it. It also redirects System.out into a buffer, because
 * the sender's outcome lines are printed there. The tests then assert on that printed text and on
 * the shared ALERTS list. The After method undoes the redirect, the server and both properties, so
 * no test sees another's setup.
 */
package com.briverio.esalesanalyst.helper;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.click;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.customer;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.exec;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.field;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.fx;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingDetail;
import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingModel;
import com.sun.net.httpserver.HttpServer;
import com.veevotech.api.SendSmsServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import javafx.scene.control.TableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SMS through the Veevo Tech provider, sent to the stand-in of its HTTP API on a free port of this
 * machine, with the program's online check pointed at the same server.
 */
public class SmsSenderTest {

    /**
     * Kept so stopGateway can put the real console back after the redirect in startGateway.
     */
    private final PrintStream console = System.out;
    /**
     * Collects everything printed while a test runs; the assertions read the sender's result lines
     * from here.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private HttpServer gateway;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the operating system choose a free port, so the real port must be read back
        // from the server's address.
        gateway = SendSmsServer.start(0);
        String url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/v3/sendsms";
        System.setProperty("esales.sms.url", url);
        // The online check is given the same URL, so it can reach a live server before any SMS is
        // sent.
        System.setProperty("esales.online.url", url);
        // Autoflush is true, so each println reaches the buffer at once and is visible to the
        // assertions right after the click.
        System.setOut(new PrintStream(received, true));
    }

    @After
    public void stopGateway() {
        // The console is restored before the server stops, so output from the shutdown is not
        // captured.
        System.setOut(console);
        gateway.stop(0);
        System.clearProperty("esales.sms.url");
        System.clearProperty("esales.online.url");
    }

    /**
     * Builds a model whose settings select the provider with the given API id and an empty token
     * key. The business name is set because it appears in the outgoing message text.
     */
    private static Model veevoTech(String apiKey) throws Exception {
        Model model = model();
        model.setFullBusinessName("Test Shop");
        exec(model, "UPDATE tbl_setting SET sms_provider = 'Veevo Tech', sms_api_id = ?, sms_token_key = ''", apiKey);
        return model;
    }

    @Test
    public void outstandingListSmsReachesTheGatewayWithNumberAndBalance() throws Exception {
        Model model = veevoTech("key-1");
        int ali = customer(model, "Ali", 650);
        exec(model, "UPDATE tbl_customer SET phone = '03001234567' WHERE id = ?", ali);
        CustomerOutstandingDetail detail = fx(() -> new CustomerOutstandingDetail(model));
        TableView<CustomerOutstandingModel> table = field(detail, "tblCustomerOutstanding");
        // Ticks the SMS box of every listed row; the send button only has recipients among ticked
        // rows.
        fx(() -> table.getItems().forEach(c -> c.getSmsStatus().setSelected(true)));
        click(detail, "btnSendSms");

        // The balance 650 is the customer's opening amount. startsWith is used because only the
        // first result line is fixed. The message body itself holds a newline between the greeting
        // and the balance sentence.
        assertTrue(received.toString(), received.toString().startsWith("SUCCESSFUL: SMS to 03001234567: Assalam-o-Alaikum, Ali!\n"
                + "You have pending Account Balance of Rs. 650 at Test Shop. Kindly clear your dues at your earliest convenience."
                + System.lineSeparator()));
        // A successful send raises no alert of any kind.
        assertEquals(Collections.emptyList(), ALERTS);
    }

    @Test(timeout = 60000)
    public void outstandingListSmsGivesUpOnAnOnlineSiteThatNeverConnects() throws Exception {
        Model model = veevoTech("key-1");
        int ali = customer(model, "Ali", 650);
        exec(model, "UPDATE tbl_customer SET phone = '03001234567' WHERE id = ?", ali);
        // A site whose accept queue is full drops further connects, so they never complete.
        try (ServerSocket site = new ServerSocket(0, 1); Socket first = new Socket(); Socket second = new Socket()) {
            // The listening socket has a backlog of 1, so this first connect takes the only queue
            // slot and is never accepted.
            first.connect(new InetSocketAddress("127.0.0.1", site.getLocalPort()), 2000);
            try {
                // This connect is expected to time out after 2 seconds because the queue is full;
                // the timeout is swallowed so setup continues.
                second.connect(new InetSocketAddress("127.0.0.1", site.getLocalPort()), 2000);
            } catch (java.net.SocketTimeoutException full) {
                // the queue is already full
            }
            // Only the online-check URL moves to the unreachable site; the SMS URL still points at
            // the gateway. An empty buffer therefore shows that sending stopped at the online
            // check.
            System.setProperty("esales.online.url", "http://127.0.0.1:" + site.getLocalPort() + "/");
            CustomerOutstandingDetail detail = fx(() -> new CustomerOutstandingDetail(model));
            TableView<CustomerOutstandingModel> table = field(detail, "tblCustomerOutstanding");
            fx(() -> table.getItems().forEach(c -> c.getSmsStatus().setSelected(true)));
            click(detail, "btnSendSms");
        }

        assertEquals("", received.toString());
    }

    @Test
    public void emptyApiKeyIsAnsweredValuesMissingAndShownAsAnError() throws Exception {
        Model model = veevoTech("");
        // Sends directly without the outstanding screen, so only the API settings decide the
        // outcome.
        new SmsSender(model).sendSMS("03001234567", "Hello");

        assertTrue(received.toString(), received.toString().startsWith("VALUES_MISSING"));
        // ALERTS holds one entry per alert, with its kind, title and message joined by "|".
        assertEquals(Collections.singletonList("error|Your API setting is not valid.|Review your SMS API setting."), ALERTS);
    }
}
