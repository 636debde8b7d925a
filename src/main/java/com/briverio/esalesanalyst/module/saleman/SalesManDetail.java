/*
 * Builds a salesman summary screen: a searchable table of per-salesman invoice counts, sales,
 * returns, net sales and expenses read from the vew_salesman_new database view, with a footer
 * total of gross sales. The constructor creates the helpers and calls initUI, which lays out the
 * controls and ends in load, so the screen is filled and wired before getView is first called.
 * Every reload goes through refresh, which queries with the current search text, replaces the
 * table items and recomputes the footer. Double-clicking a row opens a SalesmanOverAllDetail on
 * top of this StackPane, and the report button generates a SalesmanReport behind a loading bar.
 */
package com.briverio.esalesanalyst.module.saleman;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.saleman.overall.SalesmanOverAllDetail;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SalesManDetail {

    /**
     * Root returned by getView; the detail overlay and the loading bar are stacked onto it as
     * extra children.
     */
    private final StackPane view;
    /**
     * Backdrop layered above vbxMain; hidden until a double-click opens the detail overlay, which
     * is handed this same pane.
     */
    private Pane pane;

    private VBox vbxMain;
    private Pane hbxHeader;
    private Label lblHeader;

    /**
     * Row holding the close button and search field. A new box is assigned each time a layout is
     * built, and the hide/show handler reads this field at click time, so it toggles the box
     * currently shown.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    /**
     * Its text filters the query in getSalesManList, and salesmanAutoFill gives it the list of
     * salesman names.
     */
    public JFXTextField txtSearchName;
    private JFXButton btnReport;
    private JFXButton btnHideShow;

    private TableView<SalesManModel> tblSalesman;
    private TableColumn<SalesManModel, Integer> clmSerial;
    private TableColumn<SalesManModel, String> clmName;
    private TableColumn<SalesManModel, Integer> clmNoOfInvoices;
    private TableColumn<SalesManModel, Double> clmSale;
    private TableColumn<SalesManModel, Double> clmSaleReturn;
    private TableColumn<SalesManModel, Double> clmNetSale;
    private TableColumn<SalesManModel, Double> clmExpense;
    private HBox hbxFooter;
    private Label lblInvoiceTotalAmount;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final Alerts alerts;

    public SalesManDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        lblHeader = new Label(hTrans.trans("sales_man_details"));
        btnClose = new JFXButton("X");
        txtSearchName = new JFXTextField();
        txtSearchName.setPromptText(hTrans.trans("sales_man"));
        txtSearchName.setId("name");
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnReport = new JFXButton(hTrans.trans("report"));
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnReport, btnHideShow);

        tblSalesman = new TableView<>();
        tblSalesman.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSalesman.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSalesman, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmNoOfInvoices = new TableColumn<>(hTrans.trans("no_of_invoices"));
        clmSale = new TableColumn<>(hTrans.trans("sale"));
        clmSaleReturn = new TableColumn<>(hTrans.trans("sale_return"));
        clmNetSale = new TableColumn<>(hTrans.trans("net_sale"));
        clmExpense = new TableColumn<>(hTrans.trans("expense"));
        // Registers all seven columns with the settings manager under the key "tblSalesman"; the
        // second list holds only the name column.
        new TableSettingsManager(model).initialize(tblSalesman, "tblSalesman", Arrays.asList(clmSerial,
            clmName, clmNoOfInvoices, clmSale, clmSaleReturn, clmNetSale, clmExpense), Arrays.asList(clmName));

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        Label lblInvoiceTotal = new Label(hTrans.trans("total_amount"));
        lblInvoiceTotal.setMinWidth(Region.USE_PREF_SIZE);
        lblInvoiceTotal.getStyleClass().add("size_22");
        lblInvoiceTotalAmount = new Label();
        lblInvoiceTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblInvoiceTotalAmount.getStyleClass().add("size_22");
        hbxFooter.getChildren().addAll(lblInvoiceTotal, lblInvoiceTotalAmount);

        // On desktop the hide/show toggle is hidden and, with managed bound to visible, takes no
        // space; the layout is built once here.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, txtSearchName);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman, hbxFooter);
        } else {
            // Elsewhere the layout is rebuilt on each orientation change: the first callback puts
            // the header and content rows in HBoxes, the second stacks them in VBoxes. Clearing
            // vbxMain first is needed because re-adding tblSalesman or hbxFooter to children that
            // already hold them throws a duplicate-children error.
            PlatformSpecific.runOnOrientationChanged(
                () -> {
                    vbxMain.getChildren().clear();
                    HBox hbxHeader = new HBox();
                    hbxHeader.getStyleClass().add("header");
                    hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                    hbxContent = new HBox();
                    hbxContent.getStyleClass().add("hbx-content");
                    HBox hbxButtons = new HBox();
                    hbxButtons.getStyleClass().add("field-spacing");
                    hbxButtons.getChildren().addAll(btnClose);
                    hbxContent.getChildren().addAll(hbxButtons, txtSearchName);
                    vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman, hbxFooter);
                },
                () -> {
                    vbxMain.getChildren().clear();
                    VBox hbxHeader = new VBox();
                    hbxHeader.getStyleClass().add("header");
                    hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                    hbxContent = new VBox();
                    hbxContent.getStyleClass().add("hbx-content");
                    HBox hbxButtons = new HBox();
                    hbxButtons.getStyleClass().add("field-spacing");
                    hbxButtons.getChildren().addAll(btnClose);
                    hbxContent.getChildren().addAll(hbxButtons, txtSearchName);
                    vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman, hbxFooter);
                });
        }
        // vbxMain is added before pane, so the backdrop draws above the form once it is made
        // visible.
        view.getChildren().addAll(vbxMain, pane);
        hView.getUserPermissions(view, hbxContent, tblSalesman, null, null, null,
                null, btnClose, 14);

        // Runs last, after every control it wires up exists.
        load();
    }

    public StackPane getView() {
        return view;
    }

    // Reloads the salesman table, keeping the selected row
    private void refresh() {
        Func fn = new Func(model);
        // The index is read before setItems because replacing the items resets the selection; it
        // is restored by position, not by salesman, so after a new filter the same index can point
        // at a different person.
        int tableRow = tblSalesman.getSelectionModel().getSelectedIndex();

        ObservableList<SalesManModel> list = getSalesManList();
        tblSalesman.setItems(list);

        fn.selectTableRow(tblSalesman, tableRow);

        // The footer sums the table's items, so it must run after setItems.
        getTotalInvoiceAmt();
    }

    /**
     * Returns one SalesManModel per row of the view that matches the search text. On an
     * SQLException the error is logged and the rows read so far are returned, possibly none, so
     * the table then shows fewer rows or its placeholder.
     */
    private ObservableList<SalesManModel> getSalesManList() {
        ObservableList<SalesManModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            // The LIKE operand is produced by the SQL helper from the search field's text.
            String query = "SELECT * FROM vew_salesman_new WHERE sales_man LIKE" + sql.getLString(txtSearchName);

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String name = rs.getString("sales_man");
                int noOfInvoices = rs.getInt("no_of_inv");
                double sale = rs.getDouble("payable");
                double saleReturn = rs.getDouble("ret_payable");
                double netSale = rs.getDouble("net_payable");
                double expense = rs.getDouble("expense");

                SalesManModel gateViewModel = new SalesManModel(name, noOfInvoices, sale, saleReturn, netSale, expense);
                list.add(gateViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Binds each column to a SalesManModel getter by property name:
     * PropertyValueFactory("noOfInvoices") calls getNoOfInvoices, so renaming a getter without
     * changing the string leaves that column blank. The serial column gets only a cell factory
     * that draws row numbers, and the four money columns get amount formatting from
     * TableValueFormatter.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));

        clmNoOfInvoices.setCellValueFactory(new PropertyValueFactory<>("noOfInvoices"));
        clmSale.setCellValueFactory(new PropertyValueFactory<>("sale"));
        formatter.getClmReturnValueAmount(clmSale);

        clmSaleReturn.setCellValueFactory(new PropertyValueFactory<>("saleReturn"));
        formatter.getClmReturnValueAmount(clmSaleReturn);

        clmNetSale.setCellValueFactory(new PropertyValueFactory<>("netSale"));
        formatter.getClmReturnValueAmount(clmNetSale);

        clmExpense.setCellValueFactory(new PropertyValueFactory<>("expense"));
        formatter.getClmReturnValueAmount(clmExpense);
    }

    /**
     * Loads each distinct salesman name from the view into the search field's list, with refresh
     * handed to setAutoList as the action to run. An SQLException is logged and no list is set.
     */
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sales_man) FROM vew_salesman_new");

            while (rs.next()) {
                list.add(rs.getString("sales_man"));
            }

            sql.setAutoList(txtSearchName, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the hide/show toggle, then fills the table: cellFactory runs before refresh so the
     * columns can read the loaded rows, and otherVariableAction then attaches the remaining
     * handlers and the name list.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible lets the hidden content row give up its space to the
            // table.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        cellFactory();
        refresh();
        otherVariableAction();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Sums the gross sale column only, not net sale; e.g. rows with sales 1200.50 and 300 give
     * 1500.5, which getAmtVal formats for the footer. An empty table formats 0.0.
     */
    private void getTotalInvoiceAmt() {
        double totalAmt = 0.0;
        Formatter formatter = new Formatter();
        for (SalesManModel salesMan : tblSalesman.getItems()) {
            totalAmt += salesMan.getSale();
        }
        lblInvoiceTotalAmount.setText(formatter.getAmtVal(totalAmt).toPlainString());
    }

    private void otherVariableAction() {
        salesmanAutoFill();
        // Only a double-click opens the overall detail; a single click just selects the row.
        tblSalesman.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<SalesManModel> selectedItems = tblSalesman.getSelectionModel().getSelectedItems();
                if (selectedItems.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    // The backdrop is shown and the detail view is pushed on top of the StackPane.
                    // root and pane are assigned after construction, so the detail's constructor
                    // cannot see them.
                    pane.setVisible(true);
                    SalesmanOverAllDetail salesmanOverAllDetail = new SalesmanOverAllDetail(model);
                    view.getChildren().add(salesmanOverAllDetail.getView());
                    salesmanOverAllDetail.root = view;
                    salesmanOverAllDetail.pane = pane;
                    // If several rows are selected, each pass overwrites the salesman and header,
                    // so the last selected row wins.
                    for (SalesManModel selectedItem : selectedItems) {
                        salesmanOverAllDetail.salesman = selectedItem.getName();
                        salesmanOverAllDetail.lblHeader.setText(hTrans.trans("sales_man_details")
                                + " : " + selectedItem.getName());
                    }
                }
            }
        });

        // Clears the search field and reloads the table with the cleared filter.
        btnClose.setOnAction((event) -> {
            txtSearchName.clear();
            refresh();
        });

        btnReport.setOnAction(event -> {
            // This local named model hides the field, hence this.model below. The selected row
            // only gates the report; SalesmanReport is given the whole table.
            SalesManModel model = tblSalesman.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // The loading bar is added to the root, and its task runs report generation.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SalesmanReport report = new SalesmanReport(this.model, tblSalesman);
                    report.reportGenerate();
                });
            }
        });
    }
}
