/*
 * Adds a scanned barcode to an invoice table as a row of live, editable controls, or raises the
 * quantity of rows already holding that barcode. For a new row it looks up the product, then fills
 * availability, sale price and purchase price in one of two ways. Batch-wise products take their
 * values from a chosen batch; other products take them from summed stock and the price list. It
 * then builds an InvoiceModel row and attaches listeners that recompute row and invoice totals,
 * binds the table columns, and for batch-wise products offers an autocomplete of batches that
 * still have stock. Every step shares the instance fields: the screen controls, the connection
 * holder, the translator and the alert helper. A separate check reports whether any stock row
 * exists for a product and batch pair.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Holds the controls of the invoice entry screen and the services used to fill them; the table,
 * total fields and invoice type box are read and written by the row-building logic below.
 */
public class InvoiceInsert {
	/**
	 * Its selected item is compared with the translated "retail" label to choose between
	 * sales_price and whole_sale_price for non-batch products.
	 */
	public JFXComboBox cboInvoiceType;
	private JFXTextField txtBarcode;
	private TableView<InvoiceModel> tblInvoice;
	private TableColumn clmNo;
	private TableColumn clmItemName;
	private TableColumn clmBatchNo;
	private TableColumn clmQuantity;
	private TableColumn clmQuantityAvailable;
	private TableColumn clmPurchasePrice;
	private TableColumn clmPrice;
	private TableColumn clmTax;
	private TableColumn clmTotal;
	private TableColumn clmLocation;
	private TableColumn clmComment;
	private TableColumn clmSelectRecord;
	private JFXTextField txtTotalAmount;
	private JFXTextField txtCharges;
	private JFXTextField txtAfterCharges;
	private JFXTextField txtDiscount;
	private JFXTextField txtDiscountInPercentage;
	private JFXTextField txtTax;
	private JFXTextField txtPaidAmount;
	private Model model;
	private Trans hTrans;
	private Alerts alerts;
	private Connection dbCon;

	/**
	 * Either creates a new row (first branch) or increments existing rows (else branch), and in
	 * both cases re-registers the key handlers for the charges, discount and paid-amount fields.
	 */
	private void textFieldInsideTable(String barcode) {
		SQL sql = new SQL(model);
		Formatter formatter = new Formatter();
		ReturnValue retVal = new ReturnValue();
		Func fn = new Func(model);
		if (!productWithoutBatchExists()) {
			// Filled and shown only when the product is batch-wise.
			JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();
			// Variables For Conditions
			int productId = 0;
			// Element of table
			Label lblBarcode = new Label(barcode);
			Label lblItemName = new Label();
			TextField txtBatchNo = new TextField();
			TextField txtQuantity = new TextField();
			Label lblAvailable = new Label();
			Label lblPurPrice = new Label();
			TextField txtPrice = new TextField();
			TextField txtTax = new TextField();
			Label lblTotal = new Label();
			Label lblLocation = new Label();
			Label lblComment = new Label();
			MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
			// If no product has this barcode, productId stays 0 and the name, location and tax
			// fields stay empty.
			try (java.sql.Connection con = dbCon.getConnection();
					PreparedStatement ps = con
							.prepareStatement("SELECT id, p_name,tax, location FROM tbl_product WHERE barcode = ?")) {
				ps.setString(1, barcode);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					productId = rs.getInt("id");
					lblItemName.setText(rs.getString("p_name"));
					lblLocation.setText(rs.getString("location"));
					// The null check keeps the tax field empty for a NULL column, because
					// getDouble would return 0 for it.
					if (rs.getString("tax") != null) {
						txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
					}
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
			// A disabled batch field marks the product as non-batch; the check at the disable test
			// below relies on this flag to pick the summed-stock pricing path.
			if (!productIsBatchwise(productId)) {
				txtBatchNo.setDisable(true);
			} else if (!productExistsInTable()) {
				try (java.sql.Connection con = dbCon.getConnection()) {
					// Takes the first batch, in result order, whose summed quantity is positive,
					// and loads its details; the break stops after that one batch.
					ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s "
							+ "WHERE product_id = '" + productId + "' GROUP BY BATCH_NO");
					while (rs.next()) {
						if (rs.getDouble("qty") > 0) {
							txtBatchNo.setText(rs.getString("batch_no"));
							calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice,
									txtTax, lblTotal, lblPurPrice, lblComment);
							break;
						}
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			}
			if (txtBatchNo.isDisable()) {
				try (java.sql.Connection con = dbCon.getConnection()) {
					// The query aggregates without grouping, so it yields a single row; a NULL sum
					// reads as 0 through getDouble and so falls into the zero-stock branch.
					ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s "
							+ "WHERE product_id = '" + productId + "'");
					while (rs.next()) {
						// For example, stock rows of +10 and -4 sum to 6, which is shown as
						// available; a sum of 0 or less shows an error and clears the row fields.
						if (rs.getDouble("qty") > 0) {
							lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
							try (java.sql.Connection con2 = dbCon.getConnection()) {
								ResultSet rsPriceList = dbCon.csExecuteQuery(con2,
										"SELECT p.purchase_price, p.sales_price, p.whole_sale_price, "
												+ "p.comment FROM tbl_price_list AS p WHERE p_id = '" + productId + "'");
								// Only the first price-list row for the product is used.
								if (rsPriceList.next()) {
									lblComment.setText(rsPriceList.getString("comment"));
									if (cboInvoiceType.getSelectionModel().getSelectedItem() == hTrans.trans("retail"))
										txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price"))
												.toPlainString());
									else
										txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price"))
												.toPlainString());
								}
							} catch (SQLException ex) {
								Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
							}
							try (java.sql.Connection con2 = dbCon.getConnection()) {
								// Weighted average cost over incoming stock only: 10 units at 5
								// and 30 at 7 give (50 + 210) / 40 = 6.5. The CASE returns 0
								// instead of dividing by a zero sum.
								String sqlPurPrice = "SELECT CASE WHEN SUM(s.quantity) > 0 THEN "
										+ "(SUM(s.quantity * s.pur_price) / SUM(s.quantity)) ELSE 0 END AS pur_price FROM tbl_stock AS s "
										+ "WHERE s.product_id = " + productId + " And stock_type NOT IN ('Invoice', "
										+ "'Invoice Return', 'Stock Out', 'Purchase Return')";
								ResultSet rsPurPrice = dbCon.csExecuteQuery(con2, sqlPurPrice);
								if (rsPurPrice.next())
									lblPurPrice.setText(formatter.getAmtVal(rsPurPrice.getDouble("pur_price")).toPlainString());
							} catch (SQLException ex) {
								Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
							}
						} else {
							alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
							txtBatchNo.clear();
							lblAvailable.setText("");
							txtQuantity.clear();
							txtPrice.clear();
							lblPurPrice.setText("");
							lblTotal.setText("");
							lblComment.setText("");
						}
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			}
			// Moves Cursor
			fn.swichFocues(txtBarcode, null, txtQuantity, txtBatchNo, txtPrice, txtQuantity, txtTax);
			// Send details to InvoiceModel
			ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
			// Available quantity is passed twice, once as the label and once as a number parsed
			// from its text.
			sel.add(new InvoiceModel(productId, lblBarcode, lblItemName, txtBatchNo, txtQuantity, lblAvailable,
					retVal.getValuDouble(lblAvailable.getText()), lblPurPrice, txtPrice, txtTax, lblTotal, lblLocation,
					lblComment, btnDelete));
			tblInvoice.setItems(sel);
			InputRestrict input = new InputRestrict();
			input.setFloatingPointValidation(txtQuantity);
			input.setFloatingPointValidation(txtPrice);
			input.setFloatingPointValidation(txtTax);
			// Effectively final copy for use inside the listeners
			int productIdFinal = productId;
			// Quantity Listener
			txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$13(
					productIdFinal, txtBatchNo, retVal, txtQuantity, lblAvailable, formatter, txtPrice, txtTax, lblTotal,
					observable, oldValue, newValue));
			// Set after the quantity listener is attached so that the listener computes this row's
			// total; rows without availability start with an empty quantity.
			if (!lblAvailable.getText().isEmpty())
				txtQuantity.setText(String.valueOf(1));
			txtQuantity.setOnKeyPressed(event -> _lambda$textFieldInsideTable$14(event));
			// Sums the total labels of all rows. For example, totals of 10.00 and 25.50 give
			// 35.50, and with charges of 5 the after-charges field shows 40.50. Both fields are
			// rewritten on each pass, so they end up with the full sum.
			double TotalAmount = 0;
			ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
			for (InvoiceModel model1 : sel1) {
				TotalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
				txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
				txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
			}
			// Price Listener
			txtPrice.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$15(retVal,
					txtQuantity, txtPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));
			// Tax Listener
			txtTax.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$16(retVal,
					txtTax, txtQuantity, txtPrice, lblTotal, formatter, observable, oldValue, newValue));
			txtTax.setOnKeyPressed(event -> _lambda$textFieldInsideTable$17(btnDelete, event));
			// Charges Listener
			txtCharges.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$18(
					formatter, retVal, observable, oldValue, newValue));
			// Total Amount Listener
			lblTotal.textProperty().addListener((observable, oldValue, newValue) -> _lambda$textFieldInsideTable$19(retVal,
					formatter, observable, oldValue, newValue));
			// Delete button handler
			btnDelete.setOnMouseClicked(event -> _lambda$textFieldInsideTable$20(retVal, formatter, event));
			// Listen to the Table if any change occurs in model then it will scroll down
			tblInvoice.getItems().addListener((ListChangeListener.Change<? extends InvoiceModel> change) -> {
				change.next();
				int size = tblInvoice.getItems().size();
				if (size > 0) {
					tblInvoice.scrollTo(size - 1);
				}
			});
			// Serial number column
			TableViewSerialNo views = new TableViewSerialNo();
			// link all columns to their properties
			clmNo.setCellFactory(views.new LineNumbersCellFactory<>());
			// Each name must match a property or getter on InvoiceModel, because
			// PropertyValueFactory looks up xxxProperty() and then getXxx() by reflection.
			clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
			clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
			clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
			clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
			clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
			clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
			clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
			clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
			clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
			clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
			clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
			btnDelete.setOnKeyPressed(event -> _lambda$textFieldInsideTable$22(event));
			// Builds one autocomplete entry per batch, each showing the batch number stretched to
			// the left and its quantity on the right.
			if (productIsBatchwise(productId)) {
				try (java.sql.Connection con = dbCon.getConnection()) {
					ArrayList<HBox> list = new ArrayList<HBox>();
					ResultSet rs = dbCon.csExecuteQuery(con,
							"SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
					while (rs.next()) {
						HBox hbx = new HBox();
						Label lblBatchNo = new Label(rs.getString("batch_no"));
						Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
						lblBatchNo.setMaxWidth(Double.MAX_VALUE);
						HBox.setHgrow(lblBatchNo, Priority.ALWAYS);
						hbx.getChildren().addAll(lblBatchNo, lblQty);
						list.add(hbx);
					}
					sql.setAutoList1(txtBatchNo, list, batchNoAutoList, () -> {
						// Keep only the batch number in front of the separator
						String text = txtBatchNo.getText();
						// Keeps the text before the first "ˑ"; text without that character is kept
						// whole.
						String[] textParts = text.split("ˑ");
						txtBatchNo.setText(textParts[0]);
						batchNoAutoList.hide();
						// A non-empty batch reloads availability and prices for it, and an empty
						// one clears the dependent fields.
						if (!txtBatchNo.getText().isEmpty()) {
							calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtPrice,
									txtTax, lblTotal, lblPurPrice, lblComment);
						} else {
							lblAvailable.setText("");
							txtQuantity.clear();
							txtPrice.clear();
							lblPurPrice.setText("");
							lblTotal.setText("");
							lblComment.setText("");
						}
					});
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			}
		} else {
			// Adds retVal.getValuInt("1") to the quantity of each row whose barcode matches, and
			// writes the sum back as the text of that row's quantity control.
			int rowCount = tblInvoice.getItems().size();
			for (int i = 0; i < rowCount; i++) {
				InvoiceModel model = tblInvoice.getItems().get(i);
				if (model.getClmBarCode().getText().equals(barcode)) {
					model.getClmQty().setText(String.valueOf(
							retVal.getValuDouble(model.getClmQty()) + retVal.getValuInt("1")));
				}
			}
		}
		// Charges Field Event
		txtCharges.setOnKeyPressed(event -> _lambda$textFieldInsideTable$24(event));
		// Discount in Percentage Field Event
		txtDiscountInPercentage.setOnKeyPressed(event -> _lambda$textFieldInsideTable$25(event));
		// Discount Field Event
		txtDiscount.setOnKeyPressed(event -> _lambda$textFieldInsideTable$26(event));
		// Paid Amount Field Event
		txtPaidAmount.setOnKeyPressed(event -> _lambda$textFieldInsideTable$27(event));
	}

	/**
	 * Returns true once any stock row matches both the product id and the batch number. It returns
	 * false when none match, or when a SQL error occurs, which is logged.
	 */
	private boolean productWithBatchExistsInDb(int productId, String batch) {
		try (java.sql.Connection con = dbCon.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock as s "
						+ "WHERE product_id = '" + productId + "' AND batch_no = ?")) {
			ps.setString(1, batch);
			ResultSet rs = ps.executeQuery();
			// The loop returns on the first row, so it behaves as a single existence test.
			while (rs.next()) {
				return true;
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}

}
