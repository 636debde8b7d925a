/*
 * Builds the per-module permission grid for a user form and saves a user together with its
 * permission rows. getUserListEdit reads the stored role rows of editUserId and turns each into a
 * labelled row of five check boxes, marking the columns that do not apply to a module as
 * indeterminate and disabled; cellFectory binds the table columns to those rows. btnSaveOnAction
 * checks the name and password fields, checks the name against tbl_user, then either inserts a new
 * user or updates the one in editUserId. In both cases it writes one tbl_user_role row per table
 * row, numbered by position, and IsEdit decides which branch and which duplicate check run.
 */
package com.briverio.esalesanalyst.module.user.insert;

import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class UserInsert {

    /**
     * Root of this form; the edit branch of btnSaveOnAction removes it from root once the update
     * is saved.
     */
    public final StackPane view;
    public JFXTextField txtUserName;
    public JFXPasswordField txtPassword;
    public JFXTextField txtRole;
    public StackPane root;
    public Pane pane;
    /**
     * Selects the save path: false inserts a new user, true updates the user in editUserId and
     * replaces its role rows.
     */
    public boolean IsEdit;
    /**
     * Id of the user being edited; it is concatenated into the role, update and duplicate-name
     * queries, so it must be set before getUserListEdit or an edit save runs.
     */
    private int editUserId;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Its items, not only the selected ones, are the rows that btnSaveOnAction writes to
     * tbl_user_role.
     */
    private TableView tblUser;
    private TableColumn clmAdd;
    private TableColumn clmView;
    private TableColumn clmDelete;
    private TableColumn clmEdit;
    private TableColumn clmTitle;
    private TableColumn clmReport;
    private Connection dbCon;


    /**
     * Returns one row per tbl_user_role record of editUserId, in the order the query yields them,
     * or a partial or empty list if the query fails after logging.
     */
    private ObservableList<UserInsertModel> getUserListEdit() {
        ObservableList<UserInsertModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user_role WHERE user_id = " + editUserId);
            // Position counter: the module a row stands for comes from its place in the result,
            // not from a column value, so the query order must match the order used when saving.
            int i = 0;
            while (rs.next()) {
                Label lbl = new Label();
                CheckBox cbx1 = new CheckBox();
                // JDBC getBoolean yields false for SQL NULL, so columns saved as NULL come back
                // unticked and rely on the switch below to become indeterminate again.
                cbx1.setSelected(rs.getBoolean("add_row"));
                CheckBox cbx2 = new CheckBox();
                cbx2.setSelected(rs.getBoolean("view_row"));
                CheckBox cbx3 = new CheckBox();
                cbx3.setSelected(rs.getBoolean("edit"));
                CheckBox cbx4 = new CheckBox();
                cbx4.setSelected(rs.getBoolean("delete_row"));
                CheckBox cbx5 = new CheckBox();
                cbx5.setSelected(rs.getBoolean("report"));

                // The row index selects the module's label and which columns do not apply to it
                switch (i) {
                    // Row 0 keeps only the view box usable; the other four are shown as
                    // indeterminate and disabled, which btnSaveOnAction later writes as NULL.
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
                        // In each row that has one, the view box's handler gets the view box plus
                        // whichever of the edit, delete and report boxes stay enabled there; rows
                        // 1 and 3 also get the whole list.
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$13(cbx2, cbx3, cbx5, list, e));
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);

                        break;
                    case 2:
                        lbl.setText("Invoice Return");
                        cbx3.setIndeterminate(true);
                        cbx3.setDisable(true);
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);
                        // Here only the report box is passed, since edit and delete are disabled
                        // in this row; the add box stays enabled but is not passed.
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$14(cbx2, cbx5, e));
                        break;
                    case 3:
                        lbl.setText("Purchase & Order");
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$15(cbx2, cbx3, cbx5, list, e));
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
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$16(cbx2, cbx3, cbx4, cbx5, e));
                        break;
                    case 6:
                        lbl.setText("UOM & Categories (Product,\nExpense, Other Revenue)");
                        cbx5.setIndeterminate(true);
                        cbx5.setDisable(true);
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$17(cbx2, cbx3, cbx4, e));
                        break;
                    case 7:
                        lbl.setText("Stock & Short Expiry Report");
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$18(cbx2, cbx3, cbx5, e));
                        break;
                    case 8:
                        lbl.setText("Customers, Suppliers & Staff");
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$19(cbx2, cbx3, cbx5, e));
                        break;
                    case 9:
                        lbl.setText("Customers & Supplier Ledger");
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$20(cbx2, cbx3, cbx4, cbx5, e));
                        break;
                    case 10:
                        lbl.setText("Cash Register & Bank Statement");
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$21(cbx2, cbx3, cbx5, e));
                        break;
                    case 11:
                        lbl.setText("Expense & Other Revenue");
                        cbx2.setOnAction((ActionEvent e) -> _lambda$getUserListEdit$22(cbx2, cbx3, cbx4, cbx5, e));
                        break;
                    case 12:
                        lbl.setText("Profit/Loss");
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
                        lbl.setText("Backup");
                        cbx3.setIndeterminate(true);
                        cbx3.setDisable(true);
                        cbx4.setIndeterminate(true);
                        cbx4.setDisable(true);
                        cbx5.setIndeterminate(true);
                        cbx5.setDisable(true);
                        break;
                    // Rows past index 14 get an empty label and five plain enabled boxes.
                    default:
                        break;
                }
                // Incremented after the switch so the first row read is treated as index 0.
                i++;
                list.add(new UserInsertModel(lbl, cbx1, cbx2, cbx3, cbx4, cbx5));

            }
        } catch (SQLException ex) {
            Logger.getLogger(UserInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Runs refresh first, then maps each column by property name; PropertyValueFactory looks up a
     * matching property or getter on UserInsertModel, so a renamed getter would leave that column
     * blank.
     */
    private void cellFectory() {
        refresh();
        clmTitle.setCellValueFactory(new PropertyValueFactory("lblTitle"));
        clmAdd.setCellValueFactory(new PropertyValueFactory("cbxAdd"));
        clmEdit.setCellValueFactory(new PropertyValueFactory("cbxEdit"));
        clmView.setCellValueFactory(new PropertyValueFactory("cbxView"));
        clmDelete.setCellValueFactory(new PropertyValueFactory("cbxDelete"));
        clmReport.setCellValueFactory(new PropertyValueFactory("cbxReport"));
    }

    /**
     * Returns true when both user name and password have text; otherwise shows one alert listing
     * every empty field and returns false.
     */
    private boolean isNotFieldsEmpty() {
        if (!txtUserName.getText().isEmpty() && !txtPassword.getText().isEmpty()) {
            return true;
        }
        // The list is numbered by a running count, so an empty name alone gives "1.", an empty
        // password alone gives "1.", and both empty give "1." then "2.".
        String message = "";
        int num = 0;
        if (txtUserName.getText().isEmpty()) {
            // The prompt text serves as the field's label in the alert.
            message += ++num + ". " + txtUserName.getPromptText() + "\n";
        }
        if (txtPassword.getText().isEmpty()) {
            num = num + 1;
            message += (num) + ". " + txtPassword.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        }
        // Every asterisk is stripped from the list before it is shown.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    /**
     * Does nothing when either check fails; any SQLException is logged and ends the save part-way,
     * with earlier statements already run.
     */
    private void btnSaveOnAction() {
        try {
            if (isNotFieldsEmpty()) {
                // isUserExist returns true when the name is free, so saving continues only in that
                // case.
                if (isUserExist()) {
                    if (!IsEdit) {
                        SQL sql = new SQL(model);
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_user (name, password, "
                                + "role, business_id) VALUES (?,?,?,?)");
                        ps.setString(1, txtUserName.getText());
                        ps.setString(2, txtPassword.getText());
                        ps.setString(3, txtRole.getText());
                        ps.setString(4, model.getBuizId());
                        ps.executeUpdate();
                        // Each statement is closed through its own connection before the next one
                        // is prepared.
                        ps.getConnection().close();

                        // The value getModuleMaxId gives for tbl_user right after the insert is
                        // taken as the new user's id for its role rows.
                        int userId = sql.getModuleMaxId("tbl_user");
                        // The selection model's table view is tblUser itself, so this is the full
                        // item list, one row per module.
                        ObservableList<UserInsertModel> sel = tblUser.getSelectionModel().getTableView().getItems();
                        int count = sel.size();
                        PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_user_role "
                                + "(user_id, module_name, add_row, edit, view_row, delete_row, report) "
                                + "VALUES (?,?,?,?,?,?,?)");
                        // Module numbers start at 1 and follow row order: the row at index 0 is
                        // stored with module_name 1, index 14 with 15.
                        int moduleId = 1;

                        for (int i = 0; i < count; i++) {
                            UserInsertModel row = sel.get(i);
                            ps1.setInt(1, userId);
                            ps1.setInt(2, moduleId);
                            // An indeterminate box means the action does not apply to the module
                            // and is stored as NULL; otherwise its ticked state is stored as a
                            // boolean.
                            if (row.getCbxAdd().isIndeterminate()) {
                                ps1.setNull(3, Types.NULL);
                            } else {
                                ps1.setBoolean(3, row.getCbxAdd().isSelected());
                            }
                            if (row.getCbxEdit().isIndeterminate()) {
                                ps1.setNull(4, Types.NULL);
                            } else {
                                ps1.setBoolean(4, row.getCbxEdit().isSelected());
                            }
                            if (row.getCbxView().isIndeterminate()) {
                                ps1.setNull(5, Types.NULL);
                            } else {
                                ps1.setBoolean(5, row.getCbxView().isSelected());
                            }
                            if (row.getCbxDelete().isIndeterminate()) {
                                ps1.setNull(6, Types.NULL);
                            } else {
                                ps1.setBoolean(6, row.getCbxDelete().isSelected());
                            }
                            if (row.getCbxReport().isIndeterminate()) {
                                ps1.setNull(7, Types.NULL);
                            } else {
                                ps1.setBoolean(7, row.getCbxReport().isSelected());
                            }
                            ps1.addBatch();
                            moduleId++;
                        }
                        // All role rows go to the database in one batch after the loop.
                        ps1.executeBatch();
                        ps1.getConnection().close();

                        // Runs only on insert, keyed by the new user's id as text.
                        saveUserSetting(String.valueOf(userId));

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtUserName.clear();
                        txtPassword.clear();
                        txtRole.clear();
                        // Reloads the grid after the fields are cleared, then the refresh button
                        // is fired so other views pick up the new user.
                        cellFectory();
                        model.getBtnRefresh().fire();
                    } else {
                        SQL sql = new SQL(model);
                        // Existing role rows are deleted first, and the whole set is then inserted
                        // again rather than updated row by row.
                        PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_user_role WHERE user_id = '" + editUserId + "'");
                        ps2.executeUpdate();
                        ps2.getConnection().close();

                        // Taken after the delete, so the next id follows the highest role id that
                        // remains; for example, if 40 is the highest left, the restart value is
                        // 41.
                        int userRoleMaxId = sql.getModuleMaxId("tbl_user_role") + 1;

                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_user SET name=?, password=?, role=? WHERE id = " + editUserId);
                        ps.setString(1, txtUserName.getText());
                        ps.setString(2, txtPassword.getText());
                        ps.setString(3, txtRole.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        // Restarts the id counter at that value so the reinserted role rows
                        // continue from the remaining maximum; it must come after the delete and
                        // before the batch insert below.
                        PreparedStatement ps3 = dbCon.prepareStatement("ALTER TABLE tbl_user_role ALTER COLUMN id RESTART WITH " + userRoleMaxId);
                        ps3.executeUpdate();
                        ps3.getConnection().close();

                        // Same row-to-module numbering as the insert branch, but every row is
                        // stored under editUserId.
                        ObservableList<UserInsertModel> sel = tblUser.getSelectionModel().getTableView().getItems();
                        int count = sel.size();
                        PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_user_role "
                                + "(user_id, module_name, add_row, edit, view_row, delete_row, report) "
                                + "VALUES (?,?,?,?,?,?,?)");
                        int moduleId = 1;
                        for (int i = 0; i < count; i++) {
                            UserInsertModel row = sel.get(i);
                            ps1.setInt(1, editUserId);
                            ps1.setInt(2, moduleId);
                            if (row.getCbxAdd().isIndeterminate()) {
                                ps1.setNull(3, Types.NULL);
                            } else {
                                ps1.setBoolean(3, row.getCbxAdd().isSelected());
                            }
                            if (row.getCbxEdit().isIndeterminate()) {
                                ps1.setNull(4, Types.NULL);
                            } else {
                                ps1.setBoolean(4, row.getCbxEdit().isSelected());
                            }
                            if (row.getCbxView().isIndeterminate()) {
                                ps1.setNull(5, Types.NULL);
                            } else {
                                ps1.setBoolean(5, row.getCbxView().isSelected());
                            }
                            if (row.getCbxDelete().isIndeterminate()) {
                                ps1.setNull(6, Types.NULL);
                            } else {
                                ps1.setBoolean(6, row.getCbxDelete().isSelected());
                            }
                            if (row.getCbxReport().isIndeterminate()) {
                                ps1.setNull(7, Types.NULL);
                            } else {
                                ps1.setBoolean(7, row.getCbxReport().isSelected());
                            }
                            ps1.addBatch();
                            moduleId++;
                        }
                        ps1.executeBatch();
                        ps1.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtUserName.clear();
                        txtPassword.clear();
                        txtRole.clear();
                        cellFectory();
                        // Unlike the insert branch, an edit closes the form by removing it from
                        // root and hiding pane.
                        root.getChildren().remove(view);
                        pane.setVisible(false);
                        model.getBtnRefresh().fire();
                    }
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns the id of the first role row found for editUserId, or 0 when there is none or the
     * query fails.
     */
    private int getUserRoleId() {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_user_role WHERE user_id = " + editUserId + "");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns true when the typed name may be used and false after showing an error alert when it
     * is taken; a query failure is logged and still returns true.
     */
    private boolean isUserExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);

        if (!IsEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // On insert, any existing user with this name blocks the save.
                String query1 = "Select null From tbl_user WHERE name =" + sql.getPString(txtUserName);
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);

                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_user_exit"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // On edit, the user's own row is excluded by id, so keeping the same name is
                // allowed while taking another user's name is not.
                String query1 = "Select null From tbl_user WHERE name =" + sql.getPString(txtUserName) + "AND id !='" + editUserId + "'";
                ResultSet rs1 = dbCon.csExecuteQuery(con, query1);

                if (rs1.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("is_user_exit"));
                    isStatus = false;
                } else {
                    isStatus = true;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }

}
