/*
 * Shows a filterable table of revenue rows read from the vew_revenue view, with buttons to add,
 * edit, delete, report on and refresh them. The constructor builds the layout and then calls load,
 * which sets up the columns, fills the table through refresh and attaches the filter listeners.
 * Each filter control (period combo box, start and end date pickers, category and revenue-by text
 * fields) reruns refresh, which builds a new query from the current filter values and reselects
 * the previously selected row index. Add and edit place a RevenueInsert form on top of the root
 * StackPane and show the dimming pane behind it. Delete places a DeleteRemarksInsert form on top
 * and, once remarks are given and confirmed, removes the revenue row and its linked bank statement
 * and cash register rows.
 */
package com.briverio.esalesanalyst.module.revenue;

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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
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

/**
 * Holds every control as a field so the listeners, the orientation callbacks and the dialog
 * handlers can all reach the same instances after initUI has built them.
 */
public class RevenueDetail
{

    /**
     * Root container: the main VBox and the dimming pane are stacked here, and the insert,
     * delete-remarks and loading views are pushed on top of them.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because desktop builds an HBox and other platforms a VBox, and the orientation
     * callbacks replace it with either kind.
     */
    private Pane hbxHeader;
    private Pane content;
    /**
     * Created only on the non-desktop path, so it stays null when Setting.DESKTOP_RUN is true.
     */
    private HBox hbxDatePicker;
    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    /**
     * Taken from searchRecord rather than built here, so the combo box and date pickers share
     * state with searchRecord.getDateCriteria and its reset methods.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtCategory;
    private JFXTextField txtMoneySpender;
    private Label lblHeader;
    private HBox hbxRight;
    private HBox hbxButtons;
    private JFXButton btnEdit;
    private JFXButton btnAdd;
    private JFXButton btnDelete;
    private TableView<RevenueModel> tblRevenue;
    private TableColumn clmSerial;
    private TableColumn clmId;
    private TableColumn clmDate;
    private TableColumn clmCategory;
    private TableColumn clmDescription;
    private TableColumn clmAmount;
    private TableColumn clmMoney;
    private Label lblExpensesAmount;
    /**
     * Translucent black overlay, hidden until a dialog opens; dialogs get a reference to it so
     * they can hide it again when they close.
     */
    private Pane pane;
    /**
     * Kept as fields so every auto-fill call reuses the same popup instead of creating a new one.
     */
    private final JFXAutoCompletePopup categoryAutoList;
    private final JFXAutoCompletePopup revenueByAutoList;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI uses hTrans and searchRecord right
     * away, and initUI ends with load, so the table is filled from the database during
     * construction.
     */
    public RevenueDetail(Model model)
    {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        categoryAutoList = new JFXAutoCompletePopup();
        revenueByAutoList = new JFXAutoCompletePopup();
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view)
    {
        vbxMain = new VBox(10);

        // Desktop lays the filter bar out in one row; other platforms start with vertical stacks
        // and a centred date row, which the orientation callbacks rebuild later.
        if (Setting.DESKTOP_RUN)
        {
            hbxHeader = new HBox();
            content = new HBox();

        } else
        {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            content = new VBox(15);
            hbxDatePicker = new HBox(10);
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCategory = new JFXTextField();
        txtCategory.setId("category");
        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setId("name");
        tblRevenue = new TableView<>();
        hbxRight = new HBox();
        hbxButtons = new HBox();
        lblExpensesAmount = new Label("0.0");
        lblHeader = new Label(hTrans.trans("revenue_details"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmId = new TableColumn(hTrans.trans("id"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmCategory = new TableColumn(hTrans.trans("category"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmMoney = new TableColumn(hTrans.trans("revenue_by"));

        txtCategory.setPromptText(hTrans.trans("category"));
        txtMoneySpender.setPromptText(hTrans.trans("revenue_by"));
        tblRevenue.setPlaceholder(new Label(hTrans.trans("no_content")));

        // The language name picks between the right-to-left and left-to-right style classes for
        // the header and the button row.
        if ("Urdu".equals(model.getLanguageName()))
        {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else
        {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        // Keeps the table usable when the vertical stack of filters takes most of the height on
        // small screens.
        tblRevenue.setMinHeight(190);
        pane = new Pane();

        //Setting Properties
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        content.getStyleClass().add("hbx-content");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblRevenue.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblRevenue, Priority.ALWAYS);
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        lblExpensesAmount.getStyleClass().add("size_2");
        // Column order here is the default display order; the serial column only numbers rows and
        // is bound to no model property.
        tblRevenue.getColumns().addAll(clmSerial, clmId, clmDate, clmCategory, clmDescription, clmAmount, clmMoney);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);

        if (Setting.DESKTOP_RUN)
        {
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCategory, txtMoneySpender);
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, content, tblRevenue);
        } else
        {
            // The two callbacks rebuild the layout for the two orientations: the first puts the
            // header, the buttons and the dates in rows of HBoxes, the second stacks the header
            // and content vertically.
            PlatformSpecific.runOnOrientationChanged(() ->
            {
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                // Fresh containers are made on each change so old style classes and children do
                // not carry over; lblHeader and hbxRight are moved into the new header, since a
                // node can have only one parent.
                hbxHeader = new HBox();
                content = new HBox(15);
                hbxButtons = new HBox(10);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCategory, txtMoneySpender);
                vbxMain.getChildren().addAll(hbxHeader, content, tblRevenue);
            }, () ->
            {
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                content = new VBox(15);

                // Lets the combo box and the date pickers share the width of their rows when
                // stacked vertically.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCategory, txtMoneySpender);
                vbxMain.getChildren().addAll(hbxHeader, content, tblRevenue);

                // The date row takes no space while the start date picker is hidden, so hiding it
                // with btnClose also collapses the gap.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

            });
        }

        // The pane is added after vbxMain so it sits above it and covers the whole screen when
        // made visible.
        view.getChildren().addAll(vbxMain, pane);
        // Hands the containers, the table and the five action buttons to the View permission check
        // for this screen.
        hView.getUserPermissions(view, content, tblRevenue, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 12);

        load();
    }

    public StackPane getView()
    {
        return view;
    }

    /**
     * Fills the category suggestion popup with the distinct category names in vew_revenue and
     * passes refresh as the callback for the text field; on SQLException the list is left as
     * before and the error is only logged.
     */
    private void categoryAutoFill()
    {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection())
        {
            ArrayList<String> list;
            list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(category_name) FROM vew_revenue");

            while (rs.next())
            {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);

        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as categoryAutoFill but for the distinct revenue_by values and the revenue-by text
     * field.
     */
    private void revenueByAutoFill()
    {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection())
        {
            ArrayList<String> list;
            list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(revenue_by) FROM vew_revenue");

            while (rs.next())
            {
                list.add(rs.getString("revenue_by"));
            }
            sql.setAutoList(txtMoneySpender, list, revenueByAutoList, this::refresh);

        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before setItems because replacing the items clears the selection;
     * selectTableRow then restores by index, not by record. For example, if row 3 was selected,
     * row 3 of the new list is selected, whichever record now sits there.
     */
    private void refresh()
    {
        Func fn = new Func(model);
        int tableRow = tblRevenue.getSelectionModel().getSelectedIndex();
        ObservableList<RevenueModel> list = getExpenselList();

        tblRevenue.setItems(list);
        fn.selectTableRow(tblRevenue, tableRow);

    }

    /**
     * Returns the rows that match the current filters ordered by id; on SQLException it logs the
     * error and returns the rows read so far, which may be none.
     */
    private ObservableList<RevenueModel> getExpenselList()
    {
        ObservableList<RevenueModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection())
        {
            String qury = "";
            // The LIKE fragments and the date fragment are appended with no separator, so each
            // must supply its own leading space and connector for the SQL to parse.
            qury = "SELECT * FROM vew_revenue WHERE "
                    + "category_name LIKE" + sql.getLString(txtCategory)
                    + " AND revenue_by LIKE" + sql.getLString(txtMoneySpender)
                    + searchRecord.getDateCriteria("date") + " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next())
            {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String expensecategory = rs.getString("category_name");
                String moneyspender = rs.getString("revenue_by");
                String paymentMethod = rs.getString("payment_method");
                String description = rs.getString("description");
                double amount = rs.getDouble("amount");
                // The constructor takes description before amount and revenue_by after amount, an
                // order different from the reads above.
                RevenueModel expense_Model = new RevenueModel(id, date, expensecategory, description, amount, moneyspender, paymentMethod);
                list.add(expense_Model);
            }

        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Order matters: the columns need their factories before refresh fills the table, and the
     * listeners are attached only after the first load, so the initial fill does not set them off.
     */
    private void load()
    {
        cellFactory();
        refresh();
        otherVariableActions();

        hView.buttonShortcut(null, null, null, null, null, null);

        Func fn = new Func(model);
        // Passes the table and the key "tblRevenue" to the Func read and write helpers.
        fn.getTForRead(tblRevenue, "tblRevenue");
        fn.getTForWrite(tblRevenue, "tblRevenue");
    }

    /**
     * Each PropertyValueFactory name must match a RevenueModel property; clmCategory reads
     * "category" and clmMoney reads "revenueName", the same values edit reads through getCategory
     * and getRevenueName.
     */
    private void cellFactory()
    {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        clmId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("category"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmMoney.setCellValueFactory(new PropertyValueFactory<>("revenueName"));
    }

    /**
     * Reports an error if no row is selected; otherwise it opens a RevenueInsert form over the
     * screen and fills it from the selected rows.
     */
    private void edit()
    {
        RevenueModel model1 = tblRevenue.getSelectionModel().getSelectedItem();
        if (model1 == null)
        {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else
        {
            RevenueInsert controler = new RevenueInsert(this.model);
            view.getChildren().add(controler.getView());
            // Gives the form the root and the overlay so it can remove itself and hide the dim
            // layer when it closes.
            controler.root = view;
            controler.pane = pane;
            controler.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            ObservableList<RevenueModel> selected = tblRevenue.getSelectionModel().getSelectedItems();
            for (RevenueModel model : selected)
            {
                DateTimeFormatter.ofPattern("dd/MM/yyyy");
                controler.dpkDate.setValue(model.getDate());
                controler.txtDescription.setText(model.getDescription());
                controler.txtAmount.setText(String.valueOf(model.getAmount()));
                controler.txtMoneySpender.setText(model.getRevenueName());
                controler.cbxRevenueCategory.setValue(model.getCategory());
                controler.cbxPaymentType.setValue(model.getPaymentMethod());
                controler.hbxRight.setVisible(true);
                controler.btnClose.setVisible(true);
                // IsEdit and id mark the form as updating this record rather than inserting a new
                // one.
                controler.IsEdit = true;
                controler.id = model.getId();
                controler.btnDiscard.setVisible(false);
                // The form receives the row's current amount, whereas add passes 0.0.
                controler.amount = new AtomicReference<>(model.getAmount());
                if ("Urdu".equals(this.model.getLanguageName()))
                {
                    controler.lblHeader.setText("-:آمدنی میں ترمیم کریں:-");
                } else
                {
                    controler.lblHeader.setText("-:Edit Revenue:-");
                }
                // Hides the form's revenue-by popup on a later UI pulse, after the field updates
                // above.
                Platform.runLater(() -> controler.revenueByAutoAuto.hide());
                // Registers this screen's refresh button on the shared model.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * Reports an error if no row is selected; otherwise it opens a remarks form and deletes only
     * after non-empty remarks and a confirmed prompt.
     */
    private void delete(Event event)
    {
        SQL sql = new SQL(this.model);
        RevenueModel model = tblRevenue.getSelectionModel().getSelectedItem();
        if (model == null)
        {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else
        {
            ObservableList<RevenueModel> selected = tblRevenue.getSelectionModel().getSelectedItems();
            for (RevenueModel model1 : selected)
            {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(this.model);
                controller.details = "Revenue";
                controller.root = view;
                controller.pane = pane;
                view.getChildren().add(controller.getView());

                controller.btnSave.setOnAction(actionEvent ->
                {

                    if (controller.txtRemarks.getText().isEmpty())
                    {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else
                    {
                        // The confirmation is given a callback that consumes the original button
                        // event.
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> event.consume()))
                        {
                            // The remarks are saved before any row is deleted.
                            controller.savedDetails();
                            PreparedStatement ps;
                            try
                            {
                                ps = dbCon.prepareStatement("DELETE From tbl_revenue Where id='" + model1.getId() + "'");
                                ps.executeUpdate();
                                // Each delete closes the connection behind its statement before
                                // the next statement is prepared.
                                ps.getConnection().close();

                                //delete record from bankStatement table
                                ps = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='RB" + model1.getId() + "'");
                                ps.executeUpdate();
                                ps.getConnection().close();

                                //delete record from Cash Register Table
                                ps = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='RC" + model1.getId() + "'");
                                ps.executeUpdate();
                                ps.getConnection().close();

                                //selecting RevenueModel Previous Row After DELETE Record
                                int selRow = tblRevenue.getSelectionModel().getSelectedIndex();
                                if (tblRevenue.getSelectionModel().getSelectedIndex() == tblRevenue.getItems().size() - 1)
                                {
                                    selRow = selRow - 1;
                                }

                                tblRevenue.getSelectionModel().select(selRow);

                                // Closes the remarks form and hides the overlay before the reload.
                                controller.root.getChildren().remove(controller.view);
                                controller.pane.setVisible(false);
                                refresh();

                            } catch (SQLException ex)
                            {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Loads both suggestion lists, then wires the filter listeners and button handlers; the
     * listeners are held in locals so btnClose can detach and reattach the same instances.
     */
    private void otherVariableActions()
    {
        revenueByAutoFill();
        categoryAutoFill();

        //SearchRecord Controll
        InvalidationListener dpkEndDateListener = observable ->
        {
            refresh();
        };
        // The end date is enabled, and its listener attached, only while a start date is set;
        // clearing the start date detaches the listener before nulling the end date, so that reset
        // does not start an extra refresh.
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) ->
        {
            // A new start date reloads only when an end date already exists.
            if (dpkEndDate.getValue() != null)
            {
                refresh();
            }
            if (newValue != null)
            {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else
            {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // Lets searchRecord adjust its dependent controls for the chosen period before the table
        // is reloaded with the new criteria.
        InvalidationListener cbxSearchRecordListener = observable ->
        {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        //Funciton of search Record
        btnClose.setOnAction(event ->
        {
            //SearchRecord Funciton Controll
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            //setting dpkStartDate Function
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            // The start listener is reattached so later user picks are handled again, while the
            // end listener stays detached until a new start date is chosen.
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            //hide the start date unless the custom criteria is selected
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom"))
            {
                dpkStartDate.setVisible(false);
            }
            //setting dbkEndDate Function
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtCategory.clear();
            txtMoneySpender.clear();
            refresh();
        });

        // Opens an empty RevenueInsert form over the screen with an amount of 0.0, and reloads
        // both suggestion lists first so they include values saved since the screen opened.
        btnAdd.setOnAction(event ->
        {

            RevenueInsert controler = new RevenueInsert(model);
            view.getChildren().add(controler.getView());
            controler.root = view;
            controler.pane = pane;
            controler.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            controler.hbxRight.setVisible(true);
            controler.btnClose.setVisible(true);
            controler.amount = new AtomicReference<>(0.0);
            categoryAutoFill();
            revenueByAutoFill();
            model.setBtnRefresh(btnRefresh);

        });
        btnEdit.setOnAction(event -> edit());

        btnDelete.setOnAction(event -> delete(event));

        // Needs a selected row; the report is built inside a LoadingBar task, from the table and
        // the current period controls.
        btnReport.setOnAction(event ->
        {
            RevenueModel model = tblRevenue.getSelectionModel().getSelectedItem();
            if (model == null)
            {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else
            {
                LoadingBar lb = new LoadingBar(this.model);
                view.getChildren().add(lb.getView());
                lb.task(view, () ->
                {
                    RevenueReport expenseReport = new RevenueReport(this.model, tblRevenue, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    expenseReport.reportGenrate();
                });

            }
        });

        // Reloads the table and both suggestion lists, so categories and names added elsewhere
        // appear in the popups.
        btnRefresh.setOnAction(event -> 
        {
            refresh();
            categoryAutoFill();
            revenueByAutoFill();
        });
    }
}
