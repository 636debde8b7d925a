/*
 * Builds in code a popup form for the business record and its administrator login, and writes it
 * to tbl_expire_project and tbl_user. The constructor lays out the fields and wires the save
 * button; getBusinessDetail is a separate step that fills the form and remembers businessId for
 * edit mode. save first checks three required fields. It then runs either two UPDATE statements or
 * two INSERT statements on one connection, and on success records saveStatus and fires btnClose so
 * the caller's close handler runs. Province names are shown translated and stored in English
 * through Trans.
 */
package com.briverio.esalesanalyst.module.register;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Popup form that registers the business of this installation in tbl_expire_project, with its
 * creation and expiry dates from Setting, and its first user, the administrator with id 1. With
 * IsEdit set, getBusinessDetail loads the registered business and a save updates it. Callers
 * assign root and pane and handle btnClose; saveStatus is "Save" once a business was saved.
 */
public class NewBusinessInsert {

    public StackPane view;
    public Label lblHeader;
    public JFXButton btnClose;
    public StackPane root;
    public Pane pane;
    /**
     * Changes only after both statements of a save succeed; it stays "" when validation fails or a
     * SQLException is logged.
     */
    public String saveStatus = "";
    /**
     * Read anew on every save, so it must be set before the user presses save.
     */
    public boolean IsEdit = false;

    private JFXTextField txtBusinessName;
    private JFXTextField txtBusinessType;
    private JFXTextField txtContactNo;
    private JFXTextField txtEmail;
    private JFXTextField txtAddress;
    private JFXTextField txtDescription;
    private JFXTextField txtNTN;
    private JFXComboBox<String> cbxProvince;
    private JFXTextField txtUserName;
    private JFXTextField txtFullName;
    private JFXPasswordField txtPassword;
    private JFXButton btnSave;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Key of the business row. getBusinessDetail sets it from business_name_and_id, and an insert
     * composes it from the name and the new id.
     */
    private String businessId;

    public StackPane getView() {
        return this.view;
    }

    public NewBusinessInsert(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        // The view field is assigned inside the argument, so it exists before initUI fills it and
        // getView returns the built pane.
        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStylesheets().add("assets/css/Maincss.css");
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        // The header text and every prompt come from Trans keys, so the form follows the current
        // language.
        lblHeader = new Label(hTrans.trans("business_setting"));
        lblHeader.getStyleClass().add("lblHeader");
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35d);
        hbxImage.setPrefHeight(35d);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        txtBusinessName = field("business_name");
        txtBusinessType = field("business_type");
        txtContactNo = field("contact_no");
        txtEmail = field("email");
        txtAddress = field("address");
        txtDescription = field("description");
        txtNTN = field("cnic_or_ntn");
        cbxProvince = new JFXComboBox<>();
        cbxProvince.setPromptText(hTrans.trans("select_province"));
        // The list holds translated names. setBusiness turns the chosen one back into English for
        // storage, and getBusinessDetail turns the stored name into the display form.
        cbxProvince.getItems().addAll(
                hTrans.trans("azad_jammu_and_kashmir"),
                hTrans.trans("balochistan"),
                hTrans.trans("capital_territory"),
                hTrans.trans("gilgit_baltistan"),
                hTrans.trans("khyber_pakhtunkhwa_kpk"),
                hTrans.trans("punjab"),
                hTrans.trans("sindh"),
                hTrans.trans("fata_pata"));
        cbxProvince.setMinWidth(250d);
        cbxProvince.setPrefWidth(250d);
        cbxProvince.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(cbxProvince, Priority.ALWAYS);
        txtUserName = field("user_name");
        txtFullName = field("full_name");
        txtPassword = new JFXPasswordField();
        txtPassword.setPromptText(hTrans.trans("a_password"));
        HBox.setHgrow(txtPassword, Priority.ALWAYS);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        hbxFooter.getChildren().add(btnSave);

        // Fields appear two per row in this order, with the password alone on its own row and the
        // footer with the save button last.
        vbxContent.getChildren().addAll(hbxHeader,
                row(txtBusinessName, txtBusinessType), row(txtContactNo, txtEmail),
                row(txtAddress, txtDescription), row(txtNTN, cbxProvince), row(txtUserName, txtFullName), row(txtPassword),
                hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        btnSave.setOnAction(event -> save());
        // Deferred with runLater so focus is requested after the constructor returns and the
        // caller has placed the view.
        Platform.runLater(() -> txtBusinessName.requestFocus());
    }

    /**
     * The translated prompt text also serves as the field's label in the empty-field error list
     * built by isNotFieldsEmpty.
     */
    private JFXTextField field(String key) {
        JFXTextField txt = new JFXTextField();
        txt.setPromptText(hTrans.trans(key));
        txt.setMinWidth(250d);
        HBox.setHgrow(txt, Priority.ALWAYS);
        return txt;
    }

    /**
     * Wraps any number of nodes in one spaced row; each field set to grow horizontally shares the
     * row's width.
     */
    private HBox row(Node... fields) {
        HBox hbx = new HBox();
        hbx.getStyleClass().add("field-spacing");
        hbx.getChildren().addAll(fields);
        return hbx;
    }

    /**
     * Loads the registered business and its administrator into the form.
     */
    public void getBusinessDetail() {
        try (Connection con = dbCon.getConnection()) {
            // Only the first row of tbl_expire_project is read. With an empty table the business
            // fields stay blank and businessId stays null.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expire_project");
            if (rs.next()) {
                businessId = rs.getString("business_name_and_id");
                txtBusinessName.setText(rs.getString("business_name"));
                txtBusinessType.setText(rs.getString("business_category"));
                txtContactNo.setText(rs.getString("phone_no"));
                txtEmail.setText(rs.getString("email"));
                txtAddress.setText(rs.getString("address"));
                txtDescription.setText(rs.getString("description"));
                txtNTN.setText(rs.getString("business_reg"));
                cbxProvince.setValue(hTrans.transToUrdu(rs.getString("province")));
            }
            // In this form the administrator is the user with id 1, the same id that save inserts
            // and updates.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE id = 1");
            if (rs1.next()) {
                txtUserName.setText(rs1.getString("name"));
                txtFullName.setText(rs1.getString("full_name"));
                txtPassword.setText(rs1.getString("password"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the business name, user name and password are required; every other field may be left
     * empty. Text is trimmed, so a field holding only spaces counts as empty.
     */
    private boolean isNotFieldsEmpty() {
        String message = "";
        int num = 0;
        for (TextField txt : new TextField[]{txtBusinessName, txtUserName, txtPassword}) {
            if (txt.getText().trim().isEmpty()) {
                // Each empty field adds a numbered line. With business name and password empty the
                // message is "1. " plus the name prompt, a newline, then "2. " plus the password
                // prompt and a newline.
                message = message + (num += 1) + ". " + txt.getPromptText() + "\n";
            }
        }
        if (message.isEmpty()) {
            return true;
        }
        // Every asterisk is stripped from the prompt texts before the alert shows them.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    private void save() {
        if (!isNotFieldsEmpty()) {
            return;
        }
        try (Connection con = dbCon.getConnection()) {
            // The update matches on businessId, which getBusinessDetail sets, so in edit mode that
            // call must come first.
            if (IsEdit) {
                PreparedStatement ps = con.prepareStatement("UPDATE tbl_expire_project SET business_name=?, "
                        + "business_category=?, phone_no=?, email=?, address=?, description=?, business_reg=?, province=? WHERE business_name_and_id=?");
                setBusiness(ps);
                // Parameter 9 is the WHERE key; the eight values before it are set by setBusiness.
                ps.setString(9, businessId);
                ps.executeUpdate();
                PreparedStatement ps1 = con.prepareStatement("UPDATE tbl_user SET name=?, full_name=?, password=? WHERE id = 1");
                ps1.setString(1, txtUserName.getText());
                ps1.setString(2, txtFullName.getText());
                ps1.setString(3, txtPassword.getText());
                ps1.executeUpdate();
                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
            } else {
                // The id from getIncId is used both as the row id and as the suffix of businessId.
                int id = new SQL(model).getIncId("tbl_expire_project", con);
                // Everything outside ASCII letters and digits is removed before lowercasing.
                // "Green Leaf & Co." with id 3 becomes "greenleafco3". A name written entirely in
                // Urdu script keeps no characters, so businessId is just "3".
                businessId = txtBusinessName.getText().replaceAll("[^a-zA-Z0-9]", "").toLowerCase() + id;
                PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_expire_project (business_name, "
                        + "business_category, phone_no, email, address, description, business_reg, province, id, business_name_and_id, "
                        + "sub_domain_create_date, sub_domain_expire_date, status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
                setBusiness(ps);
                ps.setInt(9, id);
                ps.setString(10, businessId);
                // The creation and expiry dates come from Setting in their toString form, and
                // status starts as "UnExpire".
                ps.setString(11, Setting.INSTALL_DATE.toString());
                ps.setString(12, Setting.EXPIRE_DATE.toString());
                ps.setString(13, "UnExpire");
                ps.executeUpdate();
                // The user row is created with id 1 so that getBusinessDetail and the edit update
                // find it. Its business_id links it to the business row just inserted.
                PreparedStatement ps1 = con.prepareStatement("INSERT INTO tbl_user (id, name, password, role, business_id, full_name) VALUES (?,?,?,?,?,?)");
                ps1.setInt(1, 1);
                ps1.setString(2, txtUserName.getText());
                ps1.setString(3, txtPassword.getText());
                ps1.setString(4, "Administrator");
                ps1.setString(5, businessId);
                ps1.setString(6, txtFullName.getText());
                ps1.executeUpdate();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            }
            // Reached only when every statement ran without a SQLException. On an exception the
            // form stays open and saveStatus is unchanged.
            saveStatus = "Save";
            btnClose.fire();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills parameters 1 to 8 in the column order shared by the UPDATE and the INSERT. Callers
     * then set the parameters from 9 on.
     */
    private void setBusiness(PreparedStatement ps) throws SQLException {
        // Only the business name is trimmed; the other text fields are stored exactly as typed.
        ps.setString(1, txtBusinessName.getText().trim());
        ps.setString(2, txtBusinessType.getText());
        ps.setString(3, txtContactNo.getText());
        ps.setString(4, txtEmail.getText());
        ps.setString(5, txtAddress.getText());
        ps.setString(6, txtDescription.getText());
        ps.setString(7, txtNTN.getText());
        ps.setString(8, hTrans.transToEng(new ReturnValue().getValuInString(cbxProvince.getValue())));
    }
}
