/*
 * Builds and shows the login and main MDI windows on a JavaFX stage chosen by the run-mode flags
 * in Setting. It also wires the model's shortcut buttons to a form's own buttons and applies
 * per-module user permissions to form controls. Each window builder records its stage in the
 * shared Model, so in non-desktop modes createLogin and createMdi reuse the stage stored by an
 * earlier call. Every permission overload first calls getUserPermissions(int), which fills the
 * public flags from the user role table. It then reads those flags to disable, block or blur the
 * given controls and to overlay an AccessRole denial view.
 */
package com.briverio.esalesanalyst.helper.view;

import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.login.Login;
import com.briverio.esalesanalyst.module.mdi.Mdi;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.effect.BoxBlur;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class View {

    /**
     * The permission flags are instance state read by every overload after a lookup; a fresh View
     * starts with each one false.
     */
    public boolean isAddData;
    public boolean isEditData;
    public boolean isDeleteData;
    public boolean isCreateReport;
    public boolean isCreateReport2;
    public boolean isViewData;
    public boolean isReturn;

    private Model model;
    private Trans hTrans; //helper transaction
    private Connection dbCon;

    /**
     * Creates its own Trans and Connection from the same model: hTrans is later passed to
     * close-request handling, and dbCon is used only for the permission lookup.
     */
    public View(Model model) {
        this.model = model;

        this.hTrans = new Trans(model);

        this.dbCon = new Connection(model);

    }

    public void createLogin() {
        Func fn = new Func(this.model);

        Stage stage = null;

        // Desktop-only runs open a separate new window; web or other modes reuse the stage already
        // held in the model, so that stage must be set before this call.
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage = new Stage();
        } else {
            stage = model.getStage();
        }

        // Storing the stage lets later code reuse it, for example createMdi in non-desktop modes.
        model.setStage(stage);

        Login login = new Login(model);

        Scene scene;

        // Desktop scenes take the view's preferred size; other modes size the scene to the primary
        // screen's visual bounds, which exclude areas such as task bars.
        if (Setting.DESKTOP_RUN) {
            scene = new Scene(login.getView());
        } else {
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(login.getView(), primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
        }

        if (Setting.WEB_RUN) {
            login.rememberUser();
        }

        stage.setScene(scene);
        stage.setTitle("Login");
        stage.getIcons().add(fn.getImage("res/image/pos.png"));

        // Only a desktop-only run locks the login window's size; other modes keep the reused
        // stage's resizable setting.
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage.resizableProperty().set(false);
        }

        stage.show();

        PlatformSpecific platformSpecific = new PlatformSpecific();
        // Unlike the two-argument overload, this one attaches no close-request handler and is the
        // only one that calls rememberUser.
        platformSpecific.runOnCloseOrEsc(this.model, scene);

    }

    /**
     * Used with an existing MDI stage: in non-desktop modes the login scene replaces the content
     * of stage_mdi itself, and both stages are stored in the model.
     */
    public void createLogin(Model model, Stage stage_mdi) {
        Func fn = new Func(model);

        Stage stage = null;

        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage = new Stage();
        } else {
            stage = stage_mdi;
        }

        model.setStageMdi(stage_mdi);

        model.setStage(stage);

        Login login = new Login(model);

        Scene scene;

        if (Setting.DESKTOP_RUN) {
            scene = new Scene(login.getView());
        } else {
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(login.getView(), primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
        }

        stage.setScene(scene);
        stage.setTitle("Login");
        stage.getIcons().add(fn.getImage("res/image/pos.png"));

        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage.resizableProperty().set(false);
        }

        stage.show();

        PlatformSpecific platformSpecific = new PlatformSpecific();
        platformSpecific.runOnCloseOrEsc(model, scene);
        // The close-request handler receives this View's hTrans, so closing goes through the same
        // transaction helper the View was built with.
        platformSpecific.runOnCloseRequest(model, this.hTrans, scene);

    }

    /**
     * Builds the main MDI window, recording its stage as the model's MDI stage rather than its
     * login stage.
     */
    public Mdi createMdi(Stage stage_pre) {
        Func fn = new Func(this.model);

        Stage stage = null;

        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage = new Stage();
        } else {
            stage = model.getStage();
        }

        model.setStageMdi(stage);

        Mdi mdi = new Mdi(this.model);

        Scene scene;
        if (Setting.DESKTOP_RUN) {
            scene = new Scene(mdi.getView());
        } else {
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            scene = new Scene(mdi.getView(), primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
        }

        stage.setScene(scene);

        stage.setTitle("eSales Analyst - Northwind Software");
        stage.getIcons().add(fn.getImage("res/image/pos.png"));

        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            // Only desktop-only runs maximize; other modes rely on the scene already being sized
            // to the screen.
            stage.setMaximized(true);
        }

        stage.show();

        // On desktop the new window is shown before stage_pre is closed, so one window stays open
        // throughout; in other modes the MDI scene has replaced the login scene on the same stage,
        // and stage_pre is left open.
        if (!Setting.WEB_RUN && Setting.DESKTOP_RUN) {
            stage_pre.close();
        }

        PlatformSpecific platformSpecific = new PlatformSpecific();
        platformSpecific.runOnCloseOrEsc(model, scene);
        platformSpecific.runOnCloseRequest(model, this.hTrans, scene);

        return mdi;

    }

    /**
     * Handles six button pairs. A non-null form button makes the model's matching shortcut button
     * fire it, and a null form button makes that shortcut consume its event. Either way any
     * handler left by a previous form is replaced. The non-null branch calls the model's button
     * without a null check, while the null branch checks it first.
     */
    public void buttonShortcut(Button btnSave, Button btnUpdate, Button btnSaveAndPrint, Button btnMemorize, Button btnReset, Button btnClose) {

        if (btnSave != null) {
            model.getSaveButton().setOnAction((event) -> {
                btnSave.fire();
            });
        } else {
            if (model.getSaveButton() != null) {
                model.getSaveButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        if (btnUpdate != null) {
            model.getUpdateButton().setOnAction((event) -> {
                btnUpdate.fire();
            });
        } else {
            if (model.getUpdateButton() != null) {
                model.getUpdateButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        if (btnSaveAndPrint != null) {
            model.getSaveAndPrintButton().setOnAction((event) -> {
                btnSaveAndPrint.fire();
            });
        } else {
            if (model.getSaveAndPrintButton() != null) {
                model.getSaveAndPrintButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        if (btnMemorize != null) {
            model.getMemorizeButton().setOnAction((event) -> {
                btnMemorize.fire();
            });
        } else {
            if (model.getMemorizeButton() != null) {
                model.getMemorizeButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        if (btnReset != null) {
            model.getResetButton().setOnAction((event) -> {
                btnReset.fire();
            });
        } else {
            if (model.getResetButton() != null) {
                model.getResetButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        if (btnClose != null) {
            model.getCloseButton().setOnAction((event) -> {
                btnClose.fire();
            });
        } else {
            if (model.getCloseButton() != null) {
                model.getCloseButton().setOnAction((event) -> {
                    event.consume();
                });
            }
        }

        // Tooltips show the shortcut keys; btnClose gets none.
        Func fn = new Func(this.model);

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
     * Applies module permissions to a list screen. With moduleId 15 the Add button keeps mouse
     * input on Android or web, and Edit follows the add permission instead of the edit one.
     */
    public void getUserPermissions(StackPane view, Node hbxContext, Node tbl, Button btnAdd, Button btnEdit, Button btnDelete, Button btnReport, Button btnRefresh, int moduleId) {

        getUserPermissions(moduleId);

        // On Android or web the buttons are made mouse-transparent whatever the permissions, so
        // clicks pass through them even though they stay enabled.
        if (Setting.ANDROID_RUN || Setting.WEB_RUN == true) {
            if (moduleId != 15 && btnAdd != null) {
                btnAdd.setMouseTransparent(true);
            }

            if (btnEdit != null) {
                btnEdit.setMouseTransparent(true);
            }

            if (btnDelete != null) {
                btnDelete.setMouseTransparent(true);
            }
        }

        if (!isAddData) {
            if (btnAdd != null) {
                btnAdd.setDisable(true);
            }
        }

        if (!isDeleteData) {
            if (btnDelete != null) {
                btnDelete.setDisable(true);
            }
        }

        if (!isCreateReport) {
            if (btnReport != null) {
                btnReport.setDisable(true);
            }

        }

        if (moduleId == 15) {
            if (!isAddData) {
                if (btnEdit != null) {
                    btnEdit.setDisable(true);
                }
            }
        } else {
            if (!isEditData) {
                if (btnEdit != null) {
                    btnEdit.setDisable(true);
                }
            }
        }

        // Without view permission, refresh is disabled and the context bar and table get a 15 by
        // 15 box blur run twice. The denial view is then added on top of the StackPane's existing
        // children.
        if (!isViewData) {

            if (btnRefresh != null) {
                btnRefresh.setDisable(true);
            }

            if (hbxContext != null) {
                hbxContext.setEffect(new BoxBlur(15, 15, 2));
            }

            if (tbl != null) {
                tbl.setEffect(new BoxBlur(15, 15, 2));
            }

            // Display User Access Denial Screen
            if (view != null) {
                // The 50 margin keeps the denial view inset from the StackPane's edges.
                AccessRole form = new AccessRole();
                form.setMargin(50);
                view.getChildren().addAll(form.getView());
            }

        }

    }

    /**
     * Follows the same rules as the Node-table overload, but has no moduleId 15 exception, blurs
     * an extra footer, and treats moduleId 1 specially.
     */
    public void getUserPermissions(StackPane view, Node hbxContext, Node hbxFooter, TableView tbl, Button btnAdd, Button btnEdit, Button btnDelete, Button btnReport, Button btnRefresh, int moduleId) {
        getUserPermissions(moduleId);

        if (Setting.ANDROID_RUN || Setting.WEB_RUN == true) {
            if (btnAdd != null) {
                btnAdd.setMouseTransparent(true);
            }

            if (btnEdit != null) {
                btnEdit.setMouseTransparent(true);
            }

            if (btnDelete != null) {
                btnDelete.setMouseTransparent(true);
            }
        }

        if (!isAddData) {
            if (btnAdd != null) {
                btnAdd.setDisable(true);
            }
        }

        if (!isEditData) {
            if (btnEdit != null) {
                btnEdit.setDisable(true);
            }
        }

        if (!isDeleteData) {
            if (btnDelete != null) {
                btnDelete.setDisable(true);
            }
        }

        if (!isCreateReport) {
            if (btnReport != null) {
                btnReport.setDisable(true);
            }

        }

        if (!isViewData) {

            if (btnRefresh != null) {
                btnRefresh.setDisable(true);
            }

            if (hbxContext != null) {
                hbxContext.setEffect(new BoxBlur(15, 15, 2));
            }

            if (tbl != null) {
                tbl.setEffect(new BoxBlur(15, 15, 2));
            }

            if (hbxFooter != null) {
                hbxFooter.setEffect(new BoxBlur(15, 15, 2));
            }

            // For moduleId 1 the whole StackPane is blurred, and with it everything it contains,
            // and the denial view is added without the 50 margin.
            if (view != null && moduleId != 1) {
                AccessRole form = new AccessRole();
                form.setMargin(50);
                view.getChildren().addAll(form.getView());
            } else if (view != null && moduleId == 1) {
                view.setEffect(new BoxBlur(15, 15, 2));
                AccessRole form = new AccessRole();
                view.getChildren().addAll(form.getView());
            }

        }

    }

    /**
     * Gates the screen on add permission only: without it the node is blurred and the denial view
     * is added without a margin.
     */
    public void getUserPermissionsInvoice(StackPane view, Node node, int moduleId) {
        getUserPermissions(moduleId);

        if (!isAddData) {
            if (node != null) {
                node.setEffect(new BoxBlur(15, 15, 2));
            }
            // Display User Access Denial Screen
            if (view != null) {
                AccessRole form = new AccessRole();
                view.getChildren().addAll(form.getView());
            }

        }

    }

    /**
     * Gates the screen on report permission only: without it the node is blurred, the button is
     * disabled and the denial view is added.
     */
    public void getUserPermissionsProfitLoss(StackPane view, Node node, Button btn, int moduleId) {
        getUserPermissions(moduleId);

        if (!isCreateReport) {
            if (node != null) {
                node.setEffect(new BoxBlur(15, 15, 2));
            }

            if (btn != null) {
                btn.setDisable(true);
            }

            // Display User Access Denial Screen
            if (view != null) {
                AccessRole form = new AccessRole();
                view.getChildren().addAll(form.getView());
            }

        }

    }

    /**
     * Print and report both follow isCreateReport, while return follows isReturn.
     * getUserPermissions(int) reads isReturn from the same add_row column as isAddData.
     */
    public void getUserPermissions(Label btnPrint, Label btnReport, Label btnReturn, int moduleId) {

        getUserPermissions(moduleId);

        if (Setting.ANDROID_RUN || Setting.WEB_RUN == true) {
            if (btnReturn != null) {
                btnReturn.setMouseTransparent(true);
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

        if (!isReturn) {
            if (btnReturn != null) {
                btnReturn.setDisable(true);
            }
        }

    }

    public void getUserPermissions(MaterialDesignIconView btnPrint, MaterialDesignIconView btnReport, MaterialDesignIconView btnReturn, int moduleId) {

        getUserPermissions(moduleId);

        // Only the return icon is made mouse-transparent on Android or web; print and report keep
        // mouse input unless disabled below.
        if (Setting.ANDROID_RUN || Setting.WEB_RUN == true) {
            if (btnReturn != null) {
                btnReturn.setMouseTransparent(true);
            }

        }

        if (!isCreateReport) {
            if (btnPrint != null) {
                btnPrint.setDisable(true);
                // Besides being disabled, each icon gets the glyph-icon-disable style class so the
                // stylesheet can render it as inactive.
                btnPrint.getStyleClass().add("glyph-icon-disable");
            }

            if (btnReport != null) {
                btnReport.setDisable(true);
                btnReport.getStyleClass().add("glyph-icon-disable");
            }

        }

        if (!isReturn) {
            if (btnReturn != null) {
                btnReturn.setDisable(true);
                btnReturn.getStyleClass().add("glyph-icon-disable");
            }
        }

    }

    /**
     * Fills the seven public flags from the first role row that matches this module and the
     * model's user id. A null user id does not equal the empty string, so it also takes the query
     * branch.
     */
    public void getUserPermissions(int moduleId) {
        // Get User Selected Operations
        if (!"".equals(model.getUserId())) {
            ResultSet rs;
            try {
                // The connection closes when this block ends, so the result set is read entirely
                // inside it.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // read the logged-in user's role for this module
                    rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user_role WHERE module_name = '" + moduleId + "' AND user_id = " + model.getUserId() + "");
                    // When no row matches, the flags keep their earlier values. A fresh View
                    // therefore denies everything, while a reused View keeps the previous module's
                    // result.
                    if (rs.next()) {
                        isAddData = rs.getBoolean("add_row");
                        // isReturn mirrors add_row and isCreateReport2 mirrors report, so after a
                        // row is found they always equal isAddData and isCreateReport.
                        isReturn = rs.getBoolean("add_row");
                        isEditData = rs.getBoolean("edit");
                        isDeleteData = rs.getBoolean("delete_row");
                        isCreateReport = rs.getBoolean("report");
                        isCreateReport2 = rs.getBoolean("report");
                        isViewData = rs.getBoolean("view_row");
                    }
                }
            } catch (SQLException ex) {
                // A query failure is only logged; the flags again keep their earlier values and
                // the caller is not told.
                Logger.getLogger(View.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // no logged-in user: grant every permission
            isAddData = true;
            // Granting every flag here means the overloads disable, block or blur nothing for a
            // user id equal to the empty string.
            isReturn = true;
            isEditData = true;
            isDeleteData = true;
            isCreateReport = true;
            isCreateReport2 = true;
            isViewData = true;
        }

    }

}
