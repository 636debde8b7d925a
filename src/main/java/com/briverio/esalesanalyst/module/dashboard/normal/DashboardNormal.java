/*
 * Builds a dashboard of twelve cards, each a coloured box with a heading, an icon and a value
 * label. Each card's figure is read from the database by its own query method. The constructor
 * builds the cards and lays them out: a fixed grid on desktop, otherwise a grid rebuilt whenever
 * the orientation changes. It then calls load(), which runs the period search and fills the
 * unfiltered figures, and only then attaches the criteria listeners and the double-click handlers.
 * Sales, purchase and expense follow the period chosen in the combo box and date pickers, which
 * SearchRecord supplies. The other nine figures always cover every row of their table.
 */
package com.briverio.esalesanalyst.module.dashboard.normal;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.bank.statement.BankLedgerDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.customer.detail.CustomerDetail;
import com.briverio.esalesanalyst.module.customer.receivable.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.expense.detail.ExpenseDetail;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetail;
import com.briverio.esalesanalyst.module.product.detail.ProductDetail;
import com.briverio.esalesanalyst.module.purchase.detail.PurchaseDetail;
import com.briverio.esalesanalyst.module.staff.detail.StaffDetail;
import com.briverio.esalesanalyst.module.supplier.detail.SupplierDetail;
import com.briverio.esalesanalyst.module.supplier.payable.SupplierLedgerDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DashboardNormal {

    private final StackPane view;
    private VBox vbxMain;
    private HBox hbxHeader;
    /**
     * Package-private and only created on the non-desktop path, so on desktop both stay null; the
     * orientation callbacks move these same two boxes between a horizontal and a vertical parent.
     */
    HBox hbxButtons, hbxDatePicker;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnClose;
    private GridPane gdpDashboard;
    private ScrollPane scrollPane;
    /**
     * Value labels, one per card; the query methods write their text, so each label must exist
     * before load() runs.
     */
    private Label lblTotalCustomers, lblTotalSuppliers, lblSalariesPayable, lblTotalProducts, lblTotalInvoices, lblTotalSales,
            lblTotalExpense, lblAccountPayable, lblAccountReceivable, lblCashInHand, lblCashInBank, lblTotalPurchase;
    /**
     * Card containers returned by card(); the layout code places them in the grid and vboxAction()
     * attaches the double-click navigation to them.
     */
    private VBox vbxTotalCustomers, vbxTotalSuppliers, vbxSalariesPayable, vbxTotalProducts, vbxTotalInvoices, vbxTotalSales,
            vbxTotalExpense, vbxAccountPayable, vbxAccountReceivable, vbxCashInHand, vbxCashInBank, vbxTotalPurchase;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final SearchRecord searchRecord;

    public DashboardNormal(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        searchRecord = new SearchRecord(model);
        // The final view field is assigned inside the call argument, so initUI receives and fills
        // the same StackPane that getView() later returns.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        Label lblHeader = new Label(hTrans.trans("dashboard"));
        hbxHeader.getChildren().addAll(lblHeader);

        // The combo box and both date pickers come from SearchRecord rather than being built here,
        // so SearchRecord's reset and check calls in otherVariableActions act on these same
        // controls.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        btnClose = new JFXButton(" X ");

        gdpDashboard = new GridPane();
        gdpDashboard.setAlignment(Pos.CENTER);
        gdpDashboard.setHgap(15.0);
        gdpDashboard.setVgap(15.0);
        VBox.setVgrow(gdpDashboard, Priority.ALWAYS);

        lblTotalCustomers = new Label();
        // Each card gets a distinct style class as its first argument, which lets the stylesheet
        // tell the cards apart; the label is created first so the field and the card share one
        // instance.
        vbxTotalCustomers = card("total-customers", hTrans.trans("no_of_customers"), "TotalCustomers.PNG", lblTotalCustomers);

        lblTotalSuppliers = new Label();
        vbxTotalSuppliers = card("total-suppliers", hTrans.trans("no_of_suppliers"), "TotalSuppliers.PNG", lblTotalSuppliers);

        lblTotalProducts = new Label();
        vbxTotalProducts = card("total-products", hTrans.trans("no_of_products"), "TotalProducts.png", lblTotalProducts);

        lblAccountReceivable = new Label();
        vbxAccountReceivable = card("account-receivable", hTrans.trans("customer_receivable"), "Receivable.png", lblAccountReceivable);

        lblAccountPayable = new Label();
        vbxAccountPayable = card("account-payable", hTrans.trans("supplier_payable"), "Payable.png", lblAccountPayable);

        lblSalariesPayable = new Label();
        vbxSalariesPayable = card("total-employees", hTrans.trans("salaries_payable"), "TotalEmployees.png", lblSalariesPayable);

        lblCashInHand = new Label();
        vbxCashInHand = card("cash-in-hand", hTrans.trans("cash_in_hand"), "CashinHand.PNG", lblCashInHand);

        lblCashInBank = new Label();
        vbxCashInBank = card("cash-in-bank", hTrans.trans("cash_in_bank"), "CashinBank.png", lblCashInBank);

        lblTotalInvoices = new Label();
        vbxTotalInvoices = card("total-sale", hTrans.trans("no_of_invoices"), "TotalPurchases.png", lblTotalInvoices);

        lblTotalPurchase = new Label();
        vbxTotalPurchase = card("total-purchase", hTrans.trans("net_purchase"), "TotalPurchases.png", lblTotalPurchase);

        lblTotalSales = new Label();
        vbxTotalSales = card("net-sale", hTrans.trans("net_sale"), "Sales.PNG", lblTotalSales);

        lblTotalExpense = new Label();
        vbxTotalExpense = card("total-expense", hTrans.trans("expenses"), "expenses.PNG", lblTotalExpense);

        // Desktop places the cards in a fixed three-column grid: three rows of counts and
        // balances, then the criteria row spanning all columns, then the three period-filtered
        // totals below it.
        if (Setting.DESKTOP_RUN()) {
            gdpDashboard.add(vbxTotalCustomers, 0, 0);
            gdpDashboard.add(vbxTotalSuppliers, 1, 0);
            gdpDashboard.add(vbxTotalProducts, 2, 0);

            gdpDashboard.add(vbxAccountReceivable, 0, 1);
            gdpDashboard.add(vbxAccountPayable, 1, 1);
            gdpDashboard.add(vbxSalariesPayable, 2, 1);

            gdpDashboard.add(vbxCashInHand, 0, 2);
            gdpDashboard.add(vbxCashInBank, 1, 2);
            gdpDashboard.add(vbxTotalInvoices, 2, 2);

            HBox hbxRight = new HBox();
            hbxRight.getStyleClass().add("hbxRight");
            hbxRight.getChildren().addAll(cbxSearchRecord, dpkStartDate, dpkEndDate, btnClose);
            // The criteria row sits between the unfiltered cards and the three filtered ones,
            // directly above the figures it controls.
            gdpDashboard.add(hbxRight, 0, 3);
            GridPane.setColumnSpan(hbxRight, 3);

            gdpDashboard.add(vbxTotalPurchase, 0, 4);
            gdpDashboard.add(vbxTotalSales, 1, 4);
            gdpDashboard.add(vbxTotalExpense, 2, 4);

            vbxMain.getChildren().addAll(hbxHeader, gdpDashboard);
        } else {
            // On other platforms the grid goes inside a scroll pane that fits its width, so a tall
            // single-column layout can scroll vertically instead of being clipped.
            scrollPane = new ScrollPane();
            scrollPane.setFitToWidth(true);
            scrollPane.setStyle("-fx-background-color: none");
            HBox.setHgrow(scrollPane, Priority.ALWAYS);

            hbxButtons = new HBox(10, cbxSearchRecord, btnClose);
            hbxDatePicker = new HBox(10, dpkStartDate, dpkEndDate);

            // The two callbacks rebuild the same nodes in different arrangements: the first a
            // two-column grid with the criteria row spanning both columns, the second a single
            // column with the combo row stacked above the date row.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Both containers are cleared before re-adding because each card node can have
                // only one parent, and adding a node a grid already holds would fail with a
                // duplicate-children error.
                vbxMain.getChildren().clear();
                gdpDashboard.getChildren().clear();

                // SOMETIMES here against ALWAYS in the other arrangement changes how eagerly the
                // combo box and date pickers take spare width in their rows.
                HBox.setHgrow(cbxSearchRecord, Priority.SOMETIMES);
                HBox.setHgrow(dpkStartDate, Priority.SOMETIMES);
                HBox.setHgrow(dpkEndDate, Priority.SOMETIMES);

                gdpDashboard.add(vbxTotalCustomers, 0, 0);
                gdpDashboard.add(vbxTotalSuppliers, 1, 0);
                gdpDashboard.add(vbxTotalProducts, 0, 1);
                gdpDashboard.add(vbxAccountReceivable, 1, 1);
                gdpDashboard.add(vbxAccountPayable, 0, 2);
                gdpDashboard.add(vbxSalariesPayable, 1, 2);
                gdpDashboard.add(vbxCashInHand, 0, 3);
                gdpDashboard.add(vbxCashInBank, 1, 3);
                gdpDashboard.add(vbxTotalInvoices, 0, 4);

                HBox hbxRight1 = new HBox();
                hbxRight1.getStyleClass().add("hbxRight");
                HBox.setHgrow(hbxRight1, Priority.ALWAYS);
                hbxRight1.getChildren().addAll(hbxDatePicker, hbxButtons);
                gdpDashboard.add(hbxRight1, 0, 5);
                GridPane.setColumnSpan(hbxRight1, 2);

                gdpDashboard.add(vbxTotalPurchase, 0, 6);
                gdpDashboard.add(vbxTotalSales, 1, 6);
                gdpDashboard.add(vbxTotalExpense, 0, 7);

                scrollPane.setContent(gdpDashboard);
                vbxMain.getChildren().addAll(hbxHeader, scrollPane);
                // Scroll position is reset to the top-left after each rebuild, so a switch never
                // leaves the view scrolled into a region that no longer exists.
                scrollPane.setHvalue(0.0);
                scrollPane.setVvalue(0.0);
            }, () -> {
                vbxMain.getChildren().clear();
                gdpDashboard.getChildren().clear();

                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

                gdpDashboard.add(vbxTotalCustomers, 0, 0);
                gdpDashboard.add(vbxTotalSuppliers, 0, 1);
                gdpDashboard.add(vbxTotalProducts, 0, 2);
                gdpDashboard.add(vbxAccountReceivable, 0, 3);
                gdpDashboard.add(vbxAccountPayable, 0, 4);
                gdpDashboard.add(vbxSalariesPayable, 0, 5);
                gdpDashboard.add(vbxCashInHand, 0, 6);
                gdpDashboard.add(vbxCashInBank, 0, 7);
                gdpDashboard.add(vbxTotalInvoices, 0, 8);
                VBox hbxRight1 = new VBox();
                hbxRight1.getStyleClass().add("hbxRight");
                hbxRight1.getChildren().addAll(hbxButtons, hbxDatePicker);
                gdpDashboard.add(hbxRight1, 0, 9);
                // A span of 1 matters because the single-column layout has no second column to
                // stretch into.
                GridPane.setColumnSpan(hbxRight1, 1);

                gdpDashboard.add(vbxTotalPurchase, 0, 10);
                gdpDashboard.add(vbxTotalSales, 0, 11);
                gdpDashboard.add(vbxTotalExpense, 0, 12);

                scrollPane.setContent(gdpDashboard);
                vbxMain.getChildren().addAll(hbxHeader, scrollPane);
                scrollPane.setHvalue(0.0);
                scrollPane.setVvalue(0.0);
            });
        }

        view.getChildren().add(vbxMain);

        // Focus is requested on a later FX pulse because the StackPane is still being built in the
        // constructor and has no scene yet.
        Platform.runLater(() -> cbxSearchRecord.requestFocus());
        // load() runs after every label and card exists, since it writes label text and attaches
        // handlers to the cards.
        load();
        hView.getUserPermissions(view, vbxMain, null, null, null, null, null, null, 1);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds one card: a header row holding the heading and an icon box, with the value label
     * below. The heading box grows to fill the row, which keeps the icon pushed to the right edge.
     */
    private VBox card(String background, String heading, String icon, Label lblValue) {
        VBox vboxCard = new VBox();
        vboxCard.getStyleClass().addAll("dashboard-card", background);

        HBox hbxCardHeader = new HBox(40);
        HBox hbxLabelHeader = new HBox();
        HBox.setHgrow(hbxLabelHeader, Priority.ALWAYS);
        Label lblCardHeader = new Label(heading);
        lblCardHeader.getStyleClass().addAll("card-header", "label-card-header");
        hbxLabelHeader.getChildren().add(lblCardHeader);

        HBox hbxCardBody = new HBox();
        // The icon is drawn as a background image resolved under /assets/image/, so a wrong file
        // name leaves the box empty instead of failing.
        hbxCardBody.setStyle("-fx-background-image: url(/assets/image/" + icon + "); -fx-background-size: 35");
        // Width and height are pinned to 30 so the icon box does not stretch with the header row;
        // only the heading box absorbs extra width.
        hbxCardBody.setPrefWidth(30);
        hbxCardBody.setPrefHeight(30);
        hbxCardBody.setMinHeight(30);
        hbxCardBody.setMinWidth(30);
        hbxCardBody.setMaxHeight(30);
        hbxCardHeader.getChildren().addAll(hbxLabelHeader, hbxCardBody);

        lblValue.getStyleClass().add("label-card");
        vboxCard.getChildren().addAll(hbxCardHeader, lblValue);

        return vboxCard;
    }

    /**
     * Maps the translated combo selection to a prefix and suffix around the date column and passes
     * them to dashBoard. If the selection matches none of the six entries, for example when
     * nothing is selected, no query runs and the three filtered labels keep their text.
     */
    private void searchRecord() {
        if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("daily"))) {

            // Daily uses no function around the date, so the clause becomes " WHERE date =
            // CURDATE()".
            dashBoard("", " = CURDATE()");

        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {

            // Only the month is compared here; dashBoard adds the year test for this choice, so
            // the same month of an earlier year is excluded.
            dashBoard("MONTH(", ") = MONTH(CURRENT_TIMESTAMP)");

        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {

            // The date is shifted before the month is taken, and dashBoard shifts it again for the
            // year, so in January this selects December of the previous year.
            dashBoard("MONTH(", ") = MONTH(CURRENT_DATE - INTERVAL 1 MONTH)");

        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("yearly"))) {

            dashBoard("YEAR(", ") = YEAR(CURRENT_TIMESTAMP)");

        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            // Both ends are required; LocalDate prints in ISO yyyy-MM-dd form, giving " WHERE date
            // BETWEEN 'start' AND 'end'" with both ends included, as BETWEEN is inclusive.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                dashBoard("", " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'");
            } else {
                // With either date missing the empty pair makes dashBoard drop the WHERE clause,
                // so a half-filled custom range shows overall totals.
                dashBoard("", "");
            }
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("overall"))) {
            dashBoard("", "");
        }
    }

    /**
     * Sums the payable column of every invoice matched by the given clause, which is either empty
     * or starts with " WHERE ". A query failure is logged and the label still shows whatever was
     * summed before the error, or 0.
     */
    private void sales(String where) {
        double total_Amount = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT payable FROM tbl_invoice" + where;
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                total_Amount += rs.getDouble("payable");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // toPlainString keeps large totals out of scientific notation in the label.
        lblTotalSales.setText(formatter.getValWithoutDecimal(total_Amount).toPlainString());
    }

    /**
     * Shows the ledger total over all rows without any period filter. On an empty table SUM yields
     * SQL NULL, and getDouble returns 0 for NULL, so the label shows zero.
     */
    private void salariesPayable() {
        Formatter formatter = new Formatter();
        double amt = 0.0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt From tbl_employee_ledger");
            if (rs.next()) {
                amt = rs.getDouble("amt");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        lblSalariesPayable.setText(formatter.getAmtVal(amt).toPlainString());
    }

    /**
     * Sums every expense amount matched by the clause from dashBoard; like sales, the label is
     * written after the try block, so it is set even when the query fails.
     */
    private void expenses(String where) {
        Formatter formatter = new Formatter();
        double amount = 0.0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_expense" + where);
            while (rs.next()) {
                amount += rs.getDouble("amount");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        lblTotalExpense.setText(formatter.getValWithoutDecimal(amount).toPlainString());
    }

    /**
     * Counts invoices by stepping through one row per invoice; the label is set only inside the
     * try block, so a failed query leaves its previous text. It takes no clause, so the count
     * covers all dates whatever period is selected.
     */
    private void bills() {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT null From tbl_invoice";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                id++;
            }
            lblTotalInvoices.setText(String.valueOf(id));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the payable column of purchases matched by the period clause, the third of the three
     * filtered figures that dashBoard updates together.
     */
    private void totalPurchase(String where) {
        double totalPurchase = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payable FROM tbl_purchase" + where);
            while (rs.next()) {
                totalPurchase += rs.getDouble("payable");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        lblTotalPurchase.setText(formatter.getValWithoutDecimal(totalPurchase).toPlainString());
    }

    /**
     * Counts product rows one by one; an empty table gives "0", and a failure leaves the label
     * unchanged because the text is set inside the try block.
     */
    private void products() {
        int count = 0;

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT null FROM tbl_product";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                count++;
            }
            lblTotalProducts.setText(String.valueOf(count));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cash in hand is total inflow minus total outflow over the whole register; for example, ins
     * of 500 and 200 against an out of 300 give 400. A negative result is shown as is.
     */
    private void cashInHand() {
        double payment_In = 0.0;
        double payment_Out = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT payment_in, payment_out FROM tbl_cash_register";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");
            }
            // Written inside the try block, so unlike cashInBank a failed query leaves the
            // previous text in place.
            lblCashInHand.setText(formatter.getValWithoutDecimal(payment_In - payment_Out).toPlainString());
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same in-minus-out balance as cashInHand, over the bank statement table.
     */
    private void cashInBank() {
        double payment_In = 0.0;
        double payment_Out = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_bank_statement");
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Written after the try block, so a failure before any row is read shows 0.
        lblCashInBank.setText(formatter.getValWithoutDecimal(payment_In - payment_Out).toPlainString());
    }

    /**
     * Counts customer rows by iteration; the label is written only when the query succeeds.
     */
    private void customers() {
        int count = 0;
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT null FROM tbl_customer";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                count++;
            }
            lblTotalCustomers.setText(String.valueOf(count));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts supplier rows the same way as customers(), with the label written only on success.
     */
    private void supplier() {
        int count = 0;
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT null FROM tbl_supplier";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                count++;
            }
            lblTotalSuppliers.setText(String.valueOf(count));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds up every amount in the customer ledger with no period filter; the label is written even
     * after a failure.
     */
    private void accountReceivable() {
        double receivable = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount From tbl_customer_ledger");
            while (rs.next()) {
                receivable += rs.getDouble("amount");
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        lblAccountReceivable.setText(formatter.getValWithoutDecimal(receivable).toPlainString());
    }

    /**
     * Adds up every amount in the supplier ledger; the label is set inside the try block, so it
     * changes only on success.
     */
    private void accountPayable() {
        double account_payable = 0.0;
        Formatter formatter = new Formatter();

        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT amount FROM tbl_supplier_ledger";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                account_payable += rs.getDouble("amount");
            }
            lblAccountPayable.setText(formatter.getValWithoutDecimal(account_payable).toPlainString());
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wraps the date column as detail + "date" + detail1 and passes the same clause to all three
     * filtered queries so they always cover one period. For monthly, "MONTH(" and ") =
     * MONTH(CURRENT_TIMESTAMP)" give " WHERE MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date)
     * = YEAR(CURRENT_TIMESTAMP)".
     */
    private void dashBoard(String detail, String detail1) {
        // Both parts empty means overall, or custom without both dates, so no WHERE is built; only
        // the pair of empty strings reaches this branch.
        if (detail.isEmpty() && detail1.isEmpty()) {
            sales("");
            expenses("");
            totalPurchase("");
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("monthly"))) {
            sales(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            expenses(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            totalPurchase(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
        } else if (Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("previous_month"))) {
            sales(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_DATE - INTERVAL 1 MONTH)");
            expenses(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_DATE - INTERVAL 1 MONTH)");
            totalPurchase(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_DATE - INTERVAL 1 MONTH)");
        } else {
            // Daily, yearly and custom need no extra year test: the comparison already fixes the
            // day, the year, or an explicit range.
            sales(" WHERE " + detail + "date" + detail1);
            expenses(" WHERE " + detail + "date" + detail1);
            totalPurchase(" WHERE " + detail + "date" + detail1);
        }
    }

    /**
     * Fills the nine period-independent figures once, then wires the criteria controls. The
     * listeners are attached after the first search in load(), so building the view does not
     * trigger extra searches.
     */
    private void otherVariableActions() {
        customers();
        supplier();
        salariesPayable();
        accountReceivable();
        accountPayable();
        products();
        cashInHand();
        cashInBank();
        bills();

        // Fires on any change of the end date, so picking or replacing it reruns the search with
        // the current range.
        InvalidationListener dpkEndDateListener = observable -> searchRecord();
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // When an end date already exists, changing the start date searches at once; otherwise
            // the search waits for the end date.
            if (dpkEndDate.getValue() != null) {
                searchRecord();
            }
            // The end picker is usable only while a start date is set; clearing the start detaches
            // the end listener before the end value is nulled, so that reset does not trigger a
            // search.
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            // Choosing custom does not search on its own; the search then comes from the date
            // listeners once both dates are chosen.
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                searchRecord();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets the criteria with the listeners detached so no intermediate search runs
        btnClose.setOnAction((ActionEvent event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            // The start listener is detached while the start date is cleared, so it does not
            // trigger a search mid-reset.
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker is hidden unless the reset left custom selected, which is the only
            // choice that uses dates.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // The end listener is removed and not re-added here; it is attached again only when a
            // new start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            // Exactly one search runs after the whole reset, using the default criteria.
            searchRecord();
        });
    }

    /**
     * Attaches a double-click handler to every card except salaries payable's neighbours left out;
     * each handler builds the matching detail view and swaps it in for the dashboard inside the
     * same StackPane. A single click does nothing, as each handler checks for a click count of 2.
     */
    private void vboxAction() {
        vbxCashInHand.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                CashRegisterDetail cashRegister;
                cashRegister = new CashRegisterDetail(model);
                // Clearing the StackPane drops the dashboard itself, so the detail view replaces
                // it instead of being stacked on top.
                view.getChildren().clear();
                view.getChildren().addAll(cashRegister.getView());
            }
        });

        // The net-sale card and the invoice-count card both open the invoice detail.
        vbxTotalSales.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                InvoiceDetail invoice = new InvoiceDetail(model);
                view.getChildren().clear();
                view.getChildren().add(invoice.getView());
            }
        });

        // The salaries card opens the staff detail instead of a ledger view.
        vbxSalariesPayable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                StaffDetail staff = new StaffDetail(model);
                view.getChildren().clear();
                view.getChildren().add(staff.getView());
            }
        });

        vbxCashInBank.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                BankLedgerDetail bankLedgerView = new BankLedgerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(bankLedgerView.getView());
            }
        });

        vbxTotalInvoices.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                InvoiceDetail invoice = new InvoiceDetail(model);
                view.getChildren().clear();
                view.getChildren().add(invoice.getView());
            }
        });

        vbxTotalPurchase.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                PurchaseDetail purchase = new PurchaseDetail(model);
                view.getChildren().clear();
                view.getChildren().add(purchase.getView());
            }
        });

        vbxTotalProducts.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ProductDetail product = new ProductDetail(model);
                view.getChildren().clear();
                view.getChildren().add(product.getView());
            }
        });

        // Payable and receivable cards open the supplier and customer ledger views rather than the
        // plain supplier and customer lists, which the two count cards below open.
        vbxAccountPayable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                SupplierLedgerDetail SupplierLedge = new SupplierLedgerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(SupplierLedge.getView());
            }
        });

        vbxAccountReceivable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                CustomerLedgerDetail customerLedger = new CustomerLedgerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(customerLedger.getView());
            }
        });

        vbxTotalCustomers.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                CustomerDetail customer = new CustomerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(customer.getView());
            }
        });

        vbxTotalSuppliers.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                SupplierDetail supplier = new SupplierDetail(model);
                view.getChildren().clear();
                view.getChildren().add(supplier.getView());
            }
        });

        // The expense card follows the same swap as the others, opening the expense detail in
        // place of the dashboard.
        vbxTotalExpense.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ExpenseDetail expenses = new ExpenseDetail(model);
                view.getChildren().clear();
                view.getChildren().add(expenses.getView());
            }
        });
    }

    /**
     * The first searchRecord() must run before otherVariableActions() attaches the listeners, so
     * the initial fill happens once; the click handlers are attached last, once all cards exist.
     */
    private void load() {
        searchRecord();
        otherVariableActions();
        vboxAction();
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
