package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Invoice entry screen. It handles adding rows by barcode, batch number or product name, picking
 * an alternative product, opening the customer form on top of the invoice, and re-pricing rows
 * when the invoice type changes. Overlay dialogs are pushed onto the shared StackPane, and the
 * pane field is shown behind them while they are open.
 */
public class InvoiceInsert {

    private final StackPane view;
    public Pane pane;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private TableView<InvoiceModel> tblInvoice;

    private JFXTextField txtPaidAmount;

    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private JFXCheckBox chkEnableCashChange;
    /**
     * When true, editInvoiceId identifies the stored invoice whose saved prices take priority when
     * re-pricing.
     */
    public boolean isEdit = false;
    public int editInvoiceId;
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;

    /**
     * Passing true to clearFields resets the whole form.
     */
    private void clearFieldsAction(ActionEvent event) {
        clearFields(true);
    }

    private void saveInvoiceAction(ActionEvent event) {
        // Same save path as Save and Print, with printing turned off.
        savePrintInvoice(event, false);
    }

    /**
     * Memorizing is allowed only when the required fields pass their check. Otherwise nothing is
     * saved.
     */
    private void memorizeInvoiceAction(ActionEvent event) {
        if (isNotFieldsEmptyMemorized()) {
            saveMemorizeInvoice(event);
        }
    }

    /**
     * The new state is saved to the invoice settings file before the fields are updated, so the
     * choice persists across sessions.
     */
    private void cashChangeToggled(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setEnableCashChange(String.valueOf(chkEnableCashChange.isSelected()));
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

        // With cash change on, the sale is anonymous: the customer name is cleared and locked
        // along with the paid amount.
        if (newValue) {
            txtCustomerName.clear();
            txtCustomerName.setDisable(true);
            txtPaidAmount.setDisable(true);
        } else {
            txtCustomerName.setDisable(false);
            txtPaidAmount.setDisable(false);
        }
    }

    /**
     * The selected search mode is persisted first. Modes are compared against translated labels,
     * so they only match while the same language is active.
     */
    private void barcodeTypeChanged(ObservableValue observable, String oldValue, String newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);
        if (hTrans.trans("barcode").equals(newValue)) {
            // Barcode and batch-number modes need exact input, so any product-name autocomplete
            // popup is emptied and dropped.
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("barcode"));
        } else if (hTrans.trans("batch_no").equals(newValue)) {
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("batch_no"));
        } else {
            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            // Any other mode builds the autocomplete list of products and barcodes.
            productAndBarcodeAutofill();
        }
    }

    private void saveAndPrintAction(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    private void openCustomerAction(SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");

        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);

        // The customer form writes the saved customer's name straight into this invoice field.
        customer.txtInvoiceCustomerName = txtCustomerName;

        //CLOSING CUSTOMER
        customer.btnClose.setOnAction(e -> closeCustomerAction(customer, sql, formatter, (ActionEvent) e));
    }

    private void closeCustomerAction(CustomerInsert customer, SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(customer.getView());
        // The customer list is reloaded so a customer just created in the form is offered by
        // autocomplete.
        customerAutoFill();
        if (!isEdit) {
            // Shortcut bindings are restored after the overlay is removed. The Memorize shortcut
            // is left out while editing an existing invoice.
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
        try (Connection con1 = dbCon.getConnection()) {
            // The balance is the sum of ledger amounts for the customer with this exact name. When
            // the name matches no one, or the customer has no ledger rows, SUM yields SQL NULL,
            // and getDouble reads that as 0.
            ResultSet rs1 = executeQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?", txtCustomerName.getText());
            if (rs1.next()) {
                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void openAltProductAction(ActionEvent event) {
        pane.setVisible(true);
        AltProductSelect altProductSelect = new AltProductSelect(model);
        view.getChildren().add(altProductSelect.getView());
        altProductSelect.root = view;
        altProductSelect.pane = pane;
        altProductSelect.getView().setStyle("-fx-background-color:transparent");

        altProductSelect.lblHeader.setText(hTrans.trans("select_alt_product"));

        // Deferred so the focus request runs after the newly added dialog view has been laid out.
        Platform.runLater(() -> altProductSelect.txtSearchByProductName.requestFocus());

        altProductSelect.tblAltProductDetails.setOnMouseClicked(e -> altProductMouseClicked(altProductSelect, (MouseEvent) e));
        altProductSelect.tblAltProductDetails.setOnKeyPressed(e -> altProductKeyPressed(altProductSelect, (KeyEvent) e));

        altProductSelect.btnSelect.setOnAction(e -> selectAltProductAction(altProductSelect, (ActionEvent) e));

        altProductSelect.btnCancel.setOnAction(e -> closeAltProductAction(altProductSelect, (ActionEvent) e));

    }

    /**
     * Closing the picker restores the invoice's keyboard shortcuts. The Memorize shortcut is only
     * re-bound for a new invoice, not while editing.
     */
    private void closeAltProductAction(AltProductSelect altProductSelect, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(altProductSelect.getView());
        if (!isEdit) {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
    }

    private void selectAltProductAction(AltProductSelect altProductSelect, ActionEvent event) {
        ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
        for (AltProductModel model : list) {
            txtBarcode.setText(model.getBarcode());
            // Simulates pressing ENTER in the barcode field, so the chosen alternative goes
            // through the same row-adding handler as a scanned or typed barcode.
            txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

            // The picker closes only when the chosen product has stock left. With zero or negative
            // quantity the dialog stays open so another alternative can be picked.
            if (model.getAvailQuantity() > 0) {
                altProductSelect.btnCancel.fire();
            }
        }
    }

    /**
     * Same selection flow as the Select button, triggered by ENTER in the alternatives table.
     */
    private void altProductKeyPressed(AltProductSelect altProductSelect, KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            ObservableList<AltProductModel> selectedItems = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
            for (AltProductModel model : selectedItems) {
                txtBarcode.setText(model.getBarcode());
                txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

                if (model.getAvailQuantity() > 0) {
                    altProductSelect.btnCancel.fire();
                }
            }
        }
    }

    private void altProductMouseClicked(AltProductSelect altProductSelect, MouseEvent event) {
        // Only a double click picks a product. Single clicks just move the selection.
        if (event.getClickCount() == 2) {
            ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
            for (AltProductModel model : list) {
                txtBarcode.setText(model.getBarcode());
                txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

                if (model.getAvailQuantity() > 0) {
                    altProductSelect.btnCancel.fire();
                }
            }
        }
    }

    // Re-prices every row of the invoice table for the selected invoice type
    private void invoiceTypeChanged(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        // Nothing to re-price on an empty table. The selected type is re-read for every row, not
        // taken from newValue.
        if (!tblInvoice.getItems().isEmpty()) {
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (int i = 0, itemSize = sel.size(); i < itemSize; i++) {
                InvoiceModel model = sel.get(i);
                if (!isEdit) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = executeQuery(con, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                // Unit prices are scaled by the row's size factor. For example, a
                                // sales_price of 50 with size 12 gives a row price of 600.
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            }
                            // In new-invoice mode the comment column is always refreshed from the
                            // comment price, whatever type is selected. The edit branch below
                            // leaves that column unchanged.
                            model.getComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                // If neither lookup finds a row, the row keeps its current price.
                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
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
                    // Retail uses sales_price in both fallbacks.
                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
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
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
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
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' AND id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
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

    /**
     * Binds each parameter by position, so params[0] fills the first "?". The number of arguments
     * must match the placeholders in the query. The ResultSet depends on the connection passed in,
     * so callers read it inside their try-with-resources block before that connection is closed.
     */
    private ResultSet executeQuery(Connection con, String query, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

}
