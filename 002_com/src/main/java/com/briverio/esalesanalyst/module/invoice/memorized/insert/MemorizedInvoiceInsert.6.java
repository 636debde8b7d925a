package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class MemorizedInvoiceInsert {

    //<editor-fold defaultstate="collapsed" desc="Declaration">
    private JFXComboBox<String> cboSearchByType;

    private String batchNo;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtBarcode;
    private JFXButton btnAltProduct;

    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;

    private TableView<MemorizedInvoiceModel> tblInvoice;
    private TableColumn<MemorizedInvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBatchNo;

    private TableColumn<MemorizedInvoiceModel, TextField> clmQuantity;

    private TableColumn<MemorizedInvoiceModel, TextField> clmPrice;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Functions">
    private boolean productWithBatchExistsInDb(int p_id, String batchNo) {
        SQL sql = new SQL(this.model);

        try (Connection con = dbCon.getConnection()) {
            String qrySelectTBLStock = "SELECT * FROM tbl_stock as s WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(batchNo);
            ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

            if (rsSelectTBLStock.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    private void calcBatchWiseProduct(int p_id, Label clmProduct, TextField clmBatchNo, Label clmAvblQty, TextField clmQty, TextField clmBonusQty, TextField clmLsPrice, Label clmPurPrice, Label clmAvgPurPrice, TextField clmLQty, Label clmComment) {
        SQL sql = new SQL(this.model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        String product = clmProduct.getText();
        String batchNo = clmBatchNo.getText();

        if (productWithBatchExists(product, clmBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }

            clmBatchNo.clear();
            clmAvblQty.setText("");
            clmQty.clear();
            clmBonusQty.clear();
            clmLsPrice.clear();
            clmAvgPurPrice.setText("");
            clmPurPrice.setText("");
        } else if (!productWithBatchExistsInDb(p_id, batchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }

            clmBatchNo.clear();
            clmAvblQty.setText("");
            clmQty.clear();
            clmBonusQty.clear();
            clmLsPrice.clear();
            clmAvgPurPrice.setText("");
            clmPurPrice.setText("");
        } else {
            try (Connection con = dbCon.getConnection()) {
                String qrySelectTBLStock = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + p_id + "' "
                        + "AND batch_no != '' AND batch_no = " + sql.getPString(clmBatchNo);
                ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

                while (rsSelectTBLStock.next()) {
                    if (rsSelectTBLStock.getDouble("qty") > 0) {
                        clmAvblQty.setText(formatter.getQtyVal(rsSelectTBLStock.getDouble("qty")).toPlainString());

                        try (Connection con1 = dbCon.getConnection()) {
                            String qrySelectTBLPriceList = "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment "
                                    + "FROM tbl_price_list AS p WHERE p_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo);
                            ResultSet rsSelectTBLPriceList = dbCon.csExecuteQuery(con1, qrySelectTBLPriceList);

                            if (rsSelectTBLPriceList.next()) {
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("sales_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                } else {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("whole_sale_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                }
                                clmComment.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                            } else {
                                try (Connection con2 = dbCon.getConnection()) {
                                    String qrySelectTBLStockPriceList = "SELECT pl.sales_price, pl.whole_sale_price, pl.comment "
                                            + "FROM tbl_stock AS s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                                            + "WHERE product_id = '" + p_id + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1";
                                    ResultSet rsSelectTBLStockPriceList = dbCon.csExecuteQuery(con2, qrySelectTBLStockPriceList);

                                    if (rsSelectTBLStockPriceList.next()) {
                                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("sales_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                        } else {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("whole_sale_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                        }
                                    }

                                    clmComment.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        try (Connection con1 = dbCon.getConnection()) {
                            String qrySelectAvgPurPrice = "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo);
                            ResultSet rsSelectTBLStock1 = dbCon.csExecuteQuery(con1, qrySelectAvgPurPrice);

                            if (rsSelectTBLStock1.next()) {
                                clmAvgPurPrice.setText(formatter.getAmtVal(rsSelectTBLStock1.getDouble("pur_price") * rv.getValueDouble(clmLQty)).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));

                        clmBatchNo.clear();
                        clmAvblQty.setText("");
                        clmQty.clear();
                        clmBonusQty.clear();
                        clmLsPrice.clear();
                        clmAvgPurPrice.setText("");
                        clmPurPrice.setText("");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void otherVariableAction() {

        customerRecord();

        bankAutoFill();

        salesmanAutoFill();

        descriptionAutoFill();

        Func fn = new Func(this.model);
        SQL sql = new SQL(model);

        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);

        dpkDate.setValue(LocalDate.now());

        productAndBarcodeAutofill();

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        cboInvoiceOn.setOnAction(t -> _lambda$otherVariableAction$38(t));

        txtTotalAmount.setEditable(false);
        txtAfterCharges.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);

        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtTax);
        input.setFloatingPointValidation(txtPaidAmount);

        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$39(rv, formatter, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$40(rv, formatter, observable, oldValue, newValue));

        txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$41(rv, formatter, observable, oldValue, newValue));

        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$42(rv, formatter, observable, oldValue, newValue));

        txtPayable.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$43(formatter, rv, observable, oldValue, newValue));

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$44(formatter, rv, observable, oldValue, newValue));

        btnAltProduct.setOnAction(t -> _lambda$otherVariableAction$50(t));

        btnAddCustomer.setOnAction(t -> _lambda$otherVariableAction$52(sql, formatter, t));

        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$53(sql, formatter, rv, observable, oldValue, newValue));
    }

    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        String[] textParts = text.split("\u02d1");

        // leaves only the last part of the scanned text in the field
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }

        if (productExists()) {
            if (productQuantityAvailable() > 0) {
                textFieldInsideTable(txtBarcode.getText());
                txtBarcode.clear();
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
            }
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }

        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getSelectedItems();

            for (MemorizedInvoiceModel item : sel) {
                if (productIsBatchWise(item.getProductId())) {
                    item.getClmQty().requestFocus();
                }
            }
        });
    }

    private boolean productExists() {
        SQL sql = new SQL(this.model);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            String qrySelectBarcode = "SELECT p.barcode FROM tbl_product AS p LEFT JOIN tbl_stock AS s ON p.id = s.product_id WHERE s.batch_no ="
                    + sql.getPString(txtBarcode);

            try (Connection con = dbCon.getConnection()) {
                ResultSet rsSelectBarcode = dbCon.csExecuteQuery(con, qrySelectBarcode);

                if (rsSelectBarcode.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rsSelectBarcode.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        String qrySelectTBLProduct = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLProduct = dbCon.csExecuteQuery(con, qrySelectTBLProduct);

            if (rsSelectTBLProduct.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    private double productQuantityAvailable() {
        SQL sql = new SQL(this.model);
        double quantity = 0;

        String qrySelectTBLStock = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE barcode ="
                + sql.getPString(txtBarcode);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            qrySelectTBLStock += "AND batch_no=" + sql.getPString(batchNo);
        }

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

            if (rsSelectTBLStock.next()) {
                quantity = rsSelectTBLStock.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return quantity;
    }

    private boolean productIsBatchWise(int p_id) {
        String qrySelectTBLProduct = "SELECT null FROM tbl_product WHERE id = '" + p_id + "' AND product_type = 'Batch wise'";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLProduct = dbCon.csExecuteQuery(con, qrySelectTBLProduct);

            if (rsSelectTBLProduct.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty() && tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty() && !txtSalesMan.getText().isEmpty()
                && !txtCustomerName.getText().isEmpty() && !txtDescription.getText().isEmpty()) {

                return true;

        }

        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            message += ++num + ". " + dpkDate.getPromptText() + "\n";
        }

        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }

        if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
            message += ++num + ". " + hTrans.trans("sales_man") + "\n";
        }

        for (MemorizedInvoiceModel invoiceModel : tblInvoice.getItems()) {
            if (invoiceModel.getClmCategory().equals("NORCOTICS")) {
                if (txtDescription.getText().isEmpty()) {

                    message += ++num + ". " + txtDescription.getPromptText() + "\n";
                }

                if (txtCustomerName.getText().isEmpty()) {

                    message += ++num + ". " + txtCustomerName.getPromptText() + "\n";
                }

                break;

            }

        }

        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
            message += ++num + ". " + txtBank.getPromptText() + "\n";
        }

        if (tblInvoice.getItems().isEmpty()) {
            message += ++num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {

                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";

        }

        if (message.isEmpty()) {
            return true;
        } else {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        StringBuilder message = new StringBuilder();

        for (int r = 0; r < rows; r++) {
            MemorizedInvoiceModel item = sel.get(r);

            if (!item.getClmBatchNo().isDisable()) {
                if (item.getClmUom().getSelectionModel().getSelectedItem() == null
                        || item.getClmBatchNo().getText().trim().isEmpty()
                        || item.getClmQty().getText().isEmpty()
                        || item.getClmPrice().getText().isEmpty()) {

                    if (item.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message.append(++num).append(". ").append(clmUom.getText()).append("\n");
                    }

                    if (item.getClmBatchNo().getText().trim().isEmpty()) {
                        message.append(++num).append(". ").append(clmBatchNo.getText()).append("\n");
                    }

                    if (item.getClmQty().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmQuantity.getText()).append("\n");
                    }

                    if (item.getClmPrice().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmPrice.getText()).append("\n");
                    }

                }
            } else {
                if (item.getClmUom().getSelectionModel().getSelectedItem() == null
                        || item.getClmQty().getText().isEmpty()
                        || item.getClmPrice().getText().isEmpty()) {

                    if (item.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message.append(++num).append(". ").append(clmUom.getText()).append("\n");
                    }

                    if (item.getClmQty().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmQuantity.getText()).append("\n");
                    }

                    if (item.getClmPrice().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmPrice.getText()).append("\n");
                    }

                }
            }
        }
        return new Pair<>(num, message.toString());
    }

    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();

        for (int r = 0; r < rows; r++) {
            MemorizedInvoiceModel item = tblInvoice.getItems().get(r);
            String barcodeT = item.getClmBarCode().getText();
            TextField batchNo = item.getClmBatchNo();

            if (barcode.equals(barcodeT) && batchNo.isDisable()) {
                return true;
            }
        }

        return false;
    }
    //</editor-fold>
}
