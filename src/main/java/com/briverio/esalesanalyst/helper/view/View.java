/*
 * Builds the login and main-window scenes, wires shared keyboard-shortcut buttons to each form's
 * buttons, and applies per-module user permissions to form controls. createLogin and createMdi
 * reuse the stage held in the Model or create a new one, depending on the Setting platform flags.
 * They then register close and escape handling through PlatformSpecific. Every permission method
 * first calls getUserPermissions(int), which fills the public flags from tbl_user_role. The
 * overloads then disable, blur or overlay controls from those flags, so the flags hold the result
 * of the most recent lookup.
 */
package com.briverio.esalesanalyst.helper.view;

import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.login.Login;
import com.briverio.esalesanalyst.module.mdi.Mdi;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class View {

    /**
     * Set only by getUserPermissions(int); a new View starts with all false, so a failed first
     * lookup leaves every permission denied. isReturn and isCreateReport2 are copies of the
     * add_row and report columns, not separate permissions.
     */
    public boolean isAddData, isEditData, isDeleteData, isCreateReport,
            isCreateReport2, isViewData, isReturn
            ;

    /**
     * The Model shared with the screens; it carries the current stages, the user id and the shared
     * shortcut buttons.
     */
    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public View(Model model) {
        this.model = model;
        // Used only when registering the close-request handler.
        hTrans = new Trans(this.model);
        dbCon = new DbConnection(this.model);
    }

    /**
     * Shows the login screen from the constructor's Model, storing the chosen stage back into that
     * Model so Login and later createMdi can reach it.
     */
    public void createLogin() {
        Func fn = new Func(model);
        Stage stage;
        // Desktop-only runs open a separate window; web and other runs swap the scene into the
        // existing stage.
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage = new Stage();
        } else {
            stage = model.getStage();
        }
        model.setStage(stage);
        Login login = new Login(model);
        Scene scene;
        // On desktop the scene takes the login view's preferred size; elsewhere it fills the
        // primary screen's visible area, excluding taskbars.
        if (Setting.DESKTOP_RUN()) {
            scene = new Scene(login.getView());
        } else {
            Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(login.getView(), visualBounds.getWidth(), visualBounds.getHeight());
        }
        // Runs after the view is built but before the stage is shown, so any stored user appears
        // in the form on first display.
        login.rememberUser();
        stage.setScene(scene);
        String financialClosing = (model.getIsViewFinancialYear()) ? "Financial Closing - " : "";
        stage.setTitle(financialClosing + "Login");
        stage.getIcons().add(fn.getImage("assets/image/pos.png"));
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage.resizableProperty().set(false);
        }
        // The close and escape handlers are registered only after the stage has a scene and is
        // showing.
        stage.show();
        PlatformSpecific platformSpecific = new PlatformSpecific();
        platformSpecific.runOnCloseOrEsc(model, scene);
        platformSpecific.runOnCloseRequest(model, hTrans, scene);
    }

    /**
     * Works like createLogin() but uses the Model passed in, while hTrans still comes from the
     * constructor's Model. It records stageMdi in that Model, and on non-desktop runs it shows the
     * login inside stageMdi itself. It does not call rememberUser.
     */
    public void createLogin(Model model, Stage stageMdi) {
        Func fn = new Func(model);
        Stage stage;
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage = new Stage();
        } else {
            stage = stageMdi;
        }
        model.setStageMdi(stageMdi);
        model.setStage(stage);
        Login login = new Login(model);
        Scene scene;
        if (Setting.DESKTOP_RUN()) {
            scene = new Scene(login.getView());
        } else {
            Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(login.getView(), visualBounds.getWidth(), visualBounds.getHeight());
        }
        stage.setScene(scene);
        String financialClosing = (model.getIsViewFinancialYear()) ? "Financial Closing - " : "";
        stage.setTitle(financialClosing + "Login");
        stage.getIcons().add(fn.getImage("assets/image/pos.png"));
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage.resizableProperty().set(false);
        }
        stage.show();
        PlatformSpecific platformSpecific = new PlatformSpecific();
        platformSpecific.runOnCloseOrEsc(model, scene);
        platformSpecific.runOnCloseRequest(model, hTrans, scene);
    }

    /**
     * Shows the main window. On desktop it opens a new maximized stage and then closes stagePre.
     * Elsewhere it replaces the scene of the Model's current stage and leaves stagePre open.
     */
    public void createMdi(Stage stagePre) {
        Func fn = new Func(model);
        Stage stage;
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage = new Stage();
        } else {
            stage = model.getStage();
        }
        // Stored before Mdi is built so the main view can find its own stage through the Model.
        model.setStageMdi(stage);
        Mdi mdi = new Mdi(model);
        Scene scene;
        if (Setting.DESKTOP_RUN()) {
            scene = new Scene(mdi.getView());
        } else {
            Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(mdi.getView(), visualBounds.getWidth(), visualBounds.getHeight());
        }
        stage.setScene(scene);
        String financialClosing = (model.getIsViewFinancialYear()) ? "Financial Closing - " : "";
        stage.setTitle(financialClosing + "eSales Analyst - Northwind Systems Co");
        stage.getIcons().add(fn.getImage("assets/image/pos.png"));
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stage.setMaximized(true);
        }
        stage.show();
        // The new window is shown before stagePre closes, so the application never has zero open
        // windows in between.
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN()) {
            stagePre.close();
        }
        PlatformSpecific platformSpecific = new PlatformSpecific();
        platformSpecific.runOnCloseOrEsc(model, scene);
        platformSpecific.runOnCloseRequest(model, hTrans, scene);
    }

    /**
     * Points the Model's shared shortcut buttons at the current form's buttons, so firing a shared
     * button fires the form's button. Passing null for a form button replaces the shared handler
     * with one that consumes the event, which stops a previously opened form's button from still
     * being fired. A non-null form button requires the matching Model button to exist, because
     * that branch does not check it for null.
     */
    public void buttonShortcut(
            Button btnSave,
            Button btnUpdate,
            Button btnSaveAndPrint,
            Button btnMemorize,
            Button btnReset,
            Button btnClose
    ) {
        Func fn = new Func(model);
        if (btnSave != null) {
            model.getSaveButton().setOnAction(
                    event -> btnSave.fire()
            );
        } else {
            if (model.getSaveButton() != null) {
                model.getSaveButton().setOnAction(
                        Event::consume
                );
            }
        }
        if (btnUpdate != null) {
            model.getUpdateButton().setOnAction(
                    event -> btnUpdate.fire()
            );
        } else {
            if (model.getUpdateButton() != null) {
                model.getUpdateButton().setOnAction(
                        Event::consume
                );
            }
        }
        if (btnSaveAndPrint != null) {
            model.getSaveAndPrintButton().setOnAction(
                    event -> btnSaveAndPrint.fire()
            );
        } else {
            if (model.getSaveAndPrintButton() != null) {
                model.getSaveAndPrintButton().setOnAction(
                        Event::consume
                );
            }
        }
        if (btnMemorize != null) {
            model.getMemorizeButton().setOnAction(
                    event -> btnMemorize.fire()
            );
        } else {
            if (model.getMemorizeButton() != null) {
                model.getMemorizeButton().setOnAction(
                        Event::consume
                );
            }
        }
        if (btnReset != null) {
            // The reset alert is attached to the form's own button before the shared reset button
            // is routed to it.
            fn.showResetAlert(btnReset);
            model.getResetButton().setOnAction(
                    event -> btnReset.fire()
            );
        } else {
            if (model.getResetButton() != null) {
                model.getResetButton().setOnAction(
                        Event::consume
                );
            }
        }
        if (btnClose != null) {
            model.getCloseButton().setOnAction(
                    event -> btnClose.fire()
            );
        } else {
            if (model.getCloseButton() != null) {
                model.getCloseButton().setOnAction(
                        Event::consume
                );
            }
        }
        // Tooltips go only on the form's own buttons; the close button gets none.
        if (btnSave != null) {
            fn.setTooltip(btnSave, "Save (Ctrl + S)");
        }
        if (btnSaveAndPrint != null) {
            fn.setTooltip(btnSaveAndPrint, "Save & Print (Ctrl + P)");
        }
        if (btnMemorize != null) {
            fn.setTooltip(btnMemorize, "Memorize (Ctrl + M)");
        }
        if (btnReset != null) {
            fn.setTooltip(btnReset, "Reset (Ctrl + R)");
        }
        if (btnUpdate != null) {
            fn.setTooltip(btnUpdate, "Update (Ctrl + U)");
        }
    }

    /**
     * Applies the module's permissions to a list-style form. Each restriction only ever disables
     * or blurs, so calling it again with wider rights does not re-enable controls.
     */
    public void getUserPermissions(
            StackPane view,
            Node hbxContext,
            Node tbl,
            Button btnAdd,
            Button btnEdit,
            Button btnDelete,
            Button btnReport,
            Button btnRefresh,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        // On Android, web or financial-year viewing, the add, edit and delete buttons still render
        // but ignore the mouse and keyboard focus, whatever the user's rights.
        if (Setting.ANDROID_RUN() || Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            // Module 15 keeps its add button usable under these platform and financial-year
            // restrictions.
            if (moduleId != 15) {
                if (btnAdd != null) {
                    btnAdd.setMouseTransparent(true);
                    btnAdd.setFocusTraversable(false);
                }
            }
            if (btnEdit != null) {
                btnEdit.setMouseTransparent(true);
                btnEdit.setFocusTraversable(false);
            }
            if (btnDelete != null) {
                btnDelete.setMouseTransparent(true);
                btnDelete.setFocusTraversable(false);
            }
        }
        if (!isAddData && btnAdd != null) {
            btnAdd.setDisable(true);
        }
        if (!isDeleteData && btnDelete != null) {
            btnDelete.setDisable(true);
        }
        if (!isCreateReport && btnReport != null) {
            btnReport.setDisable(true);
        }
        // module 15 ties the edit button to the add permission
        if (moduleId == 15) {
            if (!isAddData && btnEdit != null) {
                btnEdit.setDisable(true);
            }
        } else {
            if (!isEditData && btnEdit != null) {
                btnEdit.setDisable(true);
            }
        }
        // Without view rights, the content is blurred (radius 24) and an AccessRole panel with a
        // 50 margin is stacked on top, except in module 18.
        if (!isViewData) {
            if (btnRefresh != null) {
                btnRefresh.setDisable(true);
            }
            if (hbxContext != null) {
                hbxContext.setEffect(new GaussianBlur(24.0));
            }
            if (tbl != null) {
                tbl.setEffect(new GaussianBlur(24.0));
            }
            if (view != null && moduleId != 18) {
                AccessRole form = new AccessRole();
                form.setMargin(50);
                view.getChildren().addAll(
                        form.getView()
                );
            }
        } else {
            if (!isAddData) {
                // Module 18 is the reverse case. It shows the panel built with false only when
                // viewing is allowed but adding is not.
                if (view != null && moduleId == 18) {
                    AccessRole form = new AccessRole(false);
                    form.setMargin(50);
                    view.getChildren().addAll(
                            form.getView()
                    );
                }
            }
        }
        // On Android the three edit buttons are also taken out of their parent's layout, so the
        // parent no longer sizes or positions them.
        if (Setting.ANDROID_RUN()) {
            if (btnAdd != null) {
                btnAdd.setManaged(false);
            }
            if (btnEdit != null) {
                btnEdit.setManaged(false);
            }
            if (btnDelete != null) {
                btnDelete.setManaged(false);
            }
        }
    }

    /**
     * Table-based variant of the method above. It also blurs the footer, and it has no module-15
     * exception for the add button.
     */
    public void getUserPermissions(
            StackPane view,
            Node hbxContext,
            Node hbxFooter,
            TableView tbl,
            Button btnAdd,
            Button btnEdit,
            Button btnDelete,
            Button btnReport,
            Button btnRefresh,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (Setting.ANDROID_RUN() || Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            if (btnAdd != null) {
                btnAdd.setMouseTransparent(true);
                btnAdd.setFocusTraversable(false);
            }
            if (btnEdit != null) {
                btnEdit.setMouseTransparent(true);
                btnEdit.setFocusTraversable(false);
            }
            if (btnDelete != null) {
                btnDelete.setMouseTransparent(true);
                btnDelete.setFocusTraversable(false);
            }
        }
        if (!isAddData && btnAdd != null) {
            btnAdd.setDisable(true);
        }
        if (!isEditData && btnEdit != null) {
            btnEdit.setDisable(true);
        }
        if (!isDeleteData && btnDelete != null) {
            btnDelete.setDisable(true);
        }
        if (!isCreateReport && btnReport != null) {
            btnReport.setDisable(true);
        }
        if (!isViewData) {
            if (btnRefresh != null) {
                btnRefresh.setDisable(true);
            }
            if (hbxContext != null) {
                hbxContext.setEffect(new GaussianBlur(24.0));
            }
            if (tbl != null) {
                tbl.setEffect(new GaussianBlur(24.0));
            }
            if (hbxFooter != null) {
                hbxFooter.setEffect(new GaussianBlur(24.0));
            }
            // Module 1 blurs the whole view instead and stacks the AccessRole panel with no margin
            // set; a null view does nothing here.
            if (view != null && moduleId != 1) {
                AccessRole form = new AccessRole();
                form.setMargin(50);
                view.getChildren().addAll(
                        form.getView()
                );
            } else {
                if (view != null) {
                    view.setEffect(new GaussianBlur(24.0));
                    AccessRole form = new AccessRole();
                    view.getChildren().addAll(
                            form.getView()
                    );
                }
            }
        }
        if (Setting.ANDROID_RUN()) {
            if (btnAdd != null) {
                btnAdd.setManaged(false);
            }
            if (btnEdit != null) {
                btnEdit.setManaged(false);
            }
            if (btnDelete != null) {
                btnDelete.setManaged(false);
            }
        }
    }

    /**
     * Gates an entry form on the add permission alone: without it, the node is blurred and the
     * AccessRole panel covers the view.
     */
    public void getUserPermissionsInvoice(
            StackPane view,
            Node node,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (!isAddData) {
            if (node != null) {
                node.setEffect(new GaussianBlur(24.0));
            }
            if (view != null) {
                AccessRole form = new AccessRole();
                view.getChildren().addAll(
                        form.getView()
                );
            }
        }
    }

    /**
     * Same pattern as the invoice gate, but keyed on the report permission, and it also disables
     * btn.
     */
    public void getUserPermissionsProfitLoss(
            StackPane view,
            Node node,
            Button btn,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (!isCreateReport) {
            if (node != null) {
                node.setEffect(new GaussianBlur(24.0));
            }
            if (btn != null) {
                btn.setDisable(true);
            }
            if (view != null) {
                AccessRole form = new AccessRole();
                view.getChildren().addAll(
                        form.getView()
                );
            }
        }
    }

    /**
     * For label-style actions, print and report follow the report right, and return follows
     * isReturn, which mirrors the add right.
     */
    public void getUserPermissions(
            Label btnPrint,
            Label btnReport,
            Label btnReturn,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (Setting.ANDROID_RUN() || Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            if (btnReturn != null) {
                btnReturn.setMouseTransparent(true);
                btnReturn.setFocusTraversable(false);
            }
        }
        if (!isCreateReport) {
            if (btnPrint != null) {
                btnPrint.setDisable(true);
            }
            if (btnReport != null) {
                btnReport.setDisable(true);
            }
        }
        if (!isReturn && btnReturn != null) {
            btnReturn.setDisable(true);
        }
    }

    /**
     * Icon variant of the label method. Each disabled icon also gets the glyph-icon-disable style
     * class, and that class is added again on every call.
     */
    public void getUserPermissions(
            MaterialDesignIconView btnPrint,
            MaterialDesignIconView btnReport,
            MaterialDesignIconView btnReturn,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (Setting.ANDROID_RUN() || Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            if (btnReturn != null) {
                btnReturn.setMouseTransparent(true);
                btnReturn.setFocusTraversable(false);
            }
        }
        if (!isCreateReport) {
            if (btnPrint != null) {
                btnPrint.setDisable(true);
                btnPrint.getStyleClass().add("glyph-icon-disable");
            }
            if (btnReport != null) {
                btnReport.setDisable(true);
                btnReport.getStyleClass().add("glyph-icon-disable");
            }
        }
        if (!isReturn && btnReturn != null) {
            btnReturn.setDisable(true);
            btnReturn.getStyleClass().add("glyph-icon-disable");
        }
    }

    /**
     * Loads one module's rights for the Model's user into the public flags. An empty user id
     * grants everything without a query. For user 7 and module 3, the filter reads module_name =
     * '3' AND user_id = 7. The user id must not be null, since isEmpty is called on it.
     */
    public void getUserPermissions(
            int moduleId
    ) {
        if (!model.getUserId().isEmpty()) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(
                        con,
                        "SELECT add_row, edit, view_row, delete_row, "
                        + "report FROM tbl_user_role WHERE module_name = '"
                        + moduleId + "' AND user_id = " + model.getUserId()
                );
                // Only the first matching row is read.
                if (rs.next()) {
                    this.isAddData = rs.getBoolean("add_row");
                    this.isReturn = rs.getBoolean("add_row");
                    this.isEditData = rs.getBoolean("edit");
                    this.isDeleteData = rs.getBoolean("delete_row");
                    this.isCreateReport = rs.getBoolean("report");
                    this.isCreateReport2 = rs.getBoolean("report");
                    this.isViewData = rs.getBoolean("view_row");
                } else {
                    this.isAddData = true;
                    this.isReturn = true;
                    this.isEditData = true;
                    this.isDeleteData = true;
                    this.isCreateReport = true;
                    this.isCreateReport2 = true;
                    this.isViewData = true;
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            this.isAddData = true;
            this.isReturn = true;
            this.isEditData = true;
            this.isDeleteData = true;
            this.isCreateReport = true;
            this.isCreateReport2 = true;
            this.isViewData = true;
        }
    }

    /**
     * Unlike the other methods, this one sets each button's disabled state from the flag, so a
     * later call with wider rights re-enables the buttons. Financial closing needs the add right;
     * viewing closings and general settings need the view right.
     */
    public void getUserPermissionsNavbar(
            Button btnFinancialClosing,
            Button btnViewFinancialClosing,
            Button btnGeneralSettings,
            int moduleId
    ) {
        getUserPermissions(
                moduleId
        );
        if (btnFinancialClosing != null) {
            btnFinancialClosing.setDisable(!isAddData);
        }
        if (btnViewFinancialClosing != null) {
            btnViewFinancialClosing.setDisable(!isViewData);
        }
        if (btnGeneralSettings != null) {
            btnGeneralSettings.setDisable(!isViewData);
        }
    }

}
