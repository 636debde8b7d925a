/*
 * Builds a barcode-label screen where the user picks a product by name, enters how many labels it
 * needs, and collects those picks in a table before producing a barcode report. The constructor
 * creates the helpers, initUI lays out the controls, and load fills the paper sizes, binds the
 * columns, loads name suggestions from tbl_product and wires the buttons. Add runs getData, which
 * looks up the product and its latest sale price, appends a row to the shared list and gives that
 * list to the table. Preview and generate both total the label counts and pass the table to
 * GenerateBarcodeReport.
 */
package com.briverio.esalesanalyst.module.generate_barcode;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class GenerateBarcode {

    /**
     * Root node of the screen, holding the form and the overlay pane; getView returns this same
     * instance.
     */
    public final StackPane view;
    private VBox vbxMain;
    private Pane hbxHeader;
    private Label lblHeader;
    private HBox hbxRight, hbxButtons;
    private JFXComboBox cbxPrinterType;
    private Separator sp;
    private JFXButton btnAdd, btnPreviewBarcode, btnGenerateBarcode;
    private Pane content;
    private JFXButton btnClose;
    public JFXTextField txtProductName, txtNoOfLabel;
    private TableView<GenerateBarcodeModel> tblGenerateBarcode;
    private TableColumn clmSrNo, clmBarcode, clmProductName, clmNoOfLabel, clmSalePrice, clmAction;
    private Pane pane;
    /**
     * Suggestion popup for the product name field, filled once by productAutoFill.
     */
    private final JFXAutoCompletePopup<String> productAutoList = new JFXAutoCompletePopup<>();
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    /**
     * One list for the life of the screen: getData appends to it and refresh sets it as the
     * table's items, so rows from earlier Add clicks stay until they are deleted.
     */
    private ObservableList<GenerateBarcodeModel> list = FXCollections.observableArrayList();

    /**
     * The helpers must be created before initUI, because initUI uses hTrans for labels and ends in
     * load, which queries through dbCon.
     */
    public GenerateBarcode(Model model) {

        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain = new VBox(10);
        vbxMain.setPadding(new Insets(20));
        hbxRight = new HBox();
        // Desktop runs get a fixed horizontal layout; other platforms get vertical containers plus
        // hbxButtons, which the orientation callbacks below rebuild.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            content = new VBox(15);
            hbxButtons = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
        }
        lblHeader = new Label(hTrans.trans("generate_barcode"));
        // Urdu switches the header and button bar to their "-ur" style classes; every other
        // language uses the plain ones.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnPreviewBarcode = new JFXButton(hTrans.trans("preview_barcode"));
        btnGenerateBarcode = new JFXButton(hTrans.trans("generate_barcode"));
        // content is replaced here by a fresh HBox, so the container chosen in the branch above is
        // not the one filled later.
        content = new HBox();
        content.getStyleClass().add("hbx-content");
        btnClose = new JFXButton("X");
        txtProductName = new JFXTextField();
        txtProductName.setId("name");
        txtProductName.setPromptText(hTrans.trans("product_name"));
        txtNoOfLabel = new JFXTextField();
        txtNoOfLabel.setId("name");
        txtNoOfLabel.setPromptText(hTrans.trans("no_of_label"));
        cbxPrinterType = new JFXComboBox();
        cbxPrinterType.setPromptText(hTrans.trans("paper_size"));
        sp = new Separator(Orientation.VERTICAL);
        tblGenerateBarcode = new TableView();
        tblGenerateBarcode.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblGenerateBarcode.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblGenerateBarcode, Priority.ALWAYS);
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmNoOfLabel = new TableColumn(hTrans.trans("no_of_label"));
        clmSalePrice = new TableColumn(hTrans.trans("sale_price"));
        clmAction = new TableColumn(hTrans.trans("action"));
        pane = new Pane();
        // Dark translucent overlay, stacked above vbxMain at the end of initUI and hidden from the
        // start.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        hbxRight.getChildren().addAll(cbxPrinterType, sp, btnAdd, btnPreviewBarcode, btnGenerateBarcode);
        hbxHeader.getChildren().addAll(lblHeader);
        if (Setting.DESKTOP_RUN) {
            content.getChildren().addAll(btnClose, txtProductName, txtNoOfLabel, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, content, tblGenerateBarcode);
        } else {
            // Each callback makes new header and content containers, clears vbxMain and re-adds
            // header, content and table, so a rotation leaves no children from the previous
            // layout. The first lays the controls in one row; the second nests them in hbxButtons
            // inside a vertical box.
            PlatformSpecific.runOnOrientationChanged(() -> {
                content = new HBox();
                hbxHeader = new HBox();
                content.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader.getChildren().clear();
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(txtProductName, Priority.NEVER);
                hbxHeader.getChildren().addAll(lblHeader);
                content.getChildren().addAll(btnClose, txtProductName, txtNoOfLabel, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblGenerateBarcode);
            }, () -> {
                content = new VBox();
                hbxHeader = new VBox();
                vbxMain.getChildren().clear();
                hbxHeader.getChildren().clear();
                content.getChildren().clear();
                HBox.setHgrow(txtProductName, Priority.ALWAYS);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader);
                hbxButtons.getChildren().addAll(txtProductName, txtNoOfLabel, btnClose, hbxRight);
                content.getChildren().addAll(hbxButtons);
                vbxMain.getChildren().addAll(hbxHeader, content, tblGenerateBarcode);
            });
        }
        tblGenerateBarcode.getColumns().addAll(clmSrNo, clmBarcode, clmProductName, clmNoOfLabel, clmSalePrice, clmAction);
        view.getChildren().addAll(vbxMain, pane);
        // Runs last, because it fills the combo box and binds the table columns, which must exist
        // by now.
        load();
    }

    private void load() {

        // The preview and generate handlers compare the chosen value with "2 x 1 in" exactly, so
        // these strings decide the label width.
        cbxPrinterType.getItems().addAll("2 x 1 in", "1.5 x 1 in");
        cbxPrinterType.setValue("2 x 1 in");

        cellFactory();
        productAutoFill();

        btnAdd.setOnAction((ActionEvent event) -> {

            // The inputs are cleared after refresh even when no product matched the name, in which
            // case no row is added.
            if (isNotFieldsEmpty()) {

                refresh();
                txtProductName.clear();
                txtNoOfLabel.clear();
            }
        });
        btnPreviewBarcode.setOnAction((ActionEvent event) -> {
            if (tblGenerateBarcode.getItems().size() >= 1) {
                ReturnValue rv = new ReturnValue();
                int generateBarcode = 0;

                // Adds up the integers that ReturnValue reads from each row's label-count field.
                for (GenerateBarcodeModel model : tblGenerateBarcode.getItems()) {
                    generateBarcode += rv.getValuInt(model.getNoOfLabel());
                }

                // Example: rows of 100 and 90 labels give 190, which shows the error; 100 and 84
                // give 184, which is allowed.
                if (generateBarcode > 184) {
                    alerts.showErrorAlert(hTrans.trans("generate_barcode"), "Generate Only 184 barcode at a same time.");
                } else {

                    // Any choice other than "2 x 1 in" gives a width of 1.5f.
                    if (cbxPrinterType.getSelectionModel().getSelectedItem().equals("2 x 1 in")) {
                        // Preview passes false here, where the generate button below passes true;
                        // the rest of the call is the same.
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(this.model, this.tblGenerateBarcode, false, 2);
                        generateBarcodeReport.generate();
                    } else {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(this.model, this.tblGenerateBarcode, false, 1.5f);
                        generateBarcodeReport.generate();
                    }
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_generate"), hTrans.trans("at_least_one_product"));
            }
        });

        btnGenerateBarcode.setOnAction((ActionEvent event) -> {

            if (tblGenerateBarcode.getItems().size() >= 1) {
                ReturnValue rv = new ReturnValue();
                int generateBarcode = 0;

                for (GenerateBarcodeModel model : tblGenerateBarcode.getItems()) {
                    generateBarcode += rv.getValuInt(model.getNoOfLabel());
                }

                if (generateBarcode > 184) {
                    alerts.showErrorAlert(hTrans.trans("generate_barcode"), "Generate Only 184 barcode at a same time.");
                } else {

                    if (cbxPrinterType.getSelectionModel().getSelectedItem().equals("2 x 1 in")) {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(this.model, this.tblGenerateBarcode, true, 2);
                        generateBarcodeReport.generate();
                    } else {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(this.model, this.tblGenerateBarcode, true, 1.5f);
                        generateBarcodeReport.generate();
                    }
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_generate"), hTrans.trans("at_least_one_product"));
            }
        });
        Func func = new Func(model);
        // Hands the table to Func's read and write helpers under the key "tblGenerateBarcode".
        func.getTForRead(tblGenerateBarcode, "tblGenerateBarcode");
        func.getTForWrite(tblGenerateBarcode, "tblGenerateBarcode");

    }

    /**
     * Returns true only when both inputs have text; otherwise it shows one error that lists every
     * empty field and returns false.
     */
    private boolean isNotFieldsEmpty() {

        if (!txtProductName.getText().isEmpty()
                && !txtNoOfLabel.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;

            if (txtProductName.getText().isEmpty()) {
                num += 1;
                // Each empty field adds its number and prompt text, so two empty fields give "1. "
                // plus the first prompt, followed straight away by "2. " plus the second.
                message += num + ". " + txtProductName.getPromptText();
            }
            if (txtNoOfLabel.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtNoOfLabel.getPromptText();
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks in the prompt texts are removed before the message is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }

    private void refresh() {
        getData();
        tblGenerateBarcode.setItems(list);
    }

    /**
     * Looks up the product typed in the name field and, on a match, appends one row to the shared
     * list. The same list is returned whether or not a row was added.
     */
    private ObservableList<GenerateBarcodeModel> getData() {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            // Exact match on the product name; only the first matching row is used.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, barcode, p_name FROM tbl_product"
                    + " WHERE p_name = " + sql.getPString(txtProductName.getText()) + "");
            if (rs.next()) {

                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");

                // The row gets its own field, copied from the input, so clearing the input after
                // Add leaves the row's count in place.
                TextField txtNoOfLabel = new TextField();
                txtNoOfLabel.setText(this.txtNoOfLabel.getText());

                TextField txtSalePrice = new TextField();
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // Takes the sale price from the newest stock entry of type Opening Stock,
                    // Purchase or Stock In, ordered by date and then id, both newest first.
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + rs.getInt("id") + "'"
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs2.next()) {
                        // With no such entry the price field stays empty.
                        txtSalePrice.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                
                Func fn = new Func(model);
                fn.swichFocues(txtProductName, null, txtNoOfLabel, txtNoOfLabel, txtSalePrice);
                
                list.add(new GenerateBarcodeModel(barcode, productName, txtNoOfLabel, txtSalePrice, btnDelete));

                // Removes the row at the table's current selection index, read when the icon is
                // clicked.
                btnDelete.setOnMouseClicked((t) -> {
                    int selRow = tblGenerateBarcode.getSelectionModel().getSelectedIndex();
                    tblGenerateBarcode.getItems().remove(selRow);
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    public StackPane getView() {
        return this.view;
    }

    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, barcode FROM tbl_product");
            while (rs.next()) {
                // Each suggestion is the product name, the "ˑ" marker, a line break and the
                // barcode; the callback below relies on that marker.
                list.add(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
            }
            sql.setAutoList(txtProductName, list, productAutoList, () -> {
                // keep only the product name part of the chosen suggestion
                String[] s = txtProductName.getText().split("ˑ");
                // Example: choosing "Soap" followed by "ˑ", a line break and its barcode leaves
                // just "Soap" in the field.
                if (s[0] != null && !s[0].isEmpty()) {
                    txtProductName.setText(s[0]);
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cellFactory() {

        TableViewSerialNo views = new TableViewSerialNo();
        // The serial column is drawn by a line-number cell factory instead of being read from the
        // row object.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        // Each of these names must match a getter in GenerateBarcodeModel, for example "noOfLabel"
        // reads getNoOfLabel.
        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmNoOfLabel.setCellValueFactory(new PropertyValueFactory<>("noOfLabel"));
        clmSalePrice.setCellValueFactory(new PropertyValueFactory<>("salePrice"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
    }

    /**
     * Table cell that shows a Delete button in each non-empty row.
     */
    private class ButtonCell extends TableCell<GenerateBarcodeModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<GenerateBarcodeModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {

            cellButton.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent t) {
                    // Finds the row item through the cell's index and removes it from the cell's
                    // own removeSelectedRow list.
                    GenerateBarcodeModel currentPerson
                            = (GenerateBarcodeModel) ButtonCell.this.getTableView().getItems().get(
                                    ButtonCell.this.getIndex());
                    removeSelectedRow.remove(currentPerson);
                }
            });
        }

        //we take the button again as a graphic only if the cell is not empty.
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
