/*
 * Builds a JavaFX screen that lists banks having statement entries in one table and the selected
 * bank's statement lines in a second table, with a footer of opening, deposit, withdrawal and
 * closing totals. The constructor creates helpers from the shared model, lays out the nodes either
 * for desktop or through orientation callbacks, and then calls load, which fills the bank table,
 * computes the totals, binds the columns and wires the listeners. Selecting a bank reloads its
 * ledger through refreshLedger and recomputes the footer through bankCashQuery. The period combo
 * box and the date pickers narrow both queries through SearchRecord's date criteria. Add and Edit
 * place a BankLedgerInsert form over the same StackPane, dimmed by a translucent pane.
 */
package com.briverio.esalesanalyst.module.bank.ledger;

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
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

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

/**
 * The root StackPane is built once and returned by getView. Most node fields below are created
 * once in initUI. The header and content containers are the exception: the orientation callbacks
 * replace them with new instances.
 */
public class BankLedgerDetail {
    /**
     * Stacks vbxMain, then the dim pane, then any overlays added later, such as insert forms and
     * the loading bar. StackPane paints later children on top.
     */
    private final StackPane view;

    private VBox vbxMain;
    /**
     * Typed as Pane rather than HBox so the orientation callbacks can assign either an HBox or a
     * VBox here.
     */
    private Pane hbxHeader;
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxDeposit, hbxWithdraw, hbxCash;

    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtBank;
    private Label lblHeader;
    private HBox hbxRight;

    private JFXButton btnClose, btnRefresh, btnReport, btnAdd, btnEdit;

    private TableView<BankLedgerModel> tblBankLedger;
    private TableColumn clmSerial, clmDate, clmDescription, clmSlipNo, clmPaymentIn, clmPaymentOut;

    /**
     * Lists banks rather than statement lines. Its selected row supplies the bank id used by the
     * ledger query and the totals.
     */
    private TableView<BankLedgerModel> tblBankLedger1;
    private TableColumn clmBankId, clmBankName, clmAddress;
    private Pane contents;
    private HBox hbxFtrMain;

    private Label lblOpeningCash, lblOpeningCashVal;
    private Label lblDeposit, lblDepositAmount;
    private Label lblWithdrawDetails, lblWithdrawVal;
    private Label lblClosingCash, lblClosingCashVal;

    /**
     * Translucent black overlay, hidden at start. Add and Edit show it behind the insert form and
     * hand it to that form.
     */
    private Pane pane;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;


    /**
     * The helpers must exist before initUI runs, because initUI uses hTrans, searchRecord and
     * hView at once. Since initUI ends by calling load, constructing this object already queries
     * the database and fills both tables.
     */
    public BankLedgerDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        vbxMain = new VBox(10);
        hbxFtrMain = new HBox();
        // On desktop the header and content containers are fixed HBoxes created here. Otherwise
        // they are created inside the orientation callbacks, and only the button and date-picker
        // rows used by the vertical layout are prepared now.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
            contents = new HBox(10);
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        hbxDeposit = new HBox(10);
        hbxWithdraw = new HBox(10);
        hbxCash = new HBox(10);

        // The combo box and pickers come from SearchRecord, so getDateCriteria and
        // checkComboBoxVal read the same controls the user edits here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtBank = new JFXTextField();
        txtBank.setId("bankName");

        hbxRight = new HBox();
        tblBankLedger = new TableView<>();
        tblBankLedger1 = new TableView<>();

        // Covers vbxMain while a form is open. Its 0.30 opacity dims the screen without hiding it.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain.setPadding(new Insets(20));
        lblHeader = new Label(hTrans.trans("bank_statement"));

        btnClose = new JFXButton("X");
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmSlipNo = new TableColumn(hTrans.trans("slip_no"));
        clmPaymentIn = new TableColumn(hTrans.trans("deposit"));
        clmPaymentOut = new TableColumn(hTrans.trans("with_draw"));

        clmBankId = new TableColumn(hTrans.trans("serial"));
        clmBankName = new TableColumn(hTrans.trans("bank_name"));
        clmAddress = new TableColumn(hTrans.trans("address"));

        lblOpeningCash = new Label(hTrans.trans("opening_cash_c"));
        lblOpeningCashVal = new Label();
        lblWithdrawVal = new Label();
        lblDeposit = new Label(hTrans.trans("deposit_amount"));
        lblDepositAmount = new Label();
        lblWithdrawDetails = new Label(hTrans.trans("with_draw_amount"));
        lblClosingCash = new Label(hTrans.trans("closing_cash_c"));
        lblClosingCashVal = new Label();

        tblBankLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblBankLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));

        txtBank.setPromptText(hTrans.trans("bank_name"));

        lblOpeningCash.getStyleClass().add("size_22");
        lblDeposit.getStyleClass().add("size_22");
        lblDepositAmount.getStyleClass().add("size_22");
        lblWithdrawDetails.getStyleClass().add("size_22");
        lblWithdrawVal.getStyleClass().add("size_22");
        lblClosingCash.getStyleClass().add("size_22");
        lblClosingCashVal.getStyleClass().add("size_22");

        // For Urdu the footer is built from grouped HBoxes and placed in reverse order: opening
        // value and caption, then closing, withdrawal and deposit, so the strip reads from the
        // right. Other languages add caption-value pairs flat, from opening to closing.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxDeposit.getChildren().addAll(lblDepositAmount, lblDeposit);
            hbxWithdraw.getChildren().addAll(lblWithdrawDetails, lblWithdrawVal);
            hbxCash.getChildren().addAll(lblClosingCashVal, lblClosingCash);

            hbxFtrMain.getChildren().addAll(lblOpeningCashVal, lblOpeningCash, hbxCash, hbxWithdraw, hbxDeposit);
        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxFtrMain.getChildren().addAll(lblOpeningCash, lblOpeningCashVal, lblDeposit, lblDepositAmount,
                    lblWithdrawDetails, lblWithdrawVal, lblClosingCash, lblClosingCashVal);
        }

        tblBankLedger1.setMinHeight(190);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        tblBankLedger1.setTableMenuButtonVisible(true);
        tblBankLedger1.setPrefWidth(1500);
        VBox.setVgrow(tblBankLedger1, Priority.ALWAYS);

        tblBankLedger.setTableMenuButtonVisible(true);
        tblBankLedger.setPrefWidth(1500);
        VBox.setVgrow(tblBankLedger, Priority.ALWAYS);

        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setStyle("-fx-background-color: white;");
        HBox.setHgrow(hbxFtrMain, Priority.ALWAYS);

        // The bank table gets three columns and the ledger table six. Their cell factories are set
        // later, in cellFactory, called from load.
        tblBankLedger1.getColumns().addAll(clmBankId, clmBankName, clmAddress);
        tblBankLedger.getColumns().addAll(clmSerial, clmDate, clmDescription, clmSlipNo, clmPaymentIn, clmPaymentOut);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnReport, btnRefresh);

        // The desktop layout is built once, with the search controls in one row and the two tables
        // side by side in contents.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            hbxFtrMain.setSpacing(20);
            hbxFtrMain.setAlignment(Pos.CENTER);
            contents.getStyleClass().add("contents");
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblBankLedger1, tblBankLedger);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBank);
            vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
        } else {
            // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so these footer
            // labels are not shrunk below their preferred width when space is tight.
            lblOpeningCash.setMinWidth(Double.NEGATIVE_INFINITY);
            lblDeposit.setMinWidth(Double.NEGATIVE_INFINITY);
            lblDepositAmount.setMinWidth(Double.NEGATIVE_INFINITY);
            lblWithdrawDetails.setMinWidth(Double.NEGATIVE_INFINITY);
            lblWithdrawVal.setMinWidth(Double.NEGATIVE_INFINITY);
            lblClosingCash.setMinWidth(Double.NEGATIVE_INFINITY);
            // The first callback arranges rows horizontally and the second vertically. Each one
            // first clears the old parents, because a JavaFX node can belong to only one parent at
            // a time. It then builds fresh header and content containers and re-adds the same
            // controls to them.
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();

                hbxHeader = new HBox();
                content = new HBox(15);
                contents = new HBox(15);
                hbxFtrMain.setSpacing(10);
                hbxFtrMain.setAlignment(Pos.CENTER_LEFT);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtBank);
                VBox.setVgrow(contents, Priority.ALWAYS);

                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                contents.getChildren().addAll(tblBankLedger1, tblBankLedger);
                vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
            }, () -> {
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();

                hbxHeader = new VBox();
                content = new VBox(15);
                contents = new VBox(15);
                hbxFtrMain.setSpacing(10);
                hbxFtrMain.setAlignment(Pos.CENTER_LEFT);
                // Lets the combo box and pickers stretch across the width of their HBox rows in
                // the vertical arrangement.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtBank);
                VBox.setVgrow(contents, Priority.ALWAYS);
                contents.getChildren().addAll(tblBankLedger1, tblBankLedger);
                vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
                // When the start picker is hidden, as btnClose does for non-custom periods, the
                // date row stops taking layout space instead of leaving a gap.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        // pane is added after vbxMain, so once visible it covers the form.
        view.getChildren().addAll(vbxMain, pane);

        // Passes the same buttons twice, each time with a different container and table, so the
        // bank table, ledger table and footer all fall under the user's permissions.
        hView.getUserPermissions(view, content, tblBankLedger, btnAdd, btnEdit, null, btnReport, btnRefresh, 11);
        hView.getUserPermissions(view, contents, hbxFtrMain, tblBankLedger1, btnAdd, btnEdit, null, btnReport, btnRefresh, 11);

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Collects the distinct names of banks that have at least one statement row and gives them to
     * txtBank as suggestions. The callback refreshes the bank table and recomputes the footer
     * through getOverallBankCash, whatever the selected period is. On a SQL error the suggestion
     * list is not set and the error is logged.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT (b.bank_name) AS bank_name FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBank, list, null, () -> {
                refreshBank();
                getOverallBankCash();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps the selected row index across the reload. Func.selectTableRow puts the cursor back at
     * that index after setItems replaces the list.
     */
    private void refreshLedger() {
        Func fn = new Func(model);
        int tableRow = tblBankLedger.getSelectionModel().getSelectedIndex();
        ObservableList<BankLedgerModel> list = getLedgerList();
        tblBankLedger.setItems(list);
        fn.selectTableRow(tblBankLedger, tableRow);
    }

    /**
     * Uses the bank id of the selected bank row, or 0 when none is selected. Rows are restricted
     * by the SearchRecord date criteria on the date column and ordered by id. A SQL error is
     * logged, and the rows read so far are returned.
     */
    private ObservableList<BankLedgerModel> getLedgerList() {
        ObservableList<BankLedgerModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(this.model);
        String qury = "";
        ObservableList<BankLedgerModel> selected = tblBankLedger1.getSelectionModel().getSelectedItems();
        int bank_Id = 0;
        // With several selected rows the last one wins. The bank table uses the default single
        // selection, so in practice this is the one selected row.
        for (BankLedgerModel model : selected) {
            bank_Id = model.getBankId();
        }

        // The bank_name column of tbl_bank_statement holds the bank id, as the join in getBankList
        // (b.id = bs.bank_name) shows.
        qury = "SELECT id,date,description,slip,payment_in,payment_out FROM tbl_bank_statement Where bank_name='" + bank_Id + "'" + searchRecord.getDateCriteria("date") + " ORDER BY id";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String discription = rs.getString("description");
                String slip_No = rs.getString("slip");
                double payment_In = rs.getDouble("payment_in");
                double payment_Out = rs.getDouble("payment_out");

                // Uses the six-argument constructor for statement lines. Bank rows use the
                // three-argument one.
                BankLedgerModel bankdetails = new BankLedgerModel(id,
                        date,
                        discription,
                        slip_No,
                        payment_In,
                        payment_Out);

                list.add(bankdetails);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }


    /**
     * Replaces the items outright and keeps no selection, so the ledger depends on the user
     * picking a bank again.
     */
    private void refreshBank() {
        ObservableList<BankLedgerModel> list = getBankList();
        tblBankLedger1.setItems(list);
    }

    /**
     * Returns each bank once per id. A bank appears only if its name matches the LIKE pattern
     * built from txtBank and it has at least one statement row within the date criteria on
     * bs.date.
     */
    private ObservableList<BankLedgerModel> getBankList() {
        ObservableList<BankLedgerModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        String qury = "";

        qury = "SELECT DISTINCT(b.id) AS bank_id, b.bank_name, b.address FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name " +
                "WHERE b.bank_name LIKE " + sql.getLString(txtBank) + " " + searchRecord.getDateCriteria("bs.date") + "ORDER BY b.id";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                int id = rs.getInt("bank_id");
                String bank_Name = rs.getString("bank_name");
                String address = rs.getString("address");

                BankLedgerModel bankdetails = new BankLedgerModel(id,
                        bank_Name,
                        address);

                list.add(bankdetails);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * The serial columns number rows by their position in the table, not by stored ids. The
     * property names must match BankLedgerModel's getters. The date and amount formatters are
     * applied after the value factories so they format the bound values.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmSlipNo.setCellValueFactory(new PropertyValueFactory<>("slipNo"));
        clmPaymentIn.setCellValueFactory(new PropertyValueFactory<>("paymentIn"));
        formatter.getClmReturnValueAmount(clmPaymentIn);
        clmPaymentOut.setCellValueFactory(new PropertyValueFactory<>("paymentOut"));
        formatter.getClmReturnValueAmount(clmPaymentOut);

        clmBankId.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
    }

    /**
     * Fills the bank table before bankCashQuery, so the totals see the current state. The
     * listeners are wired last, and each of the two tables is registered with Func's read and
     * write hooks under its own key.
     */
    private void load() {
        refreshBank();
        bankCashQuery();
        cellFactory();
        otherVariableActions();

        Func fn = new Func(model);
        fn.getTForRead(tblBankLedger1, "tblBankDetailLedger");
        fn.getTForWrite(tblBankLedger1, "tblBankDetailLedger");
        fn.getTForRead(tblBankLedger, "tblBankLedger");
        fn.getTForWrite(tblBankLedger, "tblBankLedger");
        hView.buttonShortcut(null, null, null, null,
                null, null);
    }


    /**
     * Starts the bank-name suggestions, then attaches the listeners. Each filter change refreshes
     * the bank list and recomputes the footer.
     */
    private void otherVariableActions() {
        bankAutoFill();
        // Attached only while a start date is set. When the end date changes, it reloads the bank
        // list and recomputes the opening balance from rows before the start date.
        InvalidationListener dpkEndDateListener = observable -> {
            refreshBank();
            if (dpkStartDate.getValue() != null) {
                getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
            }
        };

        // Recomputes totals when a start date arrives while an end date is already set. A non-null
        // start date enables the end picker and attaches the end listener. Clearing the start date
        // detaches that listener and then clears and disables the end picker, so the clearing does
        // not fire a refresh.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshBank();
                if (dpkStartDate.getValue() != null) {
                    getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
                }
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

        // checkComboBoxVal runs first, so SearchRecord's criteria reflect the new period before
        // refreshBank and bankCashQuery use them.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refreshBank();
            bankCashQuery();
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. The listeners are detached while the values change, so the resets
        // do not each trigger a reload, and one refresh is done at the end. The end-date listener
        // is not re-added here; the start-date listener adds it again when a start date is chosen.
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

            txtBank.clear();
            refreshBank();
            bankCashQuery();
        });

        // Shows the dim pane and stacks a new insert form on the root. It hands the form the root
        // and the pane, and stores btnRefresh on the shared model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);

            BankLedgerInsert bank_List = new BankLedgerInsert(model);
            view.getChildren().add(bank_List.getView());
            bank_List.root = view;
            bank_List.pane = pane;
            bank_List.hbxRight.setVisible(true);

            bank_List.view.setStyle("-fx-background-color:transparent");

            model.setBtnRefresh(btnRefresh);
        });

        // Needs a selected ledger row, otherwise it shows an error alert. The loop copies the last
        // selected row's id and date into the form and sets its edit flag.
        btnEdit.setOnAction(event -> {
            ObservableList<BankLedgerModel> selected = tblBankLedger.getSelectionModel().getSelectedItems();
            if (selected.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);

                BankLedgerInsert bank_List = new BankLedgerInsert(this.model);
                view.getChildren().add(bank_List.getView());

                bank_List.view.setStyle("-fx-background-color:transparent");

                bank_List.root = view;
                bank_List.pane = pane;

                bank_List.lblHeader.setText(hTrans.trans("mc_edit_bank_ledger_cm"));
                for (BankLedgerModel model : selected) {
                    bank_List.bankLedgerId = model.getId();
                    bank_List.IsEdit = true;
                    bank_List.dpkDate.setValue(model.getDate());
                }

                bank_List.hbxRight.setVisible(true);

                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // Needs a selected bank. The report is built inside a LoadingBar task from the live
        // tables, filters and footer labels, so it reflects what is on screen.
        btnReport.setOnAction(event -> {
            BankLedgerModel model = tblBankLedger1.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);

                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                    BankLedgerReports reports = new BankLedgerReports(this.model, tblBankLedger, tblBankLedger1, cbxSearchRecord,
                            dpkStartDate, dpkEndDate, lblOpeningCashVal, lblDepositAmount, lblWithdrawVal, lblClosingCashVal);
                    reports.reportGenerate();
                });
            }
        });

        btnRefresh.setOnAction(event -> {
            refreshLedger();
            bankCashQuery();
        });

        // Runs only when a new row is selected and hView.isEditData is true. Edit is enabled when
        // tbl_bank_statement has a row whose ids value is BS followed by the row id, for example
        // BS42 for id 42, and disabled when it has none.
        tblBankLedger.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && hView.isEditData) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank_statement where ids = 'BS" + newValue.getId() + "'");

                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }
                } catch (SQLException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
        });

        // refreshLedger must run before bankCashQuery, because the deposit and withdrawal totals
        // are summed from the ledger table's current items.
        tblBankLedger1.getSelectionModel().selectedItemProperty().addListener((observable, oldVal, newValue) -> {
            refreshLedger();
            bankCashQuery();
        });
    }

    /**
     * Picks the cutoff for the opening balance from the chosen period. Daily uses rows before
     * today. Monthly uses rows before the 1st of this month; on the 15th, for example, that is the
     * 1st. Previous month uses rows before the 1st of last month. Yearly uses rows in earlier
     * years. Custom zeroes the labels and uses the start date if one is set. Overall skips the
     * opening balance.
     */
    private void bankCashQuery() {
        if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
            getBankCashDetail("AND date < '" + LocalDate.now() + "'");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            getBankCashDetail("AND date < '" + LocalDate.now().withDayOfMonth(1) + "'");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
            getBankCashDetail("AND date < '" + LocalDate.now().minusMonths(1).withDayOfMonth(1) + "'");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            getBankCashDetail("AND YEAR(date) < YEAR(CURRENT_TIMESTAMP)");
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            lblOpeningCashVal.setText("0");
            lblDepositAmount.setText("0");
            lblWithdrawVal.setText("0");
            lblClosingCashVal.setText("0");
            if (dpkStartDate.getValue() != null) {
                getBankCashDetail("AND date < '" + dpkStartDate.getValue() + "'");
            }
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            getOverallBankCash();
        }
    }

    /**
     * The statement argument is appended after the bank filter, so it must begin with AND. Opening
     * is the sum of payments in minus payments out over the matching rows. Deposits and
     * withdrawals are summed from the ledger table's rows, and closing equals opening plus
     * deposits minus withdrawals. For example, earlier rows of 500 in and 200 out give an opening
     * of 300, and table rows of 100 in and 50 out give a closing of 350.
     */
    private void getBankCashDetail(String statement) {
        SQL sql = new SQL(this.model);
        double openingCash = 0;
        double cashInForOpening = 0;
        double cashOutForOpening = 0;
        double cashIn = 0;
        double cashOut = 0;
        double closingCash = 0;

        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            ObservableList<BankLedgerModel> selected = tblBankLedger1.getSelectionModel().getSelectedItems();

            int bank_Id = 0;

            // Uses the last selected bank, or 0 when no bank is selected, just as getLedgerList
            // does.
            for (BankLedgerModel model : selected) {
                bank_Id = model.getBankId();
            }

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT payment_in,payment_out FROM tbl_bank_statement WHERE bank_name='"
                    + bank_Id + "' " + statement);
            while (rs.next()) {
                cashInForOpening += rs.getDouble("payment_in");
                cashOutForOpening += rs.getDouble("payment_out");
            }

            // getSelectionModel().getTableView().getItems() is the ledger table's own item list,
            // the same list that rows counts.
            ObservableList<BankLedgerModel> sel = tblBankLedger.getSelectionModel().getTableView().getItems();
            int rows = tblBankLedger.getItems().size();

            for (int j = 0; j < rows; j++) {
                BankLedgerModel model = sel.get(j);

                cashIn += model.getPaymentIn();
                cashOut += model.getPaymentOut();
            }

            // If the SQL query fails, none of the labels below are set, and the footer keeps its
            // previous values.
            openingCash = cashInForOpening - cashOutForOpening;
            closingCash = openingCash + cashIn - cashOut;

            System.out.println(formatter.getAmtVal(openingCash).toPlainString());
            lblOpeningCashVal.setText(formatter.getAmtVal(openingCash).toPlainString());
            lblDepositAmount.setText(formatter.getAmtVal(cashIn).toPlainString());
            lblWithdrawVal.setText(formatter.getAmtVal(cashOut).toPlainString());
            lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Makes no database query. Opening is shown as 0.0, and closing is the difference of the
     * ledger table's totals; for example, 1000 in and 400 out give a closing of 600.
     */
    private void getOverallBankCash() {
        double cashIn = 0;
        double cashOut = 0;
        double closingCash = 0;

        Formatter formatter = new Formatter();

        ObservableList<BankLedgerModel> sel = tblBankLedger.getSelectionModel().getTableView().getItems();
        int rows = tblBankLedger.getItems().size();

        for (int j = 0; j < rows; j++) {
            BankLedgerModel model = sel.get(j);

            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();
        }

        closingCash = cashIn - cashOut;

        lblOpeningCashVal.setText("0.0");
        lblDepositAmount.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblWithdrawVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());
    }
}
