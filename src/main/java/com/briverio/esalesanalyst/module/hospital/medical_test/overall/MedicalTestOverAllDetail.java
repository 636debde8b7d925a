/*
 * Builds a JavaFX panel that lists the tests and prices belonging to one medical test record, with
 * a name search box, a clear button, a close button and a report button. The constructor builds
 * the whole layout in initUI, which ends by calling load to attach the button handlers. load then
 * defers the database work and table setup with Platform.runLater. The caller fills the public
 * fields: medicalTestNo is read on every refresh and report, and root and pane only when the panel
 * is closed. refresh replaces the table items with the result of getMedicalTestList and tries to
 * keep the previously selected row index.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class MedicalTestOverAllDetail {

    /**
     * Neither field is assigned in this class, so the caller must set both before Cancel is
     * pressed, or the handler throws a NullPointerException.
     */
    public StackPane root;
    public Pane pane;

    private final StackPane view;
    public Label lblHeader;
    private JFXButton btnCancel, btnClose;
    private JFXTextField txtSearchByTestName;
    private JFXButton btnReport;
    private TableView<MedicalTestOverAllModel> tblMedicalTestOverAll;
    private TableColumn<MedicalTestOverAllModel, Integer> clmSrNo;
    private TableColumn<MedicalTestOverAllModel, String> clmTestName;
    private TableColumn<MedicalTestOverAllModel, Double> clmPrice;

    /**
     * The first query runs inside Platform.runLater, so setting this right after construction on
     * the FX thread still takes effect for the first load.
     */
    public int medicalTestNo;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are created before initUI because initUI already uses hTrans to translate the
     * labels.
     */
    public MedicalTestOverAllDetail(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContentMain, new Insets(10));

        var hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label();

        var hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setMinSize(35, 35);
        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);
        hbxRight.getChildren().addAll(btnCancel);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);


        // This "X" button sits in front of the search box and, through its handler in load, only
        // empties the search text.
        btnClose = new JFXButton("X");
        txtSearchByTestName = new JFXTextField();
        txtSearchByTestName.setPromptText(hTrans.trans("test_name"));
        txtSearchByTestName.setId("barcode");
        var hbxReport = new HBox();
        hbxReport.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxReport, Priority.ALWAYS);
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxReport.getChildren().addAll(btnReport);
        // An unmanaged node is left out of its parent's layout, so hbxReport does not size or
        // position the report button.
        btnReport.setManaged(false);
        var content = new HBox();
        content.getStyleClass().add("hbx-content");
        content.getChildren().addAll(btnClose, txtSearchByTestName, hbxReport);

        tblMedicalTestOverAll = new TableView<>();
        tblMedicalTestOverAll.setPrefWidth(1000);
        tblMedicalTestOverAll.setMinHeight(350);
        tblMedicalTestOverAll.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblMedicalTestOverAll, Priority.ALWAYS);
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmTestName = new TableColumn<>(hTrans.trans("test_name"));
        clmPrice = new TableColumn<>(hTrans.trans("price"));
        // The table is registered under the key "tblMedicalTestOverAll" with all three columns,
        // plus a second list that holds only the name column.
        new TableSettingsManager(model).initialize(tblMedicalTestOverAll, "tblMedicalTestOverAll",
                Arrays.asList(clmSrNo, clmTestName, clmPrice), Arrays.asList(clmTestName));

        vbxContentMain.getChildren().addAll(hbxHeader, content, tblMedicalTestOverAll);
        vbxMain.getChildren().addAll(vbxContentMain);
        view.getChildren().addAll(vbxMain);
        // load is called last because its handlers refer to buttons and the table that are created
        // above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Closing hides the host pane, detaches this view from root and passes all nulls to
        // buttonShortcut, replacing the registration made at the end of load.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        btnClose.setOnAction(event -> {
            txtSearchByTestName.clear();
        });
        btnReport.setOnAction(event -> {
            // This local shadows the model field, which is why the helpers below use this.model
            // explicitly.
            MedicalTestOverAllModel model = tblMedicalTestOverAll.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                // The loading bar's view is stacked on top of this panel, and the report is built
                // from the current table contents and medicalTestNo.
                progressBar.task(view, () -> {
                    MedicalTestOverAllDetailReport report = new MedicalTestOverAllDetailReport(this.model, tblMedicalTestOverAll, medicalTestNo);
                    report.reportGenerate();
                });
            }

        });
        // The autocomplete is set up before the first refresh, and cell factories are applied
        // after the items are loaded.
        Platform.runLater(() -> {
            testNameAutoFill();
            refresh();
            cellFactory();
            txtSearchByTestName.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // The index is read before the items are replaced; it is -1 when nothing is selected, and
        // the new list may be shorter than the old one.
        int tableRow = tblMedicalTestOverAll.getSelectionModel().getSelectedIndex();
        ObservableList<MedicalTestOverAllModel> list = getMedicalTestList();
        tblMedicalTestOverAll.setItems(list);
        fn.selectTableRow(tblMedicalTestOverAll, tableRow);
    }

    private void testNameAutoFill() {
        var sql = new SQL(model);
        try (var con = dbCon.getConnection()){
            var list = new ArrayList<String>();
            // Distinct non-empty lab test names feed the search box's autocomplete, with refresh
            // passed as the callback.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_lab_test WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchByTestName, list, null, this::refresh);
        } catch (SQLException ex) {
            // If the query fails, the error is logged and the autocomplete is never attached.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    private ObservableList<MedicalTestOverAllModel> getMedicalTestList() {
        var list = FXCollections.<MedicalTestOverAllModel>observableArrayList();
        var sql = new SQL(model);
        try (var con = dbCon.getConnection()){
            // The query joins the detail rows of the current medical test to lab test names, for
            // example WHERE mtd.medical_test_id = 7 when medicalTestNo is 7. A detail row with no
            // matching lab test has a NULL name, so it fails the LIKE filter and is dropped
            // despite the LEFT JOIN.
            var rs = dbCon.csExecuteQuery(con, "SELECT lt.name, mtd.price FROM tbl_medical_test_detail AS mtd LEFT JOIN tbl_lab_test lt ON mtd.test_id = lt.id WHERE mtd.medical_test_id = "+ medicalTestNo +" AND lt.name LIKE"+ sql.getLString(txtSearchByTestName));
            while (rs.next()) {
                var testName = rs.getString("name");
                // JDBC getDouble returns 0 for a NULL price, so such rows appear with a zero
                // amount.
                var price    = rs.getDouble("price");

                var testOverAllModel = new MedicalTestOverAllModel(testName, price);
                list.add(testOverAllModel);
            }
        } catch (SQLException ex) {
            // On failure, whatever rows were read before the error are still returned, possibly
            // none.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column has no value factory, so its numbers follow each row's displayed
        // position, not the data.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory finds the testName and price properties or getters by reflection,
        // so renaming them in the model leaves these cells empty with no compile error.
        clmTestName.setCellValueFactory(new PropertyValueFactory<>("testName"));
        clmPrice.setCellValueFactory(new PropertyValueFactory<>("price"));
        // The shared formatter sets how the price column renders its amounts.
        formatter.getClmReturnValueAmount(clmPrice);
    }
}
