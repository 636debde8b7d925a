/*
 * Shows a read-only table of the recorded lines of one stock audit, setting the stock the system
 * held beside the stock counted for each product. The constructor builds the layout in initUI,
 * which ends by calling load. load wires the cancel button and defers refresh and cellFactory to a
 * Platform.runLater task. refresh fills the table with the rows getAuditDetailList reads for
 * auditId. The caller supplies auditId, root and pane through public fields: auditId is read when
 * the deferred task runs, and root and pane when cancel is pressed.
 */
package com.briverio.esalesanalyst.module.audit.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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

public class AuditOverAllDetail {

    private final StackPane view;
    public Label lblHeader;
    private JFXButton
            btnCancel;
    private TableView<AuditOverAllModel>
            tblAuditView;
    private TableColumn<AuditOverAllModel, Integer>
            clmSrNo;

    private TableColumn<AuditOverAllModel, String>
            clmBarCode,
            clmItem;

    private TableColumn<AuditOverAllModel, Integer>
            clmPacking;

    private TableColumn<AuditOverAllModel, String>
            clmUOM;
    private TableColumn<AuditOverAllModel, Double>
            clmStockInSystem,
            clmPhysicalStock,
            clmDeference;

    /**
     * The id of the audit whose lines are listed. It is read only inside the deferred refresh, so
     * it may be set right after the constructor returns on the FX thread.
     */
    public int auditId;
    /**
     * The container this view is removed from on cancel. It is never assigned here and must be set
     * before the button is pressed.
     */
    public StackPane root;
    /**
     * Hidden on cancel; like root, it must be set by the caller.
     */
    public Pane pane;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public AuditOverAllDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        VBox
                vbxMain = new VBox(10),
                vbxContentMain = new VBox(10);
        HBox
                hbxHeader = new HBox(),
                hbxRight = new HBox(),
                hbxImage = new HBox();

        btnCancel = new JFXButton();
        lblHeader = new Label("Overall Detail");

        tblAuditView = new TableView<>();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmItem = new TableColumn(hTrans.trans("product_name"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmPacking = new TableColumn(hTrans.trans("size"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmStockInSystem = new TableColumn(hTrans.trans("stock_in_system"));
        clmPhysicalStock = new TableColumn(hTrans.trans("physical_stock"));
        clmDeference = new TableColumn(hTrans.trans("deference"));
        
        // Urdu selects the -ur variants of the header style classes; any other language name, null
        // included, gets the default classes.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        }
        else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }

        vbxMain.setAlignment(Pos.CENTER);

        tblAuditView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblAuditView.setTableMenuButtonVisible(true);
        tblAuditView.setPrefWidth(500);
        VBox.setVgrow(tblAuditView, Priority.ALWAYS);

        vbxMain.setPadding(new Insets(60));

        vbxContentMain.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxContentMain.setPadding(new Insets(10));

        VBox.setMargin(vbxContentMain, new Insets(10));

        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        hbxImage.getStyleClass().add("ImgClose");

        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);

        // Hands every column to the shared settings manager under the key tblAuditView; the second
        // list holds only the barcode, product and unit columns.
        new TableSettingsManager(model).initialize(
         tblAuditView,
         "tblAuditView",
         Arrays.asList(clmSrNo, clmBarCode, clmItem, clmPacking, clmUOM, clmStockInSystem, clmPhysicalStock, clmDeference),
                Arrays.asList(clmBarCode, clmItem, clmUOM)
        );

        hbxRight.getChildren().addAll(
                btnCancel
        );

        hbxHeader.getChildren().addAll(
                lblHeader,
                hbxRight
        );
        
        vbxContentMain.getChildren().addAll(
                hbxHeader,
                tblAuditView
        );

        vbxMain.getChildren().addAll(vbxContentMain);

        // Desktop runs keep the layout as built. Otherwise padding, margins and spacing shrink,
        // the view gets negative padding on every side, and the table is kept at least 270 wide.
        if (Setting.DESKTOP_RUN()) {
            view.getChildren().addAll(vbxMain);
        }
        else {
            lblHeader.setPadding(new Insets(-10, 1, -10, 1));
            vbxContentMain.setPadding(new Insets(5));
            vbxContentMain.setSpacing(0);

            VBox.setMargin(vbxContentMain, new Insets(5));

            view.setPadding(new Insets(-50, -50, -50, -50));

            view.getChildren().addAll(vbxMain);

            tblAuditView.setMinWidth(270);
            lblHeader.setMinWidth(Double.NEGATIVE_INFINITY);
        }

        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Cancel hides pane, takes this view out of root and clears the shortcut registration made
        // below by passing null in all six slots.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Deferred so the query runs after the caller has had the chance to set auditId. The cell
        // factories are set after the items are in place, and focus then goes to cancel.
        Platform.runLater(() -> {
            refresh();
            cellFactory();

            btnCancel.requestFocus();
        });

        // Registers btnCancel as the sixth shortcut target while the view is open.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // The selected index is taken before the items are replaced and passed back afterwards, so
        // a refresh can keep the same row selected; with nothing selected, JavaFX reports -1.
        int tableRow = tblAuditView.getSelectionModel().getSelectedIndex();
        ObservableList<AuditOverAllModel> list = getAuditDetailList();
        tblAuditView.setItems(list);
        fn.selectTableRow(tblAuditView, tableRow);
    }


    private ObservableList<AuditOverAllModel> getAuditDetailList() {
        ObservableList<AuditOverAllModel> list = FXCollections.observableArrayList();

        // Try-with-resources closes the connection. On SQLException the error is logged and the
        // rows read so far are returned, possibly none, which leaves the placeholder text showing.
        try (Connection con = dbCon.getConnection()) {

            // Joins each audit line to its product for name and barcode, and to the unit table for
            // the unit name, filtered by the current auditId.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, u.category_name, ad.packing, ad.stock_in_system, ad.physical_stock " +
                    "FROM tbl_audit_detail AS ad " +
                    "INNER JOIN tbl_product AS p ON p.id = ad.product_id " +
                    "INNER JOIN tbl_uom AS u ON u.id = ad.uom " +
                    "WHERE audit_id = " + auditId);

            while (rs.next()) {

                String
                        barcode = rs.getString("barcode"),
                        item = rs.getString("p_name"),
                        uom = rs.getString("category_name");

                int
                        packing = rs.getInt("packing");

                double
                    stockInSystem = rs.getDouble("stock_in_system"),
                    physicalStock = rs.getDouble("physical_stock"),
                    quantityDeference;


                // Difference is system stock minus counted stock: 12 in the system and 9 counted
                // gives 3, while 12 and 15 gives -3, so a positive value means fewer were counted
                // than the system held.
                quantityDeference = stockInSystem - physicalStock;

                AuditOverAllModel
                        auditOverAllModel = new AuditOverAllModel(barcode, item, packing, uom, stockInSystem, physicalStock, quantityDeference
                        );

                list.add(auditOverAllModel);
            }

        }
        catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }


    private void cellFactory() {

        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column has no value factory; its numbers come from the cell factory alone.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

        // Each property name must match a getter on AuditOverAllModel (barCode reads getBarCode),
        // and a name with no getter leaves that column blank.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmItem.setCellValueFactory(new PropertyValueFactory<>("item"));
        clmPacking.setCellValueFactory(new PropertyValueFactory<>("packing"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));

        clmStockInSystem.setCellValueFactory(new PropertyValueFactory<>("stockInSystem"));
        formatter.getClmReturnValueQty(clmStockInSystem);

        clmPhysicalStock.setCellValueFactory(new PropertyValueFactory<>("physicalStock"));
        formatter.getClmReturnValueQty(clmPhysicalStock);

        clmDeference.setCellValueFactory(new PropertyValueFactory<>("quantityDeference"));
        formatter.getClmReturnValueQty(clmDeference);


    }
}
