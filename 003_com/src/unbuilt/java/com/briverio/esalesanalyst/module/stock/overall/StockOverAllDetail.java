/*
 * Builds a JavaFX panel that lists the stock rows of one product, picked by the public barcode
 * field, with the summed quantity shown under the table. initUI lays out the header, the filter
 * controls and the table, choosing a horizontal or vertical filter bar from Setting.DESKTOP_RUN,
 * and then calls load to wire the listeners. Filter changes, the refresh and reset buttons and the
 * batch auto-list callback each call refreshStockDetail, which reloads rows through
 * stockListDetail, and then calculateTotalQty, which re-sums the footer. The caller must set
 * barcode, root and pane: the first load is queued with Platform.runLater, and btnCancel removes
 * the view from root and hides pane. Edit opens a StockEdit overlay filled from the selected row,
 * and Report builds a product-wise report that uses a product name looked up by barcode.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockOverAllDetail {

    private final StackPane view;
    private VBox vbxMain, vbxctn;
    private HBox hbxHader;
    private Pane content;
    private JFXButton btnClose;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    public Label lblHader;
    private HBox hbxImage;
    private JFXButton btnCancel;
    private HBox hbxRight;
    private JFXButton btnEdit, btnReport,btnRefresh;
    private HBox  hbxEdit;
    private JFXTextField txtSearch_By;
    private JFXDatePicker dpkExpiryDate;
    private TableView<StockOverAllModel> tblStockdetails;

    private TableColumn clmSrNo, clmDate, clmBatchNo, clmPurchasePrice, clmQty, clmTotalPurchase, clmExpiryDate, clmStockType, clmDescription;

    private HBox hbxFtrMain;
    private Label lblTotalQty, lblQty;
    /**
     * Barcode of the product whose rows are shown. Every query in this class filters
     * tbl_product.barcode by it, so it has to be assigned before the queued first load runs.
     */
    public String barcode;
    /**
     * Parent container that btnCancel removes this view from.
     */
    public StackPane root;
    /**
     * Overlay that btnCancel hides when this view closes.
     */
    public Pane pane;
    /**
     * Product name passed to StockProductWiseReport. It is filled by the report button's lookup
     * and keeps its last value if the lookup finds no row.
     */
    private String pName = "";
    /**
     * Dimmed layer (black at 0.30 opacity) stacked above the main layout. It is made visible while
     * a StockEdit form is open and handed to that form as edit.pane.
     */
    public Pane paneForStock;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are built from the shared model before initUI runs, because initUI takes the
     * combo box and both date pickers from searchRecord and every caption from hTrans.
     */
    public StockOverAllDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
       
        // The new StackPane is stored in the final field and passed to initUI in the same
        // expression.
        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {
        this.paneForStock = new Pane();
        
        vbxMain = new VBox(10);
        vbxctn = new VBox(10);
        hbxHader = new HBox();

        // Desktop runs lay the filter controls out in one row; other runs stack them, and the
        // orientation callbacks below rebuild that stack.
        if (Setting.DESKTOP_RUN) {
            this.content = new HBox();
        } else {
            this.content = new VBox();
        }

        this.btnClose = new JFXButton("X");
        // The period combo box and the start and end pickers come from searchRecord, so this class
        // only places them and listens to them.
        this.cbxSearchRecord = searchRecord.getComboBoxCriteria();
        this.dpkStartDate = searchRecord.getStartDateCriteria();
        this.dpkEndDate = searchRecord.getEndDateCriteria();

        hbxRight = new HBox();
        hbxEdit = new HBox();
        hbxImage = new HBox();
        btnCancel = new JFXButton();
        txtSearch_By = new JFXTextField();
        txtSearch_By.setId("batchNo");
        dpkExpiryDate = new JFXDatePicker();
        dpkExpiryDate.setId("expiryDate");
        tblStockdetails = new TableView();
        hbxImage = new HBox();
        // Starts hidden; only the edit action shows it.
        paneForStock.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForStock.setVisible(false);

        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report")); 
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        
        lblHader = new Label();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_Price"));
        clmQty = new TableColumn(hTrans.trans("quantity"));
        clmTotalPurchase = new TableColumn(hTrans.trans("total_purchase"));
        clmExpiryDate = new TableColumn(hTrans.trans("expiry_date"));
        clmStockType = new TableColumn(hTrans.trans("stock_type"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        lblTotalQty = new Label();
        lblQty = new Label(hTrans.trans("avail_qty") + " : ");

        hbxFtrMain =new HBox();
        hbxFtrMain.setPadding(new Insets(2));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");
        lblTotalQty.setStyle("-fx-text-fill: black;");
        lblQty.setStyle("-fx-text-fill: black;");
          lblTotalQty.getStyleClass().add("size_22");
            lblQty.getStyleClass().add("size_22");
        txtSearch_By.setPromptText(hTrans.trans("serch_by_batch"));
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        // Urdu gets its own header and button-bar style classes; any other language name falls
        // back to the default classes.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxEdit.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
            hbxEdit.getStyleClass().add("hbxRight");
        }
        
       
        tblStockdetails.setMinHeight(190);
        vbxMain.setPadding(new Insets(60));
        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        
       

        content.getStyleClass().add("hbx-content");

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxEdit, Priority.ALWAYS);

        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);
        
        tblStockdetails.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblStockdetails, Priority.ALWAYS);
        tblStockdetails.getColumns().addAll(clmSrNo, clmDate, clmBatchNo, clmPurchasePrice, clmQty, clmTotalPurchase, clmExpiryDate, clmStockType, clmDescription);
        hbxRight.getChildren().addAll(btnCancel);
        hbxEdit.getChildren().addAll(btnEdit,btnReport,btnRefresh);
      
        
      //responsive setting
      btnEdit.setMinWidth(60);
      btnReport.setMinWidth(60);
      btnRefresh.setMinWidth(60);
      
        
        // Desktop layout is built once: all filters and the edit/report/refresh bar share the
        // content row, and the header holds the title and the cancel button.
        if (Setting.DESKTOP_RUN) {
            vbxctn.setPadding(new Insets(10));
            VBox.setMargin(vbxctn, new Insets(10));
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearch_By,dpkExpiryDate,hbxEdit);
            hbxHader.getChildren().addAll(lblHader, hbxRight);
            hbxEdit.setAlignment(Pos.CENTER_RIGHT); 
        } else {
            this.content.setPadding(Insets.EMPTY);
             lblHader.setMinWidth(Double.NEGATIVE_INFINITY);
            HBox.setHgrow(txtSearch_By, Priority.ALWAYS);
            HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
            
            // Each of the two runnables clears hbxHader and content before adding children, so a
            // change of orientation moves the same controls instead of adding them twice. The
            // first runnable puts every filter on one row and adds the edit bar to the header. The
            // second stacks the edit bar, the period row with btnClose, and the batch and expiry
            // row.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxctn.setPadding(new Insets(5));
                vbxctn.setSpacing(0);
                
                hbxHader.getChildren().clear();
                
                HBox hbxCloseBtn = new HBox();
                this.content.getChildren().clear();
                hbxCloseBtn.setSpacing(5);
                hbxCloseBtn.setAlignment(Pos.CENTER_LEFT);
                hbxCloseBtn.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearch_By,
                        dpkExpiryDate);
                
                view.setPadding(new Insets(-50));
                content.getChildren().add(hbxCloseBtn);
                hbxHader.getChildren().addAll(lblHader, hbxEdit,hbxRight);
                
            }, () -> {
                hbxHader.getChildren().clear();
                this.content.getChildren().clear();
                
                HBox hbxDates = new HBox(10);
                HBox hbxCloseBtn = new HBox();
                hbxDates.setAlignment(Pos.CENTER);
                vbxctn.setPadding(new Insets(5));
                vbxctn.setSpacing(0);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtSearch_By, Priority.ALWAYS);
                HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);
                
                hbxDates.getChildren().addAll(cbxSearchRecord, dpkStartDate, dpkEndDate, btnClose);
                hbxCloseBtn.getChildren().addAll( txtSearch_By,dpkExpiryDate);
                hbxCloseBtn.setSpacing(5);
                view.setPadding(new Insets(-50));
                content.getChildren().addAll(hbxEdit, hbxDates, hbxCloseBtn);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
            });
        }
          // Footer showing the available-quantity caption and the total that calculateTotalQty
          // writes.
          hbxFtrMain.getChildren().addAll(lblQty,lblTotalQty);
        vbxctn.getChildren().addAll(hbxHader, content, tblStockdetails,hbxFtrMain);
        vbxMain.getChildren().addAll(vbxctn);

        // paneForStock is added after vbxMain so that, in the StackPane, it lies on top of the
        // whole form when it is shown.
        view.getChildren().addAll(vbxMain,paneForStock);

        hView.getUserPermissions(view, content, tblStockdetails, null, btnEdit, null, btnReport, btnRefresh,8);
 
        // load sets the default period and the listeners before the period list is trimmed below.
        load();
         // Removes the daily, monthly, previous-month and yearly entries from the period choices
         // for this view.
         cbxSearchRecord.getItems().removeAll(hTrans.trans("daily"),hTrans.trans("monthly"), hTrans.trans("previous_month"), hTrans.trans("yearly"));
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Collects the distinct batch numbers stocked for the current barcode and gives them to
     * sql.setAutoList as suggestions for txtSearch_By. The callback reloads the table and the
     * total when a suggestion is used.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.batch_no) FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode="
                    + sql.getPString(barcode));

            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            sql.setAutoList(txtSearch_By, list, null, () -> {
                refreshStockDetail();
                calculateTotalQty();
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps the selected row position across a reload. The old index is read before setItems
     * replaces the rows, and it is -1 when nothing was selected. selectFirst gives a default, and
     * fn.selectTableRow is then given the old index.
     */
    public void refreshStockDetail() {
        Func fn = new Func(model);
        int tableRow = tblStockdetails.getSelectionModel().getSelectedIndex();

        ObservableList<StockOverAllModel> list = stockListDetail();
        tblStockdetails.setItems(list);
        tblStockdetails.getSelectionModel().selectFirst();
        fn.selectTableRow(tblStockdetails, tableRow);
    }

    /**
     * Builds one query from the barcode plus every active filter and maps each row to a
     * StockOverAllModel. An SQLException is logged, and the rows read so far are returned, which
     * may be none.
     */
    private ObservableList<StockOverAllModel> stockListDetail() {

        ObservableList<StockOverAllModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            String query = "SELECT * FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode="
                    + sql.getPString(barcode);
            
           
            // The expiry filter is an exact match on the chosen date and is skipped when no date
            // is picked.
            if (dpkExpiryDate.getValue() != null) {
                query =query+" and s.expiry_date = '"+dpkExpiryDate.getValue()+"'";
            }
            // The batch filter is added only when the search text is non-empty, so a cleared field
            // shows every batch.
            if (!txtSearch_By.getText().isEmpty()) {
                query = query + " AND s.batch_no = " + sql.getPString(txtSearch_By) + "";
            }
             // The period condition from searchRecord is appended last, after the product, expiry
             // and batch conditions.
             query = query + searchRecord.getDateCriteria("s.date");
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String batchNo = rs.getString("batch_no");
                double qty = rs.getDouble("quantity");
                String stockType = rs.getString("stock_type");
                LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                double purchasePrice = rs.getDouble("pur_price");
                // Row value is price times signed quantity. For example, price 50 with quantity -4
                // gives -200, which the next check turns into 0.
                double totalPurchase = purchasePrice * qty;
                String description = rs.getString("description");
                // Negative and zero totals both become 0, so outgoing rows never show a negative
                // purchase value.
                if (totalPurchase < 0 || totalPurchase == 0) {
                    totalPurchase = 0;
                }

                StockOverAllModel productViewModel = null;
                // Invoice, stock-out and invoice-return rows carry NaN for price and total instead
                // of a number. "Invoice" and "Invoice Return" are compared as literal strings,
                // while stock-out is compared with its translated caption.
                if (stockType != null && (stockType.equals("Invoice") || stockType.equals(hTrans.trans("stock_out")) || stockType.equals("Invoice Return"))) {
                    purchasePrice = Double.NaN;
                    totalPurchase = Double.NaN;
                }
                // getDouble returns 0 for an SQL NULL, so the raw string is checked to tell a
                // missing price from a real zero; a missing price also becomes NaN.
                if (rs.getString("pur_price") == null) {
                    purchasePrice = Double.NaN;
                    totalPurchase = Double.NaN;
                }

                productViewModel = new StockOverAllModel(id,date,batchNo,purchasePrice,qty,totalPurchase,expiryDate,stockType,description);
                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
    

    /**
     * Binds each column to a StockOverAllModel property by name, so these strings must match the
     * model's getters. The serial column has no value factory; its cells come from the line-number
     * cell factory.
     */
    public void cellFactoryOverAll()
    {
         TableValueFormatter formatter = new TableValueFormatter();
          TableViewSerialNo views = new TableViewSerialNo();
         clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        clmQty.setCellValueFactory(new PropertyValueFactory<>("qty"));
        formatter.getClmReturnValueQty(clmQty);
        clmTotalPurchase.setCellValueFactory(new PropertyValueFactory<>("totalPurchase"));
        formatter.getClmReturnValueAmount(clmTotalPurchase);
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        formatter.getClmReturnValueDate(clmExpiryDate);
        clmStockType.setCellValueFactory(new PropertyValueFactory<>("stockType"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
       
    }

    /**
     * The default period is set before otherVariableActions attaches its listeners, so applying
     * the default does not trigger an extra reload.
     */
    private void load() {
        searchRecord.setDefaultCriteria1();
        otherVariableActions();
        Func fn = new Func(model);
        
        fn.getTForRead(tblStockdetails, "tblStockDetail");
        fn.getTForWrite(tblStockdetails, "tblStockDetail");

        // Registers btnCancel for a keyboard shortcut; the cancel handler clears this again by
        // passing null in every slot.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void otherVariableActions() {
        
         // The first load, the column binding, the total and the batch suggestions are queued on
         // the FX thread. This lets a caller assign barcode after the constructor returns and
         // before the queue runs.
         Platform.runLater(() -> {
        
            refreshStockDetail();
            cellFactoryOverAll();
            calculateTotalQty();
            batchNoAutoFill();
            btnCancel.requestFocus();
        });
        
         // <editor-fold defaultstate="collapsed" desc="Code For dpkStartDate and dpkEndDate">
        InvalidationListener dpkEndDateListener = (observable) -> {
            refreshStockDetail();
             calculateTotalQty();
             
        };
        
        // The end-date listener is attached only once a start date exists. Clearing the start date
        // detaches it, clears the end date and disables its picker, so an end date cannot stand on
        // its own.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshStockDetail();
                 calculateTotalQty();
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
        // </editor-fold> 
        
        // <editor-fold defaultstate="collapsed" desc="Code For cbxSearchRecord">
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refreshStockDetail();
            calculateTotalQty();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // </editor-fold>
        
         // <editor-fold defaultstate="collapsed" desc="Code For dpkExpiryDate">
      InvalidationListener dpkExpiryDateListener = (observable) -> {
            refreshStockDetail();
             calculateTotalQty();
       
        };
      dpkExpiryDate.valueProperty().addListener(dpkExpiryDateListener);
      
      // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Code For btnClose">
        btnClose.setOnAction(event -> {
                cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
                searchRecord.setDefaultCriteria1();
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
                
                txtSearch_By.clear();
                
                dpkExpiryDate.valueProperty().removeListener(dpkExpiryDateListener);
                dpkExpiryDate.setValue(null);
                dpkExpiryDate.valueProperty().addListener(dpkExpiryDateListener);

                refreshStockDetail();
                calculateTotalQty();
        });
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Edit Button Action">
        btnEdit.setOnAction(event -> {
            paneForStock.setVisible(true);
            
            Formatter formatter = new Formatter();
            DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            ReturnValue rv = new ReturnValue();
            StockEdit edit = new StockEdit(model);
            view.getChildren().add(edit.getView());
            edit.root = view; 
            edit.pane = paneForStock;
            
            ObservableList<StockOverAllModel> selected = tblStockdetails.getSelectionModel().getSelectedItems();
            // Inside this loop, model is the selected table row and hides the shared Model field.
            // The default TableView selection mode is single, so this fills the form from one row.
            for (StockOverAllModel model : selected) {
                edit.dpxDate.setValue(model.getDate());
                edit.cboxStockType.setValue(model.getStockType());
                edit.txtBatchNo.setText(model.getBatchNo());
                // Price and quantity are set in a later FX pulse. The quantity is stored without
                // its minus sign, so a row of -5.0 shows as "5.0" and edit.quantity holds 5.0.
                Platform.runLater(() -> {
                    edit.txtPurchasePrice.setText(String.valueOf(model.getPurchasePrice()));
                    edit.txtQuantity.setText(String.valueOf(model.getQty()).replaceAll("-", ""));
                    edit.quantity = new AtomicReference<>(rv.getValuDouble(String.valueOf(model.getQty()).replaceAll("-", "")));
                });
                edit.txtBarcode.setText(barcode);
                if (model.getExpiryDate() != null) {
                    edit.dpkExpiryDate.setValue(model.getExpiryDate());
                }
                edit.txtDiscription.setText(model.getDescription());
                // The form receives the stock row's id and is switched into edit mode. Barcode,
                // product name and stock type are locked, leaving date, batch, price, quantity,
                // expiry and description editable.
                edit.newProductId = model.getId();
                edit.isEdit = true;
                edit.txtBarcode.setDisable(true);
                edit.txtProductName.setDisable(true);
                edit.cboxStockType.setDisable(true);
              }
            // Outside the loop, model is the shared Model again. It is given btnRefresh.
            model.setBtnRefresh1(btnRefresh);
        });
        // </editor-fold>
        
         SQL sql = new SQL(model);
        // <editor-fold defaultstate="collapsed" desc="Code For btnReport">
        btnReport.setOnAction(event -> {
            // The local model hides the Model field, which is why the loading bar below uses
            // this.model.
            StockOverAllModel  model = tblStockdetails.getSelectionModel().getSelectedItem();

            // A report needs a selected row; without one, an error alert is shown and nothing is
            // queried.
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                 try (java.sql.Connection con = dbCon.getConnection()) {
       // Looks up the product name for the barcode into pName before the report task starts. An
       // SQLException is logged, and the report still runs with the previous name.
       ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product WHERE barcode = "+sql.getPString(barcode));

            while (rs.next()) {
                 pName = rs.getString("p_name");
            }
    } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
              // Report generation runs inside loadingBar.task. It receives the table and the
              // period controls, so it reflects the current filters and rows.
              loadingBar.task(view, ()->{
                  StockProductWiseReport reports = new StockProductWiseReport(this.model, tblStockdetails, cbxSearchRecord, dpkStartDate, dpkEndDate,pName);
                  reports.reportGenerate();
              });  
            }

        });
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Code For btnRefresh">
        btnRefresh.setOnAction(event -> {
            refreshStockDetail();
                calculateTotalQty();
        });
        // </editor-fold>
        
         // <editor-fold defaultstate="collapsed" desc="Code For exitAction">
        btnCancel.setOnAction(event -> {
            root.getChildren().remove(this.getView());
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // </editor-fold>
        
         // <editor-fold defaultstate="collapsed" desc="Table selected item">
       tblStockdetails.getSelectionModel().selectedItemProperty()
               .addListener((obs, oldSelection, newSelection) -> {
                      if (newSelection != null && hView.isEditData) {
                if (newSelection.getStockType().equals(hTrans.trans("stock_in"))
                        || newSelection.getStockType().equals(hTrans.trans("stock_out"))
                        || newSelection.getStockType().equals(hTrans.trans("opening_stock"))) {
                    btnEdit.setDisable(false);

                } else {
                    btnEdit.setDisable(true);

                }
            }

        });
       // </editor-fold>

    }
    
     /**
      * Sums the signed quantities of the rows now in the table. For example, rows of 10, -3 and 5
      * give 12. An empty table gives 0.0, which the formatter turns into the footer text.
      */
     private void calculateTotalQty() {
        Formatter formatter = new Formatter();
        ObservableList<StockOverAllModel> sel = tblStockdetails.getItems();
        double totalQty = 0.0;

        for (StockOverAllModel model : sel) {
            totalQty += model.getQty();
        }
        lblTotalQty.setText(formatter.getQtyVal(totalQty).toPlainString());
    
    }
  
   
}
