/*
 * Drives an invoice entry form: totals, discount, tax and payable amounts are recalculated as
 * fields change, every table row is repriced from the database when the invoice type switches, and
 * a scanned barcode becomes a table row once the product is found with stock. otherVariableAction
 * sets up autofill, the date picker, input validation and all listeners. It reads the controls and
 * the model, hTrans, alerts and dbCon fields, so these must be assigned before it runs. isEdit and
 * editInvoiceId decide whether repricing first looks up prices saved on the invoice being edited.
 * Database failures are logged, not thrown.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class InvoiceInsert {

	private JFXDatePicker date;
	/**
	 * Shows "cash" or "bank"; its selection controls whether hbxbankdetails is visible.
	 */
	public JFXComboBox cboInvoiceType;
	public JFXComboBox cboInvoiceOn;
	public HBox hbxbankdetails;
	private JFXTextField txtBarcode;
	private JFXButton btnAddCustomer;
	private TableView<InvoiceModel> tblInvoice;
	/**
	 * txtTotalAmount, txtAfterCharges, txtPayable and txtTotalBalance are set to read-only in
	 * otherVariableAction and are filled by listeners; the other amount fields take user input
	 * restricted to floating point values.
	 */
	private JFXTextField txtTotalAmount;
	private JFXTextField txtCharges;
	private JFXTextField txtAfterCharges;
	private JFXTextField txtDiscount;
	private JFXTextField txtDiscountInPercentage;
	private JFXTextField txtTax;
	private JFXTextField txtPayable;
	private JFXTextField txtPaidAmount;
	private JFXTextField txtTotalBalance;

	/**
	 * When true, repricing first takes the price stored for editInvoiceId's detail rows, so an
	 * edited invoice keeps its saved prices.
	 */
	public boolean isEdit;
	public int editInvoiceId;

	private Model model;
	private Trans hTrans;
	private Alerts alerts;
	private Connection dbCon;

	private void otherVariableAction() {
		customerAutoFill();
		bankAutoFill();
		salesmanAutoFill();

		Func fn = new Func(model);
		SQL sql = new SQL(model);
		fn.showDateOnClicked(date);
		sql.configDatePicker(date);
		date.setValue(LocalDate.now());

		productAndBarcodeAutofill();

		cboInvoiceOn.setOnAction(event -> {
			// Only an item identical to the translated "cash" or "bank" value changes visibility;
			// any other selection leaves the bank panel as it was.
			if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
				hbxbankdetails.setVisible(false);
			} else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
				hbxbankdetails.setVisible(true);
			}
		});
		// Computed fields are made read-only and skipped in the tab order so keyboard entry moves
		// only between editable inputs.
		txtAfterCharges.setEditable(false);
		txtTotalAmount.setEditable(false);
		txtPayable.setEditable(false);
		txtTotalBalance.setEditable(false);

		txtTotalAmount.setFocusTraversable(false);
		txtAfterCharges.setFocusTraversable(false);
		txtPayable.setFocusTraversable(false);
		txtTotalBalance.setFocusTraversable(false);

		InputRestrict input = new InputRestrict();
		ReturnValue rv = new ReturnValue();
		input.setFloatingPointValidation(txtCharges);
		input.setFloatingPointValidation(txtPaidAmount);
		input.setFloatingPointValidation(txtDiscount);
		input.setFloatingPointValidation(txtDiscountInPercentage);
		input.setFloatingPointValidation(txtTax);
		Formatter formatter = new Formatter();
		// Each editable amount field gets a listener that delegates to its own handler, sharing
		// one ReturnValue and one Formatter instance.
		txtDiscount.textProperty().addListener((observable, oldValue, newValue) ->
				_lambda$otherVariableAction$29(rv, formatter, observable, oldValue, newValue));
		// Recomputes payable whenever the after-charges text is invalidated. With no percentage:
		// total 100, charges 10 and discount 5 give value 105; 10% tax adds 10.5, so payable is
		// 115.5.
		txtAfterCharges.textProperty().addListener(observable -> {
			if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
				double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
				double result = (value * rv.getValuDouble(txtTax)) / 100;
				txtPayable.setText(formatter.getAmtVal(result + value).toPlainString());
			} else {
				// Discount by percentage
				double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
				double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
				double result = (value * rv.getValuDouble(txtTax)) / 100;
				txtPayable.setText(formatter.getAmtVal(result + value).toPlainString());

			}
		});
		txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) ->
				_lambda$otherVariableAction$31(formatter, rv, observable, oldValue, newValue));
		txtPayable.textProperty().addListener((observable, oldValue, newValue) ->
				_lambda$otherVariableAction$32(formatter, rv, observable, oldValue, newValue));
		txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) ->
				_lambda$otherVariableAction$33(rv, formatter, observable, oldValue, newValue));
		txtTax.textProperty().addListener((observable, oldValue, newValue) ->
				_lambda$otherVariableAction$34(rv, formatter, observable, oldValue, newValue));

		// Repricing overwrites each row's price text. If every lookup finds nothing or fails, the
		// row keeps its previous price.
		cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue) -> {
			// Reprice the rows when the invoice type changes
			if (!tblInvoice.getItems().isEmpty()) {
				ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
				int count = sel.size();
				for (int i = 0; i < count; i++) {
					InvoiceModel model = sel.get(i);
					//New
					if (!isEdit) {
						// *******************************
						//                              *
						//  Add new invoice             *
						//                              *
						// *******************************
						try (java.sql.Connection con = dbCon.getConnection()) {
							PreparedStatement ps4 = con.prepareStatement("" +
									"SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment " +
									"FROM tbl_price_list as p where p_id = ? " +
									"AND batch_no = ?");
							ps4.setString(1, String.valueOf(model.getProductId()));
							ps4.setString(2, model.getClmBatchNo().getText());
							ResultSet rs4 = ps4.executeQuery();
							if (rs4.next()) {
								// Retail uses sales_price; any other type uses whole_sale_price.
								if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
									model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
								} else {
									model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
								}
							} else {

								// Check from stock
								try (java.sql.Connection con1 = dbCon.getConnection()) {
									PreparedStatement ps5 = con1.prepareStatement("" +
											"SELECT pl.sales_price, pl.whole_sale_price " +
											"FROM tbl_stock as s " +
											"LEFT JOIN tbl_price_list AS pl " +
											"ON s.product_id = pl.p_id " +
											"WHERE product_id = ? " +
											"AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
											"ORDER BY Date DESC , ID DESC LIMIT 1");
									ps5.setString(1, String.valueOf(model.getProductId()));
									ResultSet rs5 = ps5.executeQuery();
									if (rs5.next()) {
										if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
											model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
										} else {
											model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
										}
									}
								}catch (SQLException ex){
									Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
								}
							}
						} catch (SQLException ex) {
							Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
						}

					} else if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail")) {
						try (java.sql.Connection con = dbCon.getConnection()) {
							PreparedStatement ps5 = con.prepareStatement("" +
									"SELECT price " +
									"FROM tbl_invoice_detail AS invd " +
									"LEFT JOIN tbl_invoice AS inv " +
									"ON inv.id = invd.invoice_id " +
									"WHERE price IS NOT NULL AND invoice_type = 'Retail' " +
									"and inv.id = ? and product_id = ? " +
									"AND batch_no = ?");
							ps5.setInt(1, editInvoiceId);
							ps5.setString(2, String.valueOf(model.getProductId()));
							ps5.setString(3, model.getClmBatchNo().getText());
							ResultSet rs5 = ps5.executeQuery();
							if (rs5.next()) {
								// Retail
								model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price")).toPlainString());
							} else {
								// Price list
								try (java.sql.Connection con1 = dbCon.getConnection()) {
									PreparedStatement ps4 = con1.prepareStatement("" +
											"SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment " +
											"FROM tbl_price_list as p where p_id = ? " +
											"AND batch_no = ?");
									ps4.setString(1, String.valueOf(model.getProductId()));
									ps4.setString(2, model.getClmBatchNo().getText());
									ResultSet rs4 = ps4.executeQuery();
									if (rs4.next()) {
										model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
									} else {

										// get from stock
										try (java.sql.Connection con2 = dbCon.getConnection()) {
											PreparedStatement ps6 = con2.prepareStatement("" +
													"SELECT pl.sales_price, pl.whole_sale_price " +
													"FROM tbl_stock as s " +
													"LEFT JOIN tbl_price_list AS pl " +
													"ON s.product_id = pl.p_id " +
													"WHERE product_id = ? " +
													"AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
													"ORDER BY Date DESC , ID DESC LIMIT 1");
											ps6.setString(1, String.valueOf(model.getProductId()));
											ResultSet rs6 = ps6.executeQuery();
											if (rs6.next()) {
												model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
											}
										}catch (SQLException ex){
											Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
										}
									}
								}catch (SQLException ex){
									Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
								}
							}
						} catch (SQLException ex) {
							Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
						}

					} else {
						try (java.sql.Connection con = dbCon.getConnection()) {
							PreparedStatement ps5 = con.prepareStatement("" +
									"SELECT price " +
									"FROM tbl_invoice_detail AS invd " +
									"LEFT JOIN tbl_invoice AS inv " +
									"ON inv.id = invd.invoice_id " +
									"WHERE price IS NOT NULL AND invoice_type = " +
									"'Whole Sale' and inv.id = ? and product_id = ? " +
									"AND batch_no = ?");
							ps5.setInt(1, editInvoiceId);
							ps5.setString(2, String.valueOf(model.getProductId()));
							ps5.setString(3, model.getClmBatchNo().getText());
							ResultSet rs5 = ps5.executeQuery();
							if (rs5.next()) {
								// Whole sale
								model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price")).toPlainString());
							} else {
								// Price list
								try (java.sql.Connection con1 = dbCon.getConnection()) {
									PreparedStatement ps4 = con1.prepareStatement("" +
											"SELECT p.whole_sale_price FROM tbl_price_list as p " +
											"where p_id = ? " +
											"AND batch_no = ?");
									ps4.setString(1, String.valueOf(model.getProductId()));
									ps4.setString(2, model.getClmBatchNo().getText());
									ResultSet rs4 = ps4.executeQuery();
									if (rs4.next()) {
										model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
									} else {

										// get from stock
										try (java.sql.Connection con2 = dbCon.getConnection()) {
											PreparedStatement ps6 = con2.prepareStatement("" +
													"SELECT pl.whole_sale_price " +
													"FROM tbl_stock as s " +
													"LEFT JOIN tbl_price_list AS pl " +
													"ON s.product_id = pl.p_id " +
													"WHERE product_id = ? " +
													"AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
													"ORDER BY Date DESC , ID DESC LIMIT 1");
											ps6.setString(1, String.valueOf(model.getProductId()));
											ResultSet rs6 = ps6.executeQuery();
											if (rs6.next()) {
												model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
											}
										}catch (SQLException ex){
											Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
										}
									}
								}catch (SQLException ex){
									Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
								}
							}
						} catch (SQLException ex) {
							Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
						}

					}
				}
			}

		});
		btnAddCustomer.setOnAction(event -> _lambda$otherVariableAction$37(event));
	}

	/**
	 * Adds the scanned product to the table if it exists and has positive stock, otherwise alerts;
	 * the barcode field is cleared in every branch so the next scan starts empty.
	 */
	private void checkProductAvailQty() {
		// Keep only the last part of a scanned barcode
		String text = txtBarcode.getText();
		// The loop writes each part in turn, so only the text after the last separator remains;
		// text without a separator is kept whole.
		String[] textParts = text.split("ˑ");
		for (String textPart : textParts) {
			txtBarcode.setText(textPart);
		}
		if (productExists()) {
			// available
			if (productQuantityAvailable() > 0.0) {
				// The barcode is passed to textFieldInsideTable before the field is cleared,
				// because the field is cleared straight after.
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
		// set focus
		Platform.runLater(() -> {
			tblInvoice.getSelectionModel().selectLast();
			ObservableList<InvoiceModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
			for (InvoiceModel model : selected) {
				if (productIsBatchwise(model.getProductId())) {
					model.getClmQty().requestFocus();
				}
			}
		});
	}

	/**
	 * Returns true if at least one product has this barcode. A database error also returns false,
	 * so it is reported as a missing product.
	 */
	private boolean productExists() {
		String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
		try (java.sql.Connection con = dbCon.getConnection()) {
			PreparedStatement ps = con.prepareStatement(qry);
			ps.setString(1, txtBarcode.getText());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}

	private double productQuantityAvailable() {
		double quantity = 0;
		// SUM over no matching rows yields SQL NULL, which getDouble reads as 0, so a product
		// without stock returns 0.
		String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode = ?";
		try (java.sql.Connection con = dbCon.getConnection()) {
			PreparedStatement ps = con.prepareStatement(qry);
			ps.setString(1, txtBarcode.getText());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				quantity = rs.getDouble("qty");
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return quantity;
	}

}
