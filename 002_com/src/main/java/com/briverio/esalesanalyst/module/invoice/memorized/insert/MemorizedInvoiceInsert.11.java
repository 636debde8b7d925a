package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.detail.insert.AltProductModel;
import com.briverio.esalesanalyst.module.invoice.detail.insert.AltProductSelect;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class MemorizedInvoiceInsert {

	public JFXComboBox<String> cboInvoiceOn;
	public HBox hbxBankDetails;

	private JFXTextField txtBarcode;
	private JFXTextField txtCustomerName;
	private TableView<MemorizedInvoiceModel> tblInvoice;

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

	static class Ref {
		private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
	}

	private void handleAltProductConfirm(AltProductSelect altProductSelect, ActionEvent event) {

		ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel()
				.getSelectedItems();
		for (AltProductModel model : list) {
			txtBarcode.setText(model.getBarcode());
			// A synthetic ENTER on the barcode field runs the same path as a user scanning or
			// typing the barcode and pressing ENTER. The text must be set before the event fires.
			txtBarcode.fireEvent(new KeyEvent(
					KeyEvent.KEY_PRESSED,
					KeyCode.ENTER.toString(),
					KeyCode.ENTER.toString(),
					KeyCode.ENTER,
					false,
					false,
					false,
					false));

			// The picker only closes when the chosen alternative has stock above zero. At zero or
			// below it stays open so another product can be chosen.
			if (model.getAvailQuantity() > 0) {
				altProductSelect.btnCancel.fire();
			}
		}

	}

	/**
	 * Same behaviour as the confirm button, but triggered only by the ENTER key in the
	 * alternatives table.
	 */
	private void handleAltProductKeyPressed(AltProductSelect altProductSelect, KeyEvent event) {
		if (event.getCode() == KeyCode.ENTER) {
			ObservableList<AltProductModel> selectedItems = altProductSelect.tblAltProductDetails.getSelectionModel()
					.getSelectedItems();

			for (AltProductModel model : selectedItems) {
				txtBarcode.setText(model.getBarcode());
				txtBarcode.fireEvent(new KeyEvent(
						KeyEvent.KEY_PRESSED,
						KeyCode.ENTER.toString(),
						KeyCode.ENTER.toString(),
						KeyCode.ENTER,
						false,
						false,
						false,
						false));

				if (model.getAvailQuantity() > 0) {
					altProductSelect.btnCancel.fire();
				}
			}
		}
	}

	private void handleAltProductMouseClicked(AltProductSelect altProductSelect, MouseEvent event) {
		// Only a double click acts; single clicks just change the table selection.
		if (event.getClickCount() == 2) {
			ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel()
					.getSelectedItems();

			for (AltProductModel model : list) {
				txtBarcode.setText(model.getBarcode());
				txtBarcode.fireEvent(new KeyEvent(
						KeyEvent.KEY_PRESSED,
						KeyCode.ENTER.toString(),
						KeyCode.ENTER.toString(),
						KeyCode.ENTER,
						false,
						false,
						false,
						false));

				if (model.getAvailQuantity() > 0) {
					altProductSelect.btnCancel.fire();
				}
			}
		}
	}

	private void updateTotalBalanceOnPaidChange(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue,
																							String newValue) {
		txtTotalBalance.setText(
				formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(
								txtPaidAmount))
						.toPlainString());
	}

	private void updatePaidAmountOnPayableChange(Formatter formatter, ReturnValue rv, ObservableValue observable,
																							 String oldValue, String newValue) {
		// With no customer named, the sale is treated as fully paid, so the paid amount follows
		// the payable amount and the balance becomes zero.
		if (txtCustomerName.getText().isEmpty()) {
			txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
		}
		txtTotalBalance.setText(
				formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(
								txtPaidAmount))
						.toPlainString());
	}

	/**
	 * Only one discount rule applies, checked in this order: a fixed discount first, then a
	 * percentage, then charges, then tax alone. Tax is applied after the discount. For example,
	 * total 1000, charges 50 and discount 100 give 950; with 10% tax the payable is 1045.
	 */
	private void recalculatePayableFromDiscounts(ReturnValue rv, Formatter formatter,
																							 ObservableValue observable, String oldValue, String newValue) {
		if (rv.getValueDouble(txtDiscount) != 0.0) {
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
			double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else if (rv.getValueDouble(txtCharges) != 0.0) {
			double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(
					formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result)
							.toPlainString());
		} else if (rv.getValueDouble(txtTax) != 0.0) {
			double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(
					formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result)
							.toPlainString());
		} else {
			txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
		}
	}

	private void onDiscountTextChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
																		 String oldValue, String newValue) {
		// A fixed discount and a percentage discount exclude each other. Typing a fixed amount
		// disables the percentage field, and clearing it enables the field again. The payable
		// formula is the same in both branches; an empty discount counts as zero.
		if (txtDiscount.getText().isEmpty()) {
			txtDiscountInPercentage.setDisable(false);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			txtDiscountInPercentage.setDisable(true);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	private void onDiscountInPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
																						 String oldValue, String newValue) {
		// A percentage of zero, including an empty field, re-enables the fixed discount and falls
		// back to the fixed-amount formula.
		if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
			txtDiscount.setDisable(false);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			txtDiscount.setDisable(true);
			double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	private void recalculatePayableOnPercentChange(ReturnValue rv, Formatter formatter,
																								 ObservableValue observable, String oldValue, String newValue) {
		if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			double discount_in_percentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discount_in_percentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	private void onInvoiceOnSelectionChanged(ActionEvent event) {
		// The combo box is compared with translated labels, so the items must come from the same
		// translation keys. Any other value leaves the bank details visibility as it was.
		if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
			hbxBankDetails.setVisible(false);
		} else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
			hbxBankDetails.setVisible(true);
		}
	}

	private void setupBatchNoAutoComplete(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal,
																				Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty,
																				TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize,
																				Label lblComment, int finalProductId, Label lblPurchasePrice,
																				Formatter formatter, ReturnValue retVal,
																				ObservableValue observable, Boolean oldValue, Boolean showing) {
		// The popup is built once, on the first time the field shows. Hiding it drops the
		// reference, so the next show builds a new popup and registers a new selection callback.
		if (showing && ref.batchNoAutoList == null) {
			ref.batchNoAutoList = new JFXAutoCompletePopup<>();
			sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
				String text = txtBatchNo.getText();

				// keep only the batch number in front of the separator
				String[] textParts = text.split("ˑ");

				txtBatchNo.setText(textParts[0]);

				// An empty batch number clears the quantity, price and total fields instead of
				// looking up stock. The purchase price query below still runs with the empty batch
				// number.
				if (!txtBatchNo.getText().isEmpty()) {
					calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
							txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
				} else {
					lblAvailable.setText("");
					txtQuantity.clear();
					txtBonusQty.clear();
					txtPrice.clear();
					lblAvgPurchasePrice.setText("");
					lblTotal.setText("");
				}
				// Purchase price lookup order: the price list row for this product and batch comes
				// first. If there is none, the latest stocking entry for the product is used. If
				// neither exists, the label keeps its previous text.
				try (Connection con1 = dbCon.getConnection();
						 PreparedStatement ps2 = con1.prepareStatement(
								 "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId +
										 "' and p.batch_no = ?")) {

					ps2.setString(1, txtBatchNo.getText());
					ResultSet rs2 = ps2.executeQuery();
					if (rs2.next()) {
						// The stored price is per unit, so it is multiplied by the size field. For
						// example, 40.0 with size 12 shows 480.
						lblPurchasePrice.setText(
								formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(
										txtSize)).toPlainString());
					} else {

						ResultSet rs5 = dbCon.csExecuteQuery(con1,
								"SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId +
										"' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
						if (rs5.next()) {
							lblPurchasePrice.setText(
									formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize))
											.toPlainString());
						}
					}

				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}

			});
		} else {
			ref.batchNoAutoList = null;
		}
	}

	private void removeSelectedInvoiceRow(ReturnValue retVal, Formatter formatter,
																				MouseEvent event) {
		// A selection must exist. With nothing selected the index is -1, and the remove call would
		// fail.
		int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
		tblInvoice.getItems().remove(selRow);

		double totalAmountForDelete = 0.0;
		// The invoice total is the sum of the total column of every remaining row, and charges are
		// added on top to get the amount after charges.
		for (int i = 0, as = tblInvoice.getItems().size(); i < as; i++) {
			MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
			totalAmountForDelete += retVal.getValueDouble(model.getClmTotal().getText());
		}
		txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
		txtAfterCharges.setText(formatter.getValWithoutDecimal(
				totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());
		// When the last row is removed, the fields are cleared instead of showing zeros.
		if (tblInvoice.getItems().isEmpty()) {
			txtTotalAmount.clear();
			txtAfterCharges.clear();
			txtPayable.clear();
		}
	}

	private void recalculateTotalOnItemsChange(ReturnValue retVal, Formatter formatter, ObservableValue observable,
																							 String oldValue, String newValue) {
		double totalAmount1 = 0.0;
		// The table's own item list is used, not the selection, so every row counts. The fields
		// are rewritten on each pass, so only the final pass matters. An empty table leaves the
		// old totals in place.
		ObservableList<MemorizedInvoiceModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
		for (MemorizedInvoiceModel model1 : sel2) {
			totalAmount1 += retVal.getValueDouble(model1.getClmTotal().getText());
			txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
			txtAfterCharges.setText(formatter.getValWithoutDecimal(
					totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());
		}
	}

	private void updateAfterChargesOnTotalChange(Formatter formatter, ReturnValue retVal,
																							 ObservableValue observable, String oldValue, String newValue) {
		txtAfterCharges.setText(formatter.getValWithoutDecimal(
				retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
	}

	private static void recalcRowTotalWithDiscountInRs(TextField txtDiscountInRs, TextField txtDiscount,
																										 ReturnValue retVal, TextField txtQuantity,
																										 TextField txtPrice, String rowSaleType,
																										 Label lblMrpPrice, TextField txtTax, Label lblTotal,
																										 Formatter formatter, ObservableValue observable,
																										 String oldValue, String newValue) {
		// A fixed discount and a percentage discount on a row exclude each other. A non-empty
		// fixed amount disables the percentage field.
		if (txtDiscountInRs.getText().isEmpty()) {
			txtDiscount.setDisable(false);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			// For this sale type, tax is worked out from the retail price, which already includes
			// tax, rather than from the sale price. Per unit, tax is mrp minus mrp divided by (1 +
			// rate / 100). For example, an mrp of 118 at 18% gives 18 per unit, so 3 units give
			// 54.
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				// For other sale types, tax is a percentage of quantity times price. For example,
				// 3 × 100 at 18% gives 54.
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
		} else {
			txtDiscount.setDisable(true);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			// A fixed discount is taken off the total after tax, not off the pre-tax price.
			double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	private void validateDiscountAndRecalcRow(ReturnValue retVal, TextField txtDiscount,
																						TextField txtDiscountInRs, TextField txtQuantity,
																						TextField txtPrice, String rowSaleType, Label lblMrpPrice,
																						TextField txtTax, Label lblTotal, Formatter formatter,
																						ObservableValue observable, String oldValue, String newValue) {
		// A discount above 100% is rejected and the field is cleared. Clearing it fires this
		// listener again, which then takes the empty-field branch and restores the row total.
		if (retVal.getValueDouble(txtDiscount) > 100) {
			alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
			txtDiscount.clear();
		} else if (txtDiscount.getText().isEmpty()) {
			txtDiscountInRs.setDisable(false);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
		} else {
			txtDiscountInRs.setDisable(true);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			// The percentage discount applies to the amount after tax. For example, 354 with 10%
			// off gives 318.6.
			double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	private void validateTaxAndRecalcRow(ReturnValue retVal, TextField txtTax, TextField txtQuantity,
																			 TextField txtPrice, String rowSaleType, Label lblMrpPrice,
																			 TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs,
																			 TextField txtDiscount, Label lblTotal, ObservableValue observable,
																			 String oldValue, String newValue) {
		// A tax rate above 100 is rejected and the field is cleared. The clear fires this listener
		// again, so the row is recalculated with zero tax.
		if (retVal.getValueDouble(txtTax) > 100) {
			alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
			txtTax.clear();
		} else {
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
			double afterTax = totalPrice + result;
			double afterDiscount;
			// A fixed discount takes priority. The percentage is used only when the fixed-amount
			// field is empty.
			if (txtDiscountInRs.getText().isEmpty()) {
				afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
			} else {
				afterDiscount = retVal.getValueDouble(txtDiscountInRs);
			}
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	/**
	 * This is the row recalculation run when quantity, price or other inputs change. It refreshes
	 * both the tax amount and the row total, using the same rules as the tax listener but without
	 * the range check.
	 */
	private static void recalcRowTaxAndTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
																					 String rowSaleType, Label lblMrpPrice, TextField txtTax,
																					 TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs,
																					 TextField txtDiscount, Label lblTotal, ObservableValue observable,
																					 String oldValue, String newValue) {
		double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
		double result;
		if ("3rd Schedule Goods".equals(rowSaleType)) {
			result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
					lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
		} else {
			result = totalPrice * retVal.getValueDouble(txtTax) / 100;
		}
		txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
		double afterTax = totalPrice + result;
		double afterDiscount;
		if (txtDiscountInRs.getText().isEmpty()) {
			afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
		} else {
			afterDiscount = retVal.getValueDouble(txtDiscountInRs);
		}
		lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
	}

}
