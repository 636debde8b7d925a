/*
 * Builds a JavaFX screen that lists one business's online orders in a table and filters them by a
 * period selector, a start and end date, customer name, address, order number and status. The
 * constructor lays out the form. `load` then defers the first `refresh`, column binding,
 * autocomplete setup and the table handlers to a later UI pulse, while the filter listeners are
 * attached at once. Every filter change calls `refresh`, which runs `getDataList` against the
 * store database and replaces the table items. Each row carries its own status combo box, and
 * changing it writes the new status straight back to `tbl_order`. Double-clicking a row dims the
 * form and stacks an `OnlineOrderOverallDetail` view for that order on top.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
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
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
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

public class OnlineOrderDetail {

    public String customerId = "";
    /**
     * Root of the screen: the form and the dimming overlay live here, and the detail view opened
     * by a double-click is pushed onto its children.
     */
    private final StackPane view;
    //===========================Header============================
    private Pane hbxHeader;
    //=======================content===========================
    private Pane content;
    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtOrderBy;
    private JFXTextField txtAddress;
    private JFXTextField txtOrderNo;
    private JFXComboBox<String> cbxStatus;
    /**
     * Semi-transparent overlay, hidden until a row is opened; it is handed to the detail view
     * together with `view`.
     */
    private Pane pane;

    private TableView<OnlineOrderDetailModel> tblOrder;
    private TableColumn<OnlineOrderDetailModel, Integer> clmSerial;
    private TableColumn<OnlineOrderDetailModel, LocalDate> clmDate;
    private TableColumn<OnlineOrderDetailModel, Integer> clmOrderNo;
    private TableColumn<OnlineOrderDetailModel, String> clmOrderBy;
    private TableColumn<OnlineOrderDetailModel, String> clmAddress;
    private TableColumn<OnlineOrderDetailModel, String> clmOrderType;
    private TableColumn<OnlineOrderDetailModel, Double> clmTotal;
    /**
     * The cell value is the row's own `ComboBox`, so each status cell shows a live control rather
     * than text.
     */
    private TableColumn<OnlineOrderDetailModel, ComboBox<String>> clmStatus;

    private final Model model;
    private final SearchRecord searchRecord;
    private final Trans hTrans;
    private final Alerts alerts;

    private final ConnectionEStore dbConEStore;

    /**
     * These popups are rebuilt by the three `*AutoList` methods and set to null once their text
     * field stops showing.
     */
    private JFXAutoCompletePopup<String> orderByAutoList;
    private JFXAutoCompletePopup<String> addressAutoList;
    private JFXAutoCompletePopup<String> orderNoAutoList;

    /**
     * All helpers share the same `model`, and `initUI` must come last because it reads `hTrans`
     * and `searchRecord` and ends by calling `load`.
     */
    public OnlineOrderDetail(Model model) {
        this.model = model;

        this.searchRecord = new SearchRecord(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);

        dbConEStore = new ConnectionEStore(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        VBox vboxMane = new VBox(10);

        // The desktop build uses bare `HBox`es; other builds use centred boxes with 10 px spacing
        // and the `view-form` style class.
        if (Setting.DESKTOP_RUN()) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            HBox hbxButtons = new HBox(10);
            HBox hbxCustomerArea = new HBox(10);

            vboxMane.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxCustomerArea.setStyle("-fx-alignment:center;");
            hbxHeader = hbxButtons;
            content = hbxCustomerArea;
        }

        btnClose = new JFXButton("X");

        // These three controls come from `SearchRecord`, which later turns their state into the
        // date condition appended in `getDataList`.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtOrderBy = new JFXTextField();
        txtOrderBy.setId("name");

        txtAddress = new JFXTextField();
        txtAddress.setId("area");

        txtOrderNo = new JFXTextField();
        txtOrderNo.setId("id");

        cbxStatus = new JFXComboBox<>();
        cbxStatus.setPromptText(hTrans.trans("status"));
        // The filter compares these texts with `status = ?`, so a choice matches only rows whose
        // stored status text is identical.
        cbxStatus.getItems().addAll("Pending", "In Process", "Delivered", "Cancelled");

        HBox hbxRight = new HBox();

        // The overlay starts hidden and is shown only while a detail view is open.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        tblOrder = new TableView();
        tblOrder.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        Label lblHeader = new Label(hTrans.trans("view_order"));
        lblHeader.setStyle("-fx-text-fill: black;");
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmOrderNo = new TableColumn(hTrans.trans("order_no"));
        clmOrderBy = new TableColumn(hTrans.trans("order_by"));
        clmAddress = new TableColumn(hTrans.trans("address"));
        clmOrderType = new TableColumn(hTrans.trans("order_type"));
        clmTotal = new TableColumn(hTrans.trans("total_bill"));
        clmStatus = new TableColumn(hTrans.trans("status"));

        txtOrderBy.setPromptText(hTrans.trans("order_by"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtOrderNo.setPromptText(hTrans.trans("order_no"));

        tblOrder.setPlaceholder(new Label(hTrans.trans("no_content")));

//************************* Style ***********************************************************************************
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        tblOrder.setMinHeight(85);

        view.getStyleClass().add("form-root");
        vboxMane.setPadding(new Insets(20));

        VBox.setVgrow(tblOrder, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblOrder.setTableMenuButtonVisible(true);
        tblOrder.setPrefWidth(500);

        // Column layout is stored under the key `tblOrder`, and the list gives the columns that
        // manager works with.
        new TableSettingsManager(model).initialize(tblOrder, "tblOrder",
                Arrays.asList(clmSerial, clmDate,clmOrderNo, clmOrderBy, clmAddress, clmOrderType, clmTotal, clmStatus));

        hbxRight.getChildren().addAll(btnRefresh);

        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
        }

        content.getStyleClass().add("hbx-content");

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                                    txtOrderBy, txtAddress, txtOrderNo, cbxStatus);

        vboxMane.getChildren().addAll(hbxHeader, content, tblOrder);
        // `pane` is added after the form, so when it is made visible it covers the whole form
        // inside the `StackPane`.
        view.getChildren().addAll(vboxMane, pane);

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Everything inside `runLater` runs after the constructor returns, including the first data
     * load. The listeners below it are attached immediately, so filter changes made before that
     * pulse still trigger `refresh`.
     */
    private void load() {
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            orderByAutoList();
            addressAutoList();
            orderNoAutoList();

            btnRefresh.setOnAction(event -> refresh());

            // Only a double-click opens the detail view, and an empty selection shows an error
            // instead.
            tblOrder.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    ObservableList<OnlineOrderDetailModel> model = tblOrder.getSelectionModel().getSelectedItems();
                    if (model.isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                    } else {
                        pane.setVisible(true);
                        OnlineOrderOverallDetail onlineOrderOverallDetail = new OnlineOrderOverallDetail(this.model);
                        onlineOrderOverallDetail.root = view;
                        onlineOrderOverallDetail.pane = pane;

                        ObservableList<OnlineOrderDetailModel> selected = tblOrder.getSelectionModel().getSelectedItems();
                        // The fields are overwritten on each pass, so if several rows are selected
                        // the last one's values are the ones the detail view gets.
                        for (OnlineOrderDetailModel model1 : selected) {
                            onlineOrderOverallDetail.orderBy = model1.getClmOrderBy();
                            onlineOrderOverallDetail.orderId = model1.getClmOrderNo();
                            onlineOrderOverallDetail.address = model1.getClmAddress();
                            onlineOrderOverallDetail.description = model1.getClmDescription();
                            onlineOrderOverallDetail.dateTime = model1.getClmDateTime();
                        }

                        // `getAmountDetails` runs only after `orderId` and the other fields are
                        // set, and the detail view is then stacked above the overlay.
                        onlineOrderOverallDetail.getAmountDetails();
                        view.getChildren().add(onlineOrderOverallDetail.getView());
                    }
                }
            });
        });

        // Setting the status filter to null, as the close button does, also fires this listener
        // and reloads.
        cbxStatus.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            refresh();
        });

        // This listener is attached to the end picker only while a start date exists, so picking
        // an end date alone never reloads.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };

        // A new start date reloads only when an end date is already set. A non-null start enables
        // the end picker and attaches its listener. Clearing the start removes that listener
        // before clearing the end date, so the clear causes no extra reload, and then the end
        // picker is disabled.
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

        // `checkComboBoxVal` lets `SearchRecord` react to the new period first. Choosing "custom"
        // skips the reload, because that case waits for the date pickers.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // The close button resets all filters. The period and start-date listeners are detached
        // while their controls are reset, so those resets do not reload on their own. The end-date
        // listener is detached and left off, matching the disabled end picker until a start date
        // is chosen again.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only when the default period is "custom".
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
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

    /**
     * Replaces the table contents with a fresh query result and selects the first row, so a reload
     * always leaves the top row selected when there is one.
     */
    private void refresh() {
        ObservableList<OnlineOrderDetailModel> list = getDataList();
        tblOrder.setItems(list);
        tblOrder.getSelectionModel().selectFirst();
    }

    /**
     * Builds the filtered query, binds the user-entered values and maps each result row to a
     * model. If an `SQLException` occurs, it is logged and whatever rows were collected so far are
     * returned, possibly none.
     */
    private ObservableList<OnlineOrderDetailModel> getDataList() {
        ObservableList<OnlineOrderDetailModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (Connection con = dbConEStore.getConnection()) {
            // `date` is a year-month-day string that feeds the `LocalDate` column, while the raw
            // `date_time` feeds the long form. Because `LIKE` on a NULL name or address never
            // matches, orders without a matching user do not appear even with the `LEFT JOIN`.
            String qry = "SELECT o.id, u.full_name, u.address, o.order_type, o.total_amt, o.description, o.status, " +
                    "DATE_FORMAT(o.date_time, '%Y-%m-%d') AS date, date_time " +
                    "FROM tbl_order AS o " +
                    "LEFT JOIN tbl_user AS u ON u.id = o.order_by " +
                    "WHERE o.buiz_id = '" + model.getBusinessId() + "'" +
                    " AND u.full_name LIKE ?" +
                    " AND u.address LIKE ? ";

            // user-entered filter values are bound as parameters
            ArrayList<String> params = new ArrayList<>();
            // An empty box gives `%%`, which matches any non-null value; typing `ali` gives
            // `%ali%`, a substring match.
            params.add("%" + txtOrderBy.getText() + "%");
            params.add("%" + txtAddress.getText() + "%");

            // The order-number and status conditions are added only when set, so the parameter
            // count varies from 2 to 4.
            if (!txtOrderNo.getText().isEmpty()) {
                qry += " AND o.id = ?";
                params.add(txtOrderNo.getText());
            }
            if (cbxStatus.getSelectionModel().getSelectedItem() != null) {
                qry += " AND status = ?";
                params.add(cbxStatus.getSelectionModel().getSelectedItem());
            }

            qry += searchRecord.getDateCriteria("date_time") + "ORDER BY id";

            PreparedStatement pst = con.prepareStatement(qry);
            // Parameters are bound in the order they were added. For example, with no order number
            // and status "Pending", the list is name, address, "Pending", bound to 1, 2 and 3.
            for (int i = 0; i < params.size(); i++) {
                pst.setString(i + 1, params.get(i));
            }
            ResultSet rs = pst.executeQuery();

            while (rs.next()) {
                int orderNo = rs.getInt("id");

                String orderBy = rs.getString("full_name");
                LocalDate date = sql.getDateFormat(rs, "date");

                // The pattern yields weekday, day, short month name, year, a 24-hour time and an
                // AM/PM marker; a NULL `date_time` leaves the text empty.
                SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss a");

                Timestamp timestamp = rs.getTimestamp("date_time");
                String formattedDate = "";
                if (timestamp != null) {
                    formattedDate = sdf.format(timestamp);
                }

                String address = rs.getString("address");
                String orderType = rs.getString("order_type");
                String description = rs.getString("description");
                double totalAmt = rs.getDouble("total_amt");

                // This local combo box shadows the status filter field. Its value is set before
                // the listener is attached, so loading the row does not write anything back.
                ComboBox<String> cbxStatus = new ComboBox<>();
                cbxStatus.getItems().addAll("Pending", "In Process", "Delivered", "Cancelled");
                cbxStatus.setValue(rs.getString("status"));

                // Each change immediately updates `tbl_order` for this row's `orderNo`, and the
                // connection behind the statement is closed after the update.
                cbxStatus.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    try {
                        PreparedStatement ps = dbConEStore.prepareStatement("UPDATE tbl_order SET status = '"
                                + cbxStatus.getSelectionModel().getSelectedItem() + "' WHERE id = " + orderNo);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    } catch (SQLException ex) {
                        // A failed update is only logged, and the combo box keeps showing the new
                        // value.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });

                OnlineOrderDetailModel orderDetailModel = new OnlineOrderDetailModel(orderNo, date, formattedDate, orderBy, address,
                        orderType, description, totalAmt, cbxStatus);

                list.add(orderDetailModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * `PropertyValueFactory` finds values through the model's getters by name, so each string here
     * must match a `getClm...` method in `OnlineOrderDetailModel`.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column has no value factory; `LineNumbersCellFactory` fills it per row.
        clmSerial.setCellFactory(new LineNumbersCellFactory());

        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        formatter.getClmReturnValueDate(clmDate);

        clmOrderNo.setCellValueFactory((new PropertyValueFactory<>("clmOrderNo")));

        clmOrderBy.setCellValueFactory((new PropertyValueFactory<>("clmOrderBy")));

        clmAddress.setCellValueFactory(new PropertyValueFactory<>("clmAddress"));

        clmOrderType.setCellValueFactory(new PropertyValueFactory<>("clmOrderType"));

        clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
        formatter.getClmReturnValueAmount(clmTotal);

        clmStatus.setCellValueFactory(new PropertyValueFactory<>("clmStatus"));
    }

    /**
     * Rebuilds the name suggestions from the distinct names of users who placed orders with this
     * business. Because the `WHERE` clause is on `o.buiz_id`, users without such orders drop out
     * despite the `LEFT JOIN`. `setAutoList` links the popup to the text field and passes
     * `refresh` as its callback.
     */
    private void orderByAutoList() {
        SQL sql = new SQL(model);
        if (orderByAutoList != null) {
            orderByAutoList.getSuggestions().clear();
            orderByAutoList = null;
        }

        orderByAutoList = new JFXAutoCompletePopup();

        try (Connection con = dbConEStore.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT DISTINCT(u.full_name) " +
                    "FROM tbl_user as u " +
                    "LEFT JOIN tbl_order as o " +
                    "ON o.order_by = u.id " +
                    "WHERE o.buiz_id = '" + model.getBusinessId() + "'");

            while (rs.next()) {
                list.add(rs.getString("full_name"));
            }

            sql.setAutoList(txtOrderBy, list, orderByAutoList, this::refresh);

            // Once the text field leaves the showing scene tree, the popup reference is dropped.
            TreeShowing.treeShowing(txtOrderBy).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    orderByAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as `orderByAutoList`, but it suggests the distinct addresses of users with
     * orders from this business.
     */
    private void addressAutoList() {
        SQL sql = new SQL(model);
        if (addressAutoList != null) {
            addressAutoList.getSuggestions().clear();
            addressAutoList = null;
        }

        addressAutoList = new JFXAutoCompletePopup();

        try (Connection con = dbConEStore.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT DISTINCT(u.address) " +
                    "FROM tbl_user as u " +
                    "LEFT JOIN tbl_order as o " +
                    "ON o.order_by = u.id " +
                    "WHERE o.buiz_id = '" + model.getBusinessId() + "'");

            while (rs.next()) {
                list.add(rs.getString("address"));
            }

            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);

            TreeShowing.treeShowing(txtAddress).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    addressAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every order id of this business, read as strings so they can fill the text field
     * directly.
     */
    private void orderNoAutoList() {
        SQL sql = new SQL(model);
        if (orderNoAutoList != null) {
            orderNoAutoList.getSuggestions().clear();
            orderNoAutoList = null;
        }

        orderNoAutoList = new JFXAutoCompletePopup();

        try (Connection con = dbConEStore.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT id FROM tbl_order WHERE buiz_id = '" + model.getBusinessId() + "'");

            while (rs.next()) {
                list.add(rs.getString("id"));
            }

            sql.setAutoList(txtOrderNo, list, orderNoAutoList, this::refresh);

            TreeShowing.treeShowing(txtOrderNo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    orderNoAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
