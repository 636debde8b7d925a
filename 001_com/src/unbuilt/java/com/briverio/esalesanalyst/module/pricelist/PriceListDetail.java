/*
 * Shows a filterable table of price list entries, read from tbl_price_list left-joined to
 * tbl_product, with buttons to add, edit, delete, report and refresh. The filter controls
 * (search-record combo, start/end dates, product name, barcode, company) feed the query in
 * productList, and any change to them calls refresh to reload the rows. Add and Edit stack a
 * PriceListInsert form over a dim overlay in the same StackPane and share productChange with it,
 * so the three suggestion lists reload when that property fires. Delete asks for remarks through
 * DeleteRemarksInsert and then for confirmation before it removes the row. The constructor builds
 * the helpers, then initUI builds the layout and calls load, which wires listeners and cell
 * factories before the first refresh.
 */
package com.briverio.esalesanalyst.module.pricelist;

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
import javafx.scene.Node;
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
 * Owns one price list screen; callers embed the StackPane returned by getView.
 */
public class PriceListDetail {

    /**
     * Root of the screen: vbxMain sits at the bottom, the overlay above it, and forms opened by
     * Add, Edit or Delete are stacked on top.
     */
    private final StackPane view;
    /**
     * Dim overlay, shown while a child form is open; the forms receive it so they can hide it
     * again when they close.
     */
    private Pane pane;
    ProgressIndicator prograce;
    private VBox vbxMain;
    /**
     * Typed as Pane so it can hold an HBox on desktop and in one orientation layout, and a VBox in
     * the stacked mobile layout.
     */
    private Pane hbxHeader;
    private Pane content;
    private HBox hbxButtons;
    /**
     * These rows are created only when not running on desktop, so they are null on desktop.
     */
    private HBox hbxSearchBy;
    private HBox hbxDatePicker;
    private HBox hbxBtn;
    private HBox hbxRight;
    private JFXTextField txtProductName;
    private JFXTextField txtBarcode;
    private JFXTextField txtCompany;
    
    /**
     * The combo and both date pickers come from SearchRecord, so getDateCriteria reads the same
     * values the user edits here.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private Label lblHeader;
    private JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    private JFXButton btnClose;
    private TableView<PriceListModel> tblPriceList;
   
    private TableColumn clmSerial;
    private TableColumn clmDate;
    private TableColumn clmBarcode;
    private TableColumn clmProductName;
    private TableColumn clmBatchNo;
    private TableColumn clmPurchasePrice;
    private TableColumn clmSaleItem;
    private TableColumn clmWholesalePrice;
    private TableColumn clmComment;
    /**
     * Kept for the object's lifetime, so each autofill call passes the same popup to setAutoList.
     */
    private final JFXAutoCompletePopup pNameAutoList;
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup companyAutoList;
    /**
     * Shared with every PriceListInsert form opened here; each time it changes, the listeners
     * added in Add and Edit reload the suggestion lists.
     */
    private BooleanProperty productChange = new SimpleBooleanProperty(false);

    // instances of other classes
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /**
     * Helpers are created before initUI because initUI uses hTrans, searchRecord and hView, and
     * because load, reached from initUI, runs the autofill queries through dbCon.
     */
    public PriceListDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        // The popups are assigned before initUI, because initUI ends in load, which calls the
        // autofill methods that use them.
        pNameAutoList = new JFXAutoCompletePopup<>();
        barcodeAutoList = new JFXAutoCompletePopup<>();
        companyAutoList = new JFXAutoCompletePopup<>();
        this.view = new StackPane();
        this.initUI(view);
    }

    /**
     * Creates every control, then lays them out according to Setting.DESKTOP_RUN, attaches the
     * result to view and triggers the first load.
     */
    private void initUI(StackPane view) {
        pane = new Pane();
        prograce = new ProgressIndicator();
        prograce.setVisible(false);
        prograce.setPrefSize(50, 50);
        prograce.setMinSize(50, 50);
        prograce.setMaxSize(50, 50);
        vbxMain = new VBox(10);
        
        // On desktop the header and filter row are HBoxes built once here; otherwise they are
        // created inside the orientation callbacks further down.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            // Mobile only: the form style, plus three centred rows that group the filters in the
            // stacked layout.
            vbxMain.getStyleClass().add("view-form");
            
            // for mobile
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
        }
        txtProductName = new JFXTextField();
        txtProductName.setId("product");
        hbxRight = new HBox();
        txtBarcode = new JFXTextField();
        txtBarcode.setId("barcode");
        cbxSearchRecord = this.searchRecord.getComboBoxCriteria();
        dpkStartDate = this.searchRecord.getStartDateCriteria();
        dpkEndDate = this.searchRecord.getEndDateCriteria();
        btnClose = new JFXButton("X");
        hbxBtn = new HBox(10);
        HBox.setHgrow(hbxBtn, Priority.ALWAYS);
        hbxBtn.setAlignment(Pos.CENTER_RIGHT);
        // Grows to take the spare header width, which pushes the action buttons to the right of
        // the title.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        tblPriceList = new TableView();
        txtCompany = new JFXTextField();
        txtCompany.setId("company");
       
       
        // set Lable
        lblHeader = new Label(hTrans.trans("price_list"));
        
        // Buttons
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        
        // TableColumn
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_Price"));
        clmSaleItem = new TableColumn(hTrans.trans("sales_price"));
        clmWholesalePrice = new TableColumn(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn(hTrans.trans("comment"));
       
        // display text on control
        tblPriceList.setPlaceholder(new Label(hTrans.trans("no_content")));
        txtProductName.setPromptText(hTrans.trans("products_name"));
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtCompany.setPromptText(hTrans.trans("company_name"));
        //CSS
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            txtProductName.setMinWidth(150);
            txtBarcode.setMinWidth(150);
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        tblPriceList.setMinHeight(190);
        view.setStyle("-fx-background-color: #DBE0E7");
        // The overlay starts hidden and is drawn as 30%-opaque black once a form is opened.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        vbxMain.setPadding(new Insets(20));
        // The menu button lets the user show or hide columns.
        tblPriceList.setTableMenuButtonVisible(true);
        tblPriceList.setPrefWidth(1000);
        VBox.setVgrow(tblPriceList, Priority.ALWAYS);
        
         tblPriceList.getColumns().addAll(
                clmSerial,
                clmDate,
                clmBarcode,
                clmProductName,
                clmBatchNo,
                clmPurchasePrice,
                clmSaleItem,
                clmWholesalePrice,
                clmComment
        );

        hbxRight.getChildren().addAll(
                btnAdd,
                btnEdit,
                btnDelete,
                btnReport,
                btnRefresh
        );
         // Desktop layout: the header holds the title and buttons, the filter row holds close,
         // combo, dates and the text fields, and the table fills the rest.
         if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            
            // adding childeren into the containers
            hbxHeader.getChildren().addAll(
                    lblHeader,
                    hbxRight
            );

            content.getChildren().addAll(
                    btnClose,
                    cbxSearchRecord,
                    dpkStartDate,
                    dpkEndDate,
                    txtProductName,
                    txtBarcode,txtCompany
                    
            );
            vbxMain.getChildren().addAll(
                    hbxHeader,
                    content,
                    tblPriceList
            );

        } else {
            // Takes two callbacks; the first builds the horizontal layout and the second the
            // stacked mobile layout. Each callback starts by clearing the containers, so the same
            // control instances are moved between layouts and never duplicated.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing first detaches the shared controls from the previous layout, because a
                // JavaFX node can have only one parent.
                vbxMain.getChildren().clear();
                // create desktop components here
                hbxHeader = new HBox();
                content = new HBox(15);
                content.getStyleClass().add("hbx-content");
                hbxHeader.getStyleClass().add("header");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                // adding childeren into the containers
                hbxHeader.getChildren().addAll(
                        lblHeader,
                        hbxRight
                );
                content.getChildren().addAll(
                        btnClose,
                        cbxSearchRecord,
                        dpkStartDate,
                        dpkEndDate,
                        txtProductName,txtBarcode,txtCompany
                );
                vbxMain.getChildren().addAll(
                        hbxHeader,
                        content,
                        tblPriceList
                );
            }, () -> {
                // These rows persist across callbacks, so they are emptied before being refilled;
                // adding a node that is already among a parent's children throws.
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                vbxMain.getChildren().clear();
                // create mobile components here
                hbxHeader = new VBox();
                content = new VBox(15);
                content.getStyleClass().add("hbx-content");
                hbxHeader.getStyleClass().add("header");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);

                hbxButtons.getChildren().addAll(
                        cbxSearchRecord,
                        btnClose
                );
                hbxSearchBy.getChildren().addAll(
                        txtCompany,
                        txtBarcode
                );
                hbxDatePicker.getChildren().addAll(
                        dpkStartDate,
                        dpkEndDate
                );
                hbxHeader.getChildren().addAll(
                        lblHeader,
                        hbxRight
                );
                content.getChildren().addAll(
                        hbxButtons,
                        hbxDatePicker,
                        txtProductName,
                        hbxSearchBy
                );
                vbxMain.getChildren().addAll(
                        hbxHeader,
                        content,
                        tblPriceList
                );
                // When the start date picker is hidden, the date row also stops taking layout
                // space.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        // The overlay is added after vbxMain so it is drawn above the main content.
        view.getChildren().addAll(
                vbxMain,
                pane
        );
        // Runs after the layout is complete because it receives the finished view, the filter row,
        // the table and the five action buttons.
        hView.getUserPermissions(view, content, tblPriceList, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 6);
        load();
    }

    public StackPane getView() {
        return view;

    }

    /**
     * The order matters: listeners and cell factories are set before refresh, so the first rows
     * render with their formatters and later filter edits reload the table.
     */
    private void load() {
        otherVariableActions();
        cellFactory();
        refresh();
        hView.buttonShortcut(null, null, null, null, null, null);
        Func fn = new Func(model);
        fn.getTForRead(tblPriceList, "tblPrice");
        fn.getTForWrite(tblPriceList, "tblPrice");
    }
    
   
    /**
     * Fills the suggestion lists and wires the filter listeners and button handlers; it runs once,
     * from load.
     */
    private void otherVariableActions() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        // Attached to the end date only while a start date is set, so an end date by itself never
        // triggers a reload.
        final InvalidationListener dpkEndDateListener = observable -> refresh();
        // When the start date changes, the table reloads only if an end date is already set. A new
        // start date enables the end picker and attaches its listener; clearing the start date
        // detaches that listener first, so clearing and disabling the end picker does not reload.
        final ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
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
        // Lets SearchRecord react to the new combo choice before the rows are reloaded with its
        // date criteria.
        final InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter. The combo, start and end listeners are detached around each
        // programmatic change, so none of the resets triggers a reload of its own and only the
        // single refresh at the end runs.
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
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            refresh();
        });

        // Shows the overlay, stacks a new insert form on top and gives it the root and overlay so
        // it can remove itself and hide the overlay.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            PriceListInsert priceInsert = new PriceListInsert(model);
            view.getChildren().add(priceInsert.getView());
            priceInsert.root = view;
            priceInsert.pane = pane;
            priceInsert.productChange = productChange;
            // When the form fires productChange, the barcode, product and company suggestions are
            // queried again so new entries appear.
            productChange.addListener((InvalidationListener) observable -> {
                barcodeAutoFill();
                productAutoFill();
                companyAutoFill();
            });
            // Stores this screen's refresh button on the shared Model.
            model.setBtnRefresh(btnRefresh);
          
        });
          btnEdit.setOnAction(event -> edit());
         
          btnDelete.setOnAction(event ->  delete(event));
          // A row must be selected, but the report receives the whole table and the current combo
          // and date filters; it is generated inside the LoadingBar task that was added to the
          // view.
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
        // Reloads the rows and also requeries all three suggestion lists, which otherwise change
        // only through productChange.
        btnRefresh.setOnAction(event  -> {
            refresh();
            productAutoFill();
            barcodeAutoFill();
            companyAutoFill();
        });
        
    }
    
     /**
      * Builds the company suggestions from the distinct non-empty company names in tbl_product,
      * which covers every product, not only priced ones. Choosing a suggestion calls refresh. The
      * connection closes with the try block, and errors are only logged.
      */
     private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Product name suggestions are limited to products that have price list rows, through the join
     * from tbl_price_list.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(p_name) FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, pNameAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same approach as the product names, but lists the distinct barcodes of priced products.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(barcode) FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Keeps the selection by position: the index is read before the items are replaced and handed
     * to Func afterwards. For example, if row 4 was selected, Func is asked to select row 4 of the
     * new list.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPriceList.getSelectionModel().getSelectedIndex();
        ObservableList<PriceListModel> list = productList();
        tblPriceList.setItems(list);
        fn.selectTableRow(tblPriceList, tableRow);
    }

    /**
     * Builds one query from all filters and returns the matching rows ordered by price list id. If
     * an SQLException occurs it is logged, and the rows read so far (possibly none) are returned.
     */
    private ObservableList<PriceListModel> productList() {
        ObservableList<PriceListModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        // No space is written before each AND or before ORDER BY, so the fragments from getLString
        // and getDateCriteria must supply their own trailing whitespace.
        String qry = "SELECT pl.id, pl.date, p.barcode, p.p_name, pl.batch_no, pl.purchase_price, pl.sales_price, pl.whole_sale_price, pl.comment"
                + " FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id WHERE p_name LIKE " + sql.getLString(txtProductName)
                + "AND barcode LIKE " + sql.getLString(txtBarcode)
                + "AND company_name LIKE " + sql.getLString(txtCompany)
                + searchRecord.getDateCriteria("pl.date") + "ORDER BY id";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // Column 1 is pl.id, stored as the model's id; Edit and Delete use it to find the
                // row, while the serial column numbers rows separately.
                int srNo = rs.getInt(1);
                LocalDate date=sql.getDateFormat(rs, "date");
                String barcode = rs.getString(3);
                String poductNmae = rs.getString(4);
                String batchNo = rs.getString(5);
                double purchasePrice = rs.getDouble(6);
                double salesPrice = rs.getDouble(7);
                double wholeSale = rs.getDouble(8);
                String comment = rs.getString(9);
                PriceListModel priceListModel = new PriceListModel(srNo,date,barcode, poductNmae, batchNo,purchasePrice,salesPrice,wholeSale, comment);
                list.add(priceListModel);
                
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
       
        return list;

    }
    /**
     * Binds each column to a PriceListModel property by name, so these strings must match the
     * model's getters. The serial column uses a line-number cell factory, so its numbers follow
     * the display order rather than the ids. The date column and all three price columns also get
     * formatters.
     */
    private void cellFactory(){
         TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        clmSaleItem.setCellValueFactory(new PropertyValueFactory<>("saleItem"));
        formatter.getClmReturnValueAmount(clmSaleItem);
        clmWholesalePrice.setCellValueFactory(new PropertyValueFactory<>("wholesalePrice"));
        formatter.getClmReturnValueAmount(clmWholesalePrice);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
    
    }
         /**
          * Needs a selected row. For each selected row it stacks a remarks form; Save requires
          * non-empty remarks and then a confirmation before it deletes. After the delete the form
          * is removed, the overlay hidden and the table reloaded.
          */
         private void delete(Event event) {
       
        SQL sql  = new SQL(this.model);
       PriceListModel model=tblPriceList.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
          ObservableList<PriceListModel> selected1 = tblPriceList.getSelectionModel().getSelectedItems();
        for (PriceListModel model1 : selected1) {
            model1.getBarcode();
            pane.setVisible(true);
                DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                view.getChildren().addAll(remarks.getView());
                remarks.details = "Delete record in Price List";
                remarks.root = view;
                remarks.pane = pane;
                remarks.btnSave.setOnAction(actionEvent -> {
                    if (remarks.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else {
                         if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> event.consume())) {
                             remarks.savedDetails();
                             // delete the selected row from tbl_price_list
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            // look up the product id
                           int id=0;
                            // The product id is looked up by name and barcode together; if no
                            // product matches, id stays 0.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product where p_name = " + sql.getPString(model1.getProductName()) + " and barcode = " + sql.getPString(model1.getBarcode()) + ""); 
                              if (rs.next()) {
                                 id = rs.getInt("id");
                              }
                               
                              // The delete matches both the product id and the price list id, so
                              // the row is removed only when both agree.
                              PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_price_list Where p_id ='"+id+"' And id='"+model1.getId()+"'");
                                ps.executeUpdate();
                                // The statement is prepared through dbCon, not through con, so its
                                // own connection is closed here; con closes at the end of the try
                                // block.
                                ps.getConnection().close();
                        } catch (SQLException ex) {
                             Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                             // If the last row was selected, the selection moves up one so it
                             // stays inside the shorter list after refresh. For example, with 5
                             // rows and index 4 selected, index 3 is selected and refresh keeps
                             // index 3.
                             int selRow2 = tblPriceList.getSelectionModel().getSelectedIndex();
                            if ((tblPriceList.getSelectionModel().getSelectedIndex()) == (tblPriceList.getItems().size() - 1)){
                                    selRow2--;
                                }
                            tblPriceList.getSelectionModel().select(selRow2);
                             remarks.root.getChildren().remove(remarks.view);
                            remarks.pane.setVisible(false);
                            refresh();
                         }
                        
                    }
                });
        }
        }
    }
        /**
         * Opens a PriceListInsert form in edit mode and fills it from the selected row; the
         * overlay and productChange are handled the same way as in Add.
         */
        private void edit() {
            PriceListModel model = tblPriceList.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            DateTimeFormatter.ofPattern("dd/MM/yyyy");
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
            });
            // A transparent form background lets the dim overlay show through around the edit
            // form.
            product.view.setStyle("-fx-background-color:transparent");
        ObservableList<PriceListModel> selected = tblPriceList.getSelectionModel().getSelectedItems();
          for(PriceListModel model1 : selected){
              product.dpkDate.setValue(model1.getDate());
              product.txtBarcode.setText(model1.getBarcode());
              // An empty batch number leaves the batch field blank and disabled; any other value
              // enables the field and shows the value.
              if(model1.getBatchNo().equals("")){
              product.txtBatchNo.setText("");
              product.txtBatchNo.setDisable(true);
              }else{
               product.txtBatchNo.setDisable(false);
              product.txtBatchNo.setText(model1.getBatchNo());
              }
              product.txtProductName.setText(model1.getProductName());
              // The prices and comment are read from the focused selected item, while the other
              // fields come from the loop variable.
              product.txtPurchasePrice.setText(String.valueOf(model.getPurchasePrice()));
              product.txtSaleItem.setText(String.valueOf(model.getSaleItem()));
              product.txtWholesalePrice.setText(String.valueOf(model.getWholesalePrice()));
              product.txtComment.setText(model.getComment());
             
              // The form receives this row's price list id together with the edit flag, and in
              // this mode Close is shown and Discard hidden.
              product.id = model1.getId();
              product.IsEdit = true;
              product.btnClose.setVisible(true);
              product.lblHeader.setText(hTrans.trans("edit_price_list"));
              product.btnDiscard.setVisible(false);
              // Deferred with runLater, so it runs after this handler returns and the text set
              // above is in place. It then hides the form's autocomplete popups and reloads its
              // batch number suggestions.
              Platform.runLater(() -> {
                product.productAutoFill.hide();
                product.barcodeAutoFill.hide();
                product.batchNoAutoList.hide();
                product.batchNoAutoFill();
              
            });
                  this.model.setBtnRefresh(btnRefresh);
           
          }
        }
        }
        
    }
