/*
 * Shows price-list rows joined with their products, lets the user edit five price values on each
 * row, and writes the edited rows back to tbl_price_list. Every filter (the SearchRecord period
 * and date pickers, product name, barcode, company, category and unit choice) ends in refresh(),
 * which runs productList() again and swaps the table items while keeping the selected row index.
 * productList() gives each row a read-only checkbox and five text fields, and listeners tick the
 * box whenever any field differs from its loaded value. updatePrices() writes only the ticked
 * rows, dividing by the same size factor used for display, and on success removes this view from
 * the public root field.
 */
package com.briverio.esalesanalyst.module.product.pricelist.updateprices;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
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

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Controls are held in fields so that the listeners wired in otherVariableActions and the two
 * layout lambdas can all reach the same instances.
 */
public class UpdatePrices {

    private final StackPane view;
    private VBox vbxMain;
    private Pane content;
    private HBox hbxRight;
    private JFXTextField txtProductName, txtBarcode, txtCompany, txtCategory;
    /**
     * cbxSearchByProductUom holds the translated texts for base and secondary unit; productList
     * compares its selection against the translated base unit text to choose the size factor.
     */
    private JFXComboBox<String> cbxSearchByProductUom, cbxSearchRecord;
    /**
     * Both pickers come from searchRecord, so their values are what searchRecord.getDateCriteria
     * turns into the date clause of the query.
     */
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private Label lblHeader;
    private JFXButton btnUpdate, btnClose;
    private TableView<UpdatePricesModel> tblPriceList;
    private TableColumn<UpdatePricesModel, Integer> clmSerial;
    private TableColumn<UpdatePricesModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<UpdatePricesModel, JFXCheckBox> clmStatus;
    private TableColumn<UpdatePricesModel, String> clmBarcode, clmProductName, clmBatchNo;
    private TableColumn<UpdatePricesModel, Double> clmPurchasePrice, clmSaleItem, clmWholesalePrice, clmComment, clmMrp;
    /**
     * Each popup is rebuilt by its autofill method and set to null once its text field is no
     * longer showing.
     */
    private JFXAutoCompletePopup<String> pNameAutoList, barcodeAutoList, companyAutoList, categoryAutoList;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;

    private final DbConnection dbCon;
    /**
     * Parent of getView(), assigned from outside; updatePrices removes the view from it after a
     * successful save, so it must be set before the update button is used.
     */
    public StackPane root;

    /**
     * Helpers are built around the shared model before initUI runs, since initUI ends in load()
     * and therefore already queries the database during construction.
     */
    public UpdatePrices(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(this.view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("update_prices"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnUpdate = new JFXButton(hTrans.trans("update"));
        hbxRight.getChildren().addAll(btnUpdate);

        btnClose = new JFXButton("X");

        // The period combo and date pickers are taken from SearchRecord rather than created here,
        // so the date clause it builds follows what the user picks in them.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("products_name"));
        txtProductName.setId("product");
        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtBarcode.setId("barcode");
        txtCompany = new JFXTextField();
        txtCompany.setPromptText(hTrans.trans("company_name"));
        txtCompany.setId("company");
        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category"));
        // Base unit is the default, so prices first appear multiplied by product size.
        cbxSearchByProductUom = new JFXComboBox<>();
        cbxSearchByProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));

        // The table grows vertically to take the space left under the header and filter rows.
        tblPriceList = new TableView<>();
        tblPriceList.setMinHeight(190);
        tblPriceList.setPrefWidth(1000);
        tblPriceList.setTableMenuButtonVisible(true);
        tblPriceList.setPlaceholder(new Label(hTrans.trans("no_content")));
        VBox.setVgrow(tblPriceList, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmStatus = new TableColumn<>(hTrans.trans("status"));
        clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price"));
        clmSaleItem = new TableColumn<>(hTrans.trans("sales_price"));
        clmWholesalePrice = new TableColumn<>(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmMrp = new TableColumn<>(hTrans.trans("mrp"));

        // The list handed to the settings manager holds all eleven columns created above, in
        // display order.
        new TableSettingsManager(model).initialize(tblPriceList, "tblPriceList", Arrays.asList(clmSerial, clmDate, clmStatus, clmBarcode, clmProductName, clmBatchNo, clmPurchasePrice, clmSaleItem, clmWholesalePrice, clmComment, clmMrp));

        // On desktop the layout is built once as a single row; elsewhere it is rebuilt each time
        // the orientation changes.
        if (Setting.DESKTOP_RUN()) {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            HBox content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtProductName, txtBarcode, txtCompany, txtCategory, cbxSearchByProductUom);
            vbxMain.getChildren().addAll(hbxHeader, content, tblPriceList);

        } else {
            // Each of the two callbacks first clears vbxMain so the header, filters and table are
            // not added twice; the same control instances are then placed into a freshly created
            // content box.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                // Growing priority lets these filters share the extra width of the row, while the
                // close button and product name field keep their preferred width.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);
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
                HBox hbxSearchBy = new HBox();
                hbxSearchBy.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtProductName, hbxSearchBy, txtCategory, cbxSearchByProductUom);
                vbxMain.getChildren().addAll(hbxHeader, content, tblPriceList);
                // The date row takes no space while the start picker is hidden, which btnClose
                // does whenever the period is not custom.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        view.getChildren().addAll(vbxMain);
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // The period is set before otherVariableActions adds the combo listener, so this
        // assignment triggers no refresh; the single refresh below then fills the table once.
        cbxSearchRecord.setValue("Overall");
        otherVariableActions();
        cellFactory();
        refresh();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Loads the four suggestion lists, then wires the filter listeners and the close and update
     * buttons.
     */
    private void otherVariableActions() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        categoryNameAutoFill();

        // Attached to the end picker only while a start date is set; any change, including
        // clearing, reloads the table.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };

        // Picking a start date reloads only when an end date already exists, so a half-filled
        // range does not query. A null start removes the end listener before clearing the end
        // picker, so that clearing does not fire a reload.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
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

        // A custom period does not reload here, because the user still has to pick dates and the
        // date listeners reload then.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter to its default. The period and start date listeners are detached
        // while their values change, so the resets do not each reload, and one refresh runs at the
        // end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays visible only when the reset period is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // The end listener is left detached; the start listener attaches it again when a new
            // start date is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtCategory.clear();
            // If the unit was secondary, this assignment fires the unit listener, which reloads
            // before the final refresh.
            cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));
            refresh();

        });

        // Unit changes reload because the shown prices are scaled by product size only in base
        // unit mode.
        cbxSearchByProductUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            refresh();
        });

        btnUpdate.setOnAction(event -> {
            updatePrices();
        });

    }

    /**
     * For each ticked row the shown prices are divided by the row's size and written by id. For
     * example, with size "12" a shown sales price of 60.0 is stored as 5.0; in secondary unit mode
     * size is "1" and values are stored as shown.
     */
    private void updatePrices() {

        ReturnValue rv = new ReturnValue();

        // The rows are the ones built by the last refresh, each carrying its own text fields and
        // size.
        ObservableList<UpdatePricesModel> list = tblPriceList.getItems();
        SQLException failure = null;

        // The loop variable shadows the model field, so inside the loop model means the table row,
        // not the shared application model.
        for (UpdatePricesModel model : list) {
            // The checkbox is set only by the text listeners in productList, never by a click.
            if (model.getStatus().isSelected()) {
                try {
                    // Prices are stored per single item, so the shown values are divided by the unit size
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list SET purchase_price=?,sales_price=?,whole_sale_price=?,comment=?,mrp=? WHERE id=?");
                    ps.setDouble(1, rv.getValueDouble(model.getPurchasePrice()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(2, rv.getValueDouble(model.getSaleItem()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(3, rv.getValueDouble(model.getWholesalePrice()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(4, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(5, rv.getValueDouble(model.getMrp()) / rv.getValueDouble(model.getSize()));
                    // getId is the pl.id read as srNo in productList.
                    ps.setInt(6, model.getId());
                    ps.executeUpdate();
                    // The connection behind each statement is closed after its row is written.
                    ps.getConnection().close();

                } catch (SQLException ex) {
                    // A failed row is logged and the loop continues. The remaining ticked rows are
                    // still written, and an error alert replaces the success alert.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    // Only the last exception is kept, and its message is the one shown.
                    failure = ex;
                }

            }
        }

        // On failure the view stays open and no refresh is fired, although the rows that succeeded
        // are already written.
        if (failure != null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), failure.getMessage());
            return;
        }

        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
        root.getChildren().remove(getView());
        // Fires the refresh button held by the shared model once the view has been removed.
        model.getBtnRefresh().fire();
    }

    /**
     * Rebuilds the company suggestions from distinct company names in tbl_product; the old popup's
     * suggestions are cleared before a new popup replaces it.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }
        companyAutoList = new JFXAutoCompletePopup<>();

        // try-with-resources closes the connection at the end, so every row is read into the list
        // before the block ends.
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            // The text field, the names, the popup and refresh as the action are handed together
            // to the shared SQL helper.
            sql.setAutoList(txtCompany, list, companyAutoList, this::refresh);
            // treeShowing turns false when the field leaves a showing window, and the popup
            // reference is then dropped.
            TreeShowing.treeShowing(txtCompany).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggestions come from tbl_category itself, so categories with no products are offered too.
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
            TreeShowing.treeShowing(txtCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Names come through a join from tbl_price_list, so only products that have price-list rows
     * are offered; a price row without a product contributes a null name.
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
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(p_name) FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, pNameAutoList, this::refresh);
            TreeShowing.treeShowing(txtProductName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    pNameAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Barcodes use the same join as product names, so only products with price rows appear.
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
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(barcode) FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, this::refresh);
            TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * setItems replaces the rows and their selection, so the index read beforehand is handed to
     * selectTableRow to select the same position again.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPriceList.getSelectionModel().getSelectedIndex();
        ObservableList<UpdatePricesModel> list = productList();
        tblPriceList.setItems(list);
        fn.selectTableRow(tblPriceList, tableRow);
    }

    /**
     * Builds the filtered query, binds the five LIKE patterns and creates the editable controls
     * for each row. If a SQL error occurs it is logged and the rows gathered so far are returned.
     */
    private ObservableList<UpdatePricesModel> productList() {

        ObservableList<UpdatePricesModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();

        // Because the filters use LIKE on joined columns, a price row whose product, company or
        // category is NULL never matches, even with the empty pattern "%%". The date clause is
        // appended straight before ORDER BY, so it has to supply its own spacing.
        String qry = "SELECT pl.id, pl.date, p.barcode, p.p_name, pl.batch_no, pl.purchase_price, pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, p.size"
                + " FROM tbl_price_list AS pl"
                + " LEFT JOIN tbl_product AS p ON pl.p_id = p.id"
                + " LEFT JOIN tbl_category as c on c.id = p.category"
                + " WHERE p_name LIKE ? "
                + "AND barcode LIKE ? "
                + "AND company_name LIKE ? "
                + "AND c.category_name LIKE ? "
                + "AND company_name LIKE ? "
                + searchRecord.getDateCriteria("pl.date")
                + "ORDER BY id";

        // Both statement and connection close when the block ends, which also closes the result
        // set.
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(qry)) {
            // Parameters 3 and 5 both receive the company pattern, since company_name appears
            // twice in the WHERE clause.
            ps.setString(1, likePattern(txtProductName));
            ps.setString(2, likePattern(txtBarcode));
            ps.setString(3, likePattern(txtCompany));
            ps.setString(4, likePattern(txtCategory));
            ps.setString(5, likePattern(txtCompany));
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                // The first column is pl.id, not a running number; updatePrices uses it as the row
                // key.
                int srNo = rs.getInt(1);

                JFXCheckBox cbxStatus = new JFXCheckBox();
                // Mouse transparency keeps the user from toggling the box; only edits to the
                // prices change it.
                cbxStatus.setMouseTransparent(true);

                LocalDate date = sql.getDateFormat(rs, "date");
                String barcode = rs.getString(3);
                String productName = rs.getString(4);
                String batchNo = rs.getString(5);
                String size;

                // Base unit shows prices multiplied by the product size, secondary unit shows them per item
                if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rs.getString(11);
                    // A size at or below zero is replaced by "1", so both display scaling and the
                    // later division in updatePrices use 1. For example, size 12 and a stored
                    // purchase price of 2.5 show as 30.0.
                    if (rv.getValueDouble(size) <= 0) {
                        size = "1";
                    }
                } else {
                    size = "1";
                }

                // The loaded values are captured here so the listeners below compare against what
                // was first shown.
                double purchasePrice = rs.getDouble(6) * rv.getValueDouble(size);
                double salePrice = rs.getDouble(7) * rv.getValueDouble(size);
                double wholesalePrice = rs.getDouble(8) * rv.getValueDouble(size);
                double commentPrice = rs.getDouble(9) * rv.getValueDouble(size);
                double mrpPrice = rs.getDouble(10) * rv.getValueDouble(size);

                TextField txtPurchasePrice = new TextField();
                // String.valueOf on the double gives texts such as "30.0", so an untouched field
                // parses back to exactly the loaded value.
                txtPurchasePrice.setText(String.valueOf(rs.getDouble(6) * rv.getValueDouble(size)));

                TextField txtSalePrice = new TextField();
                txtSalePrice.setText(String.valueOf(rs.getDouble(7) * rv.getValueDouble(size)));

                TextField txtWholesale = new TextField();
                txtWholesale.setText(String.valueOf(rs.getDouble(8) * rv.getValueDouble(size)));

                TextField txtComment = new TextField();
                txtComment.setText(String.valueOf(rs.getDouble(9) * rv.getValueDouble(size)));

                TextField txtMRP = new TextField();
                txtMRP.setText(String.valueOf(rs.getDouble(10) * rv.getValueDouble(size)));

                Func fn = new Func(model);
                fn.focusChangeOnTextFieldClick(txtPurchasePrice, tblPriceList, "getPurchasePrice");
                fn.focusChangeOnTextFieldClick(txtSalePrice, tblPriceList, "getSaleItem");
                fn.focusChangeOnTextFieldClick(txtWholesale, tblPriceList, "getWholesalePrice");
                fn.focusChangeOnTextFieldClick(txtComment, tblPriceList, "getComment");
                fn.focusChangeOnTextFieldClick(txtMRP, tblPriceList, "getMRP");
                fn.cursorSmoothScroll(tblPriceList);

                // Restricts the five fields to floating point input, so parsing them in the
                // listeners and in updatePrices expects numeric text.
                InputRestrict input = new InputRestrict();
                input.setFloatingPointValidation(txtPurchasePrice);
                input.setFloatingPointValidation(txtSalePrice);
                input.setFloatingPointValidation(txtWholesale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtMRP);

                // The row is marked for update as soon as any price differs from the loaded one
                txtPurchasePrice.textProperty().addListener((observable, oldValue, newValue) -> cbxStatus.setSelected(rv.getValueDouble(txtPurchasePrice) != purchasePrice
                        || rv.getValueDouble(txtSalePrice) != (salePrice)
                        || rv.getValueDouble(txtWholesale) != (wholesalePrice)
                        || rv.getValueDouble(txtComment) != (commentPrice)
                        || rv.getValueDouble(txtMRP) != (mrpPrice)
                ));

                // Each of the five fields has the same listener, so editing any one re-checks all
                // five. Exact double comparison means retyping "30" over a loaded 30.0 unticks the
                // row again.
                txtWholesale.textProperty().addListener((observable, oldValue, newValue) -> cbxStatus.setSelected(rv.getValueDouble(txtPurchasePrice) != purchasePrice
                        || rv.getValueDouble(txtSalePrice) != (salePrice)
                        || rv.getValueDouble(txtWholesale) != (wholesalePrice)
                        || rv.getValueDouble(txtComment) != (commentPrice)
                        || rv.getValueDouble(txtMRP) != (mrpPrice)
                ));

                txtSalePrice.textProperty().addListener((observable, oldValue, newValue) -> cbxStatus.setSelected(rv.getValueDouble(txtPurchasePrice) != purchasePrice
                        || rv.getValueDouble(txtSalePrice) != (salePrice)
                        || rv.getValueDouble(txtWholesale) != (wholesalePrice)
                        || rv.getValueDouble(txtComment) != (commentPrice)
                        || rv.getValueDouble(txtMRP) != (mrpPrice)
                ));

                txtComment.textProperty().addListener((observable, oldValue, newValue) -> cbxStatus.setSelected(rv.getValueDouble(txtPurchasePrice) != purchasePrice
                        || rv.getValueDouble(txtSalePrice) != (salePrice)
                        || rv.getValueDouble(txtWholesale) != (wholesalePrice)
                        || rv.getValueDouble(txtComment) != (commentPrice)
                        || rv.getValueDouble(txtMRP) != (mrpPrice)
                ));

                txtMRP.textProperty().addListener((observable, oldValue, newValue) -> cbxStatus.setSelected(rv.getValueDouble(txtPurchasePrice) != purchasePrice
                        || rv.getValueDouble(txtSalePrice) != (salePrice)
                        || rv.getValueDouble(txtWholesale) != (wholesalePrice)
                        || rv.getValueDouble(txtComment) != (commentPrice)
                        || rv.getValueDouble(txtMRP) != (mrpPrice)
                ));

                // The size string is stored on the row so updatePrices divides by the same factor
                // used here.
                UpdatePricesModel pModel = new UpdatePricesModel(srNo, cbxStatus, date, barcode, productName, batchNo, txtPurchasePrice, txtSalePrice, txtWholesale, txtComment, txtMRP, size);

                list.add(pModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * A null text counts as empty, giving "%%", which matches any non-null value; a % or _ typed
     * by the user acts as a LIKE wildcard.
     */
    private static String likePattern(TextField field) {
        String text = field.getText();
        return "%" + (text == null ? "" : text) + "%";
    }

    /**
     * PropertyValueFactory finds values through getters on UpdatePricesModel whose names are built
     * from these strings, so they must match the model's property names.
     */
    private void cellFactory() {
        final TableValueFormatter formatter = new TableValueFormatter();

        // The serial column numbers rows by position through its cell factory and has no value
        // factory.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory( new PropertyValueFactory<>("date"));
        // The formatter is applied to the date column after its value factory is set.
        formatter.getClmReturnValueDate(clmDate);
        clmStatus.setCellValueFactory( new PropertyValueFactory<>("status"));
        clmBarcode.setCellValueFactory( new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory( new PropertyValueFactory<>("productName"));
        clmBatchNo.setCellValueFactory( new PropertyValueFactory<>("batchNo"));
        clmPurchasePrice.setCellValueFactory( new PropertyValueFactory<>("purchasePrice"));
        clmSaleItem.setCellValueFactory( new PropertyValueFactory<>("saleItem"));
        clmWholesalePrice.setCellValueFactory( new PropertyValueFactory<>("wholesalePrice"));
        clmComment.setCellValueFactory( new PropertyValueFactory<>("comment"));
        clmMrp.setCellValueFactory( new PropertyValueFactory<>("mrp"));

    }
}
