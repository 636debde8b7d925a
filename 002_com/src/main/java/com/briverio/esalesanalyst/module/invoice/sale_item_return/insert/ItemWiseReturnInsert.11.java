package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class ItemWiseReturnInsert {
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    public HBox hbxBankDetails;
    private JFXTextField txtCustomerName;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    // Reprices every row for the selected invoice type: the saved invoice price when editing,
    // else the batch price list, else the latest stock entry's price list.
    private void updateItemPrices(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (!tblInvoice.getItems().isEmpty()) {
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                ItemWiseReturnModel model = sel.get(i);
                if (!isEdit) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            }
                            model.getComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    }
                                    model.getComment().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND id = '" + editInvoiceId + "' AND product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND id = '" + editInvoiceId + "' AND product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' AND id = '" + editInvoiceId + "' AND product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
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
            }
        }
    }

    private void updateTotalBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    private void updatePayable(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscount) != 0.0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
            double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = (rv.getValueDouble(txtAfterCharges) - discountInPercentage);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtCharges) != 0.0) {
            double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0.0) {
            double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else {
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
        }
    }

    private void updatePaidAmountAndBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
        }
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    private void updatePayableOnDiscountChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    private void updateDiscountOnPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
            txtDiscount.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double discount_in_percentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discount_in_percentage;
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    private void updatePayableOnPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = (rv.getValueDouble(txtAfterCharges) - discountInPercentage);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    private void updateBankDetailsVisibility(ActionEvent event) {
        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            hbxBankDetails.setVisible(false);
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            hbxBankDetails.setVisible(true);
        }
    }

    public boolean isEdit;
    public int editInvoiceId;

    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;

}
