/*
 * Saves a sales invoice entered in a JavaFX form, either as a new invoice or as an edit of an
 * existing one. savePrintInvoice is the entry point. It validates the rows, checks batch numbers
 * and, when the expiry setting is on, expiry dates, and then chooses a save path by edit mode and
 * customer. Each path writes the invoice and its detail rows. It then adds customer-ledger, bank
 * or cash-register entries, updates stock and can print the bill on a LoadingBar task. Editing
 * removes the invoice's ledger entries and renumbers later detail and stock rows so the edited
 * rows fit before them.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class InvoiceInsert {

	private final StackPane view;
	private JFXTextField txtSalesMan, txtCustomerName;
	public JFXComboBox cboInvoiceOn;
	private TableView<InvoiceModel> tblInvoice;
	private JFXTextField txtPaidAmount;
	private JFXTextField txtTotalBalance;
	public StackPane root;
	public Pane paneEdit;
	/**
	 * Set as a side effect of the getInvoiceId() call after saveInvoice(); the later ledger, stock
	 * and print calls read it from here.
	 */
	private int invoiceId = 0;
	/**
	 * variable for Edit invoice
	 */
	public boolean isEdit;
	/**
	 * Id of the invoice being edited; savePrintInvoice passes it to editInvoice only when isEdit
	 * is true.
	 */
	public int editInvoiceId;
	private Model model;

	private Trans hTrans;

	private Alerts alerts;
	private Connection dbCon;

	/**
	 * New-invoice path for a sale with no customer name, so no customer-ledger entry is written.
	 * savePrintInvoice has already rejected this case when the total balance is nonzero.
	 */
	private void saveWhenCustomerIsEmpty(boolean printStatus) {
		ReturnValue retVal = new ReturnValue();
		if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
			alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
		} else if (checkProductWiseQty()) {
			// If the invoice header cannot be saved, nothing else is written and the form keeps
			// its data.
			if (!saveInvoice())
				return;
			getInvoiceId();
			saveInvoiceDetails(invoiceId, 0);
			// A bank or cash entry is made only for the chosen payment type and only when
			// something was paid. The 0 id argument is what this new-invoice path passes, where
			// editInvoice passes the ids it looked up.
			if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
					&& retVal.getValuDouble(txtPaidAmount) != 0.0) {
				bankLedger(invoiceId, 0);
			} else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
					&& retVal.getValuDouble(txtPaidAmount) != 0) {
				cashRegister(invoiceId, 0);
			}
			updateStock();
			insertCompleteStock(invoiceId, 0);
			alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
			if (printStatus) {
				LoadingBar loadingBar = new LoadingBar(this.model);
				view.getChildren().add(loadingBar.getView());
				// The bill is built inside the loading bar's task. The lambda reads invoiceId and
				// the customer text when it runs, not when it is created.
				loadingBar.task(view, () -> createInvoiceBill(invoiceId, txtCustomerName.getText()));
			}
			clearFields(false);
			salesmanAutoFill();
			model.getBtnRefresh().fire();

			// Deferred with runLater so the autofill lists reload after the current event
			// handling, once the fields are cleared and the refresh has fired.
			Platform.runLater(() -> {
				productAndBarcodeAutofill();
				customerAutoFill();
			});
		}
	}

	/**
	 * Same flow as saveWhenCustomerIsEmpty, plus a customer-ledger entry whenever a balance is
	 * left unpaid. For example, a total balance of 150.0 writes a ledger entry, while 0.0 skips
	 * it.
	 */
	private void saveWhenCustomerNotEmpty(boolean printStatus) {
		ReturnValue retVal = new ReturnValue();
		if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
			alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
		} else if (checkProductWiseQty()) {
			if (!saveInvoice())
				return;
			getInvoiceId();
			saveInvoiceDetails(invoiceId, 0);
			if (retVal.getValuDouble(txtTotalBalance) != 0.0) {
				customerLedger(invoiceId, 0);
			}
			if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
					&& retVal.getValuDouble(txtPaidAmount) != 0.0) {
				bankLedger(invoiceId, 0);
			} else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
					&& retVal.getValuDouble(txtPaidAmount) != 0) {
				cashRegister(invoiceId, 0);
			}
			updateStock();
			insertCompleteStock(invoiceId, 0);

			alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
			if (printStatus) {
				LoadingBar loadingBar = new LoadingBar(this.model);
				view.getChildren().add(loadingBar.getView());
				loadingBar.task(view, () -> createInvoiceBill(invoiceId, txtCustomerName.getText()));
			}
			clearFields(false);
			salesmanAutoFill();
			model.getBtnRefresh().fire();

			Platform.runLater(() -> {
				productAndBarcodeAutofill();
				customerAutoFill();
			});
		}
	}

	/**
	 * Checks run in a set order and stop early through &&. The expiry prompt appears only after
	 * every batch number is found. No save happens if the user declines the prompt.
	 */
	private void savePrintInvoice(Event event, boolean printStatus) {
		ReturnValue retVal = new ReturnValue();
		if (isNotFieldsEmpty() && compareBatchNo() && compareExpiryDate(event)) {
			// An unpaid balance needs a named customer to record it against, so a walk-in sale
			// must have a zero balance.
			if (txtCustomerName.getText().isEmpty() && retVal.getValuDouble(txtTotalBalance) != 0.0) {
				alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
			} else if (!isEdit) {
				// Both branches reject an unknown bank before any write. A customer name that is
				// not found is also rejected. An empty name goes to the no-ledger path.
				if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
					alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
				} else if (txtCustomerName.getText().isEmpty()) {
					saveWhenCustomerIsEmpty(printStatus);
				} else if (isCustomerIsExit()) {
					saveWhenCustomerNotEmpty(printStatus);
				} else {
					alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
				}
			} else {
				if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
					alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
				} else if (txtCustomerName.getText().isEmpty()) {
					editInvoice(editInvoiceId, printStatus, false);
				} else if (isCustomerIsExit()) {
					editInvoice(editInvoiceId, printStatus, true);
				} else {
					alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
				}
			}
		}
	}

	/**
	 * Returns false and shows one numbered message listing every table row whose product and batch
	 * number have no tbl_stock row. With two such rows, the message has lines "1. ..." and "2.
	 * ...".
	 */
	private boolean compareBatchNo() {
		SQL sql = new SQL(this.model);
		String msg = "";
		int num = 0;
		int index = 0;
		// fetch all rows and colomns from tblInvoice
		ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
		int rows = tblInvoice.getItems().size(); // rows count
		// iterate all rows and colomns from tblInvoice
		for (int j = 0; j < rows; j++) {
			InvoiceModel model = sel.get(j); // get data of the current tblInvoice row
			// One connection per table row. A SQL failure is only logged and adds nothing to the
			// message, so that row counts as found.
			try (java.sql.Connection con = dbCon.getConnection();
					PreparedStatement ps = con
							.prepareStatement("SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ?")) {
				ps.setObject(1, model.getProductId());
				ps.setString(2, model.getClmBatchNo().getText());
				ResultSet resultSet = ps.executeQuery();
				if (!resultSet.next()) {
					num++;
					msg += num + ". Batch No \"" + model.getClmBatchNo().getText() + "\" of the Product \""
							+ model.getClmProduct().getText() + "\" does not exists\n";
				}
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}

		}
		if (!msg.isEmpty()) {
			alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true without checking anything unless a tbl_setting row has expiry_status equal to
	 * the translated "on". It also returns true after a logged SQL error.
	 */
	private boolean compareExpiryDate(Event event) {
		try (java.sql.Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon
					.csExecuteQuery(con,
							"SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
			if (rs.next()) {
				SQL sql = new SQL(this.model);
				String msg = "";
				int num = 0;
				int index = 0;
				// fetch all rows and colomns from tblInvoice
				ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
				int rows = tblInvoice.getItems().size(); // rows count
				// iterate all rows and colomns from tblInvoice
				for (int j = 0; j < rows; j++) {
					InvoiceModel model = sel.get(j); // get data of the current tblInvoice row
					try (java.sql.Connection con1 = dbCon.getConnection();
							PreparedStatement ps = con1.prepareStatement(
									"SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ? and batch_no != ''")) {
						ps.setObject(1, model.getProductId());
						ps.setString(2, model.getClmBatchNo().getText());
						ResultSet resultSet = ps.executeQuery();
						if (resultSet.next() && resultSet.getDate("expiry_date") != null) {
							// Expired means strictly before today, so a batch expiring today
							// passes.
							if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
								num++;
								msg += num + ". Product you entered \"" + model.getClmProduct().getText()
										+ "\" is expired. Would you like to continue?\n";
							}
						}
					} catch (SQLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}
				}
				if (!msg.isEmpty()) {
					// The user's answer decides the result. Returning false makes savePrintInvoice
					// stop without saving. The callback consumes the triggering event.
					boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg,
							() -> event.consume());
					return status;
				}
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return true;
	}

	/**
	 * Rewrites an invoice in place and keeps its id. isCustomerEnter is true only when the
	 * customer name matched a known customer, and only then can a customer-ledger entry be
	 * written.
	 */
	private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
		if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
			alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
		} else if (checkProductWiseQty()) {
			ReturnValue rv = new ReturnValue();
			int tableRow = tblInvoice.getItems().size(); // Get the Current table rows
			// getInvoiceIdAndRowCount is called twice, once for the key and once for the row
			// count. Both values are read before anything is deleted.
			int invoiceRowId = getInvoiceIdAndRowCount(invoiceId).getKey();
			int invoiceRow = getInvoiceIdAndRowCount(invoiceId).getValue();
			// The cash-register, bank-statement and customer-ledger ids are looked up before
			// deleteInvoiceContainData removes those entries. They are later passed to the ledger
			// writers in place of the 0 used by new invoices.
			int cashRegisterId = getCashRegistId(invoiceId);
			int bankStatementId = getBankStatementId(invoiceId);
			int customerLedgerId = getCustomerLedgerId(invoiceId);
			int invoiceMaxId = getMaxInvoiceId(invoiceId);
			int stockMaxId = getMaxStockId(invoiceId);

			updateOverallStock(); // Update the stock of all table before delete the invoice row

			// Read after updateOverallStock and before any delete. The key becomes the pKey for
			// the tbl_stock renumbering.
			int stockId = getStockIdAndRowCount(invoiceId).getKey();
			int stockRow = getStockIdAndRowCount(invoiceId).getValue();

			deleteInvoiceContainData(invoiceId);

			// Renumbering must come before saveInvoiceDetails and insertCompleteStock. It clears
			// the ids from the invoice's first row onward, and those writers receive that same
			// first id.
			reInsertDataInTable("tbl_invoice_detail", invoiceMaxId, invoiceRow, invoiceRowId);
			reInsertDataInTable("tbl_stock", stockMaxId, stockRow, stockId);

			saveInvoiceDetails(invoiceId, invoiceRowId);
			updateInvoice(invoiceId);
			insertCompleteStock(invoiceId, stockId);
			updateStock();
			if (isCustomerEnter) {
				if (rv.getValuDouble(txtTotalBalance) != 0.0) {
					customerLedger(invoiceId, customerLedgerId);
				}
			}
			if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
					&& rv.getValuDouble(txtPaidAmount) != 0) {
				bankLedger(invoiceId, bankStatementId);
			} else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
					&& rv.getValuDouble(txtPaidAmount) != 0) {
				cashRegister(invoiceId, cashRegisterId);
			}
			alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
			if (printStatus) {
				LoadingBar loadingBar = new LoadingBar(this.model);
				view.getChildren().add(loadingBar.getView());
				loadingBar.task(view, () -> createInvoiceBill(invoiceId, txtCustomerName.getText()));
			}
			clearFields(false);
			// Unlike the new-invoice paths, an edit closes the edit pane and removes this view
			// from root after the save.
			paneEdit.setVisible(false);
			root.getChildren().remove(view);
			model.getBtnRefresh().fire();
		}
	}

	// Copies the rows after maxOrderId with their ids shifted by the change in row count,
	// deletes the rows from pKey on, then inserts the copies.
	private void reInsertDataInTable(String tableName, int maxOrderId, int tblRow, int pKey) {
		try {
			int tableRow = tblInvoice.getItems().size(); // Get the Current table rows
			// tblRow is the old row count and tableRow the new one. For example, with tblRow 3,
			// tableRow 5, maxOrderId 20 and pKey 18, rows 21 and 22 are copied as 23 and 24, ids
			// 18 and up are deleted, and the copies go back in, which leaves 18 to 22 for the five
			// new rows.
			if (tableRow > tblRow) {
				// get invoice line from table
				PreparedStatement statement = null;
				try (java.sql.Connection con = dbCon.getConnection()) {
					ResultSet rs = dbCon.csExecuteQuery(con,
							"SELECT * FROM " + tableName + " WHERE id > '" + maxOrderId + "'");
					ResultSetMetaData metaData = rs.getMetaData();
					String columnName = "";
					String value = "";
					// Builds the column list and an equal number of ? placeholders from the result
					// set's own metadata, so the INSERT matches whatever columns the table has.
					// The trailing ", " is cut off with substring.
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						columnName += metaData.getColumnName(i) + ", ";
						value += "?, ";
					}
					String qury = "INSERT INTO " + tableName + " (" + columnName.substring(0, columnName.length() - 2)
							+ ") VALUES (" + value.substring(0, value.length() - 2) + ")";
					statement = dbCon.getConnection().prepareStatement(qury);
					while (rs.next()) {
						for (int i = 1; i <= metaData.getColumnCount(); i++) {
							Object cell = rs.getObject(metaData.getColumnName(i));
							// Only the column named exactly "ID" is shifted. Every other column is
							// copied as read, and nulls are bound with the column's SQL type.
							if (metaData.getColumnName(i).equals("ID")) {
								statement.setInt(i, rs.getInt(metaData.getColumnName(i)) + (tableRow - tblRow));
							} else if (cell == null) {
								statement.setNull(i, metaData.getColumnType(i));
							} else
								statement.setObject(i, cell);
						}
						statement.addBatch();
					}
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					return;
				}
				// The delete runs only after all copies are batched, so the rows it removes are
				// already held in the batch.
				PreparedStatement ps = dbCon.prepareStatement("DELETE FROM " + tableName
						+ " WHERE id >= " + pKey);
				ps.executeUpdate();
				ps.getConnection().close();
				// If the select or the prepare failed, the method has already returned, so no
				// rows are deleted.
				if (statement != null) {
					statement.executeBatch();
					statement.getConnection().close();
				}
			} else {
				// get invoice line from table
				PreparedStatement statement = null;
				// Shrinking case, where the table has no more rows than before. Later ids move
				// down by the difference. With tblRow 5, tableRow 3 and maxOrderId 20, row 21
				// becomes 19. When the counts are equal, the ids stay the same.
				try (java.sql.Connection con = dbCon.getConnection()) {
					ResultSet rs = dbCon.csExecuteQuery(con,
							"SELECT * FROM " + tableName + " WHERE id > '" + maxOrderId + "'");
					ResultSetMetaData metaData = rs.getMetaData();
					String columnName = "";
					String value = "";
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						columnName += metaData.getColumnName(i) + ", ";
						value += "?, ";
					}
					String qury = "INSERT INTO " + tableName + " (" + columnName.substring(0, columnName.length() - 2)
							+ ") VALUES (" + value.substring(0, value.length() - 2) + ")";
					statement = dbCon.getConnection().prepareStatement(qury);
					while (rs.next()) {
						for (int i = 1; i <= metaData.getColumnCount(); i++) {
							Object cell = rs.getObject(metaData.getColumnName(i));
							if (metaData.getColumnName(i).equals("ID")) {
								statement.setInt(i, rs.getInt(metaData.getColumnName(i)) - (tblRow - tableRow));
							} else if (cell == null) {
								statement.setNull(i, metaData.getColumnType(i));
							} else
								statement.setObject(i, cell);
						}
						statement.addBatch();
					}
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					return;
				}
				PreparedStatement ps = dbCon.prepareStatement("DELETE FROM " + tableName
						+ " WHERE id >= " + pKey);
				ps.executeUpdate();
				ps.getConnection().close();
				if (statement != null) {
					statement.executeBatch();
					statement.getConnection().close();
				}
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
	/**
	 * Removes the invoice's payment entries, which are keyed by a prefix plus the invoice id. For
	 * invoice 42, that is 'IC42' in the cash register and customer ledger, and 'IB42' in the bank
	 * statement and customer ledger. Each statement's connection is closed after it runs. An
	 * exception stops the remaining deletes and is only logged.
	 */
	private void deleteInvoiceContainData(int invoiceId) {
		try {
			PreparedStatement ps = dbCon.prepareStatement(
					"DELETE FROM tbl_cash_register WHERE ids = 'IC" + invoiceId + "'");
			ps.execute();
			ps.getConnection().close();

			PreparedStatement ps1 = dbCon.prepareStatement(
					"DELETE FROM tbl_customer_ledger WHERE ids = 'IC" + invoiceId + "'");
			ps1.execute();
			ps1.getConnection().close();

			PreparedStatement ps4 = dbCon.prepareStatement(
					"DELETE FROM tbl_bank_statement WHERE ids = 'IB" + invoiceId + "'");
			ps4.execute();
			ps4.getConnection().close();

			PreparedStatement ps5 = dbCon.prepareStatement(
					"DELETE FROM tbl_customer_ledger WHERE ids = 'IB" + invoiceId + "'");
			ps5.execute();
			ps5.getConnection().close();

			PreparedStatement ps6 = dbCon.prepareStatement(
					"DELETE FROM tbl_customer_ledger WHERE ids = 'IB" + invoiceId + "'");
			ps6.execute();
			ps6.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
