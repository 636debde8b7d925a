/*
 * Builds a product listing screen: a table of products filtered by product name, barcode, company
 * and description fields and by a date criterion owned by SearchRecord, with buttons to add, edit,
 * delete, report and refresh. The constructor creates the helpers and calls initUI, which lays out
 * the controls and applies user permissions, then load(), which wires listeners, fills the
 * auto-complete lists, sets the column factories and queries the table. Changes to the criteria
 * combo or date pickers, auto-complete callbacks, and the close and refresh buttons all lead to
 * refresh(), which reruns productList() and restores the selected index. Add and edit stack a
 * ProductInsert form over the screen behind a translucent dimming pane. Delete stacks a
 * DeleteRemarksInsert form and, after remarks and confirmation, removes the product's stock,
 * expiry alert, product and price rows. The productChange property is shared with each
 * ProductInsert opened, and its listeners reload the four auto-complete lists.
 */
package com.briverio.esalesanalyst.module.product;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Owns a single StackPane root; getView() returns it once the constructor has built the screen and
 * loaded the first table contents from the database.
 */
public class ProductDetail {

    /**
     * Layer order matters: vbxMain sits at the bottom, the dimming pane above it, and forms or the
     * loading bar are pushed on top of both at run time.
     */
    private final StackPane view;
    /**
     * The dimmer is hidden until a form opens. Forms receive this same instance so they can hide
     * it again when they close.
     */
    private Pane pane;
    ProgressIndicator prograce;
    /**
     * GUI Variables
     */
    private VBox vbxMain;
    /**
     * Typed as Pane rather than HBox because on non-desktop runs the orientation callbacks
     * recreate it as either an HBox or a VBox.
     */
    private Pane hbxHeader;
    private Pane content;
    /**
     * hbxButtons, hbxDatePicker and hbxSearchBy are created only on non-desktop runs and are
     * filled only by the vertical orientation callback.
     */
    private HBox hbxButtons, hbxSearchBy, hbxDatePicker, hbxBtn, hbxRight;
    private JFXTextField txtProductName, txtBarcode, txtCompany, txtDescription;
    /**
     * Obtained from SearchRecord together with both date pickers, so SearchRecord can read, reset
     * and validate them and build the date clause used by productList().
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private Label lblHeader;
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefresh, btnReport, btnClose;
    private TableView<ProductModel> tblProduct;
    private TableColumn clmSerial, clmBarcode, clmProductNmae, clmUOM,
            clmCompanyName, clmDescription, clmModel, clmLocation,
            clmSize, clmMaxStockQty;
    /**
     * The four popups are final and created once, and each *AutoFill call refills the popup it is
     * given. This lets the lists be rebuilt after a product change without creating new popups.
     */
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup companyAutoList;
    private final JFXAutoCompletePopup descriptionAutoList;

    /**
     * The same instance is handed to every ProductInsert that add and edit open; invalidating it
     * runs the listeners added here, which reload all four auto-complete lists.
     */
    private BooleanProperty productChange = new SimpleBooleanProperty(false);

    private Model model;
    private SearchRecord searchRecord;

    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Every helper is built from the same model before initUI runs, because initUI uses hTrans,
     * searchRecord and hView at once and ends in load(), which queries the database. Constructing
     * this class therefore already runs several queries.
     */
    public ProductDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        // The popups must exist before initUI, since load() reaches otherVariableAction() and the
        // *AutoFill methods, which pass them to SQL.setAutoList.
        productAutoList = new JFXAutoCompletePopup();
        barcodeAutoList = new JFXAutoCompletePopup();
        companyAutoList = new JFXAutoCompletePopup();
        descriptionAutoList = new JFXAutoCompletePopup();

        // The root is created here and passed into initUI, which adds vbxMain and the pane as its
        // children.
        view = new StackPane();
        initUI(view);
    }

    /**
     * *********************CONSTRUCTORS ENDS***********************
     */
    private void initUI(StackPane view) {

        /**
         * **************InitUI Start******************
         */
        pane = new Pane();
        // The indicator is pinned to 50 by 50 by setting its preferred, minimum and maximum sizes
        // to the same value.
        prograce = new ProgressIndicator();
        prograce.setVisible(false);
        prograce.setPrefSize(50, 50);
        prograce.setMinSize(50, 50);
        prograce.setMaxSize(50, 50);
        vbxMain = new VBox(10);
        // Setting.DESKTOP_RUN chooses the layout. On desktop, one header row and one filter row
        // are created once; otherwise layout is deferred to the orientation callbacks below.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            // The style class and the three centred helper rows are prepared only for the
            // non-desktop layout.
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
        }

        txtProductName = new JFXTextField();
        hbxRight = new HBox();
        txtBarcode = new JFXTextField();
        txtCompany = new JFXTextField();
        txtDescription = new JFXTextField();
        // The criteria controls come from SearchRecord instead of being created here, so btnClose
        // can reset them through setDefaultCriteria and productList() can turn them into SQL
        // through getDateCriteria.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        btnClose = new JFXButton("X");
        hbxBtn = new HBox(10);
        // Giving hbxBtn and hbxRight ALWAYS horizontal growth with right alignment pushes the
        // action buttons to the far end of the header row.
        HBox.setHgrow(hbxBtn, Priority.ALWAYS);
        hbxBtn.setAlignment(Pos.CENTER_RIGHT);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);

        tblProduct = new TableView();
        txtProductName = new JFXTextField();
        // All visible captions and column titles come from hTrans keys, so the labels follow the
        // model's language.
        lblHeader = new Label(hTrans.trans("product_details"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductNmae = new TableColumn(hTrans.trans("product_name"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmCompanyName = new TableColumn(hTrans.trans("company_name"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmModel = new TableColumn(hTrans.trans("model"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmSize = new TableColumn(hTrans.trans("size"));
        clmMaxStockQty = new TableColumn(hTrans.trans("max_stock_quantity"));

        // The placeholder appears whenever productList() returns no rows, including when a query
        // error left the list empty.
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));

        txtProductName.setPromptText(hTrans.trans("products_name"));
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtCompany.setPromptText(hTrans.trans("company_name"));
        txtDescription.setPromptText(hTrans.trans("description"));

        txtProductName.setId("product");
        txtBarcode.setId("barcode");
        txtCompany.setId("company");
        txtDescription.setId("description");

        /**
         * ********************InitUI End*********************
         */
        /**
         * *********************CSS manage***********
         */
        if ("Urdu".equals(model.getLanguageName())) {
            // Urdu uses its own style class for the button row; the header gets the same treatment
            // on desktop.
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        // A minimum height keeps the table usable when the filter rows take most of the vertical
        // space in the stacked layout.
        tblProduct.setMinHeight(190);
        view.setStyle("-fx-background-color: #DBE0E7");
        // The pane stays invisible until a form opens. Black at 0.30 opacity then dims everything
        // underneath.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        vbxMain.setPadding(new Insets(20));

        // The table menu button lets the user show or hide individual columns.
        tblProduct.setTableMenuButtonVisible(true);
        tblProduct.setPrefWidth(1000);
        // VBox growth lets the table take any spare height left after the header and filter rows.
        VBox.setVgrow(tblProduct, Priority.ALWAYS);

        // This call fixes the on-screen column order, which differs from the creation order above:
        // UOM is shown after model, not after product name.
        tblProduct.getColumns().addAll(clmSerial, clmBarcode, clmProductNmae,
                clmCompanyName, clmDescription, clmModel,
                clmUOM, clmLocation, clmSize, clmMaxStockQty);

        // Button order here is the order on screen, and the same five buttons are passed to
        // getUserPermissions afterwards.
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);

        // The desktop layout is built once: the header holds the title and buttons, and a single
        // row holds close, criteria, both dates and the four filter fields.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                    txtProductName, txtBarcode, txtCompany, txtDescription);
            vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
        } else {
            // Two callbacks are registered, the first building horizontal rows and the second
            // vertical stacks. Both clear vbxMain and create new header and content containers,
            // because a JavaFX node can have only one parent. Adding the same controls to the new
            // containers moves them out of the old ones.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // Clearing first detaches the previous header and content, so nothing is
                        // left over from an earlier layout when the callback runs again.
                        vbxMain.getChildren().clear();
                        hbxHeader = new HBox();
                        content = new HBox(15);

                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                                txtProductName, txtBarcode, txtCompany, txtDescription);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
                    },
                    () -> {
                        // The helper rows are cleared before being refilled because this callback
                        // may run more than once. Without the clear, addAll would try to add
                        // children that are already present.
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        hbxSearchBy.getChildren().clear();
                        vbxMain.getChildren().clear();
                        // Using VBox here stacks the header title above the buttons and stacks the
                        // filter rows vertically.
                        hbxHeader = new VBox();
                        content = new VBox(15);

                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        // HBox growth on these controls lets each pair share the full width of the
                        // helper row it is placed in.
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCompany, Priority.ALWAYS);
                        HBox.setHgrow(txtDescription, Priority.ALWAYS);
                        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtProductName, hbxSearchBy, txtDescription);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
                        // Binding managed to the start picker's visibility collapses the whole
                        // date row, instead of leaving a gap, whenever the start picker is hidden.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    }
            );
        }
        // vbxMain is added before the pane so the pane covers it when visible.
        view.getChildren().addAll(vbxMain, pane);

        /**
         * *******************BUILDER HELPER FUNCTIONS START**************************
         */
        hView.getUserPermissions(view, content, tblProduct,
                btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 6);
        /**
         * **********************BUILDER HELPER FUNCTIONS END************************
         */
        load();
    }

    /**
     * Returns the root container; the table has already been loaded during construction.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Reads every p_name from tbl_product and hands the list to SQL.setAutoList for
     * txtProductName, with refresh() as its callback. The connection is closed by
     * try-with-resources. On SQLException the error is logged and the popup keeps whatever it held
     * before.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses DISTINCT and skips empty names, so the company popup has no duplicates or blank
     * entries; the product and barcode queries apply neither rule.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as companyAutoFill, over the distinct, non-empty descriptions, bound to
     * txtDescription.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(description) FROM tbl_product WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads every barcode, without removing duplicates or empty values, and binds the list to
     * txtBarcode with refresh() as the callback.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps the selected index rather than the selected item, so the selection is restored by
     * position. For example, if row 3 was selected and a filter change removes row 1, the product
     * that moves into position 3 becomes selected. The index is -1 when nothing is selected.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        ObservableList<ProductModel> list = productList();
        tblProduct.setItems(list);
        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * Opens one connection for the product list and a second one per product to look up an alert
     * row with the same name and alert_status 'ON'. Quantities are parsed through
     * ReturnValue.getValuDouble. For example, stock qty 4 against alert qty 5 matches (4 <= 5) and
     * adds the line "1. Pen having 4 quantity"; a later match would be numbered 2.
     */
    private void checkStockQty() {
        boolean ok = false;
        SQL sql = new SQL(model);
        String totalProductQty = "";
        String total_Qty = "";
        String product_name = "";
        String product_Having_low_Quantity = "";
        ReturnValue retVal = new ReturnValue();
        String message = "";
        int num = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rsProduct = dbCon.csExecuteQuery(con, "SELECT p_name, qty FROM tbl_product");
            while (rsProduct.next()) {
                product_name = rsProduct.getString("p_name");
                totalProductQty = rsProduct.getString("qty");
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT qty, p_name FROM tbl_alert WHERE p_name = " + sql.getPString(product_name) + " AND alert_status = 'ON'");
                    if (rs.next()) {
                        total_Qty = rs.getString("qty");
                        product_Having_low_Quantity = rs.getString("p_name");
                        if (retVal.getValuDouble(totalProductQty) <= retVal.getValuDouble(total_Qty)) {
                            ok = true;
                            num += 1;
                            // For Urdu a translated phrase is placed between the name and the
                            // quantity instead of the English "having ... quantity".
                            if ("Urdu".equals(model.getLanguageName())) {
                                message += "" + num + ". " + product_Having_low_Quantity + " \u0645\u0642\u062f\u0627\u0631 " + totalProductQty + " \n";
                            } else {
                                message += "" + num + ". " + product_Having_low_Quantity + " having " + totalProductQty + " quantity" + "\n";
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // A single info alert lists all matches together, and only when at least one product was
        // at or below its alert quantity.
        if (ok) {
            alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("low_stock_alert_error") + "\n" + message);
        }
    }

    /**
     * ************* PRODUCT LIST
     *******************
     */
    private ObservableList<ProductModel> productList() {
        ObservableList<ProductModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            int srNo = 0;
            String query = "";
            query = "SELECT p.id, p.barcode, p.p_name, p.company_name, p.description, p.model, u.category_name AS uom, p.location, p.size, p.max_quantity, p.tax, "
                    + "p.low_qty, p.expiry_days, p.product_type, c.category_name AS category, sb.name AS sub_category FROM tbl_product AS p "
                    + "INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id "
                    + "INNER JOIN tbl_uom AS u ON p.uom = u.id "
                    + "WHERE p_name LIKE " + sql.getLString(txtProductName) + " AND barcode LIKE " + sql.getLString(txtBarcode) + ""
                    + " AND company_name LIKE " + sql.getLString(txtCompany) + " and p.description LIKE " + sql.getLString(txtDescription) + ""
                    + searchRecord.getDateCriteria("p.date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                // Despite its name, srNo holds the database id, which is passed as the first
                // ProductModel argument. The serial column shows its own numbering and does not
                // use this value.
                srNo = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String poductNmae = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String description = rs.getString("description");
                String model = rs.getString("model");
                String productType = rs.getString("product_type");
                String location = rs.getString("location");
                String size = rs.getString("size");
                // A NULL max_quantity becomes NaN, not 0. Because NaN > 0 is false, edit() then
                // leaves the max quantity field empty.
                double maxQuantity = rs.getString("max_quantity") == null ? Double.NaN : rs.getDouble("max_quantity");
                // JDBC getDouble and getInt return 0 for SQL NULL, so a missing tax, low_qty or
                // expiry_days is read as 0 and edit() leaves that field blank.
                double gsTax = rs.getDouble("tax");
                double lowStockQty = rs.getDouble("low_qty");
                int expiryDays = rs.getInt("expiry_days");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                String uom = rs.getString("uom");

                ProductModel productViewModel = new ProductModel(srNo, barcode, poductNmae, companyName,
                        description, model, productType, category, subCategory, uom, location,
                        size, maxQuantity, gsTax, lowStockQty, expiryDays);
                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /*=============Cell Factory=================*/
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBarcode.setCellValueFactory(new PropertyValueFactory("barcode"));
        clmProductNmae.setCellValueFactory(new PropertyValueFactory("productName"));
        clmUOM.setCellValueFactory(new PropertyValueFactory("uom"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory("companyName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));
        clmModel.setCellValueFactory(new PropertyValueFactory("model"));
        clmLocation.setCellValueFactory(new PropertyValueFactory("location"));
        clmSize.setCellValueFactory(new PropertyValueFactory("size"));
        clmMaxStockQty.setCellValueFactory(new PropertyValueFactory("maxQuantity"));

        // The formatter is applied after the value factory is set, so it formats the maxQuantity
        // values the factory supplies.
        formatter.getClmReturnValueAmount(clmMaxStockQty);
        refresh();
    }

    /*============Delete Product Action===========*/
    private void delete(Event event) {
        SQL sql = new SQL(model);
        // This local model shadows the field of the same name, which is why the
        // DeleteRemarksInsert below is built from this.model.
        ProductModel model = tblProduct.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<ProductModel> selectedRows = tblProduct.getSelectionModel().getSelectedItems();

            for (ProductModel model1 : selectedRows) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Counts the stock rows for the product id; the result decides whether a
                    // remarks form is opened for this row.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT count(*) as num FROM tbl_stock WHERE product_id = " + model1.getId() + "");
                    if (rs.next() && rs.getInt("num") > 1) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("product_cannot_be_deleted"));
                    } else {
                        // The remarks form gets the root and the dimming pane so it can later be
                        // removed from the root and the pane hidden.
                        pane.setVisible(true);
                        DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                        view.getChildren().addAll(remarks.getView());
                        remarks.details = "Delete record in product";
                        remarks.root = view;
                        remarks.pane = pane;
                        remarks.btnSave.setOnAction(actionEvent -> {
                            // Empty remarks are rejected before any confirmation is shown, so
                            // nothing is deleted without remarks.
                            if (remarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                            } else {
                                // The deletes run only when showConfirmationAlert returns true;
                                // the lambda passed with it consumes the original delete event.
                                if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                                    event.consume();
                                })) {
                                    // The remarks are saved before any row is deleted.
                                    remarks.savedDetails();
                                    //-----delete stock
                                    try {
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_stock Where product_id='" + model1.getId()
                                                + "'");
                                        ps.executeUpdate();
                                        // Each statement's own connection is closed through
                                        // ps.getConnection() once its update has run.
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    //-----delete expiry alert
                                    try {
                                        // The expiry alert is matched by both name and id, with
                                        // the id bound as a string.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_expiry_alert Where p_name=? And product_id=? ");
                                        ps.setString(1, model1.getProductName());
                                        ps.setString(2, String.valueOf(model1.getId()));
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    //-----delete product
                                    try {
                                        // The product row is matched by name and barcode, not by
                                        // id, unlike the stock and price deletes.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_product Where p_name=? And barcode=?");
                                        ps.setString(1, model1.getProductName());
                                        ps.setString(2, model1.getBarcode());
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    //-----delete price
                                    try {
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_price_list Where p_id='" + model1.getId()
                                                + "'");
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // If the selected row is the last one, the selection steps
                                    // back one so that index still exists after the delete. For
                                    // example, with 5 rows and index 4 selected, index 3 is
                                    // selected, and refresh() then restores that index.
                                    int selRow = tblProduct.getSelectionModel().getSelectedIndex();
                                    if (tblProduct.getSelectionModel().getSelectedIndex() == tblProduct.getItems().size() - 1) {
                                        selRow -= 1;
                                    }
                                    tblProduct.getSelectionModel().select(selRow);
                                    // Removing the form, hiding the dimmer and reloading restores
                                    // the plain table view.
                                    remarks.root.getChildren().remove(remarks.view);
                                    remarks.pane.setVisible(false);
                                    refresh();
                                }
                            }
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /*==========Edit Product Detail Action================*/
    private void edit() {
        ProductModel model = tblProduct.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));

        } else {
            pane.setVisible(true);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            ProductInsert product = new ProductInsert(this.model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);
            // Shares productChange with the form and adds a listener that reloads the four
            // auto-complete lists when the form invalidates it.
            product.productChange = productChange;

            productChange.addListener((observable) -> {
                barcodeAutoFill();
                productAutoFill();
                companyAutoFill();
                descriptionAutoFill();
            });

            product.view.setStyle("-fx-background-color:transparent");

            ObservableList<ProductModel> selected = tblProduct.getSelectionModel().getSelectedItems();
            for (ProductModel model1 : selected) {
                product.txtBarcode.setText(model1.getBarcode());
                product.txtProductName.setText(model1.getProductName());
                product.txtCompanyName.setText(model1.getCompanyName());
                product.txtDescription.setText(model1.getDescription());
                product.txtModel.setText(model1.getModel());
                product.txtLocation.setText(model1.getLocation());
                product.txtSize.setText(model1.getSize());
                // Fails for the NaN that productList() stores for a NULL max quantity, as well as
                // for 0, so the field stays empty.
                if (model1.getMaxQuantity() > 0) {
                    product.txtMaxQuantity.setText(String.valueOf(model1.getMaxQuantity()));
                }
                product.txtCategory.setText(model1.getCategory());
                product.txtSubCategory.setText(model1.getSubCategory());
                product.txtUOM.setText(model1.getUom());

                if (model1.getGSTax() > 0) {
                    product.txtGSTTax.setText(String.valueOf(model1.getGSTax()));
                }
                if (model1.getLowStockQty() > 0) {
                    product.txtLowStock.setText(String.valueOf(model1.getLowStockQty()));
                }
                if (model1.getExpiryDays() > 0) {
                    product.txtStockExpiry.setText(String.valueOf(model1.getExpiryDays()));
                }

                // The date is set to today, but the picker is hidden and unmanaged below, so it
                // takes no space in the edit form.
                product.dpkdate.setValue(LocalDate.now());
                product.cbxProductType.setValue(model1.getProductType());
                // The product type is shown but cannot be changed during an edit.
                product.cbxProductType.setDisable(true);
                product.txtBarcode.requestFocus();
                product.productId = model1.getId();
                product.isEdit = true;
                product.btnClose.setVisible(true);
                product.dpkdate.setVisible(false);
                product.dpkdate.managedProperty().bind(product.dpkdate.visibleProperty());
                product.lblHeader.setText(hTrans.trans("edit_product_detail"));
                product.btnDiscard.setVisible(false);
                // The form's seven auto-complete popups are hidden in a runLater, so this runs
                // after the events already queued when the text fields above were filled.
                Platform.runLater(()
                        -> {
                    product.barcodeAutoList.hide();
                    product.productNameAutoList.hide();
                    product.descriptionAutoList.hide();
                    product.companyAutoList.hide();
                    product.categoryAutoList.hide();
                    product.subCategoryAutoList.hide();
                    product.uomAutoList.hide();
                });
                // Registers this screen's refresh button on the shared model, the same way the add
                // handler does.
                this.model.setBtnRefresh(btnRefresh);
            }
        }

    }

    /**
     * *********************CUSTOM FUNCTIONS*************************
     */
    private void load() {
        // Order matters: listeners and auto-complete lists come first, then the column value
        // factories, which must exist before rows are displayed, and then the table is loaded.
        otherVariableAction();
        cellFactory();
        refresh();

        // Button Short Cut
        hView.buttonShortcut(null, null, null, null, null, null);

        // Table View Shortcut
        Func fn = new Func(model);
        // The same table is registered with Func under the key "tblProduct" for both reading and
        // writing.
        fn.getTForRead(tblProduct, "tblProduct");
        fn.getTForWrite(tblProduct, "tblProduct");
    }

    /**
     * Fills the four auto-complete lists, then wires the date pickers, the criteria combo and the
     * six buttons. It runs once, from load().
     */
    private void otherVariableAction() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        descriptionAutoFill();
        // The end-date listener is attached only while a start date is set, and any change to the
        // end date then reloads the table.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
        // Reloads only when an end date already exists. Setting a start date enables the end
        // picker and attaches its listener. Clearing it detaches the listener first, then clears
        // and disables the end picker, so clearing the end value causes no extra reload.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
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
        // A criteria change first lets SearchRecord adjust its date controls through
        // checkComboBoxVal, then reloads with the resulting date clause.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is removed before its control is reset and put back
        // afterwards, so the resets don't set off reloads one by one and a single refresh() runs
        // at the end. The end-date listener is not put back, because the end picker stays disabled
        // until a new start date is chosen.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            // Clearing the end date after removing its listener leaves it empty and disabled, the
            // same state as when no start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtDescription.clear();
            refresh();
        });

        // Opens the same ProductInsert form as edit, but with isEdit false and no fields filled
        // in. It shares productChange so saved products reload the auto-complete lists.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            ProductInsert product = new ProductInsert(model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);
            product.view.setStyle("-fx-background-color:transparent");
            product.isEdit = false;
            product.productChange = productChange;
            productChange.addListener((observable) -> {
                barcodeAutoFill();
                productAutoFill();
                companyAutoFill();
                descriptionAutoFill();
            });
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction(event -> {
            edit();
        });

        btnDelete.setOnAction(event -> {
            delete(event);
        });
        btnReport.setOnAction(event -> {
            // Needs a selected row even though the report receives the whole table and the
            // criteria controls. The local name shadows the model field, so this.model is used
            // below.
            ProductModel model = tblProduct.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // The loading bar view is pushed on top of the root, and the report is generated
                // inside loadingBar.task.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ProductDetailReports reports = new ProductDetailReports(this.model, tblProduct,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });
            }
        });
        // Reruns the current filtered query and keeps the selected index.
        btnRefresh.setOnAction(event -> {
            refresh();
        });
    }
}
