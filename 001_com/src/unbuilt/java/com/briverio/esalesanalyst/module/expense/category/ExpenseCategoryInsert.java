/*
 * Builds a JavaFX form with a name field and a description field that adds a new expense category
 * row or, when IsEdit is set, updates the row whose key is in id. The constructor creates the
 * helpers from the shared model and builds the node tree, and load then wires the save and close
 * buttons. Save runs two checks in order, a non-empty name and no other row with that name, before
 * writing through a prepared statement and firing the model's refresh button. The caller sets
 * IsEdit, id, root and pane, since save and close read them.
 */
package com.briverio.esalesanalyst.module.expense.category;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ExpenseCategoryInsert {

    public StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXTextField txtExpenseCategory, txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;

    /**
     * Parent container and overlay pane supplied by the caller; the close handler hides pane and
     * removes view from root, so both must be assigned before the form can be closed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Chooses the save path: false inserts a row with a freshly generated id, true updates the row
     * whose key is id and excludes that row from the duplicate-name check.
     */
    public boolean IsEdit;
    public int id;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public ExpenseCategoryInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        // view is assigned before initUI runs, so getView returns the same StackPane that initUI
        // fills.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setPrefWidth(350);
        content.setMaxWidth(350);

        hbxHeader = new HBox();
        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        // The close button is hidden but still gets a handler and a shortcut in load, and save
        // fires it in code after an update.
        btnClose.setVisible(false);

        txtExpenseCategory = new JFXTextField();
        txtDescription = new JFXTextField();

        hbxFooter = new HBox();

        lblHeader = new Label(hTrans.trans("mc_add_expense_category_cm"));
        txtExpenseCategory.setPromptText(hTrans.trans("a_name"));
        txtDescription.setPromptText(hTrans.trans("description"));

        btnSave = new JFXButton(hTrans.trans("save"));

        // The header style class depends on the model's language name and is added next to the
        // class that styleFields adds.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        styleFields();
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        view.getChildren().addAll(vbxMain);

        vbxMain.getChildren().add(content);

        content.getChildren().addAll(hbxHeader, txtExpenseCategory, txtDescription, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnSave);

        // load runs last because it wires btnSave and btnClose, which must already exist.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    private void load() {
        btnSave.setOnAction(event -> save());
        btnClose.setOnAction(event -> {
            // Closing hides the overlay, detaches this form from root and calls buttonShortcut
            // with all nulls in place of the buttons registered below.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    private void save() {
        // The && short-circuits, so the duplicate-name query runs only when the name field is
        // filled and at most one error alert is shown.
        if (isNotFieldsEmpty() && isCaregoryExist()) {
            if (!IsEdit) {
                SQL sql = new SQL(model);
                // The new row's id comes from sql.getIncId for this table and is written
                // explicitly in the insert.
                int expenceCategoryId = sql.getIncId("tbl_expense_category");
                try {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense_category(id, category_name, description) VALUES (?,?,?)");
                    ps.setInt(1, expenceCategoryId);
                    ps.setString(2, txtExpenseCategory.getText());
                    ps.setString(3, txtDescription.getText());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The fields are cleared and the name field refocused so another category can
                    // be entered at once; the model's refresh button is fired afterwards.
                    txtExpenseCategory.clear();
                    txtDescription.clear();
                    txtExpenseCategory.requestFocus();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    SQL sql = new SQL(model);
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense_category SET category_name=?,description=? WHERE id='" + id + "'");
                    ps.setString(1, txtExpenseCategory.getText());
                    ps.setString(2, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                    // After an update the form is closed through the close button's handler before
                    // the fields are cleared and the refresh button is fired.
                    btnClose.fire();
                    txtExpenseCategory.clear();
                    txtDescription.clear();
                    txtExpenseCategory.requestFocus();
                    model.getBtnRefresh().fire();

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private boolean isNotFieldsEmpty() {
        // Only the category name is required; an empty description passes.
        if (txtExpenseCategory.getText().isEmpty()) {
            String message = "";
            int num = 0;

            if (txtExpenseCategory.getText().isEmpty()) {
                num++;
                // The message lists each missing field numbered from 1 using its prompt text, so
                // an empty name gives "1. " plus the name prompt and a newline.
                message += num + ". " + (txtExpenseCategory.getPromptText()) + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // The regex matches a literal asterisk, so any asterisks in the prompt text are
                // removed before the alert is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\" + "*", ""));
                return false;
            }
        }
        return true;
    }

    // Returns false (and shows an error) when a category with the entered name already exists.
    private boolean isCaregoryExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);

        // In insert mode any existing row with the same category_name makes the check fail.
        if (IsEdit == false) {
            try (java.sql.Connection con = dbCon.getConnection()) {

                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_expense_category Where category_name = ?");
                ps.setString(1, txtExpenseCategory.getText());
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("expense_category_alresdy_exist"));
                    isStatus = false;
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {

                // In edit mode the row being edited is excluded, so saving it again with its
                // unchanged name passes.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_expense_category Where category_name = ? AND id!= '" + id + "'");
                ps.setString(1, txtExpenseCategory.getText());
                ResultSet rs = ps.executeQuery();

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("expense_category_alresdy_exist"));
                    isStatus = false;
                } else {
                    isStatus = true;
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }
}
