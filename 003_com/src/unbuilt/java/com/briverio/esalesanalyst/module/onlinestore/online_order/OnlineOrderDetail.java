/*
 * Builds a JavaFX screen that lists the current business's online-store orders, filtered by date
 * criteria, customer name, address, order number and status, and opens a detail overlay when a row
 * is double-clicked. The constructor creates its helpers from the shared model, then initUI builds
 * the layout and calls load. load attaches the status, date and criteria listeners at once, but
 * defers the first query, column binding, autocomplete setup and table event wiring to
 * Platform.runLater. Every filter change ends in refresh, which rebuilds the whole list through
 * getDataList. Each row carries its own status ComboBox, and changing it writes the new status
 * back to tbl_order.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.online_order.overall.OnlineOrderOverallDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class OnlineOrderDetail {

    /**
     * Root node returned by getView; it stacks the main layout, the dimming pane and any detail
     * overlay added later by the double-click handler.
     */
    private final StackPane view;
    //==========================================================================
    //  Declare Controls
    //==========================================================================
    private VBox vboxMane;
    /**
     * Typed as Pane so they can hold either plain HBoxes in desktop mode or the hbxButtons and
     * hbxCustomerArea boxes otherwise.
     */
    private Pane hboxhader, content;
    private JFXButton btnClose;
    private HBox hbxButtons, hbxCustomerArea;
    //==========================================================================
    //  Criteria Setting
    //==========================================================================
    private JFXButton btnRefresh;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtOrderBy, txtAddress, txtOrderNo;
    private JFXComboBox cbxStatus;
    private Label labelhader;
    private HBox hbxRight;
    private Pane pane;
    //==========================================================================
    //  Declare Table and Columns
    //==========================================================================
    private TableView<OnlineOrderDetailModel> tblOrder;
    private TableColumn clmSerial, clmDate, clmOrderNo, clmOrderBy, clmAddress, clmOrderType, clmTotal,
            clmStatus;
    //==========================================================================
    //  Declare public variable
    //==========================================================================
    public String customerId = "";

    //==========================================================================
    //  Declare Objects of Classes
    //==========================================================================
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private ConnectionEStore dbConEStore;

    /**
     * Popups handed to SQL.setAutoList, one per text filter: name, address and order number.
     */
    private JFXAutoCompletePopup orderByAutoList;
    private JFXAutoCompletePopup addressAutoList;
    private JFXAutoCompletePopup orderNoAutoList;

    /**
     * Every helper receives the same model; initUI runs last because it needs hTrans and
     * searchRecord to build translated labels and the criteria controls.
     */
    public OnlineOrderDetail(Model model) {
        super();
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbConEStore = new ConnectionEStore(model);
        view = new StackPane();
        initUI(view);
    }

    //==========================================================================
    //  Initialize UI and style controls
    //==========================================================================
    private void initUI(StackPane view) {
        pane = new Pane();
        vboxMane = new VBox(10);
        // Setting.DESKTOP_RUN picks the layout; the non-desktop branch adds the view-form style
        // and centres both rows.
        if (Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
            content = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxCustomerArea = new HBox(10);
            vboxMane.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxCustomerArea.setStyle("-fx-alignment:center;");
            hboxhader = hbxButtons;
            content = hbxCustomerArea;
        }
        btnClose = new JFXButton("X");
        // The criteria combo and both date pickers come from searchRecord rather than being
        // created here, so the listeners in load and the reset in btnClose act on the controls
        // that searchRecord holds.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtOrderBy = new JFXTextField();
        txtOrderBy.setId("name");
        txtAddress = new JFXTextField();
        txtAddress.setId("area");
        txtOrderNo = new JFXTextField();
        txtOrderNo.setId("id");
        cbxStatus = new JFXComboBox();
        cbxStatus.setPromptText(hTrans.trans("status"));
        // These four strings are also used for each row's ComboBox in getDataList, and the
        // selected one is compared directly with the status column, so they must match the stored
        // values.
        cbxStatus.getItems().addAll("Pending", "In Process", "Delivered", "Cancelled");
        hbxRight = new HBox();
        // Translucent overlay, hidden until a detail view opens; it is added to the StackPane
        // after vboxMane so it covers the list.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        //----------------------------------------------------------------------
        tblOrder = new TableView<>();
        tblOrder.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        labelhader = new Label(hTrans.trans("view_order"));
        labelhader.setStyle("-fx-text-fill: black;");
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        //----------------------------------------------------------------------
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmOrderNo = new TableColumn(hTrans.trans("order_no"));
        clmOrderBy = new TableColumn(hTrans.trans("order_by"));
        clmAddress = new TableColumn(hTrans.trans("address"));
        clmOrderType = new TableColumn(hTrans.trans("order_type"));
        clmTotal = new TableColumn(hTrans.trans("total_bill"));
        clmStatus = new TableColumn(hTrans.trans("status"));
        //----------------------------------------------------------------------
        txtOrderBy.setPromptText(hTrans.trans("order_by"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtOrderNo.setPromptText(hTrans.trans("order_no"));
        tblOrder.setPlaceholder(new Label(hTrans.trans("no_content")));
        //======================================================================
        //  Style Controls
        //======================================================================
        if ("Urdu".equals(model.getLanguageName())) {
            hboxhader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        tblOrder.setMinHeight(85);
        view.setStyle("-fx-background-color: #DBE0E7");
        vboxMane.setPadding(new Insets(20));
        VBox.setVgrow(tblOrder, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        //======================================================================
        tblOrder.setTableMenuButtonVisible(true);
        tblOrder.setPrefWidth(500);
        //======================================================================
        // Adding Table Columns
        //======================================================================
        tblOrder.getColumns().addAll(clmSerial, clmDate, clmOrderNo, clmOrderBy, clmAddress, clmOrderType, clmTotal,
                clmStatus);
        hbxRight.getChildren().addAll(btnRefresh);
        if ("Urdu".equals(model.getLanguageName())) {
            hboxhader.getStyleClass().add("header-ur");
        } else {
            hboxhader.getStyleClass().add("header");
        }
        content.getStyleClass().add("hbx-content");
        hboxhader.getChildren().addAll(labelhader, hbxRight);
        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtOrderBy, txtAddress,
                txtOrderNo, cbxStatus);
        vboxMane.getChildren().addAll(hboxhader, content, tblOrder);
        // The order matters: pane comes after vboxMane so it is drawn on top of it.
        view.getChildren().addAll(vboxMane, pane);
        // Called last so that every control exists before any listener or handler refers to it.
        load();
    }

    public StackPane getView() {
        return view;
    }

    //==========================================================================
    //  Load UI and default parameters
    //==========================================================================
    private void load() {
        // The first query, column binding and autocomplete queries are deferred to the FX thread's
        // queue and run after the constructor has returned.
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            orderByAutoList();
            addressAutoList();
            orderNoAutoList();
            btnRefresh.setOnAction(event -> {
                refresh();
            });
            //==================================================================
            //  Open order details on double click
            //==================================================================
            tblOrder.setOnMouseClicked((MouseEvent event) -> {
                // Only double clicks open the detail view; single clicks just change the
                // selection.
                if (event.getClickCount() == 2) {
                    ObservableList<OnlineOrderDetailModel> model = tblOrder.getSelectionModel().getSelectedItems();
                    // Reached when nothing is selected, for example when the table is empty,
                    // because refresh's selectFirst selects nothing then.
                    if (model.isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                    } else {
                        SQL sql = new SQL(this.model);
                        pane.setVisible(true);
                        // The detail view receives the root and the dim pane through its fields,
                        // and the order fields are all set before getAmountDetails and getView are
                        // called.
                        OnlineOrderOverallDetail onlineOrderOverallDetail = new OnlineOrderOverallDetail(this.model);
                        onlineOrderOverallDetail.root = view;
                        onlineOrderOverallDetail.pane = pane;
                        ObservableList<OnlineOrderDetailModel> selected = tblOrder.getSelectionModel().getSelectedItems();
                        // With the table's default single selection this loop runs once; if
                        // several rows were selected, the last row's values would be the ones
                        // kept.
                        for (OnlineOrderDetailModel selectedRow : selected) {
                            onlineOrderOverallDetail.orderBy = selectedRow.getClmOrderBy();
                            onlineOrderOverallDetail.orderId = selectedRow.getClmOrderNo();
                            onlineOrderOverallDetail.address = selectedRow.getClmAddress();
                            onlineOrderOverallDetail.description = selectedRow.getClmDescription();
                            onlineOrderOverallDetail.dateTime = selectedRow.getClmDateTime();
                        }
                        onlineOrderOverallDetail.getAmountDetails();
                        view.getChildren().add(onlineOrderOverallDetail.getView());
                    }
                }
            });
        });
        // Add Listener on Status
        cbxStatus.valueProperty().addListener((ObservableValue observable, Object oldValue, Object newValue) -> {
            refresh();
        });
        // Add Listener on DatePickers
        InvalidationListener dpkEndDateListener = (Observable observable) -> {
            refresh();
        };
        // A new start date refreshes only if an end date already exists, then enables the end
        // picker and attaches its listener. Clearing the start date detaches that listener before
        // nulling the end date, so the clear causes no extra refresh, and then disables the end
        // picker.
        ChangeListener dpkStartDateListener = (ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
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
        // Add Listener on Criteria
        InvalidationListener cbxSearchRecordListener = (Observable observable) -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Add Listener on Button
        btnClose.setOnAction((ActionEvent event) -> {
            // The criteria and start-date listeners are detached around their resets so that those
            // resets don't each fire a refresh; a single refresh runs at the end instead.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start date stays visible only when the reset criteria is the translated custom
            // option.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end-date listener is left detached; the start-date listener attaches it again
            // when a start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtOrderNo.clear();
            txtOrderBy.clear();
            txtAddress.clear();
            cbxStatus.setValue(null);
            refresh();
        });
    }
    //==========================================================================
    //  Refresh Table
    //==========================================================================

    private void refresh() {
        // Every call re-queries the database and replaces the items; on an empty list selectFirst
        // leaves nothing selected.
        ObservableList<OnlineOrderDetailModel> list = getDataList();
        tblOrder.setItems(list);
        tblOrder.getSelectionModel().selectFirst();
    }

    //==========================================================================
    //  Get items from DB
    //==========================================================================
    private ObservableList<OnlineOrderDetailModel> getDataList() {
        // Each call builds a fresh list and a fresh query from the current state of all filter
        // controls.
        ObservableList<OnlineOrderDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try ( // get connection
                Connection con = dbConEStore.getConnection()) {
            // query String; text typed by the user is bound as parameters
            ArrayList<String> params = new ArrayList<>();
            // The name and address conditions always apply. Because LIKE on a NULL never matches,
            // orders whose joined user has a null name or address are left out, even when the
            // fields are empty.
            String qry = "SELECT o.id, u.full_name, u.address, o.order_type, o.total_amt, o.description, o.status, DATE_FORMAT(o.date_time, '%Y-%m-%d') as date, date_time FROM tbl_order as o LEFT JOIN tbl_user as u on u.id = o.order_by WHERE o.buiz_id = '" + model.getBuizId() + "' and u.full_name LIKE ? and u.address LIKE ? ";
            // Typed text is wrapped in wildcards, so "ali" becomes "%ali%" and matches any name
            // containing it; empty text becomes "%%" and matches every non-null name.
            params.add("%" + txtOrderBy.getText() + "%");
            params.add("%" + txtAddress.getText() + "%");
            // The order number is an exact match and is added only when the field is non-empty.
            if (!txtOrderNo.getText().isEmpty()) {
                qry += " and o.id = ?";
                params.add(txtOrderNo.getText());
            }
            // The status condition is added only when a status is selected.
            if (this.cbxStatus.getSelectionModel().getSelectedItem() != null) {
                qry += " and status = '" + this.cbxStatus.getSelectionModel().getSelectedItem() + "'";
            }
            // Appends whatever date condition searchRecord builds for date_time, then sorts by
            // order id.
            qry += searchRecord.getDateCriteria("date_time") + "ORDER BY id";
            // get rs
            PreparedStatement psQuery = con.prepareStatement(qry);
            // Values are bound in the order they were added, matching the placeholders: name,
            // address, then the order number when present.
            for (int i = 0; i < params.size(); i++) {
                psQuery.setString(i + 1, params.get(i));
            }
            ResultSet rs = psQuery.executeQuery();
            // traverse rs
            while (rs.next()) {
                int orderNo = rs.getInt("id");
                String orderBy = rs.getString("full_name");
                LocalDate date = sql.getDateFormat(rs, "date");
                // The pattern gives the weekday, day, month, year, 24-hour time and the am/pm
                // marker; it is used for the detail view's dateTime text.
                SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss a");
                Timestamp timestamp = rs.getTimestamp("date_time");
                String formattedDate = "";
                // A null date_time leaves the formatted text empty instead of failing.
                if (timestamp != null) {
                    formattedDate = sdf.format(timestamp);
                }
                String address = rs.getString("address");
                String orderType = rs.getString("order_type");
                String description = rs.getString("description");
                double totalAmt = rs.getDouble("total_amt");
                // Each row gets its own ComboBox; its value is set before the listener is
                // attached, so loading the row's status writes nothing to the database.
                ComboBox cbxStatus = new ComboBox();
                cbxStatus.getItems().addAll("Pending", "In Process", "Delivered", "Cancelled");
                cbxStatus.setValue(rs.getString("status"));
                // Changing a row's status immediately updates that order's row in tbl_order; on
                // failure the error is only logged and the table is not reloaded.
                cbxStatus.valueProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    try {
                        PreparedStatement ps = dbConEStore.prepareStatement("UPDATE tbl_order SET status = '"
                                + cbxStatus.getSelectionModel().getSelectedItem() + "' WHERE id = " + orderNo + "");
                        ps.executeUpdate();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });
                // Define Table Model
                OnlineOrderDetailModel orderDetailModel = new OnlineOrderDetailModel(orderNo, date, formattedDate,
                        orderBy, address, orderType, description, totalAmt, cbxStatus);
                list.add(orderDetailModel); // add item in list
            }
        } catch (SQLException ex) {
            // On a database error the error is logged and the rows collected so far, possibly
            // none, are returned.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    //==========================================================================
    //==========================================================================
    // Cell Factory for the row
    //==========================================================================
    //==========================================================================
    private void cellFactory() {
        // PropertyValueFactory finds values by reflection on the getters of
        // OnlineOrderDetailModel, so each name here must match a getClm... method; a mismatch
        // shows empty cells rather than an error.
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        // Bind serial column
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        // Bind date column
        clmDate.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, LocalDate>("clmDate"));
        formatter.getClmReturnValueDate(clmDate);
        // Bind order no column
        clmOrderNo.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, Integer>("clmOrderNo"));
        // Bind order by column
        clmOrderBy.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, String>("clmOrderBy"));
        // Bind address column
        clmAddress.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, String>("clmAddress"));
        // Bind order type column
        clmOrderType.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, String>("clmOrderType"));
        // Bind total amount column
        clmTotal.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, Double>("clmTotal"));
        formatter.getClmReturnValueAmount(clmTotal);
        // Bind status column
        clmStatus.setCellValueFactory(new PropertyValueFactory<OnlineOrderDetailModel, ComboBox>("clmStatus"));
    }
    //========================================================================**
    //  Auto list on customer name search
    //==========================================================================

    private void orderByAutoList() {
        // Loads the distinct names of users who have orders for this business; because of the
        // WHERE on o.buiz_id, only users with a matching order are kept despite the LEFT JOIN.
        SQL sql = new SQL(model);
        try ( // get connection
                Connection con = dbConEStore.getConnection()) {
            // Get user list from DB
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT DISTINCT(u.full_name) FROM tbl_user as u LEFT JOIN tbl_order as o ON o.order_by = u.id WHERE o.buiz_id = '" + model.getBuizId() + "'");
            while (rs.next()) {
                list.add(rs.getString("full_name"));
            }
            // set auto completion textfield
            sql.setAutoList(txtOrderBy, list, orderByAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as orderByAutoList, but it offers the distinct addresses of users with orders
     * for this business.
     */
    private void addressAutoList() {
        SQL sql = new SQL(model);
        try ( // get connection
                Connection con = dbConEStore.getConnection()) {
            // Get address list from DB
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT DISTINCT(u.address) FROM tbl_user as u LEFT JOIN tbl_order as o ON o.order_by = u.id WHERE o.buiz_id = '" + model.getBuizId() + "'");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            // set auto completion textfield
            sql.setAutoList(txtAddress, list, addressAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Offers every order id of this business as text, for the exact-match order number filter.
     */
    private void orderNoAutoList() {
        SQL sql = new SQL(model);
        try ( // get connection
                Connection con = dbConEStore.getConnection()) {
            // Get order no list from DB
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT id FROM tbl_order WHERE buiz_id = '" + model.getBuizId() + "'");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            // set auto completion textfield
            sql.setAutoList(txtOrderNo, list, orderNoAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
