package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

public class MemorizedInvoiceInsert {
	private static void recalculateTotalForRow(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleTypeToLoad, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
		double price;
		double taxInRs;
		double totalWithTax;
		double discount;
		double total;
		price = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

		if ("3rd Schedule Goods".equals(rowSaleTypeToLoad)) {
			taxInRs = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
		} else {

			taxInRs = price * retVal.getValueDouble(txtTax) / 100;
		}
		txtTaxInRs.setText(formatter.getAmtVal(taxInRs).toPlainString());
		totalWithTax = price + taxInRs;
		if (txtDiscountInRs.getText().isEmpty()) {

			discount = totalWithTax * retVal.getValueDouble(txtDiscount) / 100;
		} else {
			discount = retVal.getValueDouble(txtDiscountInRs);
		}
		total = totalWithTax - discount;
		lblTotal.setText(formatter.getAmtVal(total).toPlainString());
	}

	public JFXComboBox<String> cboInvoiceType;
	private final DbConnection dbCon;
	private final Model model;

	private final Trans hTrans;
	private final Alerts alerts;

	private void checkBonusQuantityAvailable(ReturnValue retVal, TextField txtBonusQty, TextField txtQuantity, Label lblAvailable, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
		if ((retVal.getValueDouble(txtBonusQty) + retVal.getValueDouble(txtQuantity)) > retVal.getValueDouble(lblAvailable)) {
			if ("English".equals(model.getLanguageName())) {
				alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
				txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
			} else {
				alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
				txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
			}
		}
	}

	private void checkQuantityAvailable(ReturnValue retVal, TextField txtQuantity, TextField txtBonusQty, Label lblAvailable, Formatter formatter, TextField txtPrice, String rowSaleTypeToLoad, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
		double price;
		double taxInRs;
		double totalWithTax;
		double discount;
		double total;
		if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) > retVal.getValueDouble(lblAvailable)) {
			if ("English".equals(model.getLanguageName())) {
				alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
				txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
			} else {
				alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
				txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
			}
		} else {
			price = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			if ("3rd Schedule Goods".equals(rowSaleTypeToLoad)) {
				taxInRs = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
			} else {
				taxInRs = price * retVal.getValueDouble(txtTax) / 100;
			}
			txtTaxInRs.setText(formatter.getAmtVal(taxInRs).toPlainString());
			totalWithTax = price + taxInRs;
			if (txtDiscountInRs.getText().isEmpty()) {
				discount = totalWithTax * retVal.getValueDouble(txtDiscount) / 100;
			} else {
				discount = retVal.getValueDouble(txtDiscountInRs);
			}
			total = totalWithTax - discount;
			lblTotal.setText(formatter.getAmtVal(total).toPlainString());
		}
	}

	private void loadRowSize(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
		int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
		try (Connection con1 = dbCon.getConnection()) {
			ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + finalProductId1);
			if (rs1.next()) {
				txtSize.setEditable(true);
				txtSize.setText(rs1.getString("size"));
			} else {
				txtSize.setEditable(false);
				txtSize.setText("1");
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void loadRowPricesAndStock(ReturnValue retVal, TextField txtSize, int finalProductId1, SQL sql, TextField txtBatchNo, Label lblAvailable, Formatter formatter, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice, Label lblAvgPurchasePrice, TextField txtQuantity, ObservableValue observable1, String oldValue1, String newValue1) {
		if (retVal.getValueDouble(txtSize) < 1) {
			txtSize.setText("1");
		} else if (retVal.getValueDouble(txtSize) == 1) {
			// size is 1, show prices per small unit
			try (Connection con = dbCon.getConnection()) {
				ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' and " + "batch_no = " + sql.getPString(txtBatchNo));
				if (rs.next()) {
					lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
				}
				ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
				if (rs1.next()) {
					lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
					if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
					} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
					} else {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
					}
					lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
					lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());
				} else {
					ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price FROM tbl_stock as s "
							+ "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
							+ "WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
					if (rs5.next()) {
						lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
						if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
						} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
						} else {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
						}
						lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
					}
				}

				// to get the avg purchase price
				try (Connection con1 = dbCon.getConnection()) {
					ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE "
							+ "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 "
							+ "THEN SUM(balance) / SUM(quantity) "
							+ "WHEN 1 * SIGN(SUM(balance)) > 0 "
							+ "THEN 1 * SUM(balance) "
							+ "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
							+ "FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo));
					if (rs5.next()) {
						lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			// size > 1, show prices per large unit
			try (Connection con = dbCon.getConnection()) {
				ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' and " + "batch_no = " + sql.getPString(txtBatchNo));
				if (rs.next()) {
					lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
				}
				ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
				if (rs1.next()) {
					lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
					if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
					} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					} else {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
					}
					lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
				} else {
					ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price FROM tbl_stock as s "
							+ "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
							+ "WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
					if (rs5.next()) {
						lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
						if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
						} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
						} else {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
						}
						lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					}
				}

				// to get the avg purchase price
				try (Connection con1 = dbCon.getConnection()) {
					ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE "
							+ "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 "
							+ "THEN SUM(balance) / SUM(quantity) "
							+ "WHEN 1 * SIGN(SUM(balance)) > 0 "
							+ "THEN 1 * SUM(balance) "
							+ "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
							+ "FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo));
					if (rs5.next()) {
						lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
			// convert the entered quantity by the unit size
			txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(txtQuantity) / retVal.getValueDouble(txtSize)).toPlainString());
		}
	}

}
