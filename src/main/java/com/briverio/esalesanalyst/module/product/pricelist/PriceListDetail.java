/*
 * Builds and runs a price-list screen: a StackPane holding a header of action buttons, a row of
 * search filters, and a table of price records joined with product and category data. The
 * constructor creates helper objects that share one Model, then calls initUI. initUI lays out the
 * controls and ends by calling load, which wires the handlers, sets the cell factories and fills
 * the table once. Filter changes lead to refresh, which rebuilds the whole item list from
 * productList's query. Add, edit, multiple-edit, update-prices and delete stack child views on top
 * of the root and store btnRefresh in the Model.
 */
package com.briverio.esalesanalyst.module.product.pricelist;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.product.pricelist.insert.PriceListInsert;
import com.briverio.esalesanalyst.module.product.pricelist.updateprices.UpdatePrices;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class PriceListDetail {

    /**
     * Root returned by getView. Child forms, dialogs and the loading bar are added to its
     * children, so each one sits above vbxMain and above the back pane.
     */
    private final StackPane view;
    /**
     * Added after vbxMain and hidden at first. Add, edit, multiple edit and delete make it visible
     * and pass it to the child view. The delete save handler hides it again itself.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Holds the search filter controls and is what btnHideShow shows or hides. It is assigned only
     * inside the orientation callbacks. The desktop branch builds a local HBox with the same name
     * instead.
     */
    private Pane content;
    private HBox hbxRight;
    private JFXTextField txtProductName, txtBarcode, txtCompany, txtCategory;
    private JFXComboBox<String> cbxSearchByProductUom;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private Label lblHeader;
    private JFXButton btnAdd, btnEdit, btnMultipleEdit, btnUpdatePrices, btnDelete, btnRefresh, btnHideShow, btnReport, btnClose;
    private TableView<PriceListModel> tblPriceList;
    private TableColumn<PriceListModel, Integer> clmSerial;
    private TableColumn<PriceListModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<PriceListModel, String> clmBarcode, clmProductName, clmBatchNo;
    private TableColumn<PriceListModel, Double> clmPurchasePrice, clmSaleItem, clmWholesalePrice, clmComment, clmMrpPrice;
    private JFXAutoCompletePopup<String> pNameAutoList, barcodeAutoList, companyAutoList, categoryAutoList;
    /**
     * Passed to insert and edit forms. Add and edit each attach an invalidation listener to it
     * that reloads all four autocomplete lists.
     */
    private final BooleanProperty productChange = new SimpleBooleanProperty(false);

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers are built from the same model before initUI runs. initUI uses hTrans,
     * searchRecord and hView straight away, and its call to load reaches dbCon through refresh.
     */
    public PriceListDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(this.model);
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new DbConnection(this.model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds every control and chooses a desktop or orientation-driven layout. It then stacks the
     * back pane, applies permissions, and calls load last, because load attaches handlers to
     * controls that must already exist.
     */
    private void initUI(final StackPane view) {
        // root pane
        view.getStyleClass().add("form-root");

        //Main
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // create header items
        lblHeader = new Label(hTrans.trans("price_list"));

        // Right
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnMultipleEdit = new JFXButton(hTrans.trans("multiple_edit"));
        btnUpdatePrices = new JFXButton(hTrans.trans("update_prices"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // An up caret means the filters are showing. The load handler swaps it for a down caret
        // while they are hidden.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnMultipleEdit, btnUpdatePrices, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        //Search Inputs
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("products_name"));
        txtProductName.setId("product");

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtBarcode.setId("barcode");

        // Company Name
        txtCompany = new JFXTextField();
        txtCompany.setPromptText(hTrans.trans("company_name"));
        txtCompany.setId("company");

        // Category
        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category"));

        // Search By Product UOM
        cbxSearchByProductUom = new JFXComboBox<>();
        // productList compares the selected item with the translated base_unit text to decide
        // whether prices are multiplied by product size. This default and the reset in btnClose
        // must therefore use the same translation key.
        cbxSearchByProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));

        // create table view
        tblPriceList = new TableView<>();
        tblPriceList.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPriceList.setMinHeight(190);
        tblPriceList.setPrefWidth(1000);
        tblPriceList.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblPriceList, Priority.ALWAYS);

        //create columns
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price"));
        clmSaleItem = new TableColumn<>(hTrans.trans("sales_price"));
        clmWholesalePrice = new TableColumn<>(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmMrpPrice = new TableColumn<>(hTrans.trans("mrp"));
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Registers all ten columns with the settings manager under the key "tblPriceList", along
        // with a second list holding the barcode, product name and batch number columns.
        tableSettingsManager.initialize(tblPriceList, "tblPriceList",
                Arrays.asList(clmSerial, clmDate, clmBarcode, clmProductName, clmBatchNo, clmPurchasePrice,
                        clmSaleItem, clmWholesalePrice, clmComment, clmMrpPrice),
                Arrays.asList(clmBarcode, clmProductName, clmBatchNo));

        // Desktop gets one fixed horizontal filter row and no hide/show button. Binding managed to
        // visible makes the hidden button take no layout space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            // adding controls
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            HBox content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtProductName, txtBarcode, txtCompany, txtCategory, cbxSearchByProductUom);

            vbxMain.getChildren().addAll(hbxHeader, content, tblPriceList);
        } else {
            // The first runnable builds the filters as one HBox row. The second builds a VBox of
            // grouped rows. Both clear vbxMain first, so a rebuild replaces the header, filters
            // and table instead of appending a second copy.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // Each rebuild puts a new container in the content field. The hide/show handler
                // reads the field when clicked, so it always acts on the current one.
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtProductName, txtBarcode, txtCompany, txtCategory, cbxSearchByProductUom);

                vbxMain.getChildren().addAll(hbxHeader, content, tblPriceList);
            }, () -> {
                vbxMain.getChildren().clear();
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new VBox();
                content.getStyleClass().add("hbx-content");
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The date row takes no space while the start picker is hidden, for example after
                // btnClose hides it for a non-custom criterion.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox hbxSearchBy = new HBox();
                hbxSearchBy.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);
                HBox hbxSearchBy2 = new HBox();
                hbxSearchBy2.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);
                hbxSearchBy2.getChildren().addAll(txtCategory, cbxSearchByProductUom);

                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtProductName, hbxSearchBy, hbxSearchBy2);

                vbxMain.getChildren().addAll(hbxHeader, content, tblPriceList);
            });

            // On Android the update-prices button is dropped from layout. Its visibility is not
            // changed here.
            if (Setting.ANDROID_RUN()) {
                btnUpdatePrices.setManaged(false);
            }
        }

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // Order matters: the back pane is added after vbxMain so it covers the form, and overlays
        // added later sit above both.
        view.getChildren().addAll(vbxMain, pane);

        // set view parameter ( root, parentPane, table, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, function button count )
        hView.getUserPermissions(view, content, tblPriceList, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 6);
        // These two calls pass only btnMultipleEdit, then btnUpdatePrices, in the edit-button slot
        // with everything else null. Each extra button therefore goes through the same check as
        // the edit slot.
        hView.getUserPermissions(null, null, null, null, btnMultipleEdit, null, null, null, 6);
        hView.getUserPermissions(null, null, null, null, btnUpdatePrices, null, null, null, 6);
        // Must run after all controls and the layout exist, since it attaches handlers and
        // performs the first table load.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // The binding is applied on each click so that hidden filters release their space. The
        // content field is read at click time, which picks up whichever container the orientation
        // callback built last.
        btnHideShow.setOnAction(event -> {
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // Autocomplete lists and handlers are set up first, then the cell value factories. The
        // first refresh then fills the table using those factories.
        otherVariableActions();
        cellFactory();
        refresh();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableActions() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        categoryNameAutoFill();

        // Kept as a named instance so the same listener can be removed when the start date is
        // cleared or when btnClose resets the filters.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // The end picker is enabled and listened to only while a start date exists. For example,
        // picking a start date with no end date set causes no refresh and enables the end picker.
        // Picking an end date then refreshes through dpkEndDateListener.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // Runs before the end listener is changed. When the start date is cleared, the end
            // listener is removed before the end value is set to null, so that reset causes no
            // second refresh.
            if (dpkEndDate.getValue() != null) refresh();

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

        // checkComboBoxVal runs first. The table is then reloaded for every criterion except
        // "custom", where the reload waits for the date pickers instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();

            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. The criteria and start-date listeners are detached around their
        // programmatic resets so the reset does not fire intermediate reloads. The final refresh
        // loads the table once, although resetting the UOM combo can still fire its own listener.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays hidden unless the reset criterion is "custom".
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // The end listener is not re-added here. It is attached again only when the start date
            // next gets a value.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtCategory.clear();
            cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));
            refresh();
        });

        // The cast selects the ChangeListener overload of addListener. Any UOM switch reloads the
        // table because the displayed prices depend on it.
        cbxSearchByProductUom.valueProperty().addListener((ChangeListener<? super String>) (observable, oldValue, newValue) -> refresh());

        // Shows the back pane and stacks a new PriceListInsert view on the root. It hands that
        // view the root, the pane and productChange, so the autocomplete lists reload when the
        // form changes productChange.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            PriceListInsert priceInsert = new PriceListInsert(this.model);
            view.getChildren().add(priceInsert.getView());
            priceInsert.root = view;
            priceInsert.pane = pane;
            priceInsert.productChange = productChange;
            // The cast selects the InvalidationListener overload of addListener.
            productChange.addListener((InvalidationListener) observable -> {
                barcodeAutoFill();
                productAutoFill();
                companyAutoFill();
                categoryNameAutoFill();
            });

            this.model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> edit());

        btnMultipleEdit.setOnAction(event -> {
            pane.setVisible(true);
            MultipleEditPriceList product = new MultipleEditPriceList(this.model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);
            product.view.setStyle("-fx-background-color:transparent");
            this.model.setBtnRefresh(btnRefresh);
        });

        // Unlike the other child screens, this one is given only the root. The back pane is
        // neither shown nor passed to it.
        btnUpdatePrices.setOnAction(event -> {
            UpdatePrices updatePrices = new UpdatePrices(this.model);
            view.getChildren().addAll(updatePrices.getView());
            updatePrices.root = view;
            this.model.setBtnRefresh(btnRefresh);
        });

        btnDelete.setOnAction(this::delete);

        // A selected row is required, but the report object receives the whole table together with
        // the criteria and date pickers. It is built inside the LoadingBar task.
        btnReport.setOnAction(event -> {
            PriceListModel model = tblPriceList.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    PriceListReports reports = new PriceListReports(this.model, tblPriceList, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });
            }
        });

        // Also reloads the four autocomplete lists, so products, barcodes, companies and
        // categories added since the screen opened appear in the suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            productAutoFill();
            barcodeAutoFill();
            companyAutoFill();
            categoryNameAutoFill();
        });

    }

    /**
     * Clears and drops the previous popup, then builds a new one from the distinct company names
     * and passes it to setAutoList with refresh as the callback. The connection is closed by
     * try-with-resources. On an SQL error the exception is logged and the new popup is left
     * without suggestions.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);

        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }

        companyAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Reads every product's company, not only those with price rows, unlike the
            // product-name and barcode queries below.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product");

            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, this::refresh);

            // treeShowing turns false when txtCompany stops being part of a shown scene. The
            // listener then drops the popup reference.
            TreeShowing.treeShowing(txtCompany).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same steps as companyAutoFill, taking every category name from tbl_category for txtCategory.
     */
    private void categoryNameAutoFill() {
        SQL sql = new SQL(model);

        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }

        categoryAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(category_name) FROM tbl_category");

            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);

            TreeShowing.treeShowing(txtCategory).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The LEFT JOIN starts from tbl_price_list, so only products that have at least one price row
     * are suggested for txtProductName.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);

        if (pNameAutoList != null) {
            pNameAutoList.getSuggestions().clear();
            pNameAutoList = null;
        }

        pNameAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "" +
                    "SELECT DISTINCT(p_name) " +
                    "FROM tbl_price_list AS pl " +
                    "LEFT JOIN tbl_product AS p " +
                    "ON pl.p_id = p.id");

            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, pNameAutoList, this::refresh);

            TreeShowing.treeShowing(txtProductName).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    pNameAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses the same price-list join as productAutoFill, suggesting barcodes for txtBarcode.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);

        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }

        barcodeAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "" +
                    "SELECT DISTINCT(barcode) " +
                    "FROM tbl_price_list AS pl " +
                    "LEFT JOIN tbl_product AS p " +
                    "ON pl.p_id = p.id");

            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, this::refresh);

            TreeShowing.treeShowing(txtBarcode).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before setItems swaps in the new list, then passed to
     * selectTableRow. The value is -1 when nothing was selected.
     */
    private void refresh() {
        Func fn = new Func(this.model);

        int tableRow = tblPriceList.getSelectionModel().getSelectedIndex();

        ObservableList<PriceListModel> list = productList();
        tblPriceList.setItems(list);
        fn.selectTableRow(tblPriceList, tableRow);
    }

    // load all records
    private ObservableList<PriceListModel> productList() {
        // Every filter is applied as a LIKE on product name, barcode, company or category. The
        // SearchRecord date clause on pl.date is appended, and rows are ordered by price-list id.
        ObservableList<PriceListModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();

        String qry = "" +
                "SELECT pl.id, pl.date, p.barcode, p.p_name, pl.batch_no, pl.purchase_price, pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, p.size " +
                "FROM tbl_price_list AS pl " +
                "LEFT JOIN tbl_product AS p " +
                "ON pl.p_id = p.id " +
                "LEFT JOIN tbl_category as c " +
                "on c.id = p.category " +
                "WHERE " +
                "p_name LIKE " + sql.getLString(txtProductName) +
                "AND barcode LIKE " + sql.getLString(txtBarcode) +
                "AND company_name LIKE " + sql.getLString(txtCompany) +
                "AND c.category_name LIKE " + sql.getLString(txtCategory) +
                "AND company_name LIKE " + sql.getLString(txtCompany) +
                "" + searchRecord.getDateCriteria("pl.date") + "" +
                "ORDER BY id";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            while (rs.next()) {
                // Columns are read by position in the SELECT list: 1 id, 3 barcode, 4 p_name, 5
                // batch_no, 6 to 8 purchase, sales and wholesale prices, 9 comment, 10 mrp, 11
                // size. Reordering the SELECT means changing these indices too.
                int srNo = rs.getInt(1);
                LocalDate date = sql.getDateFormat(rs, "date");
                String barcode = rs.getString(3);
                String productName = rs.getString(4);
                String batchNo = rs.getString(5);
                String size;
                // With base unit chosen, the product's size scales every price. With secondary
                // unit chosen, size is "1". Example: size "12" and a stored purchase price of 2.5
                // show 30.0 under base unit and 2.5 under secondary unit.
                if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rs.getString(11);
                    // A size that parses to zero or less becomes "1", so that product's prices are
                    // shown unscaled.
                    if (rv.getValueDouble(size) <= 0) {
                        size = "1";
                    }
                } else {
                    size = "1";
                }
                double purchasePrice = rs.getDouble(6) * rv.getValueDouble(size);
                double salesPrice = rs.getDouble(7) * rv.getValueDouble(size);
                double wholeSale = rs.getDouble(8) * rv.getValueDouble(size);
                // Comment and MRP are read as strings and converted with getValueDouble, while the
                // three prices above come from getDouble.
                double comment = rv.getValueDouble(rs.getString(9)) * rv.getValueDouble(size);
                double mrp = rv.getValueDouble(rs.getString(10)) * rv.getValueDouble(size);

                // The size string is kept on the row so edit can divide the displayed prices back.
                // Under secondary unit it is always "1".
                PriceListModel priceListModel = new PriceListModel(srNo, date, barcode, productName, batchNo, purchasePrice, salesPrice, wholeSale, comment, mrp, size);
                list.add(priceListModel);
            }
        } catch (SQLException ex) {
            // On an SQL error the exception is logged and the rows read so far are still returned.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    // cell factory for Table view
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column has no cell value factory. LineNumbersCellFactory fills it with the
        // row position instead.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        // Property names must match PriceListModel's accessors. Note that the sales price column
        // reads "saleItem". Each formatter call after a factory sets how that column's values are
        // displayed.
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        formatter.getClmReturnValueCustomAmount(clmPurchasePrice);
        clmSaleItem.setCellValueFactory(new PropertyValueFactory<>("saleItem"));
        formatter.getClmReturnValueCustomAmount(clmSaleItem);
        clmWholesalePrice.setCellValueFactory(new PropertyValueFactory<>("wholesalePrice"));
        formatter.getClmReturnValueCustomAmount(clmWholesalePrice);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        formatter.getClmReturnValueCustomAmount(clmComment);
        clmMrpPrice.setCellValueFactory(new PropertyValueFactory<>("mrp"));
        formatter.getClmReturnValueCustomAmount(clmMrpPrice);
    }

    /**
     * Requires a selection, then opens one DeleteRemarksInsert view for each selected row. On
     * save, remarks must be non-empty and the confirmation accepted. The remarks are then saved,
     * the product id is looked up by name and barcode, and the price row is deleted by both
     * product id and row id.
     */
    private void delete(Event event) {
        SQL sql = new SQL(this.model);
        PriceListModel model = tblPriceList.getSelectionModel().getSelectedItem();

        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<PriceListModel> selected = tblPriceList.getSelectionModel().getSelectedItems();
            for (PriceListModel model1 : selected) {
                pane.setVisible(true);
                DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                view.getChildren().addAll(remarks.getView());
                remarks.details = "Delete record in Price List";
                remarks.root = view;
                remarks.pane = pane;

                remarks.btnSave.setOnAction(actionEvent -> {
                    if (remarks.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                        remarks.savedDetails();

                        try (Connection con = dbCon.getConnection()) {
                            // Stays 0 when no product matches that name and barcode. The delete
                            // then uses p_id 0.
                            int id = 0;
                            ResultSet rs = dbCon.csExecuteQuery(con, "" +
                                    "SELECT * FROM tbl_product" +
                                    " where " +
                                    "p_name = " + sql.getPString(model1.getProductName()) +
                                    " and barcode = " + sql.getPString(model1.getBarcode()));
                            if (rs.next()) {
                                id = rs.getInt("id");
                            }

                            // The statement is prepared through dbCon rather than on con, so its
                            // connection is closed explicitly after the update. con itself is
                            // closed by the try block.
                            PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_price_list Where p_id ='" + id + "' And id='" + model1.getId() + "'");
                            ps.executeUpdate();
                            ps.getConnection().close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // If the last row was selected, selection moves up one so the index
                        // refresh restores still exists. Example: with 5 rows and index 4
                        // selected, index 3 is selected. After the delete, the reloaded 4-row
                        // table reselects index 3, its last row.
                        int selRow2 = tblPriceList.getSelectionModel().getSelectedIndex();
                        if (tblPriceList.getSelectionModel().getSelectedIndex() == tblPriceList.getItems().size() - 1) {
                            selRow2--;
                        }
                        tblPriceList.getSelectionModel().select(selRow2);
                        // Removes the remarks view and hides the back pane before reloading the
                        // table.
                        remarks.root.getChildren().remove(remarks.view);
                        remarks.pane.setVisible(false);
                        refresh();
                    }
                });
            }
        }
    }

    // edit records
    private void edit() {
        // Opens a PriceListInsert view in edit mode and fills its fields from the selection. Price
        // fields are divided by size to undo the base-unit scaling from productList. Example: size
        // 12 and a displayed purchase price of 30.0 put 2.5 in the form.
        PriceListModel model1 = tblPriceList.getSelectionModel().getSelectedItem();

        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            Formatter formatter1 = new Formatter();
            ReturnValue rv = new ReturnValue();
            pane.setVisible(true);
            PriceListInsert product = new PriceListInsert(this.model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);
            product.productChange = productChange;
            productChange.addListener((InvalidationListener) observable -> {
                barcodeAutoFill();
                productAutoFill();
                companyAutoFill();
                categoryNameAutoFill();
            });
            product.view.setStyle("-fx-background-color:transparent");
            ObservableList<PriceListModel> selected = tblPriceList.getSelectionModel().getSelectedItems();
            for (PriceListModel model : selected) {
                product.dpkDate.setValue(model.getDate());
                product.txtBarcode.setText(model.getBarcode());
                // An empty batch number disables the batch field. Otherwise the field is enabled
                // and filled.
                if (model.getBatchNo().equals("")) {
                    product.txtBatchNo.setText("");
                    product.txtBatchNo.setDisable(true);
                } else {
                    product.txtBatchNo.setDisable(false);
                    product.txtBatchNo.setText(model.getBatchNo());
                }
                // Uses the same zero-or-negative fallback to 1 as productList, so dividing by size
                // here reverses that scaling.
                double size = rv.getValueDouble(model.getSize());
                if (size <= 0) {
                    size = 1;
                }
                product.txtProductName.setText(model.getProductName());
                product.txtPurchasePrice.setText(formatter1.getAmtVal(model1.getPurchasePrice() / size).toPlainString());
                product.txtSaleItem.setText(formatter1.getAmtVal(model1.getSaleItem() / size).toPlainString());
                product.txtWholesalePrice.setText(formatter1.getAmtVal(model1.getWholesalePrice() / size).toPlainString());
                product.txtComment.setText(formatter1.getAmtVal(model1.getComment() / size).toPlainString());
                product.txtMRP.setText(formatter1.getAmtVal(model1.getMrp() / size).toPlainString());
                // The form gets the price-list row id and IsEdit set to true, shows close instead
                // of discard, and retitles its header.
                product.id = model.getId();
                product.IsEdit = true;
                product.btnClose.setVisible(true);
                product.lblHeader.setText(hTrans.trans("edit_price_list"));
                product.btnDiscard.setVisible(false);
                // Deferred with runLater so batchNoAutoFill runs after the current event finishes,
                // once the fields set above are in place.
                Platform.runLater(product::batchNoAutoFill);
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }
}
