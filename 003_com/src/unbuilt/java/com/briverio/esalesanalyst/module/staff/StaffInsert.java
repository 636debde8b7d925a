/*
 * Builds a JavaFX form for adding or editing a staff record and writes it to tbl_staff. The
 * constructor creates the helper objects and then calls initUI, which lays out the controls and
 * calls load to wire the buttons. Save runs in a fixed order: isNotFieldsEmpty checks that every
 * field is filled, isStaffExist checks for duplicates, and then an INSERT or an UPDATE runs
 * depending on IsEdit. Callers share state through public fields: root must be assigned before the
 * close button is used, and an edit needs IsEdit, id and the field values set from outside.
 */
package com.briverio.esalesanalyst.module.staff;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StaffInsert {

    /**
     * Root node of the form, created once in the constructor and returned unchanged by getView.
     */
    public StackPane view;

    private VBox vbxMain;
    public Label lblHader;
    private HBox hbxHader;
    private VBox content;
    private GridPane gredpane;
    public JFXDatePicker dpkDate;
    public JFXTextField
            txtName,
            txtDesignation,
            txtCNIC,
            txtPhone,
            txtAddress;
    private HBox hbxFutter;
    private JFXButton btnAdd;
    public HBox hbxImage;
    /**
     * Parent that the close handler removes the form from; it is never assigned in this class, so
     * it must be set from outside before the form is closed.
     */
    public StackPane root;
    /**
     * Semi-transparent black overlay stacked above the form; it starts hidden, and the close
     * handler hides it again.
     */
    public Pane pane;
    /**
     * When true, save runs UPDATE instead of INSERT, isStaffExist excludes the record's own id,
     * and the Discard button does nothing.
     */
    public boolean IsEdit;
    /**
     * Primary key of the record being edited; it is bound into the UPDATE's WHERE clause and the
     * duplicate queries, and it is only read when IsEdit is true.
     */
    public int id;
    public int customerId = 0;
    public JFXButton btnDiscard;
    private JFXButton btnClose;
    /**
     * Holds the close button and grows horizontally in the header, which pushes the button to the
     * right; it starts invisible.
     */
    public HBox hbxright;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public StackPane getView() {
        return view;
    }

    /**
     * Needs model and hTrans already set, which is why the constructor assigns every helper before
     * calling this method.
     */
    private void initUI(StackPane view) {
        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        hbxright = new HBox();
        hbxright.setVisible(false);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        vbxMain = new VBox();
        content = new VBox(15);
        gredpane = new GridPane();
        dpkDate = new JFXDatePicker();

        txtName = new JFXTextField();
        txtDesignation = new JFXTextField();
        txtCNIC = new JFXTextField();
        txtPhone = new JFXTextField();
        txtAddress = new JFXTextField();

        hbxHader = new HBox(10);
        hbxFutter = new HBox(10);
        hbxImage = new HBox();

        // Header, button and prompt texts all come from translation keys through hTrans, so the
        // language follows the model's current setting.
        lblHader = new Label(hTrans.trans("mc_add_staff_cm"));

        btnAdd = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        dpkDate.setPromptText(hTrans.trans("a_date"));

        txtName.setPromptText(hTrans.trans("a_name"));
        txtDesignation.setPromptText(hTrans.trans("a_designation"));
        txtPhone.setPromptText(hTrans.trans("a_phone_no"));
        txtCNIC.setPromptText(hTrans.trans("a_cnic"));
        txtAddress.setPromptText(hTrans.trans("a_address"));

        // Urdu gets its own header style class; styleFields then also adds label_Header, so the
        // label always carries two classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }

        // Must run after the nodes above exist, because it adds style classes to the label, the
        // content box, the header, the footer and the close-button parts.
        styleFields();

        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain.setAlignment(Pos.CENTER);

        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10));
        gredpane.setStyle("-fx-background-color: white;");

        gredpane.setHgap(15);
        // Row gap is 20 for English and 24 for every other language, Urdu included.
        if (model.getLanguageName().equals("English")) {
            gredpane.setVgap(20);
        } else {
            gredpane.setVgap(24);
        }
        hbxright.getStyleClass().add("hbxRight-Button");
        dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
        // The grid has two columns and three rows: date and name, then designation and address,
        // then phone and CNIC.
        gredpane.add(dpkDate, 0, 0);

        txtName.setPrefWidth(500);
        gredpane.add(txtName, 1, 0);
        // Binding managed to visible makes the footer give up Discard's space whenever that button
        // is hidden.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        txtDesignation.setMaxWidth(Double.POSITIVE_INFINITY);
        gredpane.add(txtDesignation, 0, 1);

        txtAddress.setPrefWidth(500);
        gredpane.add(txtAddress, 1, 1);

        txtCNIC.setPrefWidth(500);
        gredpane.add(txtPhone, 0, 2);

        btnClose.setGraphic(hbxImage);
        txtPhone.setPrefWidth(500);
        // Handlers are attached here, in the middle of the layout; this is enough because btnAdd,
        // btnDiscard and btnClose were already created above.
        load();
        gredpane.add(txtCNIC, 1, 2);

        hbxFutter.getChildren().addAll(btnAdd, btnDiscard);

        hbxright.getChildren().add(btnClose);

        HBox.setHgrow(hbxright, Priority.ALWAYS);
        hbxHader.getChildren().addAll(lblHader, hbxright);

        content.getChildren().addAll(hbxHader, gredpane, hbxFutter);
        vbxMain.getChildren().add(content);
        // The overlay is added after vbxMain, so it is drawn on top of the form when it is made
        // visible.
        view.getChildren().addAll(vbxMain, pane);

    }

    /**
     * Helpers are created before initUI because the layout reads translations and the language
     * name during construction.
     */
    public StaffInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());

    }

    private void styleFields() {
        lblHader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHader.getStyleClass().add("hbx_Header");
        hbxright.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFutter.getStyleClass().add("hbx_Futter");
    }

    private void load() {

        btnAdd.setOnAction(event -> {
            save();
        });

        btnDiscard.setOnAction(event -> {
            // Only an add form is reset; passing true also puts the date back to today.
            if (!IsEdit) {
                clearTextField(true);
            }
        });

        // Registers btnAdd, btnDiscard and btnClose with the view helper; the close handler calls
        // it again with all six arguments null.
        hView.buttonShortcut(btnAdd, null, null, null, btnDiscard, btnClose);

        btnClose.setOnAction(event -> {
            // Hides the overlay, removes this form from root, and then calls buttonShortcut with
            // nulls.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        otherVariablesAction();
    }

    /**
     * Date picker setup is delegated to the SQL and Func helpers before the value is set.
     */
    private void otherVariablesAction() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);

        // Defaulting to today means a fresh form always passes the date check unless the user
        // clears the picker.
        dpkDate.setValue(LocalDate.now());
    }

    /**
     * Returns false and shows one alert when any required value is missing. The alert lists the
     * gaps numbered in the fixed order date, name, designation, address, phone, CNIC. For example,
     * if only name and phone are empty, the message is "1. " plus the name text, then "2. " plus
     * the phone text, one per line.
     */
    private boolean isNotFieldsEmpty() {

        if (txtName.getText().isEmpty() || txtPhone.getText().isEmpty() || txtAddress.getText().isEmpty()
                || txtCNIC.getText().isEmpty() || dpkDate.getValue() == null || txtDesignation.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + hTrans.trans("date_of_joining") + "\n";
            }
            if (txtName.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("name") + "\n";
            }
            if (txtDesignation.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("designation") + "\n";
            }
            if (txtAddress.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("address") + "\n";
            }
            if (txtPhone.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("phone") + "\n";
            }
            if (txtCNIC.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("cnic") + "\n";
            }

            // Every term in the outer test has a matching check above, so inside this branch at
            // least one line has been added and message is not empty.
            if (!message.isEmpty()) {
                // Every asterisk is stripped from the built list before it is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * With status false the chosen date is kept, so records entered one after another share a
     * date; either way, focus goes back to the name field.
     */
    private void clearTextField(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }

        txtName.clear();
        txtAddress.clear();
        txtPhone.clear();
        txtCNIC.clear();
        txtDesignation.clear();
        txtName.requestFocus();
    }

    /**
     * Does nothing unless validation passes and isStaffExist reports no clash; each outcome shows
     * its own alert.
     */
    private void save() {
        if (isNotFieldsEmpty()) {
            try {
                new SQL(model);
                if (isStaffExist()) {

                    if (!IsEdit) {
                        try {
                            // Parameters follow the column order; contact takes the phone text,
                            // and the date is stored as LocalDate.toString, that is the ISO
                            // yyyy-MM-dd form.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO "
                                    + "tbl_staff(name, designation, contact, cnic, address, date_of_joining) "
                                    + "VALUES (?,?,?,?,?,?)");
                            ps.setString(1, txtName.getText());
                            ps.setString(2, txtDesignation.getText());
                            ps.setString(3, txtPhone.getText());
                            ps.setString(4, txtCNIC.getText());
                            ps.setString(5, txtAddress.getText());
                            ps.setString(6, dpkDate.getValue().toString());
                            ps.executeUpdate();
                            // Closes the connection behind the statement once the row is written.
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The date is kept and the text fields are cleared; firing the model's
                            // refresh button notifies whatever is attached to it.
                            clearTextField(false);
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {

                        // This branch has no inner try, so a SQLException here goes to the outer
                        // catch, which logs it and leaves the form open.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_staff SET name=?,"
                                + "designation=?,contact=?,cnic=?,address=?,date_of_joining=? "
                                + " WHERE id=?");
                        ps.setString(1, txtName.getText());
                        ps.setString(2, txtDesignation.getText());
                        ps.setString(3, txtPhone.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtAddress.getText());
                        ps.setString(6, dpkDate.getValue().toString());
                        ps.setInt(7, id);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        model.getBtnRefresh().fire();
                        // Firing close removes the form from root; the fields are then cleared and
                        // refresh fires a second time.
                        btnClose.fire();
                        clearTextField(false);
                        model.getBtnRefresh().fire();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // Returns true when no other staff record has the same name, phone or CNIC.
    private boolean isStaffExist() {
        // isStatus starts true and becomes false at the first clash. Name, phone and CNIC are
        // checked in turn, and each later check runs only when the earlier ones found nothing, so
        // at most one alert appears.
        SQL sql = new SQL(model);
        boolean isStatus = true;
        if (!IsEdit) {
            // Each check opens its own connection with try-with-resources; they are nested, so the
            // outer connections stay open while the inner queries run.
            try (java.sql.Connection staffCon = dbCon.getConnection()) {
                PreparedStatement namePs = staffCon.prepareStatement("SELECT null FROM tbl_staff WHERE name = ?");
                namePs.setString(1, txtName.getText());
                ResultSet nameRs = namePs.executeQuery();
                if (nameRs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                            hTrans.trans("staff_is_alresdy_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection phoneCon = dbCon.getConnection()) {
                        // Rows with an empty contact are excluded from matching; the typed phone
                        // cannot be empty here, because isNotFieldsEmpty runs first in save.
                        PreparedStatement phonePs = phoneCon.prepareStatement("SELECT null FROM tbl_staff Where "
                                + "contact!='' AND contact = ?");
                        phonePs.setString(1, txtPhone.getText());
                        ResultSet phoneRs = phonePs.executeQuery();
                        if (phoneRs.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                                    hTrans.trans("phNo_is_alresdy_exist"));
                            isStatus = false;
                        } else {
                            try (java.sql.Connection cnicCon = dbCon.getConnection()) {
                                PreparedStatement cnicPs = cnicCon.prepareStatement("SELECT null FROM tbl_staff Where "
                                        + "cnic!='' AND cnic = ?");
                                cnicPs.setString(1, txtCNIC.getText());
                                ResultSet cnicRs = cnicPs.executeQuery();
                                if (cnicRs.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                                            hTrans.trans("cnic_is_alresdy_exist"));
                                    isStatus = false;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                // A SQLException is logged and isStatus keeps its value, so a query that fails
                // before any clash is found leaves the result true.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {

            // The id != ? term skips the record being edited, so keeping its own values is not a
            // clash; editing id 7 with an unchanged name ignores row 7 but matches any other row
            // with that name.
            try (java.sql.Connection staffCon = dbCon.getConnection()) {
                PreparedStatement namePs = staffCon.prepareStatement("SELECT null FROM tbl_staff WHERE name = ?"
                        + " AND id != ?");
                namePs.setString(1, txtName.getText());
                namePs.setInt(2, id);
                ResultSet nameRs = namePs.executeQuery();
                if (nameRs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"),
                            hTrans.trans("staff_is_alresdy_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection phoneCon = dbCon.getConnection()) {
                        isStatus = true;
                        // Unlike the insert branch, there is no empty-contact guard; the typed
                        // value is still non-empty because validation ran first.
                        PreparedStatement phonePs = phoneCon.prepareStatement("SELECT null FROM tbl_staff Where "
                                + "  contact = ?"
                                + " AND id != ?");
                        phonePs.setString(1, txtPhone.getText());
                        phonePs.setInt(2, id);
                        ResultSet phoneRs = phonePs.executeQuery();
                        if (phoneRs.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"),
                                    hTrans.trans("phNo_is_alresdy_exist"));
                            isStatus = false;
                        } else {
                            try (java.sql.Connection cnicCon = dbCon.getConnection()) {
                                isStatus = true;
                                PreparedStatement cnicPs = cnicCon.prepareStatement("SELECT null FROM tbl_staff Where "
                                        + " cnic = ?"
                                        + " AND id != ?");
                                cnicPs.setString(1, txtCNIC.getText());
                                cnicPs.setInt(2, id);
                                ResultSet cnicRs = cnicPs.executeQuery();
                                if (cnicRs.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"),
                                            hTrans.trans("cnic_is_alresdy_exist"));
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // True means save may go on to write; false means an error alert has already been shown.
        return isStatus;
    }

}
