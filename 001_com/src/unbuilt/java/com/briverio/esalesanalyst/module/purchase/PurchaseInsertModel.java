/*
 * Bundles the editable controls of one purchase-entry row under a product id, so a table can show
 * labels, text fields, a date picker and an action icon for each product. The caller creates the
 * controls and this class only stores them. The constructor's one piece of behaviour is a key
 * handler that sends Shift+Tab from the expiry date's text editor back to the batch number field.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class PurchaseInsertModel {
	
	/**
	 * This is the only plain value; every other field is a UI control whose current text or value
	 * is the row's live data.
	 */
	private final int productId;
	private final Label location;
	private final Label barcode;
	private final Label product;
	private final TextField batchNo;
	private final Label uom;
	private final DatePicker expiryDate;
	private final TextField purchasePrice;
	private final Label bookedQuantity;
	private final TextField receiveQty;
	private final TextField amount;
	private final TextField retail;
	private final TextField wholeSale;
	private final TextField comment;

	private final MaterialDesignIconView action;
	
	public PurchaseInsertModel(int productId, Label location, Label barcode, Label product, TextField batchNo, Label uom,
			DatePicker expiryDate, TextField purchasePrice, Label bookedQuantity, TextField receiveQty, TextField amount, TextField retail, TextField wholeSale, TextField comment, MaterialDesignIconView action) {
		this.productId = productId;
		this.location = location;
		this.barcode = barcode;
		this.product = product;
		this.batchNo = batchNo;
		this.uom = uom;
		this.expiryDate = expiryDate;
		this.purchasePrice = purchasePrice;
		this.bookedQuantity = bookedQuantity;
		this.receiveQty = receiveQty;
		this.amount = amount;
		this.retail = retail;
		this.wholeSale = wholeSale;
		this.comment = comment;
		this.action = action;

		// Shift+Tab in the expiry date editor moves focus back to the batch number
		this.expiryDate.getEditor().setOnKeyPressed((event) -> {
		    if (event.isShiftDown() && event.getCode() == KeyCode.TAB) {
		        // runLater defers the focus request until the current key event has been
		        // processed, so it is applied after the Tab key's own focus handling rather than
		        // before it.
		        Platform.runLater(() -> batchNo.requestFocus());
		    }
		});
	}

	public int getProductId() {
		return productId;
	}

	public Label getLocation() {
		return location;
	}

	public Label getBarcode() {
		return barcode;
	}

	public Label getProduct() {
		return product;
	}

	public TextField getBatchNo() {
		return batchNo;
	}

	public Label getUom() {
		return uom;
	}

	public DatePicker getExpiryDate() {
		return expiryDate;
	}

	public TextField getPurchasePrice() {
		return purchasePrice;
	}

	public Label getBookedQuantity() {
		return bookedQuantity;
	}

	public TextField getReceiveQty() {
		return receiveQty;
	}

	public TextField getAmount() {
		return amount;
	}

	public TextField getRetail() {
		return retail;
	}

	public TextField getWholeSale() {
		return wholeSale;
	}

	public TextField getComment() {
		return comment;
	}

	public MaterialDesignIconView getAction() {
		return action;
	}

}
