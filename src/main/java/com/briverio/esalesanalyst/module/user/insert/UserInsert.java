/*
 * Builds a JavaFX form that creates a user account or edits an existing one, together with a grid
 * of per-module permission checkboxes for add, view, edit, delete and report. The constructor lays
 * out the controls and calls load. load queues a task on the FX thread that looks up the user id
 * by the typed name and fills the table, then wires the save and close buttons and the role
 * suggestions. The IsEdit flag, the public text fields and the root and pane fields are set from
 * outside and read later, so they decide whether the grid comes from defaults or stored role rows
 * and whether save inserts or updates. Saving validates the fields, checks that the name is free,
 * writes tbl_user, and writes one tbl_user_role row for every entry in orignalList, which also
 * holds module rows hidden from the table.
 */
package com.briverio.esalesanalyst.module.user.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;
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

/**
 * The controls are kept as fields so that the queued load task and the button handlers reach the
 * same instances. The public fields can be set from outside before the queued task runs.
 */
public class UserInsert {

    /**
     * Outer container for the whole form. The close handler and the edit-save path remove this
     * node from root.
     */
    public final StackPane view;

    /**
     * Header label. It is created with the add-user caption and is public, so it can be retitled
     * from outside.
     */
    public Label lblTitle;
    public JFXButton btnClose;
    /**
     * Username is the account name that is saved, and it is also the key load uses to find
     * editUserId. Username and full name are required, while role is optional and gets
     * auto-complete suggestions.
     */
    public JFXTextField txtUserName, txtFullName, txtRole;
    /**
     * Required by isNotFieldsEmpty, and written to tbl_user by both the insert and the update
     * path.
     */
    public JFXPasswordField txtPassword;
    private JFXButton btnSave;
    /**
     * Parent the form was added to, and the overlay shown with it. Both are assigned from outside
     * and must be set before close is pressed or an edit is saved, because those handlers call
     * methods on them.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Permission grid. Each row is a UserInsertModel made from a title label and five checkboxes.
     */
    private TableView<UserInsertModel> tblUser;
    private TableColumn<UserInsertModel, String> clmTitle;
    private TableColumn<UserInsertModel, CheckBox> clmAdd;
    private TableColumn<UserInsertModel, CheckBox> clmEdit;
    private TableColumn<UserInsertModel, CheckBox> clmView;
    private TableColumn<UserInsertModel, CheckBox> clmDelete;
    private TableColumn<UserInsertModel, CheckBox> clmReport;
    /**
     * Every module row built by refresh, including hospital-only rows that are left out of the
     * table. Save iterates this list, not the table items, so the role rows it writes cover every
     * built row in build order.
     */
    private ObservableList<UserInsertModel> orignalList;
    /**
     * Chooses add mode (false: default permissions, INSERT) or edit mode (true: permissions loaded
     * for editUserId, UPDATE). refresh, isUserExist and the save handler each read it at the
     * moment they run.
     */
    public boolean IsEdit;
    /**
     * Id of the user being edited, assigned only by the queued query in load. When no tbl_user row
     * matches the name, it keeps its previous value, which starts at 0.
     */
    private int editUserId;
    /**
     * Suggestion popup for the role field. userAutoFill recreates it, and the showing listener
     * sets it back to null.
     */
    private JFXAutoCompletePopup<String> userRoleAutoList;

    /**
     * Shared application model. It is passed to every helper and read for the business id, the
     * hospital-module switch and the refresh button.
     */
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    /**
     * Connection helper. Each query here opens its own connection through it.
     */
    private final DbConnection dbCon;

    /**
     * Creates the helpers from the shared model, then builds the UI. initUI ends by calling load,
     * so the database work is queued as soon as the object is constructed.
     */
    public UserInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Lays out the header, two rows of text fields, the permission table and the footer inside
     * view, then calls load. The columns get their cell value factories later, in cellFactory, not
     * here.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-700");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        // The caption key is the add caption whatever IsEdit will become, because IsEdit still
        // holds its default false while the constructor runs.
        lblTitle = new Label(hTrans.trans("mc_add_user_cm"));
        lblTitle.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        // The right-hand box takes the spare header width beside the title.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        // The close button has no text. Its look comes from the styled 35 by 35 box set as its
        // graphic.
        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblTitle, hbxRight);

        HBox hbxFields = new HBox();
        hbxFields.getStyleClass().add("field-spacing");

        txtUserName = new JFXTextField();
        txtUserName.setPromptText(hTrans.trans("a_user_name"));
        HBox.setHgrow(txtUserName, Priority.ALWAYS);

        txtPassword = new JFXPasswordField();
        txtPassword.setPromptText(hTrans.trans("a_password"));
        HBox.setHgrow(txtPassword, Priority.ALWAYS);

        hbxFields.getChildren().addAll(txtUserName, txtPassword);

        HBox hbxFullName = new HBox();
        hbxFullName.getStyleClass().add("field-spacing");

        txtFullName = new JFXTextField();
        txtFullName.setPromptText(hTrans.trans("a_full_name"));
        HBox.setHgrow(txtFullName, Priority.ALWAYS);

        txtRole = new JFXTextField();
        txtRole.setPromptText(hTrans.trans("role"));
        HBox.setHgrow(txtRole, Priority.ALWAYS);

        hbxFullName.getChildren().addAll(txtFullName, txtRole);

        // Raw TableView. refresh sets its items, and cellFactory binds its columns through
        // PropertyValueFactory.
        tblUser = new TableView();
        tblUser.setPrefHeight(350);

        clmTitle = new TableColumn(hTrans.trans("title"));
        clmTitle.getStyleClass().add("table-row-cell-user");
        clmAdd = new TableColumn(hTrans.trans("add"));

        clmEdit = new TableColumn(hTrans.trans("edit"));

        clmView = new TableColumn(hTrans.trans("view"));

        clmDelete = new TableColumn(hTrans.trans("delete"));

        clmReport = new TableColumn(hTrans.trans("report"));

        // Hands the table, the key tblUser and the columns to TableSettingsManager. The order
        // given is title, add, view, edit, delete, report, with view ahead of edit, which differs
        // from the order of the fields above.
        new TableSettingsManager(model).initialize(tblUser, "tblUser", Arrays.asList(clmTitle, clmAdd, clmView, clmEdit, clmDelete, clmReport));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        hbxFooter.getChildren().add(btnSave);

        // Vertical order of the form: header, username and password row, full name and role row,
        // permission table, save footer.
        content.getChildren().addAll(hbxHeader, hbxFields, hbxFullName, tblUser, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        load();
    }

    /**
     * Returns the same StackPane as the public view field.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Queues the id lookup and the table fill on the FX thread, and wires the buttons and role
     * suggestions at once. The queued block runs only after the current FX event finishes. So when
     * a caller on the FX thread constructs the form and then sets txtUserName and IsEdit in the
     * same handler, the lookup and refresh use those values.
     */
    public void load() {
        Platform.runLater(() -> {
            try (Connection con = dbCon.getConnection()) {

                SQL sql = new SQL(model);
                ResultSet rs;
                // Finds the user by the text in txtUserName. If several rows match, the loop
                // leaves editUserId at the last one returned; if none match, editUserId is left
                // unchanged.
                rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE name = " + sql.getPString(txtUserName));
                while (rs.next()) {
                    editUserId = rs.getInt("id");
                }

            } catch (SQLException ex) {
                // A lookup failure is only logged, and the grid is still built below with whatever
                // editUserId holds.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Runs after the lookup so that refresh in edit mode reads the role rows for the id
            // just found.
            cellFactory();
        });
        // These handlers are set outside the queued block, so they are active as soon as the form
        // exists.
        btnSave.setOnAction(event -> btnSaveOnAction());
        // Close hides the overlay, detaches the form from root, and clears the shortcut
        // registration by passing null in every slot.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Registers save in the first slot and close in the last; the close handler later resets
        // all six slots to null.
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
        userAutoFill();
    }

    /**
     * Loads the distinct, non-empty roles already stored in tbl_user and attaches them to txtRole
     * as suggestions through SQL.setAutoList. Any previous popup is emptied and dropped first, so
     * each call works with a new popup. A query error is logged and leaves the field without
     * suggestions from this call.
     */
    private void userAutoFill() {
        SQL sql = new SQL(model);
        if (userRoleAutoList != null) {
            userRoleAutoList.getSuggestions().clear();
            userRoleAutoList = null;
        }
        userRoleAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs;
            // Blank roles are excluded, so users saved with an empty role field add no suggestion.
            rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(role) FROM tbl_user WHERE role != ''");

            while (rs.next()) {
                list.add(rs.getString("role"));
            }

            sql.setAutoList(txtRole, list, userRoleAutoList);

            // Drop the popup reference once the role field is no longer showing
            TreeShowing.treeShowing(txtRole).addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                // A false value means txtRole is no longer showing, for example after the close
                // handler removes view from root.
                if (!newValue) {
                    userRoleAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts a new orignalList, fills it and the table through the builder that matches IsEdit,
     * and selects the first row. Both builders append to orignalList, so it must be replaced here
     * first; otherwise a second refresh would double the rows that save writes.
     */
    private void refresh() {
        orignalList = FXCollections.observableArrayList();
        ObservableList<UserInsertModel> list;

        if (!IsEdit) {
            list = getUserList();
        } else {
            list = getUserListEdit();
        }

        tblUser.setItems(list);
        // On an empty list, selectFirst leaves the selection empty.
        tblUser.getSelectionModel().selectFirst();
    }

    /**
     * Builds the default permission grid for a new user: twenty fixed module rows, with every
     * checkbox starting ticked. For each row the switch sets the title and marks the permissions
     * that do not apply as indeterminate and disabled. For most rows it also installs a view
     * handler that clears or restores the row's other boxes.
     */
    private ObservableList<UserInsertModel> getUserList() {
        ObservableList<UserInsertModel> list = FXCollections.observableArrayList();

        // Position i is the module position, and save writes position i as module_name i + 1.
        // Reordering these cases therefore changes which module number each permission set is
        // stored under.
        for (int i = 0; i < 20; i++) {
            Label lbl = new Label();

            CheckBox cbxAdd = new CheckBox();
            // Every box starts ticked, so a new user gets each applicable permission unless it is
            // cleared in the table. An indeterminate box stays ticked underneath but is saved as
            // NULL.
            cbxAdd.setSelected(true);

            CheckBox cbxView = new CheckBox();
            cbxView.setSelected(true);

            CheckBox cbxEdit = new CheckBox();
            cbxEdit.setSelected(true);

            CheckBox cbxDelete = new CheckBox();
            cbxDelete.setSelected(true);

            CheckBox cbxReport = new CheckBox();
            cbxReport.setSelected(true);

            switch (i) {
                case 0: {
                    // Dashboard: only the view box stays usable, and no view handler is installed.
                    lbl.setText("Dashboard");
                    cbxAdd.setIndeterminate(true);
                    cbxAdd.setDisable(true);
                    cbxEdit.setIndeterminate(true);
                    cbxEdit.setDisable(true);
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);
                    break;
                }
                case 1: {
                    lbl.setText("Invoice");
                    // Unticking view on Invoice clears and disables edit, delete and report, and
                    // also clears the add box of the table row at index 2, the return row. Ticking
                    // view again ticks and enables all of them. For example, clear report, untick
                    // view, then tick view again, and report ends up ticked.
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                            // The loop acts only at j == 2, which is list.get(2). list is read
                            // when the box is clicked, by which time it holds every shown row.
                            // Indexes below 15 equal module positions, because only 15, 16 and 18
                            // can be skipped.
                            for (int j = 0; j < list.size(); j++) {
                                if (j == 2) {
                                    list.get(j).getCbxAdd().setSelected(false);
                                }
                            }
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                            for (int j = 0; j < list.size(); j++) {
                                if (j == 2) {
                                    list.get(j).getCbxAdd().setSelected(true);
                                }
                            }
                        }
                    });
                    break;
                }
                case 2: {
                    // Rows 2, 7, 8, 10 and 19 share one pattern: delete does not apply, and view
                    // clears or restores edit and report. This row's add box is also driven by the
                    // Invoice view handler.
                    lbl.setText("Invoice Return & Item Wise Return");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 3: {
                    // Purchase works like Invoice: view clears or restores edit, report and delete
                    // here, and also the add box of the purchase-return row at list index 4.
                    lbl.setText("Purchase & Order");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            for (int j = 0; j < list.size(); j++) {
                                if (j == 4) {
                                    list.get(j).getCbxAdd().setSelected(false);
                                }
                            }
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            for (int j = 0; j < list.size(); j++) {
                                if (j == 4) {
                                    list.get(j).getCbxAdd().setSelected(true);
                                }
                            }
                        }
                    });
                    break;
                }
                case 4: {
                    // Purchase return: delete and report do not apply, which leaves add, view and
                    // edit. View clears or restores edit only.
                    lbl.setText("Purchase Return & Purchase Item Return");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                        }
                    });
                    break;
                }
                case 5: {
                    // Rows 5, 9, 11, 15, 16 and 18 use the full cascade: view clears or restores
                    // edit, delete and report together.
                    lbl.setText("Product, Price list & Assign Product To Supplier");

                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 6: {
                    // The title contains a line break, so this row shows two lines. Report does
                    // not apply, and view clears or restores edit and delete.
                    lbl.setText("UOM & Categories (Product,\nExpense, Other Revenue)");
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);

                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                        }
                    });
                    break;
                }
                case 7: {
                    lbl.setText("Stock & Short Expiry Report");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);

                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 8: {
                    lbl.setText("Customers, Suppliers & Staff");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 9: {
                    lbl.setText("Customers, Supplier & Employee Ledger");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 10: {
                    lbl.setText("Cash Register");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);

                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 11: {
                    lbl.setText("Expense, Salary Expense & Other Revenue");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 12: {
                    // Profit/Loss: report is the only usable box. View is indeterminate as well,
                    // so it is stored as NULL, and no view handler is installed.
                    lbl.setText("Profit/Loss & Other Reports");
                    cbxAdd.setIndeterminate(true);
                    cbxAdd.setDisable(true);
                    cbxView.setIndeterminate(true);
                    cbxView.setDisable(true);
                    cbxEdit.setIndeterminate(true);
                    cbxEdit.setDisable(true);
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    break;
                }
                case 13: {
                    // Only view is usable here; the other four permissions are stored as NULL.
                    lbl.setText("Delete History & Salesman Record");
                    cbxAdd.setIndeterminate(true);
                    cbxAdd.setDisable(true);
                    cbxEdit.setIndeterminate(true);
                    cbxEdit.setDisable(true);
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);

                    break;
                }
                case 14: {
                    // Backup, like Settings in row 17, keeps add and view usable and stores edit,
                    // delete and report as NULL. Neither row installs a view handler, so unticking
                    // view leaves add as it is.
                    lbl.setText("Backup");
                    cbxEdit.setIndeterminate(true);
                    cbxEdit.setDisable(true);
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);
                    break;
                }
                case 15: {
                    // Hospital rows 15, 16 and 18 are built and wired like the others. Whether
                    // they reach the table is decided after the switch.
                    lbl.setText("Prescription");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 16: {
                    lbl.setText("Medical Test and Lab Test");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 17: {
                    lbl.setText("Settings and Financial Closing");
                    cbxEdit.setIndeterminate(true);
                    cbxEdit.setDisable(true);
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxReport.setIndeterminate(true);
                    cbxReport.setDisable(true);
                    break;
                }
                case 18: {
                    lbl.setText("X-Ray and X-Ray Rates");
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxDelete.setSelected(false);
                            cbxDelete.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxDelete.setSelected(true);
                            cbxDelete.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
                case 19: {
                    lbl.setText("Bank & Bank Statement");
                    cbxDelete.setIndeterminate(true);
                    cbxDelete.setDisable(true);
                    cbxView.setOnAction(event -> {
                        if (!cbxView.isSelected()) {
                            cbxEdit.setSelected(false);
                            cbxEdit.setDisable(true);
                            cbxReport.setSelected(false);
                            cbxReport.setDisable(true);
                        } else if (cbxView.isSelected()) {
                            cbxEdit.setSelected(true);
                            cbxEdit.setDisable(false);
                            cbxReport.setSelected(true);
                            cbxReport.setDisable(false);
                        }
                    });
                    break;
                }
            }
            // Every row goes into orignalList, which save writes in full.
            orignalList.add(new UserInsertModel(lbl, cbxAdd, cbxView, cbxEdit, cbxDelete, cbxReport));
            // Hospital-only modules are saved but not shown without the hospital module
            if (model.getHospitalModule() == false && i == 15 || model.getHospitalModule() == false && i == 16 || model.getHospitalModule() == false && i == 18) {

            } else {
                // A second UserInsertModel is built from the same label and checkbox instances for
                // the table.
                list.add(new UserInsertModel(lbl, cbxAdd, cbxView, cbxEdit, cbxDelete, cbxReport));
            }
        }
        return list;
    }

    /**
     * Builds the edit-mode grid from the tbl_user_role rows of editUserId, with each stored flag
     * setting its box. The i-th returned row is titled and wired as module i by the same switch as
     * the default builder. Rows past 19 match no case and keep an empty title.
     */
    private ObservableList<UserInsertModel> getUserListEdit() {
        ObservableList<UserInsertModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {

            ResultSet rs;
            // If no rows come back, both lists stay empty and a later save writes no role rows.
            rs = dbCon.csExecuteQuery(con, "SELECT add_row, edit, view_row, delete_row, report FROM tbl_user_role WHERE user_id = " + editUserId);

            // i counts the returned rows. It is raised on both paths at the end of the loop, so it
            // tracks the position even for rows kept out of the table.
            int i = 0;
            while (rs.next()) {
                Label lbl = new Label();

                CheckBox cbxAdd = new CheckBox();
                // A NULL flag reads as false through getBoolean. Boxes that the switch later marks
                // indeterminate are written back as NULL on save.
                cbxAdd.setSelected(rs.getBoolean("add_row"));

                CheckBox cbxView = new CheckBox();
                cbxView.setSelected(rs.getBoolean("view_row"));

                CheckBox cbxEdit = new CheckBox();
                cbxEdit.setSelected(rs.getBoolean("edit"));

                CheckBox cbxDelete = new CheckBox();
                cbxDelete.setSelected(rs.getBoolean("delete_row"));

                CheckBox cbxReport = new CheckBox();
                cbxReport.setSelected(rs.getBoolean("report"));

                // setSelected never fires onAction, so loaded state alone does not run a view
                // cascade. This block applies it directly for rows 15, 16 and 18: when a stored
                // view flag is unticked, their edit, delete and report boxes are cleared and
                // disabled.
                if ((i == 15 || i == 16 || i == 18) && !cbxView.isSelected()) {
                    cbxEdit.setSelected(false);
                    cbxEdit.setDisable(true);
                    cbxDelete.setSelected(false);
                    cbxDelete.setDisable(true);
                    cbxReport.setSelected(false);
                    cbxReport.setDisable(true);
                }

                switch (i) {
                    case 0: {
                        lbl.setText("Dashboard");
                        cbxAdd.setIndeterminate(true);
                        cbxAdd.setDisable(true);
                        cbxEdit.setIndeterminate(true);
                        cbxEdit.setDisable(true);
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);
                        break;
                    }
                    case 1: {
                        lbl.setText("Invoice");
                        // Same Invoice cascade as in the default builder, acting on the add box at
                        // list index 2.
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                                for (int j = 0; j < list.size(); j++) {
                                    if (j == 2) {
                                        list.get(j).getCbxAdd().setSelected(false);
                                    }
                                }
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                                for (int j = 0; j < list.size(); j++) {
                                    if (j == 2) {
                                        list.get(j).getCbxAdd().setSelected(true);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case 2: {
                        lbl.setText("Invoice Return & Item Wise Return");
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 3: {
                        lbl.setText("Purchase & Order");
                        // Same Purchase cascade as in the default builder, acting on the add box
                        // at list index 4.
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                for (int j = 0; j < list.size(); j++) {
                                    if (j == 4) {
                                        list.get(j).getCbxAdd().setSelected(false);
                                    }
                                }
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                for (int j = 0; j < list.size(); j++) {
                                    if (j == 4) {
                                        list.get(j).getCbxAdd().setSelected(true);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case 4: {
                        lbl.setText("Purchase Return & Purchase Item Return");
                        // In edit mode the purchase-return delete box is only disabled, not made
                        // indeterminate. Save therefore writes its loaded boolean instead of NULL.
                        cbxDelete.setDisable(true);
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 5: {
                        lbl.setText("Product, Price list & Assign Product To Supplier");

                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 6: {
                        lbl.setText("UOM & Categories (Product,\nExpense, Other Revenue)");
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);

                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 7: {
                        lbl.setText("Stock & Short Expiry Report");
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);

                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 8: {
                        lbl.setText("Customers, Suppliers & Staff");
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 9: {
                        lbl.setText("Customers, Supplier & Employee Ledger");
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 10: {
                        lbl.setText("Cash Register");
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);

                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 11: {
                        lbl.setText("Expense, Salary Expense & Other Revenue");
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 12: {
                        // Report stays usable, and its stored value is shown as loaded.
                        lbl.setText("Profit/Loss & Other Reports");
                        cbxAdd.setIndeterminate(true);
                        cbxAdd.setDisable(true);
                        cbxView.setIndeterminate(true);
                        cbxView.setDisable(true);
                        cbxEdit.setIndeterminate(true);
                        cbxEdit.setDisable(true);
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        break;
                    }
                    case 13: {
                        lbl.setText("Delete History & Salesman Record");
                        cbxAdd.setIndeterminate(true);
                        cbxAdd.setDisable(true);
                        cbxEdit.setIndeterminate(true);
                        cbxEdit.setDisable(true);
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);

                        break;
                    }
                    case 14: {
                        lbl.setText("Backup");
                        cbxEdit.setIndeterminate(true);
                        cbxEdit.setDisable(true);
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);
                        break;
                    }
                    case 15: {
                        lbl.setText("Prescription");
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else if (cbxView.isSelected()) {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 16: {
                        lbl.setText("Medical Test and Lab Test");
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 17: {
                        lbl.setText("Settings and Financial Closing");
                        cbxEdit.setIndeterminate(true);
                        cbxEdit.setDisable(true);
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxReport.setIndeterminate(true);
                        cbxReport.setDisable(true);
                        break;
                    }
                    case 18: {
                        lbl.setText("X-Ray and X-Ray Rates");
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxDelete.setSelected(false);
                                cbxDelete.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxDelete.setSelected(true);
                                cbxDelete.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                    case 19: {
                        lbl.setText("Bank & Bank Statement");
                        cbxDelete.setIndeterminate(true);
                        cbxDelete.setDisable(true);
                        cbxView.setOnAction(event -> {
                            if (!cbxView.isSelected()) {
                                cbxEdit.setSelected(false);
                                cbxEdit.setDisable(true);
                                cbxReport.setSelected(false);
                                cbxReport.setDisable(true);
                            } else if (cbxView.isSelected()) {
                                cbxEdit.setSelected(true);
                                cbxEdit.setDisable(false);
                                cbxReport.setSelected(true);
                                cbxReport.setDisable(false);
                            }
                        });
                        break;
                    }
                }

                // As in the default builder, every row is kept for save.
                orignalList.add(new UserInsertModel(lbl, cbxAdd, cbxView, cbxEdit, cbxDelete, cbxReport));

                // With the hospital module off, stored rows 15, 16 and 18 stay only in
                // orignalList, so an edit save writes their loaded values back unchanged.
                if (model.getHospitalModule() == false && i == 15 || model.getHospitalModule() == false && i == 16 || model.getHospitalModule() == false && i == 18) {
                    i++;
                } else {
                    list.add(new UserInsertModel(lbl, cbxAdd, cbxView, cbxEdit, cbxDelete, cbxReport));
                    i++;
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // On a query error the exception is logged, and the rows built so far are returned.
        return list;
    }

    /**
     * Rebuilds the rows through refresh, then binds each column to the matching UserInsertModel
     * getter by property name (lblTitle, cbxAdd and so on). The cell values are the controls
     * themselves, and a default table cell shows a Node value as its graphic, so the label and
     * checkboxes appear directly in the table.
     */
    private void cellFactory() {
        refresh();
        clmTitle.setCellValueFactory(new PropertyValueFactory<>("lblTitle"));
        clmAdd.setCellValueFactory(new PropertyValueFactory<>("cbxAdd"));
        clmEdit.setCellValueFactory(new PropertyValueFactory<>("cbxEdit"));
        clmView.setCellValueFactory(new PropertyValueFactory<>("cbxView"));
        clmDelete.setCellValueFactory(new PropertyValueFactory<>("cbxDelete"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("cbxReport"));
    }

    /**
     * Returns true when username, full name and password are all non-empty. Otherwise it shows one
     * error that lists each empty field by its prompt text, numbered in field order, and returns
     * false. For example, with username and password empty, the message is "1. " plus the username
     * prompt and a newline, then "2. " plus the password prompt and a newline. Role is not
     * checked.
     */
    private boolean isNotFieldsEmpty() {
        if (!txtUserName.getText().isEmpty() && !txtFullName.getText().isEmpty() && !txtPassword.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (txtUserName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtUserName.getPromptText() + "\n";
            }
            if (txtFullName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtFullName.getPromptText() + "\n";
            }
            if (txtPassword.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtPassword.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // replaceAll takes a regular expression, so the asterisk is escaped. Every * is
                // removed from the listed prompts before display.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Saves the form. Validation comes first and short-circuits, so the duplicate-name query and
     * its alert happen only once all required fields are filled. An SQLException stops the
     * remaining steps and is only logged.
     */
    private void btnSaveOnAction() {
        try {
            if (isNotFieldsEmpty() && isUserExist()) {

                if (!IsEdit) {
                    SQL sql = new SQL(model);
                    // Add mode inserts the account row with the current business id from the
                    // model.
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_user (name, password, role, business_id, full_name) VALUES (?,?,?,?,?)");
                    ps.setString(1, txtUserName.getText());
                    ps.setString(2, txtPassword.getText());
                    ps.setString(3, txtRole.getText());
                    ps.setString(4, model.getBusinessId());
                    ps.setString(5, txtFullName.getText());
                    ps.executeUpdate();
                    // Closes the connection this statement was prepared on. Each
                    // dbCon.prepareStatement call in this method is followed by such a close.
                    ps.getConnection().close();

                    // The id used for the new account's role rows comes from sql.getModuleMaxId on
                    // tbl_user, read after the insert has completed.
                    int userId = sql.getModuleMaxId("tbl_user");

                    int listSize = orignalList.size();
                    // One batched insert per orignalList row, including rows hidden from the
                    // table. moduleId runs 1, 2, 3 and so on in build order, so row 0, Dashboard,
                    // is stored as module_name 1 and row 19 as 20.
                    PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report) VALUES (?,?,?,?,?,?,?)");
                    for (int i = 0, moduleId = 1; i < listSize; i++) {
                        UserInsertModel model = orignalList.get(i);

                        ps1.setInt(1, userId);
                        ps1.setInt(2, moduleId);
                        // An indeterminate box marks a permission that does not apply and is
                        // written as SQL NULL; otherwise its ticked state is written as a boolean.
                        // Parameters 3 to 7 take add, edit, view, delete and report, in the column
                        // order of the SQL.
                        if (model.getCbxAdd().isIndeterminate()) {
                            ps1.setNull(3, 0);
                        } else {
                            ps1.setBoolean(3, model.getCbxAdd().isSelected());
                        }
                        if (model.getCbxEdit().isIndeterminate()) {
                            ps1.setNull(4, 0);
                        } else {
                            ps1.setBoolean(4, model.getCbxEdit().isSelected());
                        }
                        if (model.getCbxView().isIndeterminate()) {
                            ps1.setNull(5, 0);
                        } else {
                            ps1.setBoolean(5, model.getCbxView().isSelected());
                        }
                        if (model.getCbxDelete().isIndeterminate()) {
                            ps1.setNull(6, 0);
                        } else {
                            ps1.setBoolean(6, model.getCbxDelete().isSelected());
                        }
                        if (model.getCbxReport().isIndeterminate()) {
                            ps1.setNull(7, 0);
                        } else {
                            ps1.setBoolean(7, model.getCbxReport().isSelected());
                        }
                        ps1.addBatch();
                        moduleId++;
                    }
                    ps1.executeBatch();
                    ps1.getConnection().close();
                    // The success alert appears only after the batch has run without an exception.
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtUserName.clear();
                    txtFullName.clear();
                    txtPassword.clear();
                    txtRole.clear();
                    // cellFactory rebuilds the default all-ticked grid for the next user, and then
                    // the model's refresh button is fired. The form stays open in add mode.
                    cellFactory();
                    model.getBtnRefresh().fire();
                } else {

                    // Edit mode deletes the old role rows first, then updates the account row and
                    // inserts the role rows again from orignalList.
                    SQL sql = new SQL(model);
                    PreparedStatement ps;

                    ps = dbCon.prepareStatement("DELETE FROM tbl_user_role WHERE user_id = '" + editUserId + "'");
                    ps.executeUpdate();
                    ps.getConnection().close();

                    // Read after the delete, so the max covers only the remaining role rows;
                    // adding one gives the restart value for the id column. For example, if
                    // getModuleMaxId returns 40, the column restarts at 41.
                    int userRoleMaxId = sql.getModuleMaxId("tbl_user_role") + 1;

                    // Updates the name, password, role and full name of editUserId. business_id is
                    // not changed in edit mode.
                    ps = dbCon.prepareStatement("UPDATE tbl_user SET name=?, password=?, role=?, full_name=? WHERE id = " + editUserId);
                    ps.setString(1, txtUserName.getText());
                    ps.setString(2, txtPassword.getText());
                    ps.setString(3, txtRole.getText());
                    ps.setString(4, txtFullName.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();

                    // Resets the identity counter of tbl_user_role to the value computed above,
                    // before the batch insert that takes ids from it.
                    ps = dbCon.prepareStatement("ALTER TABLE tbl_user_role ALTER COLUMN id RESTART WITH " + userRoleMaxId);
                    ps.executeUpdate();
                    ps.getConnection().close();

                    int listSize = orignalList.size();
                    PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_user_role (user_id, module_name, add_row, edit, view_row, delete_row, report) VALUES (?,?,?,?,?,?,?)");
                    for (int i = 0, moduleId = 1; i < listSize; i++) {
                        UserInsertModel model = orignalList.get(i);

                        // Role rows are written for editUserId with the same module numbering and
                        // NULL rule as the insert path.
                        ps1.setInt(1, editUserId);
                        ps1.setInt(2, moduleId);
                        if (model.getCbxAdd().isIndeterminate()) {
                            ps1.setNull(3, 0);
                        } else {
                            ps1.setBoolean(3, model.getCbxAdd().isSelected());
                        }
                        if (model.getCbxEdit().isIndeterminate()) {
                            ps1.setNull(4, 0);
                        } else {
                            ps1.setBoolean(4, model.getCbxEdit().isSelected());
                        }
                        if (model.getCbxView().isIndeterminate()) {
                            ps1.setNull(5, 0);
                        } else {
                            ps1.setBoolean(5, model.getCbxView().isSelected());
                        }
                        if (model.getCbxDelete().isIndeterminate()) {
                            ps1.setNull(6, 0);
                        } else {
                            ps1.setBoolean(6, model.getCbxDelete().isSelected());
                        }
                        if (model.getCbxReport().isIndeterminate()) {
                            ps1.setNull(7, 0);
                        } else {
                            ps1.setBoolean(7, model.getCbxReport().isSelected());
                        }
                        ps1.addBatch();
                        moduleId++;
                    }
                    ps1.executeBatch();
                    ps1.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtUserName.clear();
                    txtFullName.clear();
                    txtPassword.clear();
                    txtRole.clear();
                    // IsEdit is still true, so cellFactory reloads the role rows just saved for
                    // editUserId. Unlike add mode, the form is then detached from root and the
                    // overlay is hidden.
                    cellFactory();
                    root.getChildren().remove(view);
                    pane.setVisible(false);
                    model.getBtnRefresh().fire();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when the typed name is free and false, after an error alert, when another
     * account already has it. In edit mode the account being edited is excluded by id, so keeping
     * the same name passes. If the query throws, the error is logged and true is returned.
     */
    private boolean isUserExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);

        if (!IsEdit) {

            try (Connection con = dbCon.getConnection()) {
                String query1;
                // Add variant: any tbl_user row with this exact name blocks the save.
                query1 = "Select null From tbl_user WHERE name =" + sql.getPString(txtUserName);
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_user_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {

                // Edit variant: the same name check, with an extra condition that skips the row
                // whose id is editUserId.
                String query1 = "Select null From tbl_user WHERE name =" + sql.getPString(txtUserName) + "AND id !='" + editUserId + "'";
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);
                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("is_user_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }
}
