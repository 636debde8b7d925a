/*
 * Builds a revenue detail screen: filter controls, a table of rows read from vew_revenue, and a
 * footer showing the total of the listed amounts. The constructor creates helpers from one shared
 * model, and initUI lays out the controls and then calls load, which sets cell factories, fills
 * the table and wires every listener. The table is only ever rebuilt through refresh, which runs
 * the filtered query in getRevenueList, restores the selected row and recomputes the footer total.
 * Add, edit and delete open an overlay on the same root StackPane and show the shared back pane
 * behind it; the overlay hides that pane again when it closes.
 */
package com.briverio.esalesanalyst.module.revenue.detail;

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
import com.briverio.esalesanalyst.module.revenue.detail.insert.RevenueInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Owns one revenue screen; its root StackPane holds the form, the hidden back pane, and any insert
 * or remarks overlays stacked above them.
 */
public class RevenueDetail {

    /*
    ===============================================
                  Variable Declaration
    ===============================================
     */
    //control initialization
    private final StackPane view;
    /**
     * Holds the header, the filter area, the table and the footer, in that order, on every layout
     * path.
     */
    private VBox vbxMain;
    /**
     * Typed as Pane because on mobile the header and filter area are rebuilt as either an HBox or
     * a VBox whenever the orientation changes.
     */
    private Pane hbxHeader;
    /**
     * The filter area that btnHideShow collapses and that is passed to getUserPermissions.
     */
    private Pane hbxContent;
    //
    private JFXButton btnClose, btnRefresh, btnReport, btnHideShow;
    /**
     * Comes from SearchRecord, so getDateCriteria and checkComboBoxVal read the same combo box and
     * date pickers that this screen shows.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Filters on the revenue_by column, not on a spender table.
     */
    private JFXTextField txtCategory, txtMoneySpender;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnEdit, btnAdd, btnDelete;
    private TableView<RevenueModel> tblRevenue;
    private TableColumn<RevenueModel, Integer> clmSerial;
    private TableColumn<RevenueModel, Integer> clmId;
    private TableColumn<RevenueModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<RevenueModel, String> clmCategory;
    private TableColumn<RevenueModel, String> clmDescription;
    private TableColumn<RevenueModel, Double> clmAmount;
    private TableColumn<RevenueModel, String> clmRevenueBy;
    /**
     * Package-private; its text is rewritten by getTotalRevenue on every refresh.
     */
    Label lblTotalRevenue;

    //pane initialization
    private Pane pane;
    /**
     * Both popups are rebuilt on each autofill call and set to null once their field leaves the
     * scene.
     */
    private JFXAutoCompletePopup<String> categoryAutoList;
    private JFXAutoCompletePopup<String> revenueByAutoList;

    //Class Instance
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /*
     ===============================================
                    constructor
     ===============================================
     */
    public RevenueDetail(Model model) {
        this.model = model;
        // The helpers must exist before initUI runs, because it reads translations, search
        // controls and permissions through them.
        searchRecord = new SearchRecord(this.model);
        hView = new View(this.model);
        hTrans = new Trans(this.model);
        alerts = new Alerts(this.model);
        dbCon = new DbConnection(this.model);
        view = new StackPane();
        // initUI ends by calling load, so the table is filled and all listeners are live when the
        // constructor returns.
        initUI(view);
    }

    /*
     ===============================================
                    initialization
     ===============================================
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("revenue_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Starts with the glyph used while the filter area is visible; the handler set in load
        // swaps the glyph on each toggle.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        // The combo box and both date pickers are taken from searchRecord rather than created
        // here, which keeps the date SQL fragment in step with what the user sees.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category"));
        txtCategory.setId("category");

        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setPromptText(hTrans.trans("revenue_by"));
        txtMoneySpender.setId("name");

        tblRevenue = new TableView<>();
        tblRevenue.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblRevenue.setMinHeight(190);
        tblRevenue.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblRevenue, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmId = new TableColumn<>(hTrans.trans("id"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmCategory = new TableColumn<>(hTrans.trans("category"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmRevenueBy = new TableColumn(hTrans.trans("revenue_by"));

        // Registers the table under the key "tblRevenue" with all seven columns, plus a second
        // list limited to the three text columns.
        new TableSettingsManager(this.model).initialize(tblRevenue, "tblRevenue",
                Arrays.asList(clmSerial, clmId, clmDate, clmCategory, clmDescription, clmAmount, clmRevenueBy),
                Arrays.asList(clmCategory, clmDescription, clmRevenueBy)
        );

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        Label lblTotalHeading = new Label(hTrans.trans("total_expenses"));
        lblTotalHeading.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalHeading.getStyleClass().add("size_22");
        // Empty until the first refresh calls getTotalRevenue.
        lblTotalRevenue = new Label();
        lblTotalRevenue.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalRevenue.getStyleClass().add("size_22");

        hbxFooter.getChildren().addAll(lblTotalHeading, lblTotalRevenue);

        // On desktop the layout is built once as single rows, and the hide/show button is both
        // hidden and unmanaged so it takes no space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the node drop out of layout whenever it is hidden.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(
                    btnClose,
                    cbxSearchRecord,
                    dpkStartDate,
                    dpkEndDate,
                    txtCategory,
                    txtMoneySpender
            );

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblRevenue, hbxFooter);

        } else {
            // PlatformSpecific gets two layouts: the first puts the header and filter groups side
            // by side in HBoxes, the second stacks them in VBoxes and stretches each field to the
            // full width.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // The same table, footer and filter controls are reused on every rebuild, so the
                // old children are cleared first to avoid adding them to vbxMain twice.
                vbxMain.getChildren().clear();

                // The fields are replaced on each rebuild, so they always point at the boxes
                // currently on screen.
                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(
                        btnClose,
                        cbxSearchRecord
                );
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(
                        dpkStartDate,
                        dpkEndDate
                );

                hbxContent.getChildren().addAll(
                        hbxButtons,
                        hbxDatePicker,
                        txtCategory,
                        txtMoneySpender
                );

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblRevenue, hbxFooter);
            }, () -> {

                vbxMain.getChildren().clear();

                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                // Hgrow has to be set on the control itself; it takes effect in whichever HBox the
                // control is added to.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(
                        cbxSearchRecord,
                        btnClose
                );
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(
                        dpkStartDate,
                        dpkEndDate
                );
                HBox hbxRevenue = new HBox();
                hbxRevenue.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(txtMoneySpender, Priority.ALWAYS);
                hbxRevenue.getChildren().addAll(
                        txtCategory,
                        txtMoneySpender
                );

                hbxContent.getChildren().addAll(
                        hbxButtons,
                        hbxDatePicker,
                        hbxRevenue
                );

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblRevenue, hbxFooter);

                // When dpkStartDate is hidden, as btnClose does for non-custom criteria, the whole
                // date row leaves the layout instead of leaving a gap.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // Added after vbxMain so it lies above the form; overlays added later lie above it.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        // Receives the root, the filter area, the table and five action buttons, so permission
        // rules can act on these exact controls.
        hView.getUserPermissions(view, hbxContent, tblRevenue, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 12);
        // Runs last, because load and the handlers it sets touch controls created above.
        load();
    }

    /*
     ===============================================
                        Getter
     ===============================================
     */
    public StackPane getView() {
        // Callers place this root StackPane into their own scene graph.
        return view;
    }

    /*
     ===============================================
                AutoFill Function
     ===============================================
     */
    //Category
    private void categoryAutoFill() {
        // Loads the distinct category names from vew_revenue and attaches them to txtCategory as
        // suggestions. The old popup's suggestions are cleared before a new popup is built, so
        // repeated calls from the add and refresh buttons do not keep stale entries.
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The result set is read fully inside the try block, while the connection is still
            // open.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(category_name) FROM vew_revenue");

            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            // Passes refresh as the callback, so the helper can reload the table from the
            // autocomplete field.
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);

            // TreeShowing reports false once the field is no longer shown in a window; the popup
            // reference is then dropped.
            TreeShowing.treeShowing(txtCategory).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;//realsed instance of this object
                }
            });

        } catch (SQLException ex) {
            // On a query failure the error is only logged, and the field keeps working with no
            // suggestions.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //money spender auto fill
    private void revenueByAutoFill() {
        // Same steps as categoryAutoFill, applied to the revenue_by column and txtMoneySpender.
        SQL sql = new SQL(model);
        if (revenueByAutoList != null) {
            revenueByAutoList.getSuggestions().clear();
            revenueByAutoList = null;
        }

        revenueByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(revenue_by) FROM vew_revenue");

            while (rs.next()) {
                list.add(rs.getString("revenue_by"));
            }
            sql.setAutoList(txtMoneySpender, list, revenueByAutoList, this::refresh);

            TreeShowing.treeShowing(txtMoneySpender).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    revenueByAutoList = null;//realsed instance of this object
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before setItems replaces the list, because the new list starts
     * with no selection. selectTableRow restores the row by position, not by record: if index 3
     * was selected before a filter change, index 3 of the new list is selected afterwards. The
     * total is then recomputed from the new items, so the footer always matches what the table
     * lists.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblRevenue.getSelectionModel().getSelectedIndex();
        ObservableList<RevenueModel> list = getRevenueList();
        tblRevenue.setItems(list);

        fn.selectTableRow(tblRevenue, tableRow);
        getTotalRevenue();
    }

    /*
    ===============================================
                    Table Fill
     ===============================================
     */
    private ObservableList<RevenueModel> getRevenueList() {
        // Runs one filtered query and maps each row to a RevenueModel; on an SQLException it logs
        // the error and returns whatever rows were read, possibly none.
        ObservableList<RevenueModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection();) {
            // The date fragment from searchRecord is appended as plain text after the two LIKE
            // placeholders, so the bound parameters stay at indexes 1 and 2.
            String query = "SELECT * FROM vew_revenue"
                    + " WHERE category_name LIKE ?"
                    + " AND revenue_by LIKE ?"
                    + searchRecord.getDateCriteria("date")
                    + " ORDER BY id";

            PreparedStatement ps = con.prepareStatement(query);
            // With an empty field the pattern is "%%", which matches every non-null value; under
            // standard SQL, rows whose category_name or revenue_by is NULL are still left out.
            ps.setString(1, likePattern(txtCategory));
            ps.setString(2, likePattern(txtMoneySpender));
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                //initializing variables
                LocalDate date;
                date = sql.getDateFormat(rs, "date");

                String revenueCategory = rs.getString("category_name");
                String moneySpender = rs.getString("revenue_by");
                // The payment method is stored already translated, and edit later puts this
                // translated text into cbxPaymentType.
                String paymentMethod = hTrans.transToUrdu(rs.getString("payment_method"));
                String description = rs.getString("description");
                double amount = rs.getDouble("amount");

                // Argument order is id, date, category, description, amount, revenue_by, payment
                // method; the category and revenue_by values end up behind getCategory and
                // getRevenueName.
                RevenueModel revenueModel = new RevenueModel(id, date, revenueCategory, description, amount, moneySpender, paymentMethod);
                list.add(revenueModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Wraps the field text in % for a contains-match; null text becomes an empty string. For
     * example, "fuel" gives "%fuel%". A % or _ typed by the user still acts as a LIKE wildcard.
     */
    private String likePattern(JFXTextField field) {
        String text = field.getText();
        return "%" + (text == null ? "" : text) + "%";
    }

    /*
     ===============================================
                        Main Function
     ===============================================
     */
    private void load() {
        // The managed binding is set on each press, so the hidden filter area also gives up its
        // space; the glyph flips with the visibility.
        btnHideShow.setOnAction(event -> {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        // Cell factories are set before the first refresh so the first fill is already formatted;
        // autofill and filter listeners come after that fill.
        cellFactory();
        refresh();
        otherVariableActions();  //All action on button and text Field and other variable declare here
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /*
    ===============================================
                Cell Value Factory
     ===============================================
     */
    private void cellFactory() {
        // Each PropertyValueFactory name must match a RevenueModel property, for example
        // "revenueName" for the revenue_by column; if a name does not match, the column shows
        // empty cells without an error.
        TableValueFormatter formatter = new TableValueFormatter();
        //Serial Column
        clmSerial.setCellFactory(new LineNumbersCellFactory());
        //Code Column
        clmId.setCellValueFactory(new PropertyValueFactory("id"));
        //Date Column
        clmDate.setCellValueFactory(new PropertyValueFactory("date"));
        // The date formatter is applied after the value factory, on the same column.
        formatter.getClmReturnValueDate(clmDate);
        //Category column
        clmCategory.setCellValueFactory(new PropertyValueFactory("category"));
        //Description column
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));
        //Amount Column
        clmAmount.setCellValueFactory(new PropertyValueFactory("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        //money spender
        clmRevenueBy.setCellValueFactory(new PropertyValueFactory("revenueName"));
    }

    /*
     ===============================================
                    Other Function
     ===============================================
     */
    //edit
    private void edit() {
        // Uses the focused selected item only to check that a row is chosen. The loop below then
        // writes every selected row into one shared form, so with several rows selected the last
        // one's values remain.
        RevenueModel selectedModel = tblRevenue.getSelectionModel().getSelectedItem();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            RevenueInsert controller = new RevenueInsert(this.model);
            // The insert view is stacked on the root, and root and pane are handed to it so it can
            // remove itself and hide the back pane.
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");

            pane.setVisible(true);
            ObservableList<RevenueModel> selected = tblRevenue.getSelectionModel().getSelectedItems();
            for (RevenueModel model : selected) {
                controller.dpkDate.setValue(model.getDate());
                controller.txtDescription.setText(model.getDescription());
                // The double is shown as written by String.valueOf, so 1500 appears as "1500.0".
                controller.txtAmount.setText(String.valueOf(model.getAmount()));
                controller.txtMoneySpender.setText(model.getRevenueName());
                controller.cbxRevenueCategory.setValue(model.getCategory());
                controller.cbxPaymentType.setValue(model.getPaymentMethod());
                controller.hbxRight.setVisible(true);
                controller.btnClose.setVisible(true);
                controller.IsEdit = true;
                // Set together with IsEdit, so the form works on the selected record's id rather
                // than on a new record.
                controller.id = model.getId();
                controller.btnDiscard.setVisible(false);
                // Holds the record's current amount; the add path starts this at 0.00 instead.
                controller.amount = new AtomicReference<>(model.getAmount());

                // Only the exact language name "Urdu" gets the Urdu header; every other language
                // gets the English one.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    controller.lblHeader.setText("-:آمدنی میں ترمیم کریں:-");
                } else {
                    controller.lblHeader.setText("-:Edit Revenue:-");
                }
                // Gives the shared model this screen's refresh button, as the add path also does.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    //delete
    private void delete(Event event) {
        // For each selected row a remarks overlay is stacked on the root; each save requires a
        // non-empty remark and a confirmation before any delete runs.
        RevenueModel model = tblRevenue.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<RevenueModel> selected = tblRevenue.getSelectionModel().getSelectedItems();
            for (RevenueModel selectedModel : selected) {
                pane.setVisible(true);
                //delete remarks insert controller
                DeleteRemarksInsert remarksController = new DeleteRemarksInsert(this.model);
                remarksController.details = "Revenue";
                remarksController.root = view;
                remarksController.pane = pane;
                view.getChildren().add(remarksController.getView());
                remarksController.btnSave.setOnAction(actionEvent -> {
                    // isEmpty treats a remark of only spaces as present.
                    if (remarksController.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else {
                        // The original delete-button event is consumed through the callback passed
                        // to the confirmation alert.
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                            // The three deletes run in one transaction, and the remark is saved
                            // only once they are committed; a failed delete is rolled back.
                            try (Connection con = dbCon.getConnection()) {
                                con.setAutoCommit(false);
                                // The revenue row is matched by id, and its linked rows by ids
                                // built from a prefix plus the same id: for id 42 the keys are
                                // 'RB42' and 'RC42'. A delete that matches no rows does not throw,
                                // so a revenue row without bank or cash entries still commits.
                                String deleteTbllHead = "DELETE From tbl_revenue Where id='" + selectedModel.getId() + "'";
                                PreparedStatement ps = con.prepareStatement(deleteTbllHead);
                                ps.executeUpdate();
                                //bank statement
                                String deleteBankStatement = "DELETE From tbl_bank_statement Where ids='RB" + selectedModel.getId() + "'";
                                PreparedStatement psBank = con.prepareStatement(deleteBankStatement);
                                psBank.executeUpdate();
                                //cash account
                                String deleteCash = "DELETE From tbl_cash_register Where ids='RC" + selectedModel.getId() + "'";
                                PreparedStatement psCash = con.prepareStatement(deleteCash);
                                psCash.executeUpdate();
                                con.commit();
                                // The remark is written only after the commit succeeds.
                                remarksController.savedDetails();  //delete remarks main method

                                // If the last row is selected it steps back one, since that row
                                // disappears: with 10 rows and index 9 selected, index 8 is
                                // selected, and refresh then restores that position.
                                int selectedRow = tblRevenue.getSelectionModel().getSelectedIndex();
                                if (tblRevenue.getSelectionModel().getSelectedIndex() == tblRevenue.getItems().size() - 1) {
                                    selectedRow = selectedRow - 1;
                                }

                                tblRevenue.getSelectionModel().select(selectedRow);
                                // The overlay is removed and the back pane hidden before the table
                                // reloads.
                                remarksController.root.getChildren().remove(remarksController.view);
                                remarksController.pane.setVisible(false);
                                refresh();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                // The database message is shown to the user and the remarks
                                // overlay stays open.
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    //other variable
    private void otherVariableActions() {
        // The suggestion lists are built once here; the add and refresh buttons rebuild them
        // later.
        revenueByAutoFill();
        categoryAutoFill();
        //searchCriteria
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
        // A start-date change reloads only if an end date already exists. A new start date enables
        // the end picker and attaches its listener; clearing the start date detaches the listener
        // first and then clears and disables the end picker, so that clear triggers no extra
        // reload.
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

        // checkComboBoxVal runs first so the date controls match the new choice; for "custom" the
        // reload waits until dates are picked.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        //Close button
        btnClose.setOnAction(event -> {
            // Each listener is detached around its programmatic reset, so the whole reset ends in
            // the single refresh below instead of one reload per change.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Objects.equals lets this check work even when the combo box has no selection.
            if (!(Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom")))) {
                dpkStartDate.setVisible(false);
            }
            // The end-date listener stays detached until a new start date attaches it again.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCategory.clear();
            txtMoneySpender.clear();

            refresh();
        });
        //Add button
        btnAdd.setOnAction(event -> {
            // Same overlay setup as edit, but with an empty form and a starting amount of 0.00.
            RevenueInsert controller = new RevenueInsert(model);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            controller.amount = new AtomicReference<>(0.00);

            // Rebuilds both suggestion lists when the add form opens.
            categoryAutoFill();
            revenueByAutoFill();

            model.setBtnRefresh(btnRefresh);
        });
        //edit button
        btnEdit.setOnAction(event -> {
            edit();
        });
        //delete button
        btnDelete.setOnAction(this::delete);

        //btn Report
        btnReport.setOnAction((ActionEvent event) -> {
            // A selected row is required, even though the report itself is built from the table
            // and the search controls.
            RevenueModel model = tblRevenue.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                // Report generation runs through the loading bar's task, with the loading view
                // stacked on the root.
                loadingBar.task(view, () -> {
                    RevenueReport revenueReport = new RevenueReport(this.model, tblRevenue, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    revenueReport.reportGenerate();
                });
            }
        });

        //refresh button
        btnRefresh.setOnAction(event -> {
            // Also rebuilds both suggestion lists, so names added since the last load appear.
            refresh();
            categoryAutoFill();
            revenueByAutoFill();
        });
    }

    /**
     * Sums the amounts of the rows currently in the table, so the total follows the active
     * filters: 1200.5 and 300 give 1500.5, and an empty table gives 0. Formatter.getAmtVal shapes
     * the value before it is shown.
     */
    private void getTotalRevenue() {
        double total = 0.00;
        Formatter formatter = new Formatter();
        ReturnValue returnValue = new ReturnValue();
        ObservableList<RevenueModel> list = tblRevenue.getItems();
        for (RevenueModel model : list) {
            total += model.getAmount();
        }
        lblTotalRevenue.setText(formatter.getAmtVal(total).toPlainString());

    }
}
