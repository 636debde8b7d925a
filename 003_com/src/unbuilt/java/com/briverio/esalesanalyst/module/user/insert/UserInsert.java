/*
 * Builds a JavaFX screen for adding a user: a header with a title and close button, a row of name,
 * password and role fields, a permissions table and a save button, all stacked under a hidden
 * translucent overlay pane. The constructor creates helpers that share one Model, then initUI
 * builds the node tree and ends by calling load. load queues a lookup of the user id by name and
 * the table cell setup onto the FX thread, then wires the buttons, shortcuts, role suggestions and
 * table read/write settings. refresh fills the table from getUserList or getUserListEdit,
 * depending on IsEdit.
 */
package com.briverio.esalesanalyst.module.user.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class UserInsert {

    /**
     * Root node returned by getView; assigned once in the constructor and filled by initUI.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxhader;
    public Label lblTitle;
    private HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    private HBox hbxFields;
    public JFXTextField txtUserName;
    public JFXPasswordField txtPassword;
    public JFXTextField txtRole;
    private HBox hbxFutter;
    private JFXButton btnSave;

    public StackPane root;
    public Pane pane;
    private TableView tblUser;
    private TableColumn clmTitle;
    private TableColumn clmAdd;
    private TableColumn clmEdit;
    private TableColumn clmView;
    private TableColumn clmDelete;
    private TableColumn clmReport;
    /**
     * Chooses which row builder refresh uses; it is false unless set from outside, so a new form
     * builds rows with getUserList.
     */
    public boolean IsEdit;
    /**
     * Set by the query in load to the id of the last row whose name matches; it stays 0 when no
     * row matches.
     */
    private int editUserId;
    /**
     * Suggestion popup for txtRole; userAutoFill fills it with roles already stored in tbl_user.
     */
    public final JFXAutoCompletePopup userRoleAuto = new JFXAutoCompletePopup();
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must be created before initUI, because initUI reads text through hTrans and load
     * uses dbCon; moving them after initUI would hit null fields.
     */
    public UserInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        pane = new Pane();
        // The overlay is black at 30% opacity and starts hidden, so it only dims the form once
        // something makes it visible.
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        vbxMain = new VBox(20);
        content = new VBox(10);

        hbxhader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();

        hbxFields = new HBox(10);
        txtUserName = new JFXTextField();
        // Each of the three fields is set to grow, so the HBox splits its spare width among them.
        HBox.setHgrow(txtUserName, Priority.ALWAYS);
        txtPassword = new JFXPasswordField();
        txtRole = new JFXTextField();
        HBox.setHgrow(txtPassword, Priority.ALWAYS);
        HBox.setHgrow(txtRole, Priority.ALWAYS);
        hbxFutter = new HBox();
        // All visible text comes from hTrans keys, so labels follow the language in the model.
        lblTitle = new Label(hTrans.trans("mc_add_user_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        txtUserName.setPromptText(hTrans.trans("a_user_name"));
        txtPassword.setPromptText(hTrans.trans("a_password"));
        txtRole.setPromptText(hTrans.trans("role"));
        // Urdu gets its own header style class; styleFields later also adds label_Header, so the
        // title ends up with both classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");
        }

        // Table
        tblUser = new TableView();
        // Only the header texts are set here; the cell setup is left to cellFectory, which load
        // schedules.
        clmTitle = new TableColumn(hTrans.trans("title"));
        clmTitle.getStyleClass().add("table-row-cell-user");
        clmAdd = new TableColumn(hTrans.trans("add"));
        clmEdit = new TableColumn(hTrans.trans("edit"));
        clmView = new TableColumn(hTrans.trans("view"));
        clmDelete = new TableColumn(hTrans.trans("delete"));
        clmReport = new TableColumn(hTrans.trans("report"));

        // Style classes
        styleFields();

        // Layout
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        content.setPadding(new Insets(10));
        content.setPrefWidth(700);
        content.setMaxWidth(700);
        hbxFields.getChildren().addAll(txtUserName, txtPassword, txtRole);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        txtPassword.setMaxWidth(Double.POSITIVE_INFINITY);
        txtRole.setMaxWidth(Double.POSITIVE_INFINITY);

        //style
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        tblUser.setPrefHeight(350);
        // Columns show in the order title, add, view, edit, delete, report, which differs from the
        // order the fields were created in.
        tblUser.getColumns().addAll(clmTitle, clmAdd, clmView, clmEdit, clmDelete, clmReport);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxhader.getChildren().addAll(lblTitle, hbxRight);
        hbxFutter.getChildren().add(btnSave);
        content.getChildren().addAll(hbxhader, hbxFields, tblUser, hbxFutter);
        vbxMain.getChildren().add(content);
        // pane is added after vbxMain, so the StackPane draws it on top of the whole form.
        view.getChildren().addAll(vbxMain, pane);
        // load runs last because its handlers and queries use the buttons, fields and table built
        // above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Only adds style classes, so calling it again adds duplicate entries to each list.
     */
    public void styleFields() {
        lblTitle.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFutter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Code inside runLater runs on the FX thread after the current event finishes, so the button
     * wiring, shortcuts, role list and table settings below are all done before the user-id query
     * runs.
     */
    public void load() {
        Platform.runLater(() -> {
            try {
                // try-with-resources closes the connection whether or not the query succeeds.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    SQL sql = new SQL(model);
                    // If several rows share the name, the loop leaves the id of the last one; with
                    // no rows the earlier value stays.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE name = " + sql.getPString(txtUserName) + "");
                    while (rs.next()) {
                        editUserId = rs.getInt("id");
                    }
                }
            } catch (SQLException ex) {
                // A failure is only logged, and cellFectory still runs because it sits outside the
                // try.
                Logger.getLogger(UserInsert.class.getName()).log(Level.SEVERE, null, ex);
            }
            cellFectory();
        });
        btnSave.setOnAction(event -> _lambda$load$1(event));
        btnClose.setOnAction(event -> _lambda$load$2(event));
        // Short Cut
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
        userAutoFill();
        Func fn = new Func(model);
        // Both calls use the key "tblUser", so table settings stored under that key apply to this
        // table.
        fn.getTForRead(tblUser, "tblUser");
        fn.getTForWrite(tblUser, "tblUser");
    }

    /**
     * Runs on the calling thread with no delay. It collects each distinct non-empty role and
     * attaches the list to txtRole through userRoleAuto. On an SQL error it only logs, and the
     * field gets no suggestions.
     */
    private void userAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(role) FROM tbl_user WHERE role != ''");
            while (rs.next()) {
                list.add(rs.getString("role"));
            }
            sql.setAutoList(txtRole, list, userRoleAuto);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * selectFirst selects row 0, which is "Dashboard" when the rows come from getUserList.
     */
    private void refresh() {
        ObservableList<UserInsertModel> list = null;
        if (!IsEdit) {
            list = getUserList();
        } else {
            list = getUserListEdit();
        }
        tblUser.setItems(list);
        tblUser.getSelectionModel().selectFirst();
    }

    /**
     * Builds 15 permission rows, each made of a label and five checkboxes that all start ticked.
     * The switch then locks some boxes by making them indeterminate and disabled, so the user
     * cannot change them. For example, row 0 (Dashboard) locks boxes 1, 3, 4 and 5, leaving only
     * box 2 editable. Row 12 (Profit/Loss) locks boxes 1 to 4, leaving only box 5.
     */
    private ObservableList<UserInsertModel> getUserList() {
        ObservableList<UserInsertModel> list = FXCollections.observableArrayList();

        // The count must match the cases 0 to 14; an extra row would have an empty label and all
        // five boxes editable.
        for (int i = 0; i < 15; i++) {    //List Count or Checkbox Count
            Label lbl = new Label();

            CheckBox cbx1 = new CheckBox();
            cbx1.setSelected(true);

            CheckBox cbx2 = new CheckBox();
            cbx2.setSelected(true);

            CheckBox cbx3 = new CheckBox();
            cbx3.setSelected(true);

            CheckBox cbx4 = new CheckBox();
            cbx4.setSelected(true);

            CheckBox cbx5 = new CheckBox();
            cbx5.setSelected(true);

            switch (i) {
                case 0:
                    lbl.setText("Dashboard");
                    cbx1.setIndeterminate(true);
                    cbx1.setDisable(true);
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx5.setIndeterminate(true);
                    cbx5.setDisable(true);
                    break;
                case 1:
                    lbl.setText("Invoice");
                    // This handler also gets the whole list, so it can reach other rows; the
                    // lambda can capture list because list is never reassigned.
                    cbx2.setOnAction(event -> _lambda$getUserList$3(cbx2, cbx3, cbx5, list, event));
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    break;
                case 2:
                    lbl.setText("Invoice Return");
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    // Here the handler only gets boxes 2 and 5, since boxes 3 and 4 in this row
                    // are locked.
                    cbx2.setOnAction(event -> _lambda$getUserList$4(cbx2, cbx5, event));
                    break;
                case 3:
                    lbl.setText("Purchase & Order");
                    cbx2.setOnAction(event -> _lambda$getUserList$5(cbx2, cbx3, cbx5, list, event));
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    break;
                case 4:
                    lbl.setText("Purchase Return");
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx5.setIndeterminate(true);
                    cbx5.setDisable(true);
                    break;
                case 5:
                    lbl.setText("Product & Price list");
                    // Rows 5, 9 and 11 lock no boxes, and their box-2 handler gets every other box
                    // in the row except box 1.
                    cbx2.setOnAction(event -> _lambda$getUserList$6(cbx2, cbx3, cbx4, cbx5, event));
                    break;
                case 6:
                    lbl.setText("UOM & Categories (Product,\nExpense, Other Revenue)");
                    cbx5.setIndeterminate(true);
                    cbx5.setDisable(true);
                    // Box 5 is locked here, so the handler gets only boxes 2, 3 and 4.
                    cbx2.setOnAction(event -> _lambda$getUserList$7(cbx2, cbx3, cbx4, event));
                    break;
                case 7:
                    lbl.setText("Stock & Short Expiry Report");
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx2.setOnAction(event -> _lambda$getUserList$8(cbx2, cbx3, cbx5, event));
                    break;
                case 8:
                    lbl.setText("Customers, Suppliers & Staff");
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx2.setOnAction(event -> _lambda$getUserList$9(cbx2, cbx3, cbx5, event));
                    break;
                case 9:
                    lbl.setText("Customers & Supplier Ledger");
                    cbx2.setOnAction(event -> _lambda$getUserList$10(cbx2, cbx3, cbx4, cbx5, event));
                    break;
                case 10:
                    lbl.setText("Cash Register & Bank Statement");
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx2.setOnAction(event -> _lambda$getUserList$11(cbx2, cbx3, cbx5, event));
                    break;
                case 11:
                    lbl.setText("Expense & Other Revenue");
                    cbx2.setOnAction(event -> _lambda$getUserList$12(cbx2, cbx3, cbx4, cbx5, event));
                    break;
                case 12:
                    lbl.setText("Profit/Loss");
                    // This row has no handler; only box 5 stays editable.
                    cbx1.setIndeterminate(true);
                    cbx1.setDisable(true);
                    cbx2.setIndeterminate(true);
                    cbx2.setDisable(true);
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    break;
                case 13:
                    lbl.setText("Delete History & Salesman Record");
                    cbx1.setIndeterminate(true);
                    cbx1.setDisable(true);
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx5.setIndeterminate(true);
                    cbx5.setDisable(true);
                    break;
                case 14:
                    // Only boxes 1 and 2 stay editable in the Backup row.
                    lbl.setText("Backup");
                    cbx3.setIndeterminate(true);
                    cbx3.setDisable(true);
                    cbx4.setIndeterminate(true);
                    cbx4.setDisable(true);
                    cbx5.setIndeterminate(true);
                    cbx5.setDisable(true);
                    break;
            }
            // Controls are stored in the order label, then boxes 1 to 5, so each column reads a
            // fixed box position from UserInsertModel.
            list.add(new UserInsertModel(lbl, cbx1, cbx2, cbx3, cbx4, cbx5));
        }
        return list;
    }

}
