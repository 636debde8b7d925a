/*
 * Builds a screen with two tables: suppliers that have supplier-ledger rows, filtered by a name
 * search box, and the products assigned to whichever supplier is selected. The constructor builds
 * the widgets and lays them out, applies user permissions, and then calls load, which wires the
 * handlers and fills both tables. Refreshing suppliers always goes on to refresh products, and
 * that updates the footer count, so the tables and the count stay in step. Selecting a supplier
 * reloads its products through a listener. Edit opens an assignment form over this view, and
 * Report builds a report from both tables under a loading bar.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.assign_supplier.insert.AssignProductInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ProductAssignDetail {

    /**
     * Root of the screen; the assignment form and the loading bar are added to it as extra
     * children on top of vbxMain.
     */
    private final StackPane view;

    // root
    private VBox vbxMain;
    // header
    private Pane content, contents;
    private JFXButton btnClose;
    private JFXTextField searchByName;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnEdit, btnRefresh, btnHideShow, btnReport;
    private TableView<ProductAssignModel> tblSupplier;
    private TableColumn<ProductAssignModel, Integer> clmSerialSupplier;
    private TableColumn<ProductAssignModel, String> clmName, clmPhone;

    private TableView<ProductAssignModel> tblProduct;
    private TableColumn<ProductAssignModel, Integer> clmSerialLedger;
    private TableColumn<ProductAssignModel, String> clmBarcode, clmProductName, clmCompanyName;

    private HBox hbxFooter;
    /**
     * Shows how many rows tblProduct holds; getNumberOfProduct rewrites it after every product
     * reload.
     */
    private Label lblNumberOfProduct = new Label();

    // object
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Every helper gets the same shared model; view is assigned inside the initUI call so the
     * final field and the method parameter are the same StackPane.
     */
    public ProductAssignDetail(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("assign_products_to_supplier"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow glyph is swapped between up and down by the hide/show handler in load; on
        // desktop the button is hidden.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnEdit, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        searchByName = new JFXTextField();
        searchByName.setPromptText(hTrans.trans("by_supplier"));
        searchByName.setId("name");

        tblSupplier = new TableView<>();
        tblSupplier.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplier.setMinHeight(190);
        tblSupplier.setPrefWidth(1100);
        tblSupplier.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSupplier, Priority.ALWAYS);

        clmSerialSupplier = new TableColumn<>(hTrans.trans("serial"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));
        TableSettingsManager tblSettingsManager = new TableSettingsManager(model);
        tblSettingsManager.initialize(tblSupplier, "tblSupplier", Arrays.asList(clmSerialSupplier, clmName, clmPhone), Arrays.asList(clmName, clmPhone));

        tblProduct = new TableView<>();
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblProduct.setMinHeight(190);
        tblProduct.setPrefWidth(1100);
        tblProduct.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblProduct, Priority.ALWAYS);

        clmSerialLedger = new TableColumn<>(hTrans.trans("serial"));
        clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmCompanyName = new TableColumn<>(hTrans.trans("company_name"));
        new TableSettingsManager(model).initialize(tblProduct, "tblProduct", Arrays.asList(clmSerialLedger, clmBarcode, clmProductName, clmCompanyName), Arrays.asList(clmBarcode, clmProductName, clmCompanyName));

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        Label lblNumberOfProductHeading = new Label(hTrans.trans("total_number_of_assigned_product"));
        lblNumberOfProductHeading.setMinWidth(Region.USE_PREF_SIZE);
        lblNumberOfProductHeading.getStyleClass().add("size_22");
        lblNumberOfProduct = new Label();
        lblNumberOfProduct.setMinWidth(Region.USE_PREF_SIZE);
        lblNumberOfProduct.getStyleClass().add("size_22");
        hbxFooter.getChildren().addAll(lblNumberOfProductHeading, lblNumberOfProduct);
        // On desktop the layout is built once, with the two tables side by side; otherwise it is
        // rebuilt by one of two runnables whenever the orientation changes.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button drop out of the layout instead of
            // leaving an empty slot.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, searchByName);

            contents = new HBox();
            contents.getStyleClass().add("sub-content");
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblSupplier, tblProduct);
            vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFooter);
        } else {
            btnEdit.setText(hTrans.trans("edit"));

            // Each runnable clears vbxMain first because it re-adds the same header, search and
            // table nodes, and a node can sit under only one parent; content and contents are
            // replaced with new containers on every run.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();

                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, searchByName);

                        contents = new HBox();
                        contents.getStyleClass().add("sub-content");
                        VBox.setVgrow(contents, Priority.ALWAYS);
                        contents.getChildren().addAll(tblSupplier, tblProduct);
                        vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFooter);
                    },
                    () -> {
                        vbxMain.getChildren().clear();

                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, searchByName);

                        // Here the tables are stacked in a VBox, and unlike the horizontal layout
                        // this container gets no vertical grow setting.
                        contents = new VBox();
                        contents.getStyleClass().add("sub-content");
                        contents.getChildren().addAll(tblSupplier, tblProduct);
                        vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFooter);
                    }
            );
        }

        view.getChildren().addAll(vbxMain);

        // userPermissions
        hView.getUserPermissions(view, content, tblSupplier, null, btnEdit, null, btnReport, btnRefresh, 9);
        hView.getUserPermissions(view, contents, hbxFooter, tblSupplier, null, btnEdit, null, btnReport, btnRefresh, 9);

        // load runs last so the handlers and the first data load find every widget already built.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // The handler reads the content field at click time, so it toggles whichever search bar
        // the latest layout created; binding managed to visible lets the hidden bar collapse.
        btnHideShow.setOnAction((ActionEvent event) -> {
            content.managedProperty().bind(content.visibleProperty());

            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else if (!content.isVisible()) {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // The selection listener is added in otherVariablesAction, after this first load;
        // refreshSupplier reloads products itself, so the product table is filled either way.
        refreshSupplier();
        cellFactory();
        otherVariablesAction();

        // Form Shortcut Keys
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Keeps the selected row index across the reload and passes it to selectTableRow, so the same
     * position is restored rather than the same supplier; with nothing selected the index is -1.
     */
    private void refreshSupplier() {
        Func fn = new Func(model);

        int tableRow = tblSupplier.getSelectionModel().getSelectedIndex();
        ObservableList<ProductAssignModel> list = getSupplierList();
        tblSupplier.setItems(list);
        fn.selectTableRow(tblSupplier, tableRow);

        refreshProduct();
    }

    /**
     * The inner join leaves out suppliers with no ledger rows, and DISTINCT keeps one row per
     * supplier however many ledger rows it has. The search text is added through getLString and
     * the rows are ordered by id. On an SQL error the failure is logged and whatever rows were
     * read so far are returned, possibly none.
     */
    private ObservableList<ProductAssignModel> getSupplierList() {
        ObservableList<ProductAssignModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT DISTINCT (s.id), name, phone_no FROM tbl_supplier_ledger AS sl INNER JOIN tbl_supplier AS s ON sl.supplier_id = s.id WHERE name LIKE " + sql.getLString(searchByName) + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int supplier_Id = rs.getInt("id");
                String name = rs.getString("name");
                String phone = rs.getString("phone_no");

                // The three-argument constructor fills only the supplier fields, so the product
                // fields of this row stay 0 or null.
                ProductAssignModel ledgerModel = new ProductAssignModel(supplier_Id, name, phone);
                list.add(ledgerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The serial columns show row numbers from LineNumbersCellFactory. The other columns read
     * values through PropertyValueFactory, which finds a getter from the property name; for
     * example "clmSupplierName" resolves to getClmSupplierName(). If a getter is renamed, its
     * column shows empty cells and the compiler reports nothing.
     */
    private void cellFactory() {

        clmSerialSupplier.setCellFactory(new LineNumbersCellFactory());
        clmName.setCellValueFactory(new PropertyValueFactory("clmSupplierName"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("clmPhone"));

        clmSerialLedger.setCellFactory(new LineNumbersCellFactory());
        clmBarcode.setCellValueFactory(new PropertyValueFactory("clmBarcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory("clmProductName"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory("clmCompanyName"));
    }

    /**
     * The suggestions come from every supplier name, including suppliers with no ledger rows, and
     * refreshSupplier is passed to setAutoList as the callback for the search box.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(searchByName, list, null, this::refreshSupplier);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariablesAction() {

        supplierAutoFill();

        // Clearing the search text before reloading returns the supplier table to its unfiltered
        // list.
        btnClose.setOnAction((ActionEvent event) -> {
            searchByName.clear();
            refreshSupplier();
        });

        btnEdit.setOnAction((event) -> edit());
        btnRefresh.setOnAction((ActionEvent event) -> {
            refreshSupplier();
            refreshProduct();
        });

        btnReport.setOnAction((ActionEvent event) -> {
            // This local variable hides the model field, so the code below reaches the shared
            // model through this.model.
            ProductAssignModel model = tblSupplier.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                // The report reads the rows currently in both tables, so it reflects the selected
                // supplier and the current search filter.
                loadingBar.task(view, () -> {
                    ProductAssignReport productAssignReport = new ProductAssignReport(this.model, tblSupplier, tblProduct);
                    productAssignReport.reportGenerate();
                });
            }
        });
        // Any change of selection reloads the products, including a change to no selection, which
        // loads supplier id 0.
        tblSupplier.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            refreshProduct();
        });
    }

    /**
     * Without a selected supplier, it shows an error whose text depends on the interface language.
     * Otherwise it opens AssignProductInsert on top of this view for that supplier.
     */
    private void edit() {
        ProductAssignModel model1 = tblSupplier.getSelectionModel().getSelectedItem();
        if (model1 == null) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا"); // Record not selected
            } else {
                alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
            }
        } else {
            // open the product assignment form for the selected supplier
            AssignProductInsert assignProductInsert = new AssignProductInsert(model);
            // The form is added before its fields are set; supplierId and root are then written
            // directly, and the supplier name is appended to the form's header, e.g. a header
            // "Assign" becomes "Assign: <name>".
            view.getChildren().addAll(assignProductInsert.getView());
            assignProductInsert.supplierId = model1.getClmSupplierId();
            assignProductInsert.root = view;
            assignProductInsert.lblHeader.setText(assignProductInsert.lblHeader.getText() + ": " + model1.getClmSupplierName());
            // Puts this screen's refresh button into the shared model, where other code holding
            // the model can reach it.
            model.setBtnRefresh(btnRefresh);
        }
    }

    /**
     * Same restore-by-index pattern as refreshSupplier; afterwards the footer count is updated
     * from the reloaded items.
     */
    private void refreshProduct() {
        Func fn = new Func(model);

        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        ObservableList<ProductAssignModel> list = getProductList();
        tblProduct.setItems(list);
        fn.selectTableRow(tblProduct, tableRow);

        getNumberOfProduct();
    }

    /**
     * The supplier id comes from the supplier table's selection; the loop keeps the last selected
     * item, and with no selection the id stays 0.
     */
    private ObservableList<ProductAssignModel> getProductList() {
        ObservableList<ProductAssignModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {

            int supplierId = 0;
            ObservableList<ProductAssignModel> selected = tblSupplier.getSelectionModel().getSelectedItems();
            for (ProductAssignModel model : selected) {
                supplierId = model.getClmSupplierId();
            }

            // The left join keeps assignment rows whose product row is missing; those come back
            // with a null barcode, name and company, and getInt turns the null id into 0.
            String query = "SELECT p.id, barcode, p_name, company_name FROM tbl_supplier_product AS sp LEFT JOIN tbl_product AS p ON sp.product_id = p.id WHERE supplier_id = '" + supplierId + "'";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int productId = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");

                // The four-argument constructor fills only the product fields, so the supplier
                // fields of this row stay 0 or null.
                ProductAssignModel productModel = new ProductAssignModel(productId, barcode, productName, companyName);
                list.add(productModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The count is the number of rows loaded into tblProduct; for example, three assigned products
     * show "3".
     */
    private void getNumberOfProduct() {
        lblNumberOfProduct.setText(String.valueOf(tblProduct.getItems().size()));
    }
}
