/*
 * Builds the screen for making barcode labels. The user picks a product name, helped by an
 * autocomplete list loaded from tbl_product, and enters a label count. Add looks up that product's
 * barcode and latest sale price and appends a row to the table. Preview and Generate add up the
 * label counts of all rows, refuse totals above 184, and pass the table to GenerateBarcodeReport
 * with a paper width of 2 or 1.5 inches. The report gets false for preview and true for generate.
 * The field list holds the rows and is shared by every Add, since refresh sets it as the table's
 * items.
 */
package com.briverio.esalesanalyst.module.generate_barcode;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class GenerateBarcode {

    /**
     * Root node built by the constructor and returned by getView; initUI fills it.
     */
    public final StackPane view;

    private VBox vbxMain;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXComboBox<String> cbxPrinterType;
    private JFXButton btnAdd, btnPreviewBarcode, btnGenerateBarcode;
    private Pane content;
    private JFXButton btnClose;
    /**
     * getData copies the text of txtNoOfLabel into each new row, and the Add handler clears both
     * fields afterwards.
     */
    public JFXTextField txtProductName, txtNoOfLabel;

    private TableView<GenerateBarcodeModel> tblGenerateBarcode;
    private TableColumn<GenerateBarcodeModel, Integer> clmSrNo;
    private TableColumn<GenerateBarcodeModel, String> clmBarcode;
    private TableColumn<GenerateBarcodeModel, String> clmProductName;
    /**
     * These columns hold the row's own TextField controls, so the table shows each row's label
     * count and price as editable nodes and the reports read them back from there.
     */
    private TableColumn<GenerateBarcodeModel, TextField> clmNoOfLabel;
    private TableColumn<GenerateBarcodeModel, TextField> clmSalePrice;
    private TableColumn<GenerateBarcodeModel, MaterialDesignIconView> clmAction;

    /**
     * Replaced on each productAutoFill call and set to null once txtProductName stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Row storage kept across adds; once refresh has run, the table's items are this same list, so
     * removing from the table's items removes from it too.
     */
    private final ObservableList<GenerateBarcodeModel> list = FXCollections.observableArrayList();

    /**
     * The helpers are created before initUI because building the UI already calls hTrans for every
     * label.
     */
    public GenerateBarcode(Model model) {
        this.model = model;
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new DbConnection(this.model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        this.model.setShowDiscardAlert(true);

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("generate_barcode"));
        btnClose = new JFXButton("X");
        txtProductName = new JFXTextField();
        txtProductName.setId("name");
        txtProductName.setPromptText(hTrans.trans("product_name"));
        txtNoOfLabel = new JFXTextField();
        txtNoOfLabel.setId("name");
        txtNoOfLabel.setPromptText(hTrans.trans("no_of_label"));

        hbxRight = new HBox();
        // Lets the printer, separator and button group take up the leftover width of its row.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getStyleClass().add("hbxRight");

        cbxPrinterType = new JFXComboBox<>();
        cbxPrinterType.setPromptText(hTrans.trans("paper_size"));
        Separator sp = new Separator(Orientation.VERTICAL);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnPreviewBarcode = new JFXButton(hTrans.trans("preview_barcode"));
        btnGenerateBarcode = new JFXButton(hTrans.trans("generate_barcode"));

        hbxRight.getChildren().addAll(cbxPrinterType, sp, btnAdd, btnPreviewBarcode, btnGenerateBarcode);

        tblGenerateBarcode = new TableView<>();
        tblGenerateBarcode.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblGenerateBarcode.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblGenerateBarcode, Priority.ALWAYS);

        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmNoOfLabel = new TableColumn(hTrans.trans("no_of_label"));
        clmSalePrice = new TableColumn(hTrans.trans("sale_price"));
        clmAction = new TableColumn(hTrans.trans("action"));

        /**
         * Set All Column
         */
        TableSettingsManager ts = new TableSettingsManager(this.model);
        // Registers all six columns with TableSettingsManager; the second list passes the barcode
        // and product-name columns separately, and what that means is decided inside
        // TableSettingsManager.
        ts.initialize(tblGenerateBarcode, "tblGenerateBarcode", Arrays.asList(clmSrNo, clmBarcode, clmProductName, clmNoOfLabel, clmSalePrice, clmAction),
                Arrays.asList(clmBarcode, clmProductName));

        /**
         * Runtime Change Screen Orientation
         */
        if (Setting.DESKTOP_RUN()) {
            // On desktop the layout is built once and never rebuilt.
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtProductName, txtNoOfLabel, hbxRight);

            vbxMain.getChildren().addAll(hbxHeader, content, tblGenerateBarcode);
        } else {
            // First callback builds one layout and the second builds the other. Both reuse the
            // same controls, so a control must not be left in two parents.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                HBox hbxHeader1 = new HBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader);

                content = new HBox();
                content.getStyleClass().add("hbx-content");

                // In the horizontal layout the product field keeps its natural width; the vertical
                // layout below sets ALWAYS so the field fills its row beside the other controls.
                HBox.setHgrow(txtProductName, Priority.NEVER);
                content.getChildren().addAll(btnClose, txtProductName, txtNoOfLabel, hbxRight);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblGenerateBarcode);
            }, () -> {
                // Cleared first because the same controls are reattached to new containers on
                // every orientation switch.
                vbxMain.getChildren().clear();
                VBox hbxHeader1 = new VBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader);

                content = new VBox();
                content.getStyleClass().add("hbx-content");

                HBox.setHgrow(txtProductName, Priority.ALWAYS);
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(txtProductName, txtNoOfLabel, btnClose, hbxRight);
                content.getChildren().addAll(hbxButtons);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblGenerateBarcode);
            });
        }

        view.getChildren().addAll(vbxMain);
        // Runs after the layout exists, so the handlers and data loaders attach to controls that
        // are already built.
        load();
    }

    private void load() {
        // The handlers compare against the exact string "2 x 1 in"; any other selection, in
        // practice "1.5 x 1 in", gives a width of 1.5.
        cbxPrinterType.getItems().addAll("2 x 1 in", "1.5 x 1 in");
        cbxPrinterType.setValue("2 x 1 in");

        cellFactory();
        productAutoFill();

        // Inputs are cleared only after a valid submit. They are cleared even when no product
        // matched the name, in which case getData adds no row.
        btnAdd.setOnAction((event) -> {
            if (isNotFieldsEmpty()) {
                refresh();
                txtProductName.clear();
                txtNoOfLabel.clear();
            }
        });

        // Preview path: for example, rows asking for 100 and 90 labels total 190, which is above
        // 184 and is rejected; 100 and 84 total exactly 184, which is allowed. A valid total opens
        // the report with isPrint set to false.
        btnPreviewBarcode.setOnAction((event) -> {
            if (tblGenerateBarcode.getItems().size() >= 1) {
                ReturnValue rv = new ReturnValue();
                int generateBarcode = 0;
                for (GenerateBarcodeModel model : tblGenerateBarcode.getItems()) {
                    // Each row's label count is read from its TextField through ReturnValue, so
                    // edits made in the table after adding are counted.
                    generateBarcode += rv.getValueInt(model.getNoOfLabel());
                }
                if (generateBarcode > 184) {
                    alerts.showErrorAlert(hTrans.trans("generate_barcode"), "Generate Only 184 barcode at a same time.");
                } else {
                    if (cbxPrinterType.getSelectionModel().getSelectedItem().equals("2 x 1 in")) {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(model, tblGenerateBarcode, false, 2);
                        generateBarcodeReport.generate();
                    } else {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(model, tblGenerateBarcode, false, (float) 1.5);
                        generateBarcodeReport.generate();
                    }
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_generate"), hTrans.trans("at_least_one_product"));
            }
        });

        // Same checks as preview; the only difference is that isPrint is true, which makes
        // GenerateBarcodeReport open the PDF through PdfViewerService.
        btnGenerateBarcode.setOnAction((event) -> {
            if (tblGenerateBarcode.getItems().size() >= 1) {
                ReturnValue rv = new ReturnValue();
                int generateBarcode = 0;
                for (GenerateBarcodeModel model : tblGenerateBarcode.getItems()) {
                    generateBarcode += rv.getValueInt(model.getNoOfLabel());
                }
                if (generateBarcode > 184) {
                    alerts.showErrorAlert(hTrans.trans("generate_barcode"), "Generate Only 184 barcode at a same time.");
                } else {
                    if (cbxPrinterType.getSelectionModel().getSelectedItem().equals("2 x 1 in")) {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(model, tblGenerateBarcode, true, 2);
                        generateBarcodeReport.generate();
                    } else {
                        GenerateBarcodeReport generateBarcodeReport = new GenerateBarcodeReport(model, tblGenerateBarcode, true, (float) 1.5);
                        generateBarcodeReport.generate();
                    }
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_generate"), hTrans.trans("at_least_one_product"));
            }
        });
    }

    /**
     * Returns true when both inputs have text. Otherwise it shows one alert naming every empty
     * field by its prompt text, numbered in order: with both empty the message is "1. " plus the
     * product prompt followed by "2. " plus the label prompt, with asterisks removed.
     */
    private boolean isNotFieldsEmpty() {
        if (txtProductName.getText().isEmpty() || txtNoOfLabel.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtProductName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtProductName.getPromptText();
            }

            if (txtNoOfLabel.getText().isEmpty()) {
                num++;
                message += num + ". " + txtNoOfLabel.getPromptText();
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Fetches and appends the product, then rebinds the table to the shared list.
     */
    private void refresh() {
        getData();
        tblGenerateBarcode.setItems(list);
    }

    /**
     * Looks up the product by exact name and reads only the first match; no match adds nothing.
     * SQL errors are logged and leave the table unchanged.
     */
    private void getData() {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(this.model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, barcode, p_name FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName.getText()));
            if (rs.next()) {
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                // A separate TextField per row, so the row keeps its count after the input field
                // is cleared and can be edited on its own.
                TextField txtNoOfLabel = new TextField();
                txtNoOfLabel.setText(this.txtNoOfLabel.getText());
                TextField txtSalePrice = new TextField();

                // A second connection is opened because rs from the first query is still being
                // read.
                try (Connection con1 = dbCon.getConnection()) {
                    // Sale price comes from the most recent Opening Stock, Purchase or Stock In
                    // entry for the product, newest date first and then highest ID, joined to its
                    // price list. When nothing matches, the price field stays empty.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + rs.getInt("id") + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs1.next()) {
                        txtSalePrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                Func fn = new Func(this.model);
                fn.switchFocus(tblGenerateBarcode, txtProductName, null, txtNoOfLabel, txtNoOfLabel, txtSalePrice);

                // Row order in the table follows the order of Add clicks.
                list.add(new GenerateBarcodeModel(barcode, productName, txtNoOfLabel, txtSalePrice, btnDelete));

                /**
                 * Remove Action
                 */
                btnDelete.setOnMouseClicked((event) -> {
                    int selRow = tblGenerateBarcode.getSelectionModel().getSelectedIndex();
                    tblGenerateBarcode.getItems().remove(selRow);
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Rebuilds the product suggestions from every row of tbl_product. Each entry is the name, the
     * "ˑ" mark, a line break and the barcode. For example, name Soap with barcode 123 shows as
     * "Soapˑ", a new line, then 123. Picking it keeps only the text before "ˑ", so the field holds
     * "Soap", which is the exact value getData matches on.
     */
    private void productAutoFill() {
        SQL sql = new SQL(this.model);

        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, barcode FROM tbl_product");

            while (rs.next()) {
                list.add(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
            }
            sql.setAutoList(txtProductName, list, productAutoList, () -> {
                String[] s = txtProductName.getText().split("ˑ");
                if (s[0] != null && !s[0].isEmpty()) {
                    txtProductName.setText(s[0]);
                }
            });

            // Drops the popup reference once the field leaves a showing scene.
            TreeShowing.treeShowing(txtProductName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The property names must match the getters on GenerateBarcodeModel. The serial column takes
     * its number from the row's position through LineNumbersCellFactory instead of from the model.
     */
    private void cellFactory() {
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmNoOfLabel.setCellValueFactory(new PropertyValueFactory<>("noOfLabel"));
        clmSalePrice.setCellValueFactory(new PropertyValueFactory<>("salePrice"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
    }

}
