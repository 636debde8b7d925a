/*
 * Builds a dashboard of twelve figure cards over the application's database and lets the user open
 * the matching module from any card. The constructor builds the controls, and load then runs a
 * first search, wires the filter listeners and attaches double-click navigation. Sales, purchase
 * and expense totals follow the period chosen in the combo and date pickers: searchRecord turns
 * that choice into a date condition and passes it to dashBoard. The other nine figures always
 * cover whole tables. Each query opens its own connection through dbCon, and each figure is
 * counted or summed in Java by walking the result rows.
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Desktop runs get a fixed three-column grid. Other runs get a scrollable grid that orientation
 * callbacks rebuild in two layouts.
 */
public class DashboardNormal 
{
    /**
     * Root node returned by getView. The double-click handlers in vboxAction clear it and put a
     * detail module's view in place of vbxMain.
     */
    private final StackPane view;
    
    private VBox vbxMain;

    private HBox hbxHeader;
    private Label lblHeader;
    
    /**
     * Declared as Pane because it may hold an HBox or a VBox. Off desktop, the orientation
     * callbacks also replace it with a new instance on every rebuild.
     */
    private Pane hbxRight;
    /**
     * Filled only off desktop. hbxButtons pairs the period combo with the close button, and
     * hbxDatePicker pairs the two pickers, so each layout can place them as whole rows.
     */
    HBox        hbxButtons, hbxDatePicker;
    /**
     * The combo and pickers are handed out by SearchRecord, which sets their items and defaults;
     * this class reads their values and listens for changes.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnClose;

    /**
     * Holds all twelve cards and the filter bar. Its cell positions define each layout below.
     */
    private GridPane gdpDashboard;
    
    /**
     * Created only off desktop, where it wraps the grid so the taller one- and two-column layouts
     * can scroll.
     */
    private ScrollPane scollPane;
    
    /**
     * Value labels of the cards. Each loader method writes only its own label, so a failed query
     * leaves the other figures untouched.
     */
    private Label lblTotalCustomers, lblTotalSuppliers, lblTotalStaff, lblTotalProducts, lblTotalInvoices, lblTotalSales,
              lblTotalExpense, lblAccountPayable, lblAccountReceivable, lblCashInHand, lblCashInBank, lblPurchase;

    /**
     * Card containers from card(). They are kept as fields so both orientation layouts can
     * re-place the same nodes and vboxAction can attach click handlers.
     */
    private VBox vbxTotalCustomers, vbxTotalSuppliers, vbxTotalStaff, vbxTotalProducts, vbxTotalInvoices, vbxTotalSales, 
            vbxTotalExpense, vbxAccountPayable, vbxAccountReceivable, vbxCashInHand, vbxCashInBank, vbxTotalPurchase;
    
    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;
    /**
     * Supplies the filter controls and the checkComboBoxVal and setDefaultCriteria helpers used by
     * the listeners.
     */
    private SearchRecord searchRecord;
    
    /**
     * Every helper is built with the same model before initUI runs. initUI reads hTrans and
     * searchRecord, and its last steps query the database through dbCon.
     */
    public DashboardNormal(Model model)
    {
        this.model = model;

        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new Connection(model);
        this.searchRecord = new SearchRecord(model);

        initUI(this.view = new StackPane());
    }
    
    /**
     * Builds the controls, picks a layout from Setting.DESKTOP_RUN and attaches vbxMain to view.
     * Only after that does it fill the figures through load and apply user permissions.
     */
    private void initUI(StackPane view)
    {
        view.setStyle("-fx-background-color: #DBE0E7");

        /**object instantiation**/
        this.lblTotalCustomers = new Label();
        this.lblTotalSuppliers = new Label();
        this.lblTotalStaff = new Label();
        this.lblTotalProducts = new Label();
        this.lblTotalInvoices = new Label();
        this.lblTotalSales = new Label();
        this.lblTotalExpense = new Label();
        this.lblAccountPayable = new Label();
        this.lblAccountReceivable = new Label();
        this.lblCashInHand = new Label();
        this.lblCashInBank = new Label();
        this.lblPurchase = new Label();

        this.vbxMain = new VBox(20.0);
        
        // On desktop the filter bar is a right-aligned strip that grows across the row. Elsewhere
        // it starts as a centred vertical stack, and the main box gets the view-form style class.
        if(Setting.DESKTOP_RUN){
            this.hbxRight = new HBox(10.0);
            this.hbxRight.setStyle("-fx-alignment:CENTER_RIGHT");
            HBox.setHgrow(this.hbxRight, Priority.ALWAYS);

        }else{
            this.vbxMain.getStyleClass().add("view-form");
            this.hbxRight = new VBox(10.0);
            this.hbxRight.setStyle("-fx-alignment:CENTER");

        }
        this.hbxHeader = new HBox();
        
        // Taking the controls from searchRecord means its reset and check helpers act on the same
        // instances placed in this layout.
        this.cbxSearchRecord = searchRecord.getComboBoxCriteria();
        this.dpkStartDate = searchRecord.getStartDateCriteria();
        this.dpkEndDate = searchRecord.getEndDateCriteria();
        this.btnClose = new JFXButton(" X ");
        
        this.gdpDashboard = new GridPane();
        
        this.vbxMain.setAlignment(Pos.CENTER);
        this.vbxMain.setPadding(new Insets(20.0));        
        // Lets the grid take extra width and height from its parents while its cells stay centred
        // with 15 px gaps.
        GridPane.setHgrow(this.gdpDashboard, Priority.ALWAYS);
        this.gdpDashboard.setAlignment(Pos.CENTER);
        this.gdpDashboard.setHgap(15.0);
        this.gdpDashboard.setVgap(15.0);

        VBox.setVgrow(this.gdpDashboard, Priority.ALWAYS);
        
        this.lblHeader = new Label(this.hTrans.trans("dashboard"));
        
        // The first argument of card is a CSS style class, not visible text. The second is the
        // translated heading, and the third is an image file name under /res/image/.
        this.vbxTotalCustomers = card("total_customers", this.hTrans.trans("no_of_customers"), "TotalCustomers.PNG", this.lblTotalCustomers);
        this.vbxTotalSuppliers = card("total_suppliers", this.hTrans.trans("no_of_suppliers"), "TotalSuppliers.PNG", this.lblTotalSuppliers);
        this.vbxTotalStaff = card("tot_employees", this.hTrans.trans("no_of_staff"), "TotalEmployees.png", this.lblTotalStaff);

        this.vbxTotalProducts = card("total_products", this.hTrans.trans("no_of_products"), "TotalProducts.png", this.lblTotalProducts);
        
        // The invoice-count card reuses the purchases style name and icon, so it looks like a
        // purchase card even though it counts tbl_invoice rows.
        this.vbxTotalInvoices = card("vbxPurchases", this.hTrans.trans("no_of_invoices"), "TotalPurchases.png", this.lblTotalInvoices);
        this.vbxTotalSales = card("vbxNet_Sale", this.hTrans.trans("net_sale"), "Sales.PNG", this.lblTotalSales);
        
        this.vbxTotalPurchase = card("vbxTotal_Purchase", this.hTrans.trans("net_purchase"), "TotalPurchases.png", this.lblPurchase);
        
        this.vbxCashInHand = card("vbox_CashInHand", this.hTrans.trans("cash_in_hand"), "CashinHand.PNG", this.lblCashInHand);
        this.vbxCashInBank = card("vbox_CashInBank", this.hTrans.trans("cash_in_bank"), "CashinBank.png", this.lblCashInBank);

        this.vbxAccountPayable = card("vbxPayable", this.hTrans.trans("supplier_payable"), "Payable.png", this.lblAccountPayable);
        this.vbxAccountReceivable = card("vbxReceivable", this.hTrans.trans("customer_receivable"), "Receivable.png", this.lblAccountReceivable);

        this.vbxTotalExpense = card("vbxTotal_Expenses", this.hTrans.trans("expenses"), "expenses.PNG", this.lblTotalExpense);
        
        // Urdu uses its own header style class, different filter-bar padding and a close button
        // raised by 6 px. Every other language shares the plain header style.
        if("Urdu".equals(this.model.getLanguageName())){
            this.hbxHeader.getStyleClass().add("header-ur");
            this.hbxRight.setPadding(new Insets(15.0, 3.0, 8.0, 0.0));
            this.btnClose.setTranslateY(-6.0);
        }else{
            this.hbxHeader.getStyleClass().add("header");
            this.hbxRight.setPadding(new Insets(12.0));
        }
        
        // Places all four filter controls in hbxRight. Off desktop, the HBox constructors below
        // take them out again, because a JavaFX node has only one parent at a time.
        this.hbxRight.getChildren().addAll(this.cbxSearchRecord, this.dpkStartDate, this.dpkEndDate, btnClose);
        
        // Desktop grid: cards on rows 0 to 2 in three columns, the filter bar on row 3 and the
        // three period-filtered cards on row 4.
        if(Setting.DESKTOP_RUN){
            this.gdpDashboard.add(this.vbxTotalCustomers, 0, 0);
            this.gdpDashboard.add(this.vbxTotalSuppliers, 1, 0);
            this.gdpDashboard.add(this.vbxTotalStaff, 2, 0);

            this.gdpDashboard.add(this.vbxAccountReceivable, 0, 1);
            this.gdpDashboard.add(this.vbxAccountPayable, 1, 1);
            this.gdpDashboard.add(this.vbxTotalProducts, 2, 1);        
            
            this.gdpDashboard.add(this.vbxCashInHand, 0, 2);
            this.gdpDashboard.add(this.vbxCashInBank, 1, 2);
            this.gdpDashboard.add(this.vbxTotalInvoices, 2, 2);
            
            // The filter bar spans all three columns. It sits directly above purchase, sales and
            // expenses, the only cards whose values change with the chosen period.
            this.gdpDashboard.add(this.hbxRight, 0, 3);
            GridPane.setColumnSpan(this.hbxRight, 3);

            this.gdpDashboard.add(this.vbxTotalPurchase, 0, 4);
            this.gdpDashboard.add(this.vbxTotalSales, 1, 4);
            this.gdpDashboard.add(this.vbxTotalExpense, 2, 4);
            
            this.hbxHeader.getChildren().addAll(this.lblHeader);
            this.vbxMain.getChildren().addAll(this.hbxHeader, this.gdpDashboard);
         
        }else{
        
            // The scroll pane fits its content to the width, so cards only scroll vertically, and
            // its own background is cleared so the view colour shows through.
            this.scollPane = new ScrollPane();
            this.scollPane.setFitToWidth(true);
            this.scollPane.setStyle("-fx-background-color: none");
            HBox.setHgrow(this.scollPane, Priority.ALWAYS);

            // Passing the controls to these constructors moves them out of hbxRight. Until an
            // orientation callback runs, the grid and main box therefore stay empty off desktop.
            this.hbxButtons = new HBox(10.0, this.cbxSearchRecord, this.btnClose);
            this.hbxDatePicker = new HBox(10.0, this.dpkStartDate, this.dpkEndDate);
            
            // runOnOrientationChanged receives two layout builders. Each one first clears the
            // header, main box and grid, so re-adding the same card nodes never adds a card twice
            // to one parent.
            PlatformSpecific.runOnOrientationChanged(() -> {
                this.hbxHeader.getChildren().clear();
                this.vbxMain.getChildren().clear();
                this.gdpDashboard.getChildren().clear();

                // The style class is taken off the old bar before it is replaced. The new HBox
                // starts without hbx-content, which only the other layout adds.
                this.hbxRight.getStyleClass().remove("hbx-content");
                this.hbxRight = new HBox(10.0);
                HBox.setHgrow(this.hbxRight, Priority.ALWAYS);
                
                // In this row layout the combo and pickers grow only when space is left over, so
                // the right-aligned row stays compact.
                HBox.setHgrow(this.cbxSearchRecord, Priority.SOMETIMES);
                HBox.setHgrow(this.dpkStartDate, Priority.SOMETIMES);
                HBox.setHgrow(this.dpkEndDate, Priority.SOMETIMES);
                this.hbxRight.setStyle("-fx-alignment:CENTER_RIGHT");
                // Date pickers come first and the combo with the close button second, all in one
                // right-aligned row.
                this.hbxRight.getChildren().addAll(this.hbxDatePicker, this.hbxButtons);
                
                // Two-column grid: cards fill rows 0 to 4, the filter bar takes row 5, and
                // purchase, sales and expense take rows 6 and 7.
                this.gdpDashboard.add(this.vbxTotalCustomers, 0, 0);
                this.gdpDashboard.add(this.vbxTotalSuppliers, 1, 0);
                this.gdpDashboard.add(this.vbxTotalStaff, 0, 1);
                
                this.gdpDashboard.add(this.vbxAccountReceivable, 1, 1);
                this.gdpDashboard.add(this.vbxAccountPayable, 0, 2);
                this.gdpDashboard.add(this.vbxTotalProducts, 1, 2);        
                
                this.gdpDashboard.add(this.vbxCashInHand, 0, 3);
                this.gdpDashboard.add(this.vbxCashInBank, 1, 3);
                this.gdpDashboard.add(this.vbxTotalInvoices, 0, 4);
                
                this.gdpDashboard.add(this.hbxRight, 0, 5);
                GridPane.setColumnSpan(this.hbxRight, 3);

                this.gdpDashboard.add(this.vbxTotalPurchase, 0, 6);
                this.gdpDashboard.add(this.vbxTotalSales, 1, 6);
                this.gdpDashboard.add(this.vbxTotalExpense, 0, 7);
                
                this.hbxHeader.getChildren().addAll(this.lblHeader);
                this.scollPane.setContent(this.gdpDashboard);
                this.vbxMain.getChildren().addAll(this.hbxHeader, this.scollPane);

                // Scrolls back to the top-left after each rebuild, because the content size
                // changes between the two layouts.
                this.scollPane.setHvalue(0.0);
                this.scollPane.setVvalue(0.0);

            }, () -> {

                this.hbxHeader.getChildren().clear();
                this.vbxMain.getChildren().clear();
                this.gdpDashboard.getChildren().clear();

                // This layout stacks the combo row above the date row in a centred VBox and tags
                // it hbx-content. Every card goes in column 0, rows 0 to 12, with the filter bar
                // on row 9.
                this.hbxRight = new VBox(10.0);
                // Here the combo and pickers always grow, so they stretch across the narrow single
                // column.
                HBox.setHgrow(this.cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(this.dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(this.dpkEndDate, Priority.ALWAYS);
                this.hbxRight.setStyle("-fx-alignment:CENTER");
                this.hbxRight.getChildren().addAll(this.hbxButtons, this.hbxDatePicker);
                this.hbxRight.getStyleClass().add("hbx-content");
                
                this.gdpDashboard.add(this.vbxTotalCustomers, 0, 0);
                this.gdpDashboard.add(this.vbxTotalSuppliers, 0, 1);
                this.gdpDashboard.add(this.vbxTotalStaff, 0, 2);

                this.gdpDashboard.add(this.vbxAccountReceivable, 0, 3);
                this.gdpDashboard.add(this.vbxAccountPayable, 0, 4);
                this.gdpDashboard.add(this.vbxTotalProducts, 0, 5);        
                
                this.gdpDashboard.add(this.vbxCashInHand, 0, 6);
                this.gdpDashboard.add(this.vbxCashInBank, 0, 7);
                this.gdpDashboard.add(this.vbxTotalInvoices, 0, 8);
                
                this.gdpDashboard.add(this.hbxRight, 0, 9);
                GridPane.setColumnSpan(this.hbxRight, 3);

                this.gdpDashboard.add(this.vbxTotalPurchase, 0, 10);
                this.gdpDashboard.add(this.vbxTotalSales, 0, 11);
                this.gdpDashboard.add(this.vbxTotalExpense, 0, 12);
                
                this.hbxHeader.getChildren().addAll(this.lblHeader);
                this.scollPane.setContent(this.gdpDashboard);
                this.vbxMain.getChildren().addAll(this.hbxHeader, this.scollPane);
                
                this.scollPane.setHvalue(0.0);
                this.scollPane.setVvalue(0.0);
                
            });

        }
            
        // view ends up holding only vbxMain, which the drill-down handlers later swap out.
        view.getChildren().add(this.vbxMain);
        
        // Focus is requested through runLater, so it runs after the current construction code
        // returns.
        Platform.runLater(() -> this.cbxSearchRecord.requestFocus());
        
        // The figures and listeners must exist before getUserPermissions runs on view and vbxMain;
        // it receives six nulls and the final 1 exactly as shown.
        load();
        this.hView.getUserPermissions(view, this.vbxMain, null, null, null, null, null, null, 1);

    }

    /**
     * Returns the root pane. After a double-click it holds the opened module's view instead of the
     * dashboard.
     */
    public StackPane getView()
    {
        return this.view;
    }
    
    /**
     * Builds one card: a header row with the wrapping heading on the left and a 30 by 30 icon box
     * on the right, then the value label below. The background argument becomes a style class, so
     * the stylesheet decides the card's look. Desktop cards prefer 400 by 200; elsewhere they are
     * 170 high and grow to fill the grid column horizontally.
     */
    private VBox card(String background, String heading, String icon, Label lblValue) 
    {
        VBox vboxCard = new VBox(10.0);
        vboxCard.setAlignment(Pos.TOP_CENTER);
        
        if(Setting.DESKTOP_RUN){
            vboxCard.setPrefHeight(200);
            vboxCard.setPrefWidth(400.0);
            GridPane.setHalignment(vboxCard, HPos.RIGHT);

        }else{
            vboxCard.setPrefHeight(170.0);
            GridPane.setHgrow(vboxCard, Priority.ALWAYS);
            GridPane.setHalignment(vboxCard, HPos.RIGHT);

        }
        vboxCard.setPadding(new Insets(10));
        vboxCard.getStyleClass().add(background);
        GridPane.setHalignment(vboxCard, HPos.RIGHT);
        
        HBox hbxLabelHeader = new HBox();
        HBox hboxCardHeader = new HBox(40);
        
        Label lblCardHeader = new Label(heading);
        // A negative top padding of 20 pulls the heading towards the card's top edge. The 132 px
        // minimum width and wrapping let long translations take extra lines rather than squeezing
        // the row.
        lblCardHeader.setPadding(new Insets(-20.0, 0.0, 0.0, 0.0));
        lblCardHeader.setMinWidth(132);
        lblCardHeader.setMinHeight(60.0);
        lblCardHeader.getStyleClass().add("label-card-header");
        hbxLabelHeader.getChildren().add(lblCardHeader);
        lblCardHeader.setAlignment(Pos.CENTER_LEFT);
        lblCardHeader.setWrapText(true);
        HBox.setHgrow(hbxLabelHeader, Priority.ALWAYS);
        
        HBox hbxCardBody = new HBox();
        // The icon is drawn as a CSS background image sized to 35 inside a box held at 30 px. The
        // file name is spliced directly into the URL path.
        hbxCardBody.setStyle("-fx-background-image: url(/res/image/"+ icon +"); -fx-background-size: 35");
        hbxCardBody.setPrefWidth(30);
        hbxCardBody.setPrefHeight(30);
        hbxCardBody.setMinHeight(30);
        hbxCardBody.setMinWidth(30);
        hbxCardBody.setMaxHeight(30);        
        
        hboxCardHeader.getChildren().addAll(hbxLabelHeader, hbxCardBody);
        
        // The value label carries only its style class and centring. Its text is written later by
        // the loader methods.
        lblValue.getStyleClass().add("label-card");
        lblValue.setAlignment(Pos.CENTER);
        GridPane.setHalignment(vboxCard, HPos.RIGHT);
        
        vboxCard.getChildren().addAll(hboxCardHeader, lblValue);
        return vboxCard;
    }
    
    /**
     * Turns the combo selection into a prefix and suffix that dashBoard wraps around the column
     * name date. Each branch compares the selected item with hTrans.trans(...) using ==, so a
     * branch runs only when both refer to the same String object; if none matches, nothing is
     * reloaded. For example, daily passes an empty prefix and " = CURDATE()", which produces "
     * WHERE date = CURDATE()".
     */
    private void searchRecord()
    {   
        if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("daily")){
            
            dashBoard("", " = CURDATE()");

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("monthly")){
            
            dashBoard("MONTH(", ") = MONTH(CURRENT_TIMESTAMP)");

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("previous_month")){
            
            // Truncates both the row date and the moment one month before now to month precision,
            // so every day of the previous calendar month matches, including across a year change.
            dashBoard("TRUNC(", ", 'MM') = TRUNC(CURRENT_TIMESTAMP - INTERVAL 1 MONTH, 'MM')");

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("yearly")){
            
            dashBoard("YEAR(", ") = YEAR(CURRENT_TIMESTAMP)");

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("custom")){
            
            // With either picker empty, the custom choice falls back to the all-rows totals.
            // Otherwise both picker values are quoted as text into a BETWEEN range, which SQL
            // treats as inclusive at both ends.
            if(this.dpkStartDate.getValue() == null || this.dpkEndDate.getValue() == null){
                dashBoard("", "");
            }else{
                dashBoard("", " BETWEEN "+ "'" + this.dpkStartDate.getValue() + "'" +" AND "+ "'" + this.dpkEndDate.getValue() + "'");
            }

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("overall")){
            
            dashBoard("", "");

        }

    }  
    /**
     * Sums payable over the tbl_invoice rows that match where; where is either empty or starts
     * with " WHERE". The label is set after the try block, so a failed query shows the sum of the
     * rows read so far, zero if none were read. For instance, rows of 120.5 and 79.5 add up to
     * 200.0 before formatting.
     */
    private void sales(String where) 
    {
        double total_Amount = 0.0;
        Formatter formatter = new Formatter();
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "SELECT payable From tbl_invoice" + where;
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                total_Amount += rs.getDouble("payable");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // getAmtVal formats the sum, and toBigInteger drops any fractional part before display.
        lblTotalSales.setText(String.valueOf(formatter.getAmtVal(total_Amount).toBigInteger()));
    }

    /**
     * Counts every staff row by stepping through a one-column result of nulls, so the figure
     * ignores the chosen period. An empty table shows 0, and so does a failed query, because the
     * label is set outside the try.
     */
    private void staff()
    {
        SQL sqLquery = new SQL(this.model);
        int id = 0;
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff");
            while (rs.next()) {
                id++;
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblTotalStaff.setText(String.valueOf(id));       
    }
    
    /**
     * Sums amount over the tbl_expense rows that match where, built the same way as in sales.
     * After a failure, the label shows whatever total was reached.
     */
    private void expenses(String where)
    {
        SQL sqLquery = new SQL(this.model);
        Formatter formatter = new Formatter();
        double amount = 0.0;
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_expense" + where);
            while (rs.next()) {
                amount += rs.getDouble("amount");
            }
           
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblTotalExpense.setText(String.valueOf(formatter.getAmtVal(amount).toBigInteger()));

    }
    
    /**
     * Counts every invoice row regardless of period, unlike the net sale card, which reads the
     * same table with a filter. The label is set inside the try, so a failed query keeps the
     * previous text, which is empty on first load.
     */
    private void bills()
    {
        int id = 0;
        SQL sqLquery = new SQL(this.model);
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury  = "SELECT null From tbl_invoice";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                id++;
            }
            lblTotalInvoices.setText(String.valueOf(id));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Sums payable over the tbl_purchase rows that match where. The label is written outside the
     * try, like sales and expenses, so all three period figures behave the same way on failure.
     */
    private void totalPurchase(String where) 
    {
        double totalPurchase = 0.0;
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT payable From tbl_purchase" + where);
            while (rs.next()) {
                totalPurchase += rs.getDouble("payable");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblPurchase.setText(String.valueOf(formatter.getAmtVal(totalPurchase).toBigInteger()));

    }

    /**
     * Counts product rows over the whole table. Like bills, it writes its label only when the
     * query succeeds.
     */
    private void products()
    {
        int count = 0;
        SQL sqLquery = new SQL(this.model);
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury  = "SELECT null FROM tbl_product";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                count++;
            }
            lblTotalProducts.setText(String.valueOf(count));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Cash in hand is total payment_in minus total payment_out over the whole cash register.
     * Inflows of 500 and 300 against an outflow of 200 give 600, and the result is negative when
     * outflows are larger. The label is set only on success.
     */
    private void cashInHand()
    {
        double payment_In = 0.0, payment_Out = 0.0;
        SQL sqLquery = new SQL(this.model);
        Formatter formatter = new Formatter();
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury = "SELECT payment_in, payment_out FROM tbl_cash_register";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");

            }
            this.lblCashInHand.setText(String.valueOf(formatter.getAmtVal(payment_In - payment_Out).toBigInteger()));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Uses the same in-minus-out rule over tbl_bank_statement. Here the label is set outside the
     * try, so a failure shows the partial balance.
     */
    private void cashInBank()
    {
        SQL sqliteQuery = new SQL(this.model);
        double payment_In = 0.0, payment_Out = 0.0;
        Formatter formatter = new Formatter();
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_bank_statement");
            while (rs.next()) {
                payment_In += rs.getDouble("payment_in");
                payment_Out += rs.getDouble("payment_out");
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblCashInBank.setText(String.valueOf(formatter.getAmtVal(payment_In - payment_Out).toBigInteger()));
        
    }
    
    /**
     * Counts all customer rows. On a failed query the label keeps its previous text.
     */
    private void customers()
    {
        int count = 0;
        SQL sqLquery = new SQL(this.model);
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury  = "SELECT null FROM tbl_customer";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            
            while (rs.next()) {
                count++;
            }
            this.lblTotalCustomers.setText(String.valueOf(count));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Counts all supplier rows. As in customers, the label is written inside the try.
     */
    private void supplier()
    {
        int count = 0;
        SQL sqLquery = new SQL(this.model);
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury  = "SELECT null FROM tbl_supplier";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                count++;
            }
            lblTotalSuppliers.setText(String.valueOf(count));
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Adds amount over every customer-ledger row exactly as stored, so the stored signs decide the
     * balance. Rows of 1000 and -400 give 600 before formatting.
     */
    private void accountReceiveable() 
    {
        double receiveable = 0.0;
        SQL sqLquery = new SQL(this.model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = this.dbCon.getConnection()) {

            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT amount From tbl_customer_ledger");
            while (rs.next()) {
                receiveable += rs.getDouble("amount");
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblAccountReceivable.setText(String.valueOf(formatter.getAmtVal(receiveable).toBigInteger()));

    }
    
    /**
     * Adds amount over the whole supplier ledger, the payable counterpart of accountReceiveable.
     * It writes its label only on success.
     */
    private void accountPayable()
    {
        SQL sqLquery = new SQL(this.model);
        double account_payable = 0.0;
        Formatter formatter = new Formatter();
        
        try (java.sql.Connection con = this.dbCon.getConnection()) {
            
            String qury = "";
            qury = "SELECT amount FROM tbl_supplier_ledger";
            ResultSet rs = this.dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                account_payable += rs.getDouble("amount");
            }
            this.lblAccountPayable.setText(String.valueOf(formatter.getAmtVal(account_payable).toBigInteger()));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }        
        
    }
    
    /**
     * detail and detail1 are the prefix and suffix placed around date. When both are empty, no
     * WHERE clause is added, so all three period figures cover every row. Otherwise the monthly
     * choice is again detected by == against the translated label. That case yields " WHERE
     * MONTH(date) = MONTH(CURRENT_TIMESTAMP) AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)".
     */
    private void dashBoard(String detail, String detail1)
    {
        if(detail.equals("") && detail1.equals("")){
            sales("");
            expenses("");
            totalPurchase("");

        }else if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() == this.hTrans.trans("monthly")){
            // the month filter is additionally limited to the current year
            sales(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            expenses(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            totalPurchase(" WHERE " + detail + "date" + detail1 + " AND YEAR(date) = YEAR(CURRENT_TIMESTAMP)");
            
        }else{
            // Daily, previous-month, yearly and custom ranges need no extra year condition, because
            // their suffixes already pin the date.
            sales(" WHERE " + detail + "date" + detail1);
            expenses(" WHERE " + detail + "date" + detail1);
            totalPurchase(" WHERE " + detail + "date" + detail1);
        }
    }
        
    /**
     * Fills the nine figures that ignore the period, then wires the filter listeners and the close
     * button. It runs once, from load, after the first searchRecord, so the first period totals
     * come from the combo's default value rather than from a change event.
     */
    private void otherVariableActions()
    {
        customers();
        supplier();
        staff();
        accountReceiveable();
        accountPayable();
        products();
        cashInHand();
        cashInBank();
        bills();
        
        // Reruns the search whenever the end date changes. The start-date listener attaches this
        // listener only while a start date is set.
        final InvalidationListener dpkEndDateListener = observable -> {
            searchRecord();
        };
        
        // A new start date reruns the search only when an end date already exists. A non-null
        // start enables the end picker and attaches its listener. Clearing the start detaches that
        // listener before clearing and disabling the end picker, so clearing the end picker does
        // not start a second search.
        final ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            
            if(this.dpkEndDate.getValue() != null) searchRecord();

            if(newValue != null){
                this.dpkEndDate.setDisable(false);
                this.dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            }else{
                this.dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                this.dpkEndDate.setValue(null);
                this.dpkEndDate.setDisable(true);
            }
            
        };
        
        this.dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Each combo change first lets searchRecord check the new value and then recomputes the
        // period figures.
        final InvalidationListener cbxSearchRecordListener = observable -> {
            
            searchRecord.checkComboBoxVal();
            searchRecord();
        };
        
        this.cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Restores the default filters. The combo and start-picker listeners are detached while
        // their values are reset so no intermediate searches run, then attached again. One
        // searchRecord at the end applies the restored period.
        this.btnClose.setOnAction(event -> {

            this.cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            this.cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            
            this.dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            this.dpkStartDate.setValue(null);
            this.dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            
            // The start picker is hidden unless the reset leaves custom selected, compared by ==
            // as elsewhere.
            if(this.cbxSearchRecord.getSelectionModel().getSelectedItem() != this.hTrans.trans("custom")){
                this.dpkStartDate.setVisible(false);
            }
            
            // The end listener stays detached, which matches the state with no start date. The
            // start-date listener attaches it again once a start date is picked.
            this.dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            this.dpkEndDate.setValue(null);
            this.dpkEndDate.setDisable(true);

            searchRecord();
        });
        
    }
    
    /**
     * Gives each of the twelve cards a double-click handler that builds the matching detail module
     * with the shared model. The handler then makes that module's view the only child of view.
     * Single clicks do nothing, and both the net sale and invoice count cards open the invoice
     * detail.
     */
    private void vboxAction()
    {
        // Uses addAll with a single view, which has the same effect as the add calls in the other
        // handlers.
        this.vbxCashInHand.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                CashRegisterDetail cashregister = new CashRegisterDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().addAll(cashregister.getView());
            }
        });    
        
        this.vbxTotalSales.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                InvoiceDetail invoice = new InvoiceDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(invoice.getView());
            }
        });        
  
        this.vbxTotalStaff.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                StaffDetail satff = new StaffDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(satff.getView());
            }
        });
       
        this.vbxCashInBank.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                BankLedgerDetail bankLedgerView = new BankLedgerDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(bankLedgerView.getView());
            }
        });      
             
        this.vbxTotalInvoices.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                InvoiceDetail invoice = new InvoiceDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(invoice.getView());                
            }
        });    
        
        this.vbxTotalPurchase.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                PurchaseDetail purchase = new PurchaseDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(purchase.getView()); 
            }
        }); 
        
        this.vbxTotalProducts.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                ProductDetail product = new ProductDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(product.getView()); 
            }
        });       

        this.vbxAccountPayable.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                SupplierLedgerDetail SupplierLedge = new SupplierLedgerDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(SupplierLedge.getView()); 
            }
        });  
        
        this.vbxAccountReceivable.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                CustomerLedgerDetail CustomerLedgervie = new CustomerLedgerDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(CustomerLedgervie.getView()); 
            }
        });            

        this.vbxTotalCustomers.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                CustomerDetail customer = new CustomerDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(customer.getView()); 
            }
        });   
        
        this.vbxTotalSuppliers.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                SupplierDetail supplier = new SupplierDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(supplier.getView());
            }
        });        
        
        this.vbxTotalExpense.setOnMouseClicked((MouseEvent event) -> {
            if(event.getClickCount() == 2){
                ExpenseDetail expenses =new ExpenseDetail(this.model);
                this.view.getChildren().clear();
                this.view.getChildren().add(expenses.getView());   
            }
        });        
        
    }
    
    /**
     * Returns the date that lies day days before today as yyyy-MM-dd text in the default time
     * zone. For example, day 7 gives the date one week ago, and a negative day gives a future
     * date.
     */
    private String getRemainingDays(int day)
    {
        Calendar cal = Calendar.getInstance();
	cal.add(Calendar.DATE, -day);
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String s = formatter.format(cal.getTime());
        return s;
    }
    
    /**
     * Order matters here. The first searchRecord fills sales, purchase and expense before any
     * listener exists, then otherVariableActions loads the remaining figures and wires the
     * filters, then vboxAction adds navigation. Keyboard shortcuts are set up last, with every
     * argument null.
     */
    private void load()
    {
        searchRecord();
        otherVariableActions();
        vboxAction();
        this.hView.buttonShortcut(null, null, null, null, null, null);
    }
    
}
