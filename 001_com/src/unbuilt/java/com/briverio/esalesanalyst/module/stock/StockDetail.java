/*
 * Builds a JavaFX stock screen that lists products with their category, sub-category, unit and
 * available quantity, filtered by barcode, product name and company text and by two checkboxes.
 * The constructor creates the helpers and controls, initUI lays them out (once on desktop, rebuilt
 * on each orientation change elsewhere), and load runs later on the FX thread to bind columns,
 * fill three autocomplete popups and wire every handler. Each filter change ends in refresh, which
 * re-runs the stockList query and reselects the previous row index. Child screens are stacked on
 * the same StackPane with a shared dimming pane shown behind them, and stockQuantity and
 * checkStockQty gather alert-table matches into one alert dialog.
 */
package com.briverio.esalesanalyst.module.stock;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.stock.expirydetail.StockExpiryDetail;
import com.briverio.esalesanalyst.module.stock.overall.StockOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockDetail {

    /**
     * Root node returned by getView; holds vbxMain with the overlay pane above it, and child
     * screens are pushed onto its children later.
     */
    private final StackPane view;

    /**
     * Semi-transparent black overlay, hidden until a child screen opens; its reference is handed
     * to each child through the child's pane field.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Declared as Pane because outside desktop mode the orientation callbacks replace it with
     * either an HBox or a VBox.
     */
    private Pane hbxHader;
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxSearchBy;

    private JFXButton btnClose;
    private Label lblHader;
    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    private JFXButton btnExpiryReport;

    private JFXTextField txtSearchByBarcode;
    private JFXTextField txtSearch_By;
    private JFXTextField txtSearchCompany;
    private Pane hbxCheckBox;
    private JFXCheckBox chkEmptyStock;
    private JFXCheckBox chkLowStock;
    private TableView<StockModel> tblStock;

    private TableColumn clmId;
    private TableColumn clmBarCode;
    private TableColumn clmProductName;
    private TableColumn clmCompanyName;
    private TableColumn clmProductCategory;
    private TableColumn clmSubCategory;
    private TableColumn clmUOM;
    private TableColumn clmQTY;

    private double total_Qty = 0;

    /**
     * Autocomplete popups are created once here and filled once in load, so names added to the
     * database later do not appear in them.
     */
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup pNameAutoList;
    private final JFXAutoCompletePopup companyAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers are built from the model before initUI runs, because initUI needs hTrans for every
     * label and hView for permissions.
     */
    public StockDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        barcodeAutoList = new JFXAutoCompletePopup();
        pNameAutoList = new JFXAutoCompletePopup();
        companyAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        vbxMain = new VBox(10);
        // Desktop mode builds header and content once as HBoxes; other platforms only create the
        // row containers here and build header and content in the orientation callbacks.
        if (Setting.DESKTOP_RUN) {
            hbxHader = new HBox();
            content = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxCheckBox = new HBox(10);
            vbxMain.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
            hbxCheckBox.setStyle("-fx-alignment:center; ");
        }
        btnClose = new JFXButton("X");
        hbxRight = new HBox();
        txtSearchByBarcode = new JFXTextField();
        txtSearchByBarcode.setId("barcode");
        txtSearch_By = new JFXTextField();
        txtSearch_By.setId("product");
        txtSearchCompany = new JFXTextField();
        txtSearchCompany.setId("company");
        hbxCheckBox = new HBox(10);
        chkEmptyStock = new JFXCheckBox();
        chkLowStock = new JFXCheckBox();
        tblStock = new TableView<>();

        view.setStyle("-fx-background-color: #DBE0E7");

        // All visible text goes through hTrans.trans keys, so labels follow the language held in
        // the model.
        lblHader = new Label(hTrans.trans("stock_details"));
        chkEmptyStock.setText(hTrans.trans("show_empty_stock"));
        chkLowStock.setText(hTrans.trans("show_low_stock"));

        /*BUTTONS*/
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnExpiryReport = new JFXButton(hTrans.trans("expiry_report"));

        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmCompanyName = new TableColumn(hTrans.trans("company"));
        clmProductCategory = new TableColumn(hTrans.trans("category_name"));
        clmSubCategory = new TableColumn(hTrans.trans("sub_categories"));
        clmId = new TableColumn(hTrans.trans("serial"));
        clmQTY = new TableColumn(hTrans.trans("avail_qty"));
        clmUOM = new TableColumn(hTrans.trans("uom"));


        txtSearchByBarcode.setPromptText(hTrans.trans("serch_by_barcode"));
        txtSearch_By.setPromptText(hTrans.trans("serch_by_item"));
        txtSearchCompany.setPromptText(hTrans.trans("serch_by_company"));


        tblStock.setPlaceholder(new Label(hTrans.trans("no_content")));
        // The "-ur" style class is picked only when the model's language name equals "Urdu"
        // exactly; any other name gets the default class.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        // The table has Vgrow ALWAYS below, so it takes spare height but keeps at least 190
        // pixels.
        tblStock.setMinHeight(190);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        vbxMain.setPadding(new Insets(20));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
        tblStock.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblStock, Priority.ALWAYS);
        hbxCheckBox.getChildren().addAll(chkLowStock, chkEmptyStock);
        // The order of this call sets the on-screen column order, with the serial column first and
        // quantity last.
        tblStock.getColumns().addAll(clmId, clmBarCode, clmProductName, clmCompanyName,
                clmProductCategory, clmSubCategory, clmUOM, clmQTY);
        hbxRight.getChildren().addAll(btnAdd, btnReport, btnExpiryReport, btnRefresh);
        // Desktop layout is one header row (title and action buttons) and one content row holding
        // the close button, the three search fields and the checkboxes.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHader.getStyleClass().add("header-ur");
                hbxRight.getStyleClass().add("hbxRight-ur");
            } else {
                hbxHader.getStyleClass().add("header");
                hbxRight.getStyleClass().add("hbxRight");
            }
            hbxHader.getChildren().addAll(lblHader, hbxRight);
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtSearchByBarcode, txtSearch_By, txtSearchCompany, hbxCheckBox);
            hbxCheckBox.setStyle(" -fx-alignment: center-right ;");
            vbxMain.getChildren().addAll(hbxHader, content, tblStock);
        } else {
            // Non-desktop builds swap in the shorter exp_report text for the expiry button.
            btnExpiryReport.setText(hTrans.trans("exp_report"));
            // Both callbacks first clear the reused containers, because JavaFX lets a node have
            // only one parent and the same controls are re-added on every orientation change; the
            // first callback builds HBox rows and the second builds VBox stacks.
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHader = new HBox();
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                hbxHader.getStyleClass().add("header");
                hbxCheckBox.setStyle("-fx-alignment:center-right;");
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                hbxButtons.getChildren().addAll(btnClose, txtSearchByBarcode);
                hbxSearchBy.getChildren().addAll(hbxButtons, txtSearch_By, txtSearchCompany);
                content.getChildren().addAll(hbxSearchBy, hbxCheckBox);
                vbxMain.getChildren().addAll(hbxHader, content, tblStock);
            }, () -> {
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                // Header and content become VBoxes so their children stack, and the search fields
                // get Hgrow so each fills the width of its row.
                hbxHader = new VBox();
                content = new VBox();
                content.getStyleClass().add("hbx-content");
                hbxHader.getStyleClass().add("header");
                hbxCheckBox.setStyle("-fx-alignment:center-right;");
                HBox.setHgrow(txtSearch_By, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByBarcode, Priority.ALWAYS);
                HBox.setHgrow(txtSearchCompany, Priority.ALWAYS);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                hbxButtons.getChildren().addAll(txtSearchByBarcode, btnClose);
                hbxSearchBy.getChildren().addAll(hbxButtons, txtSearch_By, txtSearchCompany);
                content.getChildren().addAll(hbxButtons, hbxSearchBy, hbxCheckBox);
                vbxMain.getChildren().addAll(hbxHader, content, tblStock);
            });
        }

        // Adding the overlay pane after vbxMain puts it on top in the StackPane, so when visible
        // it dims the whole list.
        view.getChildren().addAll(vbxMain, pane);

        // Both calls pass the same trailing number; the second passes only btnExpiryReport, in the
        // slot where the first passes btnReport.
        hView.getUserPermissions(view, content, tblStock, btnAdd, null, null, btnReport, btnRefresh, 8);
        hView.getUserPermissions(null, null, null, null, null, null, btnExpiryReport, null, 8);

        // runLater defers the database work and handler wiring in load until the constructor has
        // returned; load still runs on the FX thread.
        Platform.runLater(this::load);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * For each product of the current business that has an expiry date, looks up an active row in
     * tbl_expiry_alert by product name and appends a numbered line with batch number, remaining
     * days and expiry date; if any product matched, one error alert shows all lines.
     */
    private void checkStockQty() {
        try (java.sql.Connection con = dbCon.getConnection()) {

            boolean ok = false;
            SQL sql = new SQL(model);
            double total_Qty = 0;
            String product_name = "", message = "";
            int num = 0;

            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE business_name='" + model.getBuizId() + "' AND expiry_date IS NOT NULL");
            while (rs2.next()) {
                product_name = rs2.getString("p_name");
                // A second connection is opened per product while the outer result set on con is
                // still being read.
                try (java.sql.Connection con1 = dbCon.getConnection();) {
                    // Only the first matching alert row is read for each product, because this is
                    // an if and not a loop.
                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_expiry_alert WHERE p_name = " + sql.getPString(product_name) + "  AND expire_status = 'ON'  AND business_name='" + model.getBuizId() + "'");
                    if (rs.next()) {
                        String expire_Product_name = rs.getString("p_name");
                        String batchNO = rs.getString("batch_no");
                        String remaingDay = rs.getString("expiry_days");
                        // The expiry date reaches the message as text formatted by
                        // sql.getDateFormate.
                        String expirDate = sql.getDateFormate(rs, "expiry_date");
                        ok = true;
                        num++;
                        if (expirDate.equals(LocalDate.now())) {
                            if ("Urdu".equals(model.getLanguageName())) {
                                message += num + ". " + expire_Product_name + "\n\u00d8\u00a8\u00db\u0152\u00da\u2020 \u00d9\u2020\u00d9\u2026\u00d8\u00a8\u00d8\u00b1 : " + batchNO + "  \u00d8\u00a2\u00d8\u00ac \u00d8\u00a7\u00db\u0152\u00da\u00a9\u00d8\u00b3\u00d9\u00be\u00d8\u00a7\u00d8\u00a6\u00d8\u00b1 \u00db?\u00d9\u02c6 \u00da\u00af\u00d8\u00a7\n";
                            } else {
                                message += num + ".  " + expire_Product_name + " having batch No: " + batchNO + " will be expire today.\n";
                            }
                        } else {
                            if ("Urdu".equals(model.getLanguageName())) {
                                message += num + ". " + expire_Product_name + "\n\u00d8\u00a8\u00db\u0152\u00da\u2020 \u00d9\u2020\u00d9\u2026\u00d8\u00a8\u00d8\u00b1 : " + batchNO + " " + remaingDay + "  \u00d8\u00af\u00d9\u2020 \u00d9\u2026\u00db\u0152\u00da\u00ba  " + expirDate + "   \u00d8\u00aa\u00d8\u00a7\u00d8\u00b1\u00db\u0152\u00d8\u00ae \u00da\u00a9\u00d9\u02c6 \u00d8\u00a7\u00db\u0152\u00da\u00a9\u00d8\u00b3\u00d9\u00be\u00d8\u00a7\u00d8\u00a6\u00d8\u00b1 \u00db?\u00d9\u02c6 \u00da\u00af\u00d8\u00a7\n";
                            } else {
                                message += num + ".  " + expire_Product_name + " having batch No: " + batchNO + " will expire on " + expirDate + " with in " + remaingDay + " days.\n";
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // A failure for one product is logged and the loop moves on to the next
                    // product.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // ok becomes true on the first match; for example, two products with active alerts
            // give lines numbered "1." and "2." in a single dialog.
            if (ok) {
                if ("Urdu".equals(model.getLanguageName())) {
                    alerts.showErrorAlertUrdu("", "براہ کرم مندرجہ ذیل میعاد ختم ہونے کا انتباہ نوٹ کریں\n " + message);
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Please note the following expiry alert\n" + message);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Walks every row of products for the current business and asks tbl_alert for active alerts on
     * that product name whose qty is at most the product's current qty. Each match adds a numbered
     * line, and one info alert lists them all.
     */
    public void stockQuantity() {
        try (java.sql.Connection con = dbCon.getConnection();) {
            String query = "";
            SQL sql = new SQL(model);
            String message = "";
            int num = 0;
            String productName = "";
            query = "SELECT * FROM products "
                    + "WHERE  business_name = '" + model.getBuizId() + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int quantity = rs.getInt("qty");
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // The product's current quantity is the upper bound: with qty 5, an alert row
                    // with qty 3 matches (3 <= 5) and one with qty 8 does not.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(p_name) AS Product FROM tbl_alert WHERE alert_status='ON' AND p_name = " + sql.getPString(rs.getString("p_name")) + " AND business_name = '" + model.getBuizId() + "' AND qty<='" + quantity + "'");
                    while (rs1.next()) {
                        productName = rs1.getString("Product");

                        num = num + 1;
                        message = message + num + "." + productName + "\n";
                    }
                }
            }
            if (productName != ("")) {
                // The collected numbered names go under the translated low_stock_alert heading.
                alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("low_stock_alert") + "\n" + message);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads p_name from every row of tbl_product, with no business filter, and lets
     * sql.setAutoList attach the list to txtSearch_By through pNameAutoList with refresh as the
     * callback.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtSearch_By, list, pNameAutoList, this::refresh);
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT keeps each company once, and rows with an empty company name are left out
            // of the suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtSearchCompany, list, companyAutoList, this::refresh);
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the barcode suggestions from every tbl_product row, linked the same way as the
     * product and company lists.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtSearchByBarcode, list, barcodeAutoList, this::refresh);
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the table with the current filters. The selected index is read before setItems,
     * because replacing the items clears the selection, and is then passed to fn.selectTableRow,
     * so the same position is reselected even if the rows under it changed.
     */
    public void refresh() {
        Func fn = new Func(model);
        int tableRow = tblStock.getSelectionModel().getSelectedIndex();
        ObservableList<StockModel> list = stockList();
        tblStock.setItems(list);
        fn.selectTableRow(tblStock, tableRow);
    }

    /**
     * Builds the filtered query, maps each row to a StockModel and returns the list; on a database
     * error the exception is logged and the rows read so far (possibly none) are returned.
     */
    private ObservableList<StockModel> stockList() {
        ObservableList<StockModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // tbl_setting is listed in FROM without a join condition so that its qty is on every
            // product row (as s_qty) and serves as the default low-stock threshold; category,
            // sub-category and unit names come from the inner joins.
            String query = "SELECT p.id, p.barcode, p.p_name, p.company_name, c.category_name AS category, sb.name AS sub_category, u.category_name AS uom, p.qty, p.low_qty, s.qty AS s_qty "
                    + "FROM tbl_setting AS s, tbl_product AS p "
                    + "INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id "
                    + "INNER JOIN tbl_uom AS u ON p.uom = u.id "
                    + "WHERE p_name LIKE " + sql.getLString(txtSearch_By) + " AND barcode LIKE " + sql.getLString(txtSearchByBarcode) + " AND company_name LIKE " + sql.getLString(txtSearchCompany) + "  ";
            // By default only positive stock is listed; ticking the empty-stock box drops this
            // clause so zero and negative quantities show too.
            if (!chkEmptyStock.isSelected()) {
                query += " AND p.qty > 0 ";
            }

            if (chkLowStock.isSelected()) {
                // A product's own low_qty wins when set; otherwise the setting's qty is used.
                // Example: low_qty NULL, setting qty 10, product qty 4 is listed, because 4 < 10.
                query += " AND CASE WHEN low_qty IS NOT NULL THEN p.qty < low_qty ELSE p.qty < s.qty END";
            }
            query += " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String poductNmae = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                String uom = rs.getString("uom");
                // getDouble returns 0 for SQL NULL, so the getString check turns a missing
                // quantity into NaN, keeping it distinct from a real zero.
                double qty = rs.getString("qty") != null ? rs.getDouble("qty") : Double.NaN;

                StockModel productViewModel = new StockModel(id, barcode, poductNmae, companyName, category, subCategory, uom, qty);
                list.add(productViewModel);
            }
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Public entry point that fills the table first and then binds the columns; each
     * PropertyValueFactory name must match a StockModel property, such as "barCode".
     */
    public void cellFactory() {
        refresh();
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        // clmId gets only a cell factory and no value factory, so its cells come entirely from
        // TableViewSerialNo's LineNumbersCellFactory, not from a StockModel field.
        clmId.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBarCode.setCellValueFactory(new PropertyValueFactory<StockModel, String>("barCode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<StockModel, String>("productName"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory<StockModel, String>("companyName"));
        clmProductCategory.setCellValueFactory(new PropertyValueFactory<StockModel, String>("productCategory"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory<StockModel, String>("subCategory"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<StockModel, String>("uom"));
        clmQTY.setCellValueFactory(new PropertyValueFactory<StockModel, String>("qty"));
        // The quantity formatter is applied after the value factory is set on clmQTY.
        formatter.getClmReturnValueQty(clmQTY);
    }

    /**
     * Order matters: columns are bound and rows loaded before the popups are filled and before
     * handlers are attached, so no handler runs against an empty, unbound table.
     */
    private void load() {
        cellFactory();
        barcodeAutoFill();
        productAutoFill();
        companyAutoFill();
        /*BUTTON ACTION*/
        btnAdd.setOnAction(event -> {
            ObservableList items = tblStock.getSelectionModel().getSelectedItems();
            SQL sql = new SQL(model);
            pane.setVisible(true);
            StockInsert addStk = new StockInsert(model);
            view.getChildren().add(addStk.getView());
            addStk.root = view;
            addStk.pane = pane;
            model.setBtnRefresh(btnRefresh);

        });
        btnReport.setOnAction(event -> {
            // The local name model shadows the field here, which is why the field is reached as
            // this.model below.
            StockModel model = tblStock.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                // Report generation runs inside loadingBar.task, with the loading bar view added
                // to this screen first; it reads the current table rows and the low-stock
                // checkbox.
                loadingBar.task(view, () -> {
                    StockDetailReports reports = new StockDetailReports(this.model, tblStock, chkLowStock);
                    reports.reportGenerate();
                });
            }
        });
        // Opens the expiry report as a stacked child screen with the overlay shown and makes that
        // screen's right-hand button row visible.
        btnExpiryReport.setOnAction(event -> {
            pane.setVisible(true);
            StockExpiryDetail stockExpiryReport = new StockExpiryDetail(model);
            view.getChildren().add(stockExpiryReport.getView());
            stockExpiryReport.root = view;
            stockExpiryReport.pane = pane;
            stockExpiryReport.hbxRight.setVisible(true);
        });
        btnRefresh.setOnAction(event -> {
            refresh();
        });
        // Clears all five filters. Unchecking a ticked box fires that box's listener, which
        // refreshes too, so the final refresh also covers the case where only text fields changed.
        btnClose.setOnAction(event -> {
            txtSearchByBarcode.clear();
            txtSearch_By.clear();
            txtSearchCompany.clear();
            chkLowStock.setSelected(false);
            chkEmptyStock.setSelected(false);
            refresh();
        });
        Func fn = new Func(model);
        /*Table column read and write from/to file*/
        fn.getTForRead(tblStock, "tblStock");
        fn.getTForWrite(tblStock, "tblStock");

        tblStock.setOnMouseClicked(event -> {

            // Only a double click opens the product's overall detail screen; single clicks just
            // change the selection.
            if (event.getClickCount() == 2) {
                ObservableList<StockModel> model = tblStock.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    StockOverAllDetail stockDetail = new StockOverAllDetail(this.model);
                    view.getChildren().add(stockDetail.getView());
                    stockDetail.root = view;
                    stockDetail.pane = pane;
                    // The header and barcode are set inside a loop over the selected items, so if
                    // several rows are selected the last one wins.
                    for (StockModel model1 : model) {
                        stockDetail.lblHader.setText(hTrans.trans("stock_details") + " : " + model1.getProductName());
                        stockDetail.barcode = model1.getBarCode();
                    }
                    // The refresh button is stored on the shared model, as in the add handler.
                    this.model.setBtnRefresh(btnRefresh);
                }
            }
        });
        // The two checkboxes exclude each other: ticking one disables the other, so both cannot be
        // ticked at once from the screen, and every change refreshes the table.
        chkEmptyStock.selectedProperty().addListener(observable -> {
            if (chkEmptyStock.isSelected()) {
                chkLowStock.setDisable(true);
            } else {
                chkLowStock.setDisable(false);
            }
            refresh();
        });
        chkLowStock.selectedProperty().addListener(observable -> {
            if (chkLowStock.isSelected()) {
                chkEmptyStock.setDisable(true);
            } else {
                chkEmptyStock.setDisable(false);
            }
            refresh();
        });
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
