/*
 * Builds a stock listing screen: a StackPane root holds a VBox (a header of action buttons, a row
 * of four search fields with an empty-stock checkbox, and a product table), with a translucent
 * overlay pane above it. The constructor creates helpers from the shared Model and calls initUI,
 * which lays out controls one way for desktop and another for mobile, then queues load on the
 * JavaFX thread. load binds the columns, fills the four autocomplete popups from tbl_product and
 * wires the buttons. Each search path ends in refresh, which rebuilds the SQL query from the
 * current field text and checkbox state and reloads the table. Report and detail screens are
 * stacked on the root with the overlay shown, and each receives the root and the overlay. Two
 * further methods scan the expiry-alert and low-stock-alert tables and show one combined message.
 */
package com.briverio.esalesanalyst.module.stock;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.stock.expirydetail.StockExpiryDetail;
import com.briverio.esalesanalyst.module.stock.lowstock.LowStockDetail;
import com.briverio.esalesanalyst.module.stock.overall.StockOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockDetail {

    //Root
    private final StackPane view;
    //StackPane
    private Pane pane;
    //Top Layout
    private VBox vbxMain;
    /**
     * Typed as Pane so it can hold an HBox or a VBox; on mobile it is replaced on every
     * orientation change, so other code must not cache an old instance.
     */
    private Pane hbxHader;
    /**
     * Like hbxHader, this is an HBox on desktop and is rebuilt as an HBox or a VBox per
     * orientation on mobile.
     */
    private Pane content;
    /**
     * Created only in the mobile branch of initUI, so it stays null when Setting.DESKTOP_RUN is
     * true.
     */
    private HBox hbxButtons;
    /**
     * Also mobile-only; holds hbxButtons and the product, company and location fields.
     */
    private HBox hbxSearchBy;
    private JFXButton btnClose;
    private Label lblHader;
    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    private JFXButton btnLowStockReport;
    private JFXButton btnExpiryReport;
    //Text Fields
    private JFXTextField txtSearchByBarcode;
    /**
     * Product-name search field; its text feeds the p_name LIKE filter in stockList.
     */
    private JFXTextField txtSearch_By;
    private JFXTextField txtSearchCompany;
    private JFXTextField txtSearchLocation;
    //checkbox layout
    private Pane hbxCheckBox;
    /**
     * When checked, stockList drops the qty > 0 condition, so products with zero or negative stock
     * are listed too.
     */
    private JFXCheckBox chkEmptyStock;
    //Table View
    private TableView<StockModel> tblStock;
    //Table Columns
    private TableColumn clmId;
    private TableColumn clmBarCode;
    private TableColumn clmProductName;
    private TableColumn clmCompanyName;
    private TableColumn clmLocation;
    private TableColumn clmProductCategory;
    private TableColumn clmSubCategory;
    private TableColumn clmUOM;
    private TableColumn clmQTY;
    //Variable
    private double total_Qty = 0;
    /**
     * One popup per search field, created once in the constructor and filled by the matching
     * *AutoFill method through SQL.setAutoList.
     */
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup pNameAutoList;
    private final JFXAutoCompletePopup companyAutoList;
    private final JFXAutoCompletePopup locationAutoList;
    /**
     * Shared application model; every helper and every sub-screen opened here is built from this
     * same instance.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must be assigned before initUI runs, because initUI uses hTrans for labels,
     * model for the language and hView for permissions.
     */
    public StockDetail(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        barcodeAutoList = new JFXAutoCompletePopup();
        pNameAutoList = new JFXAutoCompletePopup();
        companyAutoList = new JFXAutoCompletePopup();
        locationAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    /**
     * Creates every control, picks the desktop or mobile layout, adds the overlay above the
     * content, applies permissions and queues load.
     */
    private void initUI(StackPane view) {

        pane = new Pane();
        vbxMain = new VBox(10);
        // Desktop builds the header and content rows now; mobile builds its button, search and
        // checkbox rows here and creates the header and content inside the orientation callbacks.
        if (Setting.DESKTOP_RUN == true) {
            hbxHader = new HBox();
            content = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxCheckBox = new HBox(10);
            vbxMain.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
            hbxCheckBox.setStyle("-fx-alignment:center; ");
        }

        btnClose = new JFXButton("X");
        hbxRight = new HBox();
        txtSearchByBarcode = new JFXTextField();
        txtSearchByBarcode.setId("barcode");
        txtSearch_By = new JFXTextField();
        txtSearch_By.setId("product");
        txtSearchCompany = new JFXTextField();
        txtSearchCompany.setId("company");
        txtSearchLocation = new JFXTextField();
        txtSearchLocation.setId("location");
        // This runs on both platforms, so on mobile it replaces the HBox made in the branch above,
        // and that box's style does not carry over.
        hbxCheckBox = new HBox(10);
        chkEmptyStock = new JFXCheckBox();
        tblStock = new TableView<>();

        view.setStyle("-fx-background-color: #DBE0E7");
        lblHader = new Label(hTrans.trans("stock_details"));
        chkEmptyStock.setText(hTrans.trans("show_empty_stock"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnLowStockReport = new JFXButton(hTrans.trans("low_stock_report"));
        btnExpiryReport = new JFXButton(hTrans.trans("expiry_report"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmCompanyName = new TableColumn(hTrans.trans("company"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmProductCategory = new TableColumn(hTrans.trans("category_name"));
        clmSubCategory = new TableColumn(hTrans.trans("sub_categories"));
        clmId = new TableColumn(hTrans.trans("serial"));
        clmQTY = new TableColumn(hTrans.trans("avail_qty"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        txtSearchByBarcode.setPromptText(hTrans.trans("serch_by_barcode"));
        txtSearch_By.setPromptText(hTrans.trans("serch_by_item"));
        txtSearchCompany.setPromptText(hTrans.trans("serch_by_company"));
        txtSearchLocation.setPromptText(hTrans.trans("serch_by_location"));
        tblStock.setPlaceholder(new Label(hTrans.trans("no_content")));
        // An Urdu interface gets the -ur style class on the right button group; every other
        // language gets the default one.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        tblStock.setMinHeight(190);
        // The overlay dims the screen behind a sub-screen; it stays hidden until a button or a
        // double-click opens one.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        vbxMain.setPadding(new Insets(20));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
        tblStock.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblStock, Priority.ALWAYS);
        hbxCheckBox.getChildren().addAll(chkEmptyStock);

        // Column order here is the display order: serial, barcode, name, company, location,
        // category, sub-category, UOM, quantity.
        tblStock.getColumns().addAll(clmId, clmBarCode, clmProductName, clmCompanyName, clmLocation, clmProductCategory, clmSubCategory, clmUOM, clmQTY);
        hbxRight.getChildren().addAll(btnAdd, btnReport, btnLowStockReport, btnExpiryReport, btnRefresh);
        if (Setting.DESKTOP_RUN == true) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHader.getStyleClass().add("header-ur");
                    hbxRight.getStyleClass().add("hbxRight-ur");
            } else {
                hbxHader.getStyleClass().add("header");
                    hbxRight.getStyleClass().add("hbxRight");
            }

            hbxHader.getChildren().addAll(lblHader, hbxRight);
            content.getStyleClass().add("hbx-content");

            content.getChildren().addAll(btnClose, txtSearchByBarcode, txtSearch_By, txtSearchCompany, txtSearchLocation, hbxCheckBox);
            hbxCheckBox.setStyle(" -fx-alignment: center-right ;");
            // Desktop stacking is header, then the search row, then the table, which takes the
            // spare height through the Vgrow set above.
            vbxMain.getChildren().addAll(hbxHader, content, tblStock);
        } else {

            // The mobile layout swaps in a shorter label for the expiry button.
            btnExpiryReport.setText(hTrans.trans("exp_report"));
            // The first callback builds a horizontal layout from HBoxes and the second a stacked
            // one from VBoxes; each first clears the old children so that repeated orientation
            // changes do not pile up nodes.
            PlatformSpecific.runOnOrientationChanged(() -> {
                //View for Mobile
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHader = new HBox();
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                hbxHader.getStyleClass().add("header");
                hbxCheckBox.setStyle("-fx-alignment:center-right;");
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                hbxButtons.getChildren().addAll(btnClose, txtSearchByBarcode);
                hbxSearchBy.getChildren().addAll(hbxButtons, txtSearch_By, txtSearchCompany, txtSearchLocation);
                content.getChildren().addAll(hbxSearchBy, hbxCheckBox);
                vbxMain.getChildren().addAll(hbxHader, content, tblStock);
            }, () -> {
                //vertical
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                // In this orientation the header and content are VBoxes, so their children stack
                // top to bottom.
                hbxHader = new VBox();
                content = new VBox();
                content.getStyleClass().add("hbx-content");
                hbxHader.getStyleClass().add("header");
                hbxCheckBox.setStyle("-fx-alignment:center-right;");
                // The Hgrow constraints let the text fields stretch whenever they sit inside an
                // HBox row.
                HBox.setHgrow(txtSearch_By, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByBarcode, Priority.ALWAYS);
                HBox.setHgrow(txtSearchCompany, Priority.ALWAYS);
                HBox.setHgrow(txtSearchLocation, Priority.ALWAYS);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                hbxButtons.getChildren().addAll(txtSearchByBarcode, btnClose);
                hbxSearchBy.getChildren().addAll(hbxButtons, txtSearch_By, txtSearchCompany);
                // A JavaFX node can have only one parent, so adding hbxButtons to content here
                // takes it out of hbxSearchBy, where it was placed on the line above.
                content.getChildren().addAll(hbxButtons, hbxSearchBy, txtSearchLocation, hbxCheckBox);
                vbxMain.getChildren().addAll(hbxHader, content, tblStock);
            });
        }

        // The overlay is added after vbxMain so it draws on top of it; sub-screens added later sit
        // above both.
        view.getChildren().addAll(vbxMain, pane);
        // Both permission calls pass 8; the second supplies only the expiry button, in the same
        // argument slot that the first uses for the report button.
        hView.getUserPermissions(view, content, tblStock, btnAdd, null, null, btnReport, btnRefresh, 8);
        hView.getUserPermissions(null, null, null, null, null, null, btnExpiryReport, null, 8);
        // runLater defers load until the constructor has returned and the current UI event is
        // finished, so the caller can place getView first.
        Platform.runLater(this::load);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * For each product of this business that has an expiry date, looks up an active row in
     * tbl_expiry_alert and appends a numbered line to one message, then shows a single alert if
     * any line was added.
     */
    private void checkStockQty() {

        try (java.sql.Connection con = dbCon.getConnection()) {
            boolean ok = false;
            SQL sql = new SQL(model);
            double total_Qty = 0.0;
            String product_name = "";
            String message = "";
            int num = 0;
            // The business id is inserted between single quotes, and only products whose
            // expiry_date is set are scanned.
            final ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE business_name='" + model.getBuizId() + "' AND expiry_date IS NOT NULL");

            while (rs2.next()) {
                product_name = rs2.getString("p_name");

                // Each product opens its own connection for the alert lookup, which is closed at
                // the end of that product's iteration.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_expiry_alert WHERE p_name = " + sql.getPString(product_name) + "  AND expire_status = 'ON'  AND business_name='" + model.getBuizId() + "'");
                    // Only the first matching alert row per product is read, so one product adds
                    // at most one line.
                    if (rs.next()) {
                        String expire_Product_name = rs.getString("p_name");
                        String batchNO = rs.getString("batch_no");
                        String remaingDay = rs.getString("expiry_days");
                        String expirDate = sql.getDateFormate(rs, "expiry_date");
                        ok = true;
                        // num numbers the lines in the message as 1., 2. and so on across all
                        // products, and ok records that at least one line exists.
                        num += 1;

                        if (expirDate.equals(LocalDate.now())) {
                            if ("Urdu".equals(model.getLanguageName())) {
                                message += (num) + ". " + expire_Product_name + "\n\u00d8\u00a8\u00db\u0152\u00da\u2020 \u00d9\u2020\u00d9\u2026\u00d8\u00a8\u00d8\u00b1 : " + batchNO + "  \u00d8\u00a2\u00d8\u00ac \u00d8\u00a7\u00db\u0152\u00da\u00a9\u00d8\u00b3\u00d9\u00be\u00d8\u00a7\u00d8\u00a6\u00d8\u00b1 \u00db?\u00d9\u02c6 \u00da\u00af\u00d8\u00a7\n";
                            } else {
                                message += (num) + ".  " + expire_Product_name + " having batch No: " + batchNO + " will be expire today.\n";
                            }

                        } else {
                            if ("Urdu".equals(model.getLanguageName())) {
                                message += (num) + ". " + expire_Product_name + "\n\u00d8\u00a8\u00db\u0152\u00da\u2020 \u00d9\u2020\u00d9\u2026\u00d8\u00a8\u00d8\u00b1 : " + batchNO + " " + remaingDay + "  \u00d8\u00af\u00d9\u2020 \u00d9\u2026\u00db\u0152\u00da\u00ba  " + expirDate + "   \u00d8\u00aa\u00d8\u00a7\u00d8\u00b1\u00db\u0152\u00d8\u00ae \u00da\u00a9\u00d9\u02c6 \u00d8\u00a7\u00db\u0152\u00da\u00a9\u00d8\u00b3\u00d9\u00be\u00d8\u00a7\u00d8\u00a6\u00d8\u00b1 \u00db?\u00d9\u02c6 \u00da\u00af\u00d8\u00a7\n";
                            } else {
                                // Example: product Milk, batch B7, 3 days left gives "1.  Milk
                                // having batch No: B7 will expire on <date> with in 3 days."
                                // followed by a newline.
                                message += (num) + ".  " + expire_Product_name + " having batch No: " + batchNO + " will expire on " + expirDate + " with in " + remaingDay + " days.\n";
                            }

                        }

                    }
                } catch (SQLException ex) {
                    // A failed lookup for one product is logged and the loop moves on to the next
                    // product.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // When no product had an active alert row, ok stays false and no dialog is shown.
            if (ok) {
                if ("Urdu".equals(model.getLanguageName())) {
                    // Urdu users get the Urdu alert variant, with a fixed heading in place of a
                    // translated title.
                    alerts.showErrorAlertUrdu("", "\u0628\u0631\u0627\u06c1 \u06a9\u0631\u0645 \u0645\u0646\u062f\u0631\u062c\u06c1 \u0630\u06cc\u0644 \u0645\u06cc\u0639\u0627\u062f \u062e\u062a\u0645 \u06c1\u0648\u0646\u06d2 \u06a9\u0627 \u0627\u0646\u062a\u0628\u0627\u06c1 \u0646\u0648\u0679 \u06a9\u0631\u06cc\u06ba\n " + message);

                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Please note the following expiry alert\n" + message);
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For each row in products for this business, looks up active tbl_alert rows for that product
     * name whose qty is at most the product's current qty, and collects the names into a numbered
     * list.
     */
    public void stockQuantity() {

        try (java.sql.Connection con = dbCon.getConnection()) {
            String query = "";
            SQL sql = new SQL(model);
            String message = "";
            int num = 0;
            String productName = "";
            query = "SELECT * FROM products " + "WHERE  business_name = '" + model.getBuizId() + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                // The current stock is read as an int and then used as the upper bound in the
                // alert query.
                int quantity = rs.getInt("qty");

                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Example: with current qty 5, alert rows with qty 3 or 5 match and a row with
                    // qty 8 does not; DISTINCT gives at most one name per product.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(p_name) AS Product FROM tbl_alert WHERE alert_status='ON' AND p_name = " + sql.getPString(rs.getString("p_name")) + " AND business_name = '" + model.getBuizId() + "' AND qty<='" + quantity + "'");
                    while (rs1.next()) {
                        productName = rs1.getString("Product");
                        num += 1;
                        // Lines have no space after the number, for example "1.Sugar" then
                        // "2.Rice".
                        message += num + "." + productName + "\n";
                    }
                }

            }
            if (productName != "") {
                alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("low_stock_alert") + "\n" + message);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Collects every product name from tbl_product and attaches them to the product field's popup;
     * picking a suggestion calls refresh.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // No WHERE clause here, so every row of tbl_product is offered, blank or repeated
            // names included.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtSearch_By, list, pNameAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT collapses repeated companies and the != '' filter drops blank ones, so each
            // non-empty company is suggested once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtSearchCompany, list, companyAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void locationAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Same pattern as the company list: distinct, non-empty locations only.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(location) FROM tbl_product WHERE location != ''");
            while (rs.next()) {
                list.add(rs.getString("location"));
            }
            sql.setAutoList(txtSearchLocation, list, locationAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Every barcode is listed without DISTINCT, so a repeated barcode appears more than
            // once in the popup.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtSearchByBarcode, list, barcodeAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the table with the current filters and tries to keep the same row selected.
     */
    public void refresh() {
        Func fn = new Func(model);
        // The index is read before setItems, because replacing the items clears the selection; -1
        // means nothing was selected.
        int tableRow = tblStock.getSelectionModel().getSelectedIndex();
        ObservableList<StockModel> list = stockList();
        tblStock.setItems(list);
        // The selection is restored by position, not by product, so after a reload that adds or
        // removes rows the same index can point to another product.
        fn.selectTableRow(tblStock, tableRow);
    }

    /**
     * Builds and runs the filtered stock query and maps each row to a StockModel; on an SQL error
     * it logs and returns whatever rows were read, which may be none.
     */
    private ObservableList<StockModel> stockList() {
        ObservableList<StockModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // tbl_setting is joined to every product row with no condition, and s_qty comes from
            // it; the inner joins drop any product with no matching category, sub-category or UOM.
            String query = "SELECT p.id, p.barcode, p.p_name, p.company_name, c.category_name AS category, sb.name AS sub_category, u.category_name AS uom, p.qty, p.low_qty, s.qty AS s_qty, p.location "
                    + "FROM tbl_setting AS s, tbl_product AS p "
                    + "INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id "
                    + "INNER JOIN tbl_uom AS u ON p.uom = u.id "
                    + "WHERE p_name LIKE " + sql.getLString(txtSearch_By) + " AND barcode LIKE " + sql.getLString(txtSearchByBarcode) + " AND company_name LIKE " + sql.getLString(txtSearchCompany) + " AND location LIKE " + sql.getLString(txtSearchLocation) + " ";

            // With the checkbox cleared, only products with qty above zero are listed.
            if (!chkEmptyStock.isSelected()) {
                query += " AND p.qty > 0 ";
            }
            query += " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String poductNmae = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String location = rs.getString("location");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                String uom = rs.getString("uom");
                // getDouble returns 0 for SQL NULL, so the null check keeps a missing quantity
                // (NaN) apart from a real zero.
                double qty = rs.getString("qty") != null ? rs.getDouble("qty") : Double.NaN;
                // Both thresholds, the setting's s_qty and the product's low_qty, go into the
                // model next to qty.
                double settingQty = rs.getDouble("s_qty");
                double lowQty = rs.getDouble("low_qty");

                StockModel productViewModel = new StockModel(id, barcode, poductNmae, companyName, location, category, subCategory, uom, qty, lowQty, settingQty);
                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Loads the rows first and then binds the columns; each PropertyValueFactory name must match a
     * StockModel property, for example "barCode" reads getBarCode.
     */
    public void cellFactory() {
        refresh();

        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmId.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBarCode.setCellValueFactory(new PropertyValueFactory("barCode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory("productName"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory("companyName"));
        clmLocation.setCellValueFactory(new PropertyValueFactory("location"));
        clmProductCategory.setCellValueFactory(new PropertyValueFactory("productCategory"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory("subCategory"));
        clmUOM.setCellValueFactory(new PropertyValueFactory("uom"));
        clmQTY.setCellValueFactory(new PropertyValueFactory("qty"));
        // The quantity column gets the formatter's low-stock row styling.
        formatter.lowStockRedTableRow(clmQTY);
    }

    /**
     * Runs once from initUI: bind and load the table, fill the four suggestion lists, then attach
     * every button, table and checkbox handler.
     */
    private void load() {
        cellFactory();
        barcodeAutoFill();
        productAutoFill();
        companyAutoFill();
        locationAutoFill();
        // Opens the stock insert screen above the overlay; the screen receives the root and the
        // overlay.
        btnAdd.setOnAction((ActionEvent event) -> {
            ObservableList<StockModel> selectedPosition = tblStock.getSelectionModel().getSelectedItems();
            SQL sql = new SQL(model);

            pane.setVisible(true);
            StockInsert addStk = new StockInsert(model);
            view.getChildren().add(addStk.getView());
            addStk.root = view;
            addStk.pane = pane;
            // The screen's own refresh button is stored in the shared Model.
            model.setBtnRefresh(btnRefresh);
        });

        btnReport.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            StockDetailReportView stockDetailReportView = new StockDetailReportView(model);
            view.getChildren().add(stockDetailReportView.getView());
            stockDetailReportView.root = view;
            stockDetailReportView.pane = pane;
            stockDetailReportView.tblStock = tblStock;
            // The report screen gets the live table and the current empty-stock choice, so it
            // starts with the same filter state.
            stockDetailReportView.isEmptyStock = chkEmptyStock.isSelected();
            stockDetailReportView.hbxRight.setVisible(true);
        });

        // The low-stock and expiry reports are opened the same way, with the root and overlay only
        // and no table state.
        btnLowStockReport.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            LowStockDetail lowStockDetail = new LowStockDetail(model);
            view.getChildren().add(lowStockDetail.getView());
            lowStockDetail.root = view;
            lowStockDetail.pane = pane;
            lowStockDetail.hbxRight.setVisible(true);
        });

        btnExpiryReport.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            StockExpiryDetail stockExpiryReport = new StockExpiryDetail(model);
            view.getChildren().add(stockExpiryReport.getView());
            stockExpiryReport.root = view;
            stockExpiryReport.pane = pane;
            stockExpiryReport.hbxRight.setVisible(true);
        });

        btnRefresh.setOnAction((ActionEvent event) -> {
            refresh();
        });

        // The close button resets all four search fields and the checkbox, then reloads the
        // unfiltered list.
        btnClose.setOnAction((event) -> {
            txtSearchByBarcode.clear();
            txtSearch_By.clear();
            txtSearchCompany.clear();
            txtSearchLocation.clear();
            // If the box was checked, clearing it fires the checkbox listener, which also calls
            // refresh, so the table can reload twice.
            chkEmptyStock.setSelected(false);
            refresh();
        });

        Func fn = new Func(model);
        fn.getTForRead(tblStock, "tblStock");
        fn.getTForWrite(tblStock, "tblStock");

        // A double-click opens the overall detail screen for the selected product, or shows an
        // error when nothing is selected.
        tblStock.setOnMouseClicked((event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<StockModel> selectedItems = tblStock.getSelectionModel().getSelectedItems();
                if (selectedItems.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    StockOverAllDetail stockDetail = new StockOverAllDetail(model);
                    view.getChildren().add(stockDetail.getView());
                    stockDetail.root = view;
                    stockDetail.pane = pane;
                    // With the table's default single-row selection this loop runs once; if more
                    // rows were selected, the last one would set the header and barcode.
                    for (StockModel item : selectedItems) {
                        stockDetail.lblHader.setText(hTrans.trans("stock_details") + " : " + item.getProductName());
                        stockDetail.barcode = item.getBarCode();
                    }
                    model.setBtnRefresh(btnRefresh);
                }
            }
        });

        // This is an invalidation listener; refresh reads isSelected through stockList, which
        // validates the property again, so every later toggle still fires.
        chkEmptyStock.selectedProperty().addListener((observable) -> {
            refresh();
        });
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
