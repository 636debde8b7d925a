/*
 * Builds a dashboard of twelve cards showing counts (customers, suppliers, staff, products,
 * invoices) and money totals (sales, purchases, cash, bank, payable, receivable, expenses), each
 * read by its own database query. The constructor builds the nodes, lays out the cards according
 * to desktop mode or, off desktop, screen orientation, then calls load(). load() runs
 * searchRecord() once; it turns the period chosen in the combo box into a SQL date condition for
 * dashBoard(), which runs the twelve query methods. Listeners then repeat that path on every
 * criteria change. Double-clicking a card swaps the view for a detail screen.
 */
package com.briverio.esalesanalyst.module.dashboard.normal;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.bank.ledger.BankLedgerDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.customer.CustomerDetail;
import com.briverio.esalesanalyst.module.customer.ledger.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.expense.ExpenseDetail;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetail;
import com.briverio.esalesanalyst.module.product.ProductDetail;
import com.briverio.esalesanalyst.module.purchase.PurchaseDetail;
import com.briverio.esalesanalyst.module.staff.StaffDetail;
import com.briverio.esalesanalyst.module.supplier.SupplierDetail;
import com.briverio.esalesanalyst.module.supplier.ledger.SupplierLedgerDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * <h1>Dashboard Normal GUI for showing amount</h1> <p> This class is used to
 * get entries from database and then shows on dashboard</p>
 */
public class DashboardNormal {

    /**
     * Root node handed out by getView(); it holds the dashboard content and, after a card
     * double-click, the chosen detail view instead.
     */
    private final StackPane view;
    private VBox vbxMain;
    private HBox hbxHeader;
    private Label lblHeader;
    /**
     * Holds the search controls; the orientation callbacks replace it with a newly built HBox or
     * VBox, so after a rotation it refers to the container currently shown.
     */
    private Pane hbxRight;
    /**
     * Only created off desktop, where they group the combo box with the close button and the two
     * date pickers so the orientation callbacks can place the groups side by side or stacked.
     */
    HBox hbxButtons, hbxDatePicker;
    /**
     * Obtained from SearchRecord rather than built here, so their items and starting values come
     * from that helper; the selected combo item decides the period used by every query.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnClose;
    private GridPane gdpDashboard;
    /**
     * Only created off desktop; it wraps the card grid so the narrower layouts can scroll.
     */
    private ScrollPane scollPane;

    /**
     * Value labels, one per card; the query methods write their result text here and card() places
     * each one inside its card.
     */
    private Label lblTotalCustomers,
            lblTotalSuppliers,
            lblTotalStaff,
            lblTotalProducts,
            lblTotalInvoices,
            lblTotalSales,
            lblTotalExpense,
            lblAccountPayable,
            lblAccountReceivable,
            lblCashInHand,
            lblCashInBank,
            lblPurchase;

    /**
     * Card containers returned by card(); kept as fields so the grid can be rebuilt on rotation
     * and vboxAction() can attach double-click handlers.
     */
    private VBox vbxTotalCustomers, vbxTotalSuppliers, vbxTotalStaff,
            vbxTotalProducts, vbxTotalInvoices, vbxTotalSales,
            vbxTotalExpense, vbxAccountPayable, vbxAccountReceivable,
            vbxCashInHand, vbxCashInBank, vbxTotalPurchase;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;
    private SearchRecord searchRecord;

    /**
     * Creates the helpers that share the model and builds the whole UI at once, including the
     * first data load, so the view is already populated when getView() is called.
     */
    public DashboardNormal(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);
        searchRecord = new SearchRecord(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds every node, then lays them out, then loads data. The value labels must exist before
     * card() is called, because card() styles each label and adds it to its card.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        // init labels of amount
        lblTotalCustomers = new Label();
        lblTotalSuppliers = new Label();
        lblTotalStaff = new Label();
        lblTotalProducts = new Label();

        lblTotalInvoices = new Label();
        lblTotalSales = new Label();
        lblTotalExpense = new Label();

        lblAccountPayable = new Label();
        lblAccountReceivable = new Label();

        lblCashInHand = new Label();
        lblCashInBank = new Label();
        lblPurchase = new Label();

        vbxMain = new VBox(20);
        // Desktop puts the search controls in a right-aligned row that grows to fill the header;
        // otherwise they go in a centred vertical box and the main box gets the view-form style
        // class.
        if (Setting.DESKTOP_RUN) {
            hbxRight = new HBox(10);
            hbxRight.setStyle("-fx-alignment:CENTER_RIGHT");
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxRight = new VBox(10);
            hbxRight.setStyle("-fx-alignment:CENTER");
        }
        hbxHeader = new HBox();
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        btnClose = new JFXButton(" X ");
        gdpDashboard = new GridPane();
        vbxMain.setAlignment(Pos.CENTER);
        vbxMain.setPadding(new Insets(20));

        GridPane.setHgrow(gdpDashboard, Priority.ALWAYS);
        gdpDashboard.setAlignment(Pos.CENTER);
        gdpDashboard.setHgap(15);
        gdpDashboard.setVgap(15);
        VBox.setVgrow(gdpDashboard, Priority.ALWAYS);

        lblHeader = new Label(hTrans.trans("dashboard"));

        //Total Customers
        vbxTotalCustomers = card("total_customers", hTrans.trans("total_customers"), "TotalCustomers.PNG", lblTotalCustomers);
        vbxTotalSuppliers = card("total_suppliers", hTrans.trans("total_suppliers"), "TotalSuppliers.PNG", lblTotalSuppliers);
        vbxTotalStaff = card("tot_employees", hTrans.trans("total_staff"), "TotalEmployees.png", lblTotalStaff);
        vbxTotalProducts = card("total_products", hTrans.trans("total_products"), "TotalProducts.png", lblTotalProducts);
        // The first argument is the CSS style class for the card background, the second the
        // translated title, the third an image file name under /res/image/.
        vbxTotalInvoices = card("vbxPurchases", hTrans.trans("total_invoices"), "TotalPurchases.png", lblTotalInvoices);
        vbxTotalSales = card("vbxNet_Sale", hTrans.trans("total_sale"), "Sales.PNG", lblTotalSales);

        vbxTotalPurchase = card("vbxTotal_Purchase", hTrans.trans("total_purchase_d"), "TotalPurchases.png", lblPurchase);
        vbxCashInHand = card("vbox_CashInHand", hTrans.trans("cash_in_hand"), "CashinHand.PNG", lblCashInHand);
        vbxCashInBank = card("vbox_CashInBank", hTrans.trans("cash_in_bank"), "CashinBank.png", lblCashInBank);

        vbxAccountPayable = card("vbxPayable", hTrans.trans("supplier_payable"), "Payable.png", lblAccountPayable);
        vbxAccountReceivable = card("vbxReceivable", hTrans.trans("customer_receivable"), "Receivable.png", lblAccountReceivable);

        vbxTotalExpense = card("vbxTotal_Expenses", hTrans.trans("total_expenses"), "expenses.PNG", lblTotalExpense);

        // Urdu uses its own header style class and different padding, and lifts the close button
        // by 6 pixels.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.setPadding(new Insets(15, 3, 8, 0));
            btnClose.setTranslateY(-6);
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.setPadding(new Insets(12));
        }

        // On desktop this row stays in the header; off desktop the orientation callbacks below
        // rebuild the containers around these same controls.
        hbxRight.getChildren().addAll(cbxSearchRecord, dpkStartDate, dpkEndDate, btnClose);
        if (Setting.DESKTOP_RUN) {
            // Desktop grid is three columns by four rows; add takes column then row, so for
            // example cash in bank lands in column 2, row 2.
            gdpDashboard.add(vbxTotalCustomers, 0, 0);
            gdpDashboard.add(vbxTotalSuppliers, 1, 0);
            gdpDashboard.add(vbxTotalStaff, 2, 0);
            gdpDashboard.add(vbxTotalProducts, 0, 1);
            gdpDashboard.add(vbxTotalSales, 1, 1);
            gdpDashboard.add(vbxTotalInvoices, 2, 1);
            gdpDashboard.add(vbxTotalPurchase, 0, 2);
            gdpDashboard.add(vbxCashInHand, 1, 2);
            gdpDashboard.add(vbxCashInBank, 2, 2);
            gdpDashboard.add(vbxAccountPayable, 0, 3);
            gdpDashboard.add(vbxAccountReceivable, 1, 3);
            gdpDashboard.add(vbxTotalExpense, 2, 3);

            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, gdpDashboard);
        } else {
            scollPane = new ScrollPane();
            scollPane.setFitToWidth(true);
            scollPane.setStyle("-fx-background-color: none");
            HBox.setHgrow(scollPane, Priority.ALWAYS);

            hbxButtons = new HBox(10, cbxSearchRecord, btnClose);
            hbxDatePicker = new HBox(10, dpkStartDate, dpkEndDate);

            // Registers two layouts: the first callback puts cards in two columns and the date
            // pickers and buttons beside the title; the second stacks all twelve cards in one
            // column with the controls below the title. Each callback clears and rebuilds the
            // header, main box and grid from the same card nodes, since a JavaFX node can belong
            // to only one parent at a time.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // two-column layout with the search controls in the header row
                hbxHeader.getChildren().clear();
                vbxMain.getChildren().clear();
                gdpDashboard.getChildren().clear();
                hbxRight.getStyleClass().remove("hbx-content");

                // A fresh container replaces the old one; adding the button and date-picker groups
                // to it moves them out of the old container.
                hbxRight = new HBox(10);
                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.SOMETIMES);
                HBox.setHgrow(dpkStartDate, Priority.SOMETIMES);
                HBox.setHgrow(dpkEndDate, Priority.SOMETIMES);

                hbxRight.setStyle("-fx-alignment:CENTER_RIGHT");
                hbxRight.getChildren().addAll(hbxDatePicker, hbxButtons);

                gdpDashboard.add(vbxTotalCustomers, 0, 0);
                gdpDashboard.add(vbxTotalSuppliers, 1, 0);
                gdpDashboard.add(vbxTotalStaff, 0, 1);
                gdpDashboard.add(vbxTotalProducts, 1, 1);
                gdpDashboard.add(vbxTotalSales, 0, 2);
                gdpDashboard.add(vbxTotalInvoices, 1, 2);
                gdpDashboard.add(vbxTotalPurchase, 0, 3);
                gdpDashboard.add(vbxCashInHand, 1, 3);
                gdpDashboard.add(vbxCashInBank, 0, 4);
                gdpDashboard.add(vbxAccountPayable, 1, 4);
                gdpDashboard.add(vbxAccountReceivable, 0, 5);
                gdpDashboard.add(vbxTotalExpense, 1, 5);

                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                scollPane.setContent(gdpDashboard);
                vbxMain.getChildren().addAll(hbxHeader, scollPane);
                // Scroll back to the top-left after the content has been swapped.
                scollPane.setHvalue(0);
                scollPane.setVvalue(0);
            }, () -> {
                // single-column layout with the search controls below the header
                hbxHeader.getChildren().clear();
                vbxMain.getChildren().clear();
                gdpDashboard.getChildren().clear();

                hbxRight = new VBox(10);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxRight.setStyle("-fx-alignment:CENTER");
                hbxRight.getChildren().addAll(hbxButtons, hbxDatePicker);
                hbxRight.getStyleClass().add("hbx-content");

                gdpDashboard.add(vbxTotalCustomers, 0, 0);
                gdpDashboard.add(vbxTotalSuppliers, 0, 1);
                gdpDashboard.add(vbxTotalStaff, 0, 2);
                gdpDashboard.add(vbxTotalProducts, 0, 3);
                gdpDashboard.add(vbxTotalSales, 0, 4);
                gdpDashboard.add(vbxTotalInvoices, 0, 5);
                gdpDashboard.add(vbxTotalPurchase, 0, 6);
                gdpDashboard.add(vbxCashInHand, 0, 7);
                gdpDashboard.add(vbxCashInBank, 0, 8);
                gdpDashboard.add(vbxAccountPayable, 0, 9);
                gdpDashboard.add(vbxAccountReceivable, 0, 10);
                gdpDashboard.add(vbxTotalExpense, 0, 11);

                // Only the title stays in the header; the control container is added to the main
                // box between the header and the scroll pane.
                hbxHeader.getChildren().addAll(lblHeader);
                scollPane.setContent(gdpDashboard);
                vbxMain.getChildren().addAll(hbxHeader, hbxRight, scollPane);
                scollPane.setHvalue(0);
                scollPane.setVvalue(0);
            });
        }
        view.getChildren().add(vbxMain);

        // Deferred with runLater so the focus request runs after the current UI work, once the
        // combo box can take focus.
        Platform.runLater(() -> {
            cbxSearchRecord.requestFocus();
        });

        // Data is loaded at the end of construction, after every card and label exists.
        load();
        hView.getUserPermissions(view, vbxMain, null, null, null, null, null, null, 1);
    }

    /**
     * Returns the root; it shows the dashboard until a card is double-clicked, after which it
     * holds that detail view.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Builds one card: a header row with the wrapping title on the left and a 30 by 30 icon box on
     * the right, above the value label. The background argument is added as a style class, so each
     * card's look comes from the stylesheet.
     */
    private VBox card(String background, String heading, String icon, Label lblValue) {
        VBox vboxCard = new VBox(10);
        vboxCard.setAlignment(Pos.TOP_CENTER);
        // Desktop cards have a preferred size of 400 wide by 200 high; elsewhere they are 170 high
        // and grow to fill the grid column width.
        if (Setting.DESKTOP_RUN) {
            vboxCard.setPrefHeight(200);
            vboxCard.setPrefWidth(400);
            GridPane.setHalignment(vboxCard, HPos.RIGHT);
        } else {
            vboxCard.setPrefHeight(170);
            GridPane.setHgrow(vboxCard, Priority.ALWAYS);
            GridPane.setHalignment(vboxCard, HPos.RIGHT);
        }

        vboxCard.setPadding(new Insets(10));
        vboxCard.getStyleClass().add(background);//put readymade card here according to what it represents
        GridPane.setHalignment(vboxCard, HPos.RIGHT);

        //-----------CARD HEADER/TOP STARTS-------------------
        HBox hbxLabelHeader = new HBox();
        HBox hboxCardHeader = new HBox(40);
        Label lblCardHeader = new Label(heading);
        // Negative top padding pulls the title up toward the card's top edge; the minimum width
        // and height keep room for a wrapped title.
        lblCardHeader.setPadding(new Insets(-20, 0, 0, 0));
        lblCardHeader.setMinWidth(132);
        lblCardHeader.setMinHeight(60);
        lblCardHeader.getStyleClass().add("label-card-header");//label must be added here according to its usage  

        hbxLabelHeader.getChildren().add(lblCardHeader);
        lblCardHeader.setAlignment(Pos.CENTER_LEFT);
        lblCardHeader.setWrapText(true);
        // Letting the title box grow pushes the icon box to the right end of the header row.
        HBox.setHgrow(hbxLabelHeader, Priority.ALWAYS);

        //top-right
        HBox hbxCardBody = new HBox();
        // The icon is drawn as a background image scaled to 35 pixels inside a box held at 30
        // pixels high and at least 30 wide.
        hbxCardBody.setStyle("-fx-background-image: url(/res/image/" + icon + "); -fx-background-size: 35");
        hbxCardBody.setPrefWidth(30);
        hbxCardBody.setPrefHeight(30);
        hbxCardBody.setMinHeight(30);
        hbxCardBody.setMinWidth(30);
        hbxCardBody.setMaxHeight(30);
        //-----------CARD HEADER/TOP ENDS-------------------

        hboxCardHeader.getChildren().addAll(hbxLabelHeader, hbxCardBody);

        lblValue.getStyleClass().add("label-card");
        lblValue.setAlignment(Pos.CENTER);
        GridPane.setHalignment(vboxCard, HPos.RIGHT);

        vboxCard.getChildren().addAll(hboxCardHeader, lblValue);

        return vboxCard;
    }

    /**
     * Maps the combo selection to a prefix and suffix that dashBoard() places around a date column
     * name. For monthly the pair turns date into MONTH(date) = MONTH(CURRENT_TIMESTAMP); for daily
     * the prefix is empty and the suffix compares the bare column with CURDATE(). A selection
     * matching none of the six options runs no query.
     */
    private void searchRecord() {
        if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
            dashBoard("", " = CURDATE()");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            dashBoard("MONTH(", ") = MONTH(CURRENT_TIMESTAMP)");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
            // Previous month truncates both the column and the current timestamp minus one month
            // to the month, so the year is part of the match and dashBoard() adds no separate year
            // check for it.
            dashBoard("TRUNC(", ", 'MM') = TRUNC(CURRENT_TIMESTAMP - INTERVAL 1 MONTH, 'MM')");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            dashBoard("YEAR(", ") = YEAR(CURRENT_TIMESTAMP)");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            // The custom range applies only when both pickers have a value, giving date BETWEEN
            // 'start' AND 'end'; if either is empty the empty pair makes dashBoard() load every
            // record unfiltered.
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                dashBoard("", " BETWEEN '" + dpkStartDate.getValue() + "' AND '" + dpkEndDate.getValue() + "'");
            } else {
                dashBoard("", "");
            }
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            dashBoard("", "");
        }
    }

    /**
     * Sums the payable column of every matching invoice row on the client side. The label is set
     * after the catch, so if the query fails it shows the total gathered so far, which is 0 when
     * no row was read.
     */
    private void sales(String where) {

        double total_Amount = 0d;
        Formatter formatter = new Formatter();
        // try-with-resources closes the connection when the block ends, including when an
        // exception is thrown.
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "SELECT payable From tbl_invoice" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                total_Amount += rs.getDouble("payable");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblTotalSales.setText(formatter.getAmtVal(total_Amount).toPlainString());
    }

    /**
     * Counts matching staff rows by stepping through the result set; the query selects null
     * because only the number of rows matters. The count is written after the catch, so a failed
     * query shows the rows counted before the failure.
     */
    private void staff(String where) {

        new SQL(model);
        int id = 0;
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT null FROM tbl_staff" + where);
            while (rs.next()) {
                id++;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblTotalStaff.setText(String.valueOf(id));
    }

    /**
     * Sums the amount column of matching expense rows; as in sales(), the label is written even if
     * the query failed.
     */
    private void expenses(String where) {

        new SQL(model);
        Formatter formatter = new Formatter();
        double amount = 0d;

        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT amount FROM tbl_expense" + where);
            while (rs.next()) {
                amount += rs.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblTotalExpense.setText(formatter.getAmtVal(amount).toPlainString());
    }

    /**
     * Counts matching invoice rows. Here the label is set inside the try, so on an SQLException it
     * keeps whatever text it showed before.
     */
    private void bills(String where) {
        int id = 0;
        new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT null From tbl_invoice" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                id++;
            }
            lblTotalInvoices.setText(String.valueOf(id));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums payable over matching purchase rows; the label is written after the catch.
     */
    private void totalPurchase(String where) {
        double totalPurchase = 0d;
        Formatter formatter = new Formatter();
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT payable From tbl_purchase" + where);
            while (rs.next()) {
                totalPurchase += rs.getDouble("payable");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblPurchase.setText(formatter.getAmtVal(totalPurchase).toPlainString());
    }

    /**
     * Counts matching product rows; the label only changes when the query succeeds.
     */
    private void products(String where) {
        int count = 0;
        new SQL(model);

        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT null FROM tbl_product" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                count++;
            }
            lblTotalProducts.setText(String.valueOf(count));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cash balance is total payment_in minus total payment_out over the matching cash register
     * rows. For rows (in 500, out 0) and (in 200, out 150) the label shows 550. The label only
     * changes when the query succeeds.
     */
    private void cashInHand(String where) {

        double payment_In = 0d;
        double payment_Out = 0d;
        new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT payment_in, payment_out FROM tbl_cash_register" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");
            }
            lblCashInHand.setText(formatter.getAmtVal((payment_In - payment_Out)).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same balance as cashInHand() but over bank statement rows, and the label is written after
     * the catch, so a failed query shows the partial balance.
     */
    private void cashInBank(String where) {
        new SQL(model);
        double payment_In = 0d;
        double payment_Out = 0d;
        Formatter formatter = new Formatter();
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT payment_in, payment_out FROM tbl_bank_statement" + where);
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblCashInBank.setText(formatter.getAmtVal((payment_In - payment_Out)).toPlainString());
    }

    /**
     * Counts matching customers; the filter column dashBoard() uses for this table is
     * date_created.
     */
    private void customers(String where) {
        int count = 0;
        new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT null FROM tbl_customer" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                count++;
            }
            lblTotalCustomers.setText(String.valueOf(count));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts matching suppliers; the label only changes when the query succeeds.
     */
    private void supplier(String where) {
        int count = 0;
        new SQL(model);
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT null FROM tbl_supplier" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                count++;
            }
            lblTotalSuppliers.setText(String.valueOf(count));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds up the amount column of matching customer ledger rows as the receivable figure; the
     * label is written after the catch.
     */
    private void accountReceiveable(String where) {
        double receiveable = 0d;
        new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, "SELECT amount From tbl_customer_ledger" + where);
            while (rs.next()) {
                receiveable += rs.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblAccountReceivable.setText(formatter.getAmtVal(receiveable).toPlainString());
    }

    /**
     * Adds up the amount column of matching supplier ledger rows as the payable figure; the label
     * only changes when the query succeeds.
     */
    private void accountPayable(String where) {

        double account_payable = 0d;
        new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection dbCon = this.dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT amount FROM tbl_supplier_ledger" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(dbCon, qury);
            while (rs.next()) {
                account_payable += rs.getDouble("amount");
            }
            lblAccountPayable.setText(formatter.getAmtVal(account_payable).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a WHERE clause for each card by placing its date column between detail and detail1,
     * then runs all twelve queries one after another on the calling thread. For yearly, YEAR( and
     * ) = YEAR(CURRENT_TIMESTAMP) give WHERE YEAR(date) = YEAR(CURRENT_TIMESTAMP). Staff filters
     * on date_of_joining, customers on date_created, the other tables on date.
     */
    private void dashBoard(String detail, String detail1) {

        // Both parts empty, from overall or from custom with a missing date, means no filter at
        // all.
        if (detail.equals("") && detail1.equals("")) {
            sales("");
            staff("");
            expenses("");
            bills("");
            totalPurchase("");
            products("");
            cashInHand("");
            cashInBank("");
            customers("");
            supplier("");
            accountReceiveable("");
            accountPayable("");
        } else {
            // MONTH() alone would match that month in every year, so the monthly option also
            // restricts to the current year.
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
                sales(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                staff(" WHERE " + detail + "date_of_joining" + detail1 + " AND YEAR(date_of_joining) = YEAR(CURRENT_TIMESTAMP)");
                expenses(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                bills(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                totalPurchase(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                products(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                cashInHand(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                cashInBank(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                customers(" WHERE " + detail + "date_created" + detail1 + " AND YEAR(date_created) = YEAR(CURRENT_TIMESTAMP)");
                supplier(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                accountReceiveable(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
                accountPayable(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            } else {

                sales(" WHERE " + detail + "date" + detail1);
                staff(" WHERE " + detail + "date_of_joining" + detail1);
                expenses(" WHERE " + detail + "date" + detail1);
                bills(" WHERE " + detail + "date" + detail1);
                totalPurchase(" WHERE " + detail + "date" + detail1);
                products(" WHERE " + detail + "date" + detail1);
                // Under the daily option the cash and bank cards are loaded without a filter, so
                // they show the all-time balance rather than only today's movements.
                if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
                    cashInHand("");
                    cashInBank("");
                } else {
                    cashInHand(" WHERE " + detail + "date" + detail1);
                    cashInBank(" WHERE " + detail + "date" + detail1);
                }
                customers(" WHERE " + detail + "date_created" + detail1);
                supplier(" WHERE " + detail + "date" + detail1);
                accountReceiveable(" WHERE " + detail + "date" + detail1);
                accountPayable(" WHERE " + detail + "date" + detail1);
            }
        }

    }

    /**
     * Wires the listeners that re-run searchRecord(). The end-date listener is only attached while
     * a start date is set, so changing the end picker has no effect until a start date exists.
     */
    private void otherVariableActions() {

        InvalidationListener dpkEndDateListener = observable -> {
            searchRecord();
        };

        // When the start date changes, the dashboard refreshes only if an end date is already
        // chosen. A non-null start enables the end picker and attaches its listener; clearing the
        // start detaches that listener before clearing and disabling the end picker, so clearing
        // the end date starts no extra search.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                searchRecord();
            }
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

        // Combo changes call SearchRecord.checkComboBoxVal() before querying with the new period.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            searchRecord();
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets the criteria to their defaults. Each listener is removed while its control is
        // changed and re-added afterwards, so the reset fires no searches along the way; a single
        // searchRecord() at the end reloads the cards. The end picker's listener stays detached
        // until a start date is chosen again.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker is hidden unless the selection after the reset is the custom
            // option.
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            searchRecord();
        });

    }

    /**
     * Gives each card a double-click handler that replaces the whole content of the root view with
     * the matching detail screen; single clicks do nothing. The sales card and the invoices card
     * both open the invoice detail.
     */
    private void vboxAction() {

        vbxCashInHand.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                CashRegisterDetail cashregister = new CashRegisterDetail(model);
                // Clearing first removes the dashboard, so the detail view becomes the only child
                // of the root.
                view.getChildren().clear();
                view.getChildren().addAll(cashregister.getView());
            }

        });

        vbxTotalSales.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                InvoiceDetail invoice = new InvoiceDetail(model);
                view.getChildren().clear();
                view.getChildren().add(invoice.getView());

            }

        });

        vbxTotalStaff.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                StaffDetail satff = new StaffDetail(model);
                view.getChildren().clear();
                view.getChildren().add(satff.getView());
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

        vbxAccountPayable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                SupplierLedgerDetail SupplierLedge = new SupplierLedgerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(SupplierLedge.getView());
            }
        });

        vbxAccountReceivable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                CustomerLedgerDetail CustomerLedgervie = new CustomerLedgerDetail(model);
                view.getChildren().clear();
                view.getChildren().add(CustomerLedgervie.getView());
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

        vbxTotalExpense.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ExpenseDetail expenses = new ExpenseDetail(model);
                view.getChildren().clear();
                view.getChildren().add(expenses.getView());
            }
        });

    }

    /**
     * Returns the date a given number of days before today as yyyy-MM-dd text; with 7 it is the
     * date one week ago, and a negative value gives a date in the future.
     */
    private String getRemainingDays(int day) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -(day));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;

    }

    /**
     * The first searchRecord() fills the cards for the starting period before any listener is
     * attached, so this initial load goes through no listener; the criteria listeners and card
     * handlers are wired afterwards.
     */
    private void load() {
        searchRecord();
        otherVariableActions();
        vboxAction();

        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
