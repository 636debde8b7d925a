package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;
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

public class ItemWiseReturnInsert {

    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn, cboInvoiceType;
    private JFXTextField txtBank, txtSalesMan, txtBarcode;
    private JFXButton btnAddCustomer;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private TableColumn<ItemWiseReturnModel, ComboBox<String>> clmUom;
    private TableColumn<ItemWiseReturnModel, TextField> clmBatchNo, clmQuantity, clmPrice;
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage;
    private JFXTextField txtTax, txtPayable, txtPaidAmount, txtTotalBalance;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;

    private final DbConnection dbCon;
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        boolean exist = false;
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock as s " +
                    "WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batch));

            if (rs.next()) {
                exist = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return exist;
    }

    private void calcBatchWiseProduct(int productId, Label lblItemName, final TextField txtBatchNo, Label lblAvailable,
                                      TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal,
                                      Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();

        //Check batch exists
        if (productWithBatchExists(item, txtBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("",
                        "ایک ہی بیچ نمبر دوبارہ شامل نہیں کر سکتے ہیں۔");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        }
        //Check batch exists in databases
        else if (!productWithBatchExistsInDb(productId, batch)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "اس پروڈکٹ کے ساتھ بیچ موجود نہیں ہے۔");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        }
        else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s " +
                        "WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = "
                        + sql.getPString(txtBatchNo));
                while (rs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(txtSize)).toPlainString());

                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price," +
                                " p.whole_sale_price, p.comment, p.mrp" +
                                " FROM tbl_price_list AS p" +
                                " WHERE p_id = '" + productId + "' AND" +
                                " batch_no = " + sql.getPString(txtBatchNo));

                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(),
                                    hTrans.trans("retail")))
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * (rv.getValueDouble(txtSize))).toPlainString());
                            else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment")))
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                            else
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * (rv.getValueDouble(txtSize))).toPlainString());

                            lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp" +
                                        " FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id" +
                                        " WHERE product_id = '" + productId + "'" +
                                        " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In')" +
                                        " ORDER BY Date DESC , ID DESC LIMIT 1");

                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(),
                                            hTrans.trans("retail")))
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * (rv.getValueDouble(txtSize))).toPlainString());
                                    else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment")))
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * (rv.getValueDouble(txtSize))).toPlainString());
                                    else
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * (rv.getValueDouble(txtSize))).toPlainString());

                                    lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                    lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0" +
                                " THEN SUM(balance) / SUM(quantity) " +
                                "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) " +
                                "ELSE " +
                                "(SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "'" +
                                " AND batch_no = " + sql.getPString(txtBatchNo) +
                                " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)" +
                                " END AS pur_price FROM tbl_stock" +
                                " WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                        if (rs5.next()) {
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")
                                    * (rv.getValueDouble(txtSize))).toPlainString());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void otherVariableAction() {
        customerAutoFill();
        bankAutoFill();
        salesmanAutoFill();
        descriptionAutoFill();

        Func fn = new Func(model);
        SQL sql = new SQL(model);

        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());

        productAndBarcodeAutofill();

        cboInvoiceOn.setOnAction(event -> _lambda$otherVariableAction$38(event));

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

        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$39(rv, formatter, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$40(rv, formatter, observable, oldValue, newValue));

        txtDiscount.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$41(rv, formatter, observable, oldValue, newValue));

        txtPayable.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$42(formatter, rv, observable, oldValue, newValue));

        txtTax.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$43(rv, formatter, observable, oldValue, newValue));

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$44(formatter, rv, observable, oldValue, newValue));

        cboInvoiceType.valueProperty().addListener((obx, oldValue, newValue) ->
                _lambda$otherVariableAction$45(sql, formatter, rv, obx, oldValue, newValue));

        btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$47(sql, formatter, event));
    }
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        final String delims = "\u02d1";// Delimiters can be placed in this string
        final String[] textParts = text.split(delims);
        // Leaves the last split part in txtBarcode
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }

        if (productExists()) {
            textFieldInsideTable(txtBarcode.getText());
            txtBarcode.clear();
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }

        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<ItemWiseReturnModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (ItemWiseReturnModel model : selected) {
                if (productIsBatchWise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }
    private boolean productExists() {
        SQL sql = new SQL(model);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            String qry = "SELECT p.barcode" +
                    " FROM tbl_product AS p" +
                    " LEFT JOIN tbl_stock AS s" +
                    " ON p.id = s.product_id" +
                    " WHERE s.batch_no =" + sql.getPString(txtBarcode);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);

                if (rs.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rs.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean productIsBatchWise(int productId) {
        String qry = "SELECT null FROM tbl_product" +
                " WHERE id ='" + productId + "'" +
                " AND product_type = 'Batch wise'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()
        && !txtSalesMan.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            message += (++num) + ". " + dpkDate.getPromptText() + "\n";
        } if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += (++num) + ". " + cboInvoiceOn.getPromptText() + "\n";
        } if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))
                && txtBank.getText().isEmpty()) {
            message += (++num) + ". " + txtBank.getPromptText() + "\n";
        } if (tblInvoice.getItems().isEmpty()) {
            message += (++num) + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);

            num = pair.getKey();
            message += pair.getValue();
        } if (txtPaidAmount.getText().isEmpty()) {
            message += (++num) + ". " + txtPaidAmount.getPromptText() + "\n";
        } if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
            message += (++num) + ". " + hTrans.trans("sales_man") + "\n";
        }

        if (message.isEmpty())
            return true;
        else
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();

        String message = "";
        for (int j = 0; j < rows; j++) {
            ItemWiseReturnModel model = sel.get(j);

            if (!model.getClmBatchNo().isDisable()) {
                if (model.getClmUom().getSelectionModel().getSelectedItem() == null
                        || model.getClmBatchNo().getText().trim().isEmpty()
                        || model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {

                    if (model.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message += (++num) + ". " + clmUom.getText() + "\n";
                    } if (model.getClmBatchNo().getText().trim().isEmpty()) {
                        message += (++num) + ". " + clmBatchNo.getText() + "\n";
                    } if (model.getClmQty().getText().isEmpty()) {
                        message += (++num) + ". " + clmQuantity.getText() + "\n";
                    } if (model.getClmPrice().getText().isEmpty()) {
                        message += (++num) + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            } else {
                if (model.getClmUom().getSelectionModel().getSelectedItem() == null
                        || model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {

                    if (model.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message += (++num) + ". " + clmUom.getText() + "\n";
                    } if (model.getClmQty().getText().isEmpty()) {
                        message += (++num) + ". " + clmQuantity.getText() + "\n";
                    } if (model.getClmPrice().getText().isEmpty()) {
                        message += (++num) + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);

            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();

            if (barcode.equals(barcode1) && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    private boolean productExistsInTable() {
        String barcode = txtBarcode.getText();

        for (ItemWiseReturnModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();

            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();

        for (ItemWiseReturnModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            String batchNo1 = model.getClmBatchNo().getText();

            if (barcode.equals(barcode1) && batchNo.equals(batchNo1))
                return true;
        }
        return false;
    }

    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);

            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();

            if (txtBatch != txtBatch1 && !txtBatch.getText().isEmpty() &&
                    product.equals(product1) && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }
}
