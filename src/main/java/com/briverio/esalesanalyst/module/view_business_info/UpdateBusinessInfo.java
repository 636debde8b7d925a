/*
 * Builds a popup form that shows a business's details read-only and lets the user edit the serial
 * key, starting date, expiry date and expiry status. On save it writes those four values back to
 * the business-info table, matching the row by business name. The constructor creates helpers from
 * the shared model, builds the node tree into view, and then load wires the buttons. Whoever shows
 * the form must set root and pane first, because closing hides pane and removes view from root. A
 * successful save shows an alert, clears the fields, fires the model's refresh button and closes
 * the form on a later UI pulse.
 */
package com.briverio.esalesanalyst.module.view_business_info;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class UpdateBusinessInfo {

    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;

    private JFXButton btnClose;
    public JFXTextField txtBusinessName;
    public JFXTextField txtContactNo;
    public JFXTextField txtAddress;
    public JFXTextField txtBusinessType;
    public JFXTextField txtDescription;
    public JFXDatePicker dpkStartingDate;
    public JFXComboBox<String> cbxExpiryStatus;
    public JFXDatePicker dpkExpiryDate;
    public JFXTextField txtSerialKey;

    private JFXButton btnSave;
    /**
     * Nothing in this class assigns root or pane. The close handler dereferences both, so the
     * caller that displays the form must set them before the close button can be used.
     */
    public StackPane root;
    public Pane pane;

    public StackPane getView() {
        return this.view;
    }

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final ConnectionEStore dbConEStore;

    public UpdateBusinessInfo(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        dbConEStore = new ConnectionEStore(model);
        
        // view is assigned before initUI runs, so getView returns the same StackPane that initUI
        // fills with the form.
        initUI(this.view = new StackPane());
    }

    public void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");
        /*----------------------header--------------------------*/

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_edit_view_business_info_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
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

        HBox hbxbusinessName = new HBox();
        hbxbusinessName.getStyleClass().add("field-spacing");

        txtBusinessName = new JFXTextField();
        txtBusinessName.setPromptText(hTrans.trans("business_name"));
        // The business name, contact, address, type and description fields are display-only and
        // are skipped by focus traversal. Because the business name is the save's WHERE key, its
        // text decides which row gets updated.
        txtBusinessName.setEditable(false);
        txtBusinessName.setFocusTraversable(false);
        HBox.setHgrow(txtBusinessName, Priority.ALWAYS);

        txtContactNo = new JFXTextField();
        txtContactNo.setPromptText(hTrans.trans("contact_no"));
        txtContactNo.setMinWidth(275d);
        txtContactNo.setEditable(false);
        txtContactNo.setFocusTraversable(false);

        hbxbusinessName.getChildren().addAll(txtBusinessName, txtContactNo);

        /*-----------------------hbxassign--------------------*/
        HBox hbxAssign = new HBox();
        hbxAssign.getStyleClass().add("field-spacing");

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        txtAddress.setMinWidth(275d);
        txtAddress.setEditable(false);
        txtAddress.setFocusTraversable(false);

        txtBusinessType = new JFXTextField();
        txtBusinessType.setPromptText(hTrans.trans("business_type"));
        txtBusinessType.setMinWidth(275d);
        txtBusinessType.setEditable(false);
        txtBusinessType.setFocusTraversable(false);
        HBox.setHgrow(txtBusinessType, Priority.ALWAYS);

        hbxAssign.getChildren().addAll(txtAddress, txtBusinessType);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtDescription.setFocusTraversable(false);
        txtDescription.setEditable(false);

        /*------------------------------hbxExpiry Date-------------------------*/
        HBox hbxExpiryDate = new HBox();
        hbxExpiryDate.getStyleClass().add("field-spacing");

        dpkStartingDate = new JFXDatePicker();
        dpkStartingDate.setPromptText(hTrans.trans("starting_date"));
        dpkStartingDate.setMinWidth(275d);
        HBox.setHgrow(dpkStartingDate, Priority.ALWAYS);

        dpkExpiryDate = new JFXDatePicker();
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        dpkExpiryDate.setMinWidth(275d);
        HBox.setHgrow(dpkExpiryDate, Priority.ALWAYS);

        hbxExpiryDate.getChildren().addAll(dpkStartingDate, dpkExpiryDate);

        /*------------------------------hbxExpirySerial-------------------------*/
        HBox hbxExpirySerial = new HBox();
        hbxExpirySerial.getStyleClass().add("field-spacing");

        cbxExpiryStatus = new JFXComboBox<>();
        cbxExpiryStatus.setPromptText(hTrans.trans("expiry_status"));
        cbxExpiryStatus.setMinWidth(275d);
        // These two literals are the only non-null values the form can write to expiry_status. If
        // no item is chosen, the combo value stays null.
        cbxExpiryStatus.getItems().addAll("UnExpire", "Expire");
        HBox.setHgrow(cbxExpiryStatus, Priority.ALWAYS);

        txtSerialKey = new JFXTextField();
        txtSerialKey.setPromptText(hTrans.trans("serial_key"));
        txtSerialKey.setMinWidth(275d);

        hbxExpirySerial.getChildren().addAll(cbxExpiryStatus, txtSerialKey);

        /*-----------------------Footer---------------------------------*/
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        hbxFooter.getChildren().addAll(btnSave);

        // The order of this list sets the vertical order of the rows: header first and the save
        // footer last.
        vbxContent.getChildren().addAll(hbxHeader, hbxbusinessName, hbxAssign, txtDescription, hbxExpiryDate, hbxExpirySerial, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().addAll(vbxMain);

        // load has to run after btnSave and btnClose exist, because it attaches their handlers.
        // Running it earlier would hit null buttons.
        load();
    }

    private void load() {
        // The focus request is deferred until the current event processing finishes, which gives
        // the form time to be attached to a scene.
        Platform.runLater(() -> {
            txtBusinessName.requestFocus();
        });
        /*--------------------button actions------------------*/
        btnSave.setOnAction(event -> {
            btnSaveOnAction();
        });

        // Closing hides this form and the caller's pane, then detaches view from root. Any later
        // show needs view added back to root.
        btnClose.setOnAction(event -> {
            view.setVisible(false);
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);

    }

    /*==================================================================================
                Functions implimentations    
     ===================================================================================*/
    private void btnSaveOnAction() {
        try {
            // The update matches on buiz_name. Every row with that name is changed. If no row
            // matches, the update affects nothing, yet the success alert below is still shown.
            String query = "UPDATE tbl_buiz_info SET serial_code=?, starting_date=?, expiry_date=?, expiry_status=? WHERE buiz_name = ?";
            PreparedStatement ps = dbConEStore.prepareStatement(query);

            // An empty serial field binds an empty string rather than NULL. Only the two dates
            // fall back to NULL.
            ps.setString(1, txtSerialKey.getText());
            if(dpkStartingDate.getValue() != null){
                // The date is bound as the picker value's text form. An empty picker instead binds
                // SQL NULL typed as DATE, so the column is cleared rather than left as it was.
                ps.setString(2, dpkStartingDate.getValue().toString());
            }else{
                ps.setNull(2, Types.DATE);
            }
            if(dpkExpiryDate.getValue() != null){
                ps.setString(3, dpkExpiryDate.getValue().toString());
            }else{
                ps.setNull(3, Types.DATE);
            }
            // If no status was picked, this binds null through setString.
            ps.setString(4, this.cbxExpiryStatus.getValue());
            ps.setString(5, txtBusinessName.getText());
            ps.executeUpdate();
            // The statement's connection is closed right after the single update, so each save
            // uses a fresh prepared statement and connection.
            ps.getConnection().close();
            
            this.alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
            // fire is queued with runLater, so the clearing and refresh below run first, and the
            // form closes afterwards on the FX thread.
            Platform.runLater(() -> {
                btnClose.fire();
            });

            // The form is reset so that a reopened or reused instance starts empty. The combo and
            // the pickers are set to null, which shows their prompt text again.
            txtBusinessName.clear();
            txtContactNo.clear();
            txtAddress.clear();
            txtBusinessType.clear();
            txtDescription.clear();
            txtBusinessName.requestFocus();
            dpkExpiryDate.setValue(null);
            dpkStartingDate.setValue(null);
            cbxExpiryStatus.setValue(null);
            // Firing the model's shared refresh button lets whatever listens on it reload its data
            // after the update.
            model.getBtnRefresh().fire();
        } catch (SQLException ex) {
            // An SQL failure is only logged. No alert appears, the fields keep their values and
            // the form stays open, so the user can try again.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
