/*
 * Drives the stock audit screens against a small seeded shop and checks what a saved audit writes.
 * It checks the audit header and detail rows, the stock ledger corrections and the product
 * quantities. counted opens an insert form inside the detail screen, as its add button does. It
 * then enters each "barcode=qty" pair by typing the barcode, pressing Enter and filling the
 * physical count of the newest row. audit does the same and then presses save. The tests cover a
 * normal save, refusals that store nothing, and a failed save that keeps the form's counts so a
 * retry can succeed.
 */
package com.briverio.esalesanalyst.module.audit;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.viewerText;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.audit.insert.AuditInsert;
import com.briverio.esalesanalyst.module.audit.insert.AuditInsertModel;
import com.jfoenix.controls.JFXButton;

import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.Test;

public class AuditTest {

    /** Alpha Soap (barcode A1) and Beta Oil (B1), in the first unit, 10 of each in stock at cost 60 and 30. */
    private static Model shop() throws Exception {
        // Seeds one category, two products with stock 10 each, their price lists, and one
        // opening-stock ledger row per product. The balances are 10 × 60 = 600 and 10 × 30 = 300.
        Model model = model();
        execute(model, "INSERT INTO tbl_category (id, category_name) VALUES (1, 'General')");
        execute(model, "INSERT INTO tbl_product (id, p_name, barcode, category, uom, size, qty, tax, product_type, location)"
                + " VALUES (1, 'Alpha Soap', 'A1', '1', '1', '1', 10, 0, 'Without Batch', 'R1'), (2, 'Beta Oil', 'B1', '1', '1', '1', 10, 0, 'Without Batch', 'R2')");
        execute(model, "INSERT INTO tbl_price_list (p_id, batch_no, purchase_price, sales_price, whole_sale_price, comment, mrp)"
                + " VALUES ('1', '', 60, 100, 90, 0, 0), ('2', '', 30, 50, 45, 0, 0)");
        execute(model, "INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, product_id, expiry_status, stock_type, description, ids, balance)"
                + " VALUES (CURRENT_DATE, '', 10, 60, 1, 'OFF', 'Opening Stock', '', 'OS1', 600), (CURRENT_DATE, '', 10, 30, 2, 'OFF', 'Opening Stock', '', 'OS2', 300)");
        return model;
    }

    /** Opens the audit form as AuditDetail's add button does, counts the given barcodes and saves. */
    private static void audit(Model model, AuditDetail detail, String... counts) throws Exception {
        AuditInsert insert = counted(model, detail, counts);
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
    }

    private static AuditInsert counted(Model model, AuditDetail detail, String... counts) throws Exception {
        // The form is hosted in the detail screen's stack pane, and its root, pane and the model's
        // refresh button are the detail's own nodes.
        AuditInsert insert = fx(() -> {
            AuditInsert form = new AuditInsert(model);
            StackPane view = field(detail, "view");
            view.getChildren().add(form.getView());
            form.root = view;
            form.pane = field(detail, "pane");
            model.setBtnRefresh(field(detail, "btnRefresh"));
            return form;
        });
        for (String count : counts) {
            // The limit of -1 keeps a trailing empty part, so "A1=" splits to ["A1", ""] and index
            // 1 exists. With the default limit the result would be ["A1"] and barcodeAndQty[1]
            // would throw.
            String[] barcodeAndQty = count.split("=", -1);
            fx(() -> {
                TextField barcode = field(insert, "txtBarcode");
                barcode.setText(barcodeAndQty[0]);
                // Enter in the barcode field is what adds the product as a new row, so the count
                // is written on the last row in the next step.
                barcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            });
            fx(() -> {
                TableView<AuditInsertModel> table = field(insert, "tblAudit");
                // The count goes into the newest row, which assumes each barcode adds exactly one
                // row.
                table.getItems().get(table.getItems().size() - 1).getPhysicalStock().setText(barcodeAndQty[1]);
            });
        }
        return insert;
    }

    @Test
    public void countedStockIsPostedToTheStockLedgerListedAndReported() throws Exception {
        Model model = shop();
        AuditDetail detail = fx(() -> new AuditDetail(model));
        audit(model, detail, "A1=8", "B1=12");

        // One save gives one header row for the whole count.
        assertEquals(1, rows(model, "SELECT id FROM tbl_audit").size());
        // The system stock 10 is stored next to each physical count.
        assertEquals("[[1, 10.0, 8.0], [2, 10.0, 12.0]]",
                rows(model, "SELECT product_id, stock_in_system, physical_stock FROM tbl_audit_detail ORDER BY product_id").toString());
        // The corrections are the count minus the system stock, valued at purchase cost. Alpha: 8
        // − 10 = −2, and −2 × 60 = −120, a Stock Out. Beta: 12 − 10 = +2, and 2 × 30 = 60, a Stock
        // In. The LIKE 'A%' filter leaves out the opening rows, whose ids start with OS.
        assertEquals("[[1, Stock Out, -2.0, -120.0], [2, Stock In, 2.0, 60.0]]",
                rows(model, "SELECT product_id, stock_type, quantity, balance FROM tbl_stock WHERE ids LIKE 'A%' ORDER BY product_id").toString());
        // Product quantities are replaced by the counted figures.
        assertEquals("[[8.0], [12.0]]", rows(model, "SELECT qty FROM tbl_product ORDER BY id").toString());

        // Refreshing the list must show the saved audit before the report can be built from the
        // selected row.
        fx(() -> ((JFXButton) field(detail, "btnRefresh")).fire());
        TableView<AuditDetailModel> table = field(detail, "tblAudit");
        assertEquals(1, table.getItems().size());
        fx(() -> table.getSelectionModel().select(0));
        fx(() -> ((JFXButton) field(detail, "btnReport")).fire());
        String report = viewerText();
        assertTrue(report, report.contains("Audit"));
    }

    @Test
    public void auditWithoutProductsOrWithoutACountSavesNothing() throws Exception {
        Model model = shop();
        AuditDetail detail = fx(() -> new AuditDetail(model));
        // The first save has no rows at all; the second has a row whose count is blank.
        audit(model, detail);
        audit(model, detail, "A1=");
        assertTrue(rows(model, "SELECT id FROM tbl_audit").isEmpty());
        assertEquals("[[10.0], [10.0]]", rows(model, "SELECT qty FROM tbl_product ORDER BY id").toString());
        // Each refused save raises exactly one error alert, so two saves give two.
        assertEquals(ALERTS.toString(), 2, ALERTS.stream().filter(a -> a.startsWith("error|")).count());
    }

    /** tbl_audit keeps 100 characters of description, so a longer one fails the header insert. */
    @Test
    public void auditThatFailsToSaveShowsTheErrorAndKeepsItsCounts() throws Exception {
        Model model = shop();
        AuditDetail detail = fx(() -> new AuditDetail(model));
        AuditInsert insert = counted(model, detail, "A1=8");
        TextField description = field(insert, "txtDescription");
        TableView<AuditInsertModel> table = field(insert, "tblAudit");
        // This description is longer than 100 characters.
        fx(() -> description.setText("Year-end count of the front shelves and of the back store room, checked twice by Ali and Hamid on Saturday."));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        assertTrue(ALERTS.toString(), ALERTS.get(ALERTS.size() - 1).startsWith("error|"));
        // The counted row stays in the form after the failure, so the same form can be saved
        // again.
        assertEquals(1, table.getItems().size());
        // No detail rows and unchanged quantities show that nothing of the failed save was kept.
        assertTrue(rows(model, "SELECT * FROM tbl_audit_detail").isEmpty());
        assertEquals("[[10.0], [10.0]]", rows(model, "SELECT qty FROM tbl_product ORDER BY id").toString());

        fx(() -> description.setText("Year-end count"));
        fx(() -> ((JFXButton) field(insert, "btnSave")).fire());
        // The retry with a short description saves, and it writes only one header, so the failed
        // attempt left no header row behind.
        assertEquals("[[Year-end count]]", rows(model, "SELECT description FROM tbl_audit").toString());
        assertEquals(1, rows(model, "SELECT * FROM tbl_audit_detail").size());
        // Only the counted product changes, from 10 to 8.
        assertEquals("[[8.0], [10.0]]", rows(model, "SELECT qty FROM tbl_product ORDER BY id").toString());
    }
}
