/*
 * Shows a read-only detail panel for one memorized invoice: a header with a close button, four
 * caption labels, a line-item table, a description box and a totals footer. The constructor builds
 * the node tree and then calls load(), which wires the close button and queues one
 * Platform.runLater task. That task binds the columns, fills the table from
 * tbl_memorize_invoice_detail, fills the caption labels and fills the totals from the
 * tbl_memorize_invoice row. The queued work reads the public orderId, customerName and salesMan
 * fields, so callers set them right after construction on the FX thread, before the task runs. On
 * Android the layout is rebuilt each time the orientation changes.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class MemorizedOverallDetail {

	/**
	 * Root node handed out by getView; the close handler removes this same node from root.
	 */
	private final StackPane view;

	private JFXButton btnCancel;

	/**
	 * Filled by getInvoiceDetails with a caption plus the date, orderId, customerName or salesMan.
	 */
	public Label lblDate, lblInvoiceNo, lblReceiver, lblSalesMan;

	private TableView<MemorizedOverallModel> tblInvoiceOverall;

	private TableColumn<MemorizedOverallModel, Integer> clmId;

	private TableColumn<MemorizedOverallModel, String> clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty, clmPrice,
			clmTax, clmDiscount, clmDiscountInRs, clmTotal;

	private JFXTextArea txtDescription;

	private Label lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount,
			lblBalanceAmount;

	/**
	 * Assigned by the caller; the close handler removes view from root and hides pane, so both
	 * must be set before the close button is pressed.
	 */
	public StackPane root;

	public Pane pane;

	/**
	 * Id of the tbl_memorize_invoice row; it is matched against id in the header queries and
	 * against invoice_id in the item query.
	 */
	public int orderId;

	public String customerName, salesMan;

	private final Model model;
	private final View hView;
	private final Trans hTrans;
	private final DbConnection dbCon;

	public MemorizedOverallDetail(Model model) {
		this.model = model;
		this.hView = new View(model);
		this.hTrans = new Trans(model);
		this.dbCon = new DbConnection(model);
		// The final view field is assigned inside the argument, so it is already set while initUI
		// runs and later when load wires the close handler.
		this.initUI(view = new StackPane());
	}

	private void initUI(StackPane view) {
		VBox vbxMain = new VBox();
		vbxMain.getStyleClass().add("view-overall-form");
		VBox.setVgrow(vbxMain, Priority.ALWAYS);

		VBox vbxContent = new VBox();
		vbxContent.getStyleClass().add("view-overall-content");
		VBox.setMargin(vbxContent, new Insets(10));

		HBox hbxHeader = new HBox();
		hbxHeader.getStyleClass().add("header");
		Label lblHeader = new Label(hTrans.trans("memorize_invoice_detail"));
		lblHeader.getStyleClass().add("lblHeader");
		HBox hbxRight = new HBox();
		hbxRight.getStyleClass().add("hbxRight");
		btnCancel = new JFXButton();
		btnCancel.getStyleClass().add("btnCancel");
		btnCancel.setMinSize(35, 35);
		HBox hbxImage = new HBox();
		hbxImage.getStyleClass().add("ImgClose");
		btnCancel.setGraphic(hbxImage);
		hbxRight.getChildren().addAll(btnCancel);
		hbxHeader.getChildren().addAll(lblHeader, hbxRight);

		VBox vbxDate = new VBox();
		VBox vbxdateInvoice = new VBox();
		vbxdateInvoice.setSpacing(10);
		HBox hbxDate = new HBox();
		lblDate = new Label();
		lblDate.getStyleClass().add("size_20");
		// In JavaFX, NEGATIVE_INFINITY is USE_PREF_SIZE, so the label does not shrink below its
		// preferred width.
		lblDate.setMinWidth(Double.NEGATIVE_INFINITY);
		lblDate.maxHeight(Double.MAX_VALUE);

		lblReceiver = new Label();
		lblReceiver.getStyleClass().add("size_20");
		lblReceiver.maxHeight(Double.MAX_VALUE);
		lblReceiver.setMinWidth(Double.NEGATIVE_INFINITY);

		HBox hbxInvoice = new HBox();

		lblInvoiceNo = new Label();
		lblInvoiceNo.maxHeight(Double.MAX_VALUE);
		lblInvoiceNo.setMinWidth(Double.NEGATIVE_INFINITY);
		lblInvoiceNo.getStyleClass().add("size_20");

		lblSalesMan = new Label();
		lblSalesMan.maxHeight(Double.MAX_VALUE);
		lblSalesMan.setMinWidth(Double.NEGATIVE_INFINITY);
		lblSalesMan.getStyleClass().add("size_20");

		tblInvoiceOverall = new TableView<>();
		tblInvoiceOverall.setMinHeight(165);
		tblInvoiceOverall.setTableMenuButtonVisible(true);

		clmId = new TableColumn<>(hTrans.trans("serial"));
		clmProduct = new TableColumn<>(hTrans.trans("product"));
		clmUom = new TableColumn<>(hTrans.trans("uom"));
		clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
		clmQty = new TableColumn<>(hTrans.trans("qty"));
		clmBonusQty = new TableColumn<>(hTrans.trans("bonus_qty"));
		clmPrice = new TableColumn<>(hTrans.trans("price"));
		clmTax = new TableColumn<>(hTrans.trans("tax_in_per"));
		clmDiscount = new TableColumn<>(hTrans.trans("discount_in_per"));
		clmDiscountInRs = new TableColumn<>(hTrans.trans("disc_in_amount"));
		clmTotal = new TableColumn<>(hTrans.trans("total"));

		// Receives the table, a key string, all eleven columns in display order and a second list
		// holding the product, UOM and batch columns.
		new TableSettingsManager(model).initialize(tblInvoiceOverall, "tblInvoiceOverall",
				Arrays.asList(clmId, clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty, clmPrice, clmTax, clmDiscount,
						clmDiscountInRs, clmTotal),
				Arrays.asList(clmProduct, clmUom, clmBatchNo));

		HBox hbxFooter = new HBox();
		HBox hbxFooterPrice = new HBox();
		txtDescription = new JFXTextArea();
		txtDescription.setPromptText(hTrans.trans("description"));
		txtDescription.setEditable(false);
		HBox.setHgrow(txtDescription, Priority.ALWAYS);

		VBox vbxTotal = new VBox();
		Label lbtTotal = new Label(hTrans.trans("total_amount"));
		lbtTotal.getStyleClass().add("size_20");
		Label lblCharges = new Label(hTrans.trans("charges_c"));
		lblCharges.getStyleClass().add("size_20");
		Label lblDiscount = new Label(hTrans.trans("discount_c"));
		lblDiscount.getStyleClass().add("size_20");
		Label lblTax = new Label(hTrans.trans("tax_in_per") + ":");
		lblTax.getStyleClass().add("size_20");
		Label lblPayable = new Label(hTrans.trans("payable") + ":");
		lblPayable.getStyleClass().add("size_20");
		Label lblPaid = new Label(hTrans.trans("paid_c"));
		lblPaid.getStyleClass().add("size_20");
		Label lblBalance = new Label(hTrans.trans("c_balance"));
		lblBalance.getStyleClass().add("size_20");

		vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);

		VBox vbxAmount = new VBox();
		lbtTotalAmount = new Label();
		lblChargesAmount = new Label();
		lblDiscountAmount = new Label();
		lblTaxAmount = new Label();
		lblPayableAmount = new Label();
		lblPaidAmount = new Label();
		lblBalanceAmount = new Label();
		vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount,
				lblPayableAmount, lblPaidAmount, lblBalanceAmount);

		// Android keeps the two totals columns inside hbxFooterPrice and lays out the rest per
		// orientation; desktop builds one fixed layout.
		if (Setting.ANDROID_RUN()) {
			vbxTotal.getStyleClass().add("vbxFooter-Right-Android");
			vbxAmount.getStyleClass().addAll("vbxFooter-Right", "right");

			lbtTotalAmount.getStyleClass().addAll("size_20", "right");
			lblChargesAmount.getStyleClass().addAll("size_20", "right");
			lblDiscountAmount.getStyleClass().addAll("size_20", "right");
			lblTaxAmount.getStyleClass().addAll("size_20", "right");
			lblPayableAmount.getStyleClass().addAll("size_20", "right");
			lblPaidAmount.getStyleClass().addAll("size_20", "right");
			lblBalanceAmount.getStyleClass().addAll("size_20", "right");

			hbxFooterPrice.getChildren().addAll(vbxTotal, vbxAmount);
			hbxFooter.getChildren().addAll(txtDescription, hbxFooterPrice);
			// The first runnable is the landscape layout and the second is the portrait layout.
			// Each one clears the containers it refills, so repeated orientation changes do not
			// add the same children twice.
			PlatformSpecific.runOnOrientationChanged(() -> {
				// landscape
				hbxDate.getChildren().clear();
				hbxInvoice.getChildren().clear();
				vbxdateInvoice.getChildren().clear();
				vbxContent.getChildren().clear();
				// A zero preferred width and column count keep the text area's preferred size from
				// widening the footer; Hgrow ALWAYS still lets it fill the leftover space.
				txtDescription.setPrefWidth(0);
				txtDescription.setPrefColumnCount(0);

				HBox.setHgrow(hbxRight, Priority.ALWAYS);
				HBox.setHgrow(lblHeader, Priority.ALWAYS);

				HBox.setHgrow(vbxTotal, Priority.ALWAYS);
				HBox.setHgrow(vbxAmount, Priority.ALWAYS);

				lblDate.setPrefWidth(250);
				lblReceiver.setPrefWidth(250);
				lblInvoiceNo.setPrefWidth(250);
				lblSalesMan.setPrefWidth(250);

				hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);
				hbxDate.getChildren().addAll(lblDate, lblReceiver);
				vbxdateInvoice.getChildren().addAll(hbxDate, hbxInvoice);
				vbxdateInvoice.setSpacing(10);
				vbxContent.getChildren().addAll(hbxHeader, vbxdateInvoice, tblInvoiceOverall, hbxFooter);
			}, () -> {
				// portrait
				vbxContent.getChildren().clear();
				// A width of -1 is USE_COMPUTED_SIZE, so these nodes go back to sizing from their
				// content in portrait.
				hbxFooterPrice.setPrefWidth(-1);
				txtDescription.setPrefWidth(0);
				txtDescription.setPrefColumnCount(0);

				vbxTotal.setPrefWidth(-1);
				vbxAmount.setPrefWidth(-1);
				
				lbtTotal.setPrefWidth(-1);
				lblCharges.setPrefWidth(-1);
				lblDiscount.setPrefWidth(-1);
				lblTax.setPrefWidth(-1);
				lblPayable.setPrefWidth(-1);
				lblPaid.setPrefWidth(-1);
				lblBalance.setPrefWidth(-1);
				
				lbtTotalAmount.setPrefWidth(-1);
				lblChargesAmount.setPrefWidth(-1);
				lblDiscountAmount.setPrefWidth(-1);
				lblTaxAmount.setPrefWidth(-1);
				lblPayableAmount.setPrefWidth(-1);
				lblPaidAmount.setPrefWidth(-1);
				lblBalanceAmount.setPrefWidth(-1);
				// In portrait the four labels are stacked in one column. Adding them here moves
				// them out of hbxDate and hbxInvoice, because a JavaFX node has only one parent.
				vbxDate.getChildren().addAll(lblDate, lblReceiver, lblInvoiceNo, lblSalesMan);
				vbxContent.getChildren().addAll(hbxHeader, vbxDate, tblInvoiceOverall, hbxFooter);
			});
		} else {
			// desktop run
			vbxTotal.getStyleClass().add("vbxFooter-Right");
			// On desktop the footer holds the description, the captions column and the amounts
			// column directly, without hbxFooterPrice.
			hbxFooter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
			HBox.setHgrow(hbxRight, Priority.ALWAYS);
			HBox.setHgrow(lblHeader, Priority.ALWAYS);

			HBox.setHgrow(vbxTotal, Priority.ALWAYS);
			HBox.setHgrow(vbxAmount, Priority.ALWAYS);

			lblDate.setPrefWidth(350);
			lblReceiver.setPrefWidth(350);
			lblInvoiceNo.setPrefWidth(350);
			lblSalesMan.setPrefWidth(350);

			hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);
			hbxDate.getChildren().addAll(lblDate, lblReceiver);
			vbxdateInvoice.getChildren().addAll(hbxDate, hbxInvoice);
			vbxdateInvoice.setSpacing(10);

			vbxAmount.getStyleClass().addAll("vbxFooter-Right", "right");
			lbtTotalAmount.getStyleClass().addAll("size_20", "right");
			lblChargesAmount.getStyleClass().addAll("size_20", "right");
			lblDiscountAmount.getStyleClass().addAll("size_20", "right");
			lblTaxAmount.getStyleClass().addAll("size_20", "right");
			lblPayableAmount.getStyleClass().addAll("size_20", "right");
			lblPaidAmount.getStyleClass().addAll("size_20", "right");
			lblBalanceAmount.getStyleClass().addAll("size_20", "right");

			vbxContent.getChildren().addAll(hbxHeader, vbxdateInvoice, tblInvoiceOverall, hbxFooter);
		}

		vbxMain.getChildren().add(vbxContent);
		view.getChildren().add(vbxMain);
		this.load();
	}

	public StackPane getView() {
		return this.view;
	}

	/**
	 * Replaces the table items with a fresh query result and selects the first row; on an empty
	 * list nothing is selected.
	 */
	public void refresh() {
		ObservableList<MemorizedOverallModel> list = getInvoiceViewModelList();
		tblInvoiceOverall.setItems(list);
		tblInvoiceOverall.getSelectionModel().selectFirst();
	}

	public ObservableList<MemorizedOverallModel> getInvoiceViewModelList() {
		ObservableList<MemorizedOverallModel> list = FXCollections.observableArrayList();
		Formatter formatter = new Formatter();
		// Inner joins pull in the product name and the UOM category name. A detail row whose p_id
		// or uom has no match is left out of the table.
		String query = "SELECT p.p_name, m.batch_no, m.qty, m.bonus_qty, price, amt, discount, discount_in_amt, m.tax, u.category_name "
				+ "FROM tbl_memorize_invoice_detail AS m INNER JOIN tbl_product AS p ON m.p_id = p.id "
				+ "INNER JOIN tbl_uom as u on m.uom = u.id WHERE m.invoice_id = '" + orderId + "'";

		try (Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon.csExecuteQuery(con, query);
			while (rs.next()) {
				String batchNo = rs.getString("batch_no");
				double qty = rs.getDouble("qty");
				double bonusQty = rs.getDouble("bonus_qty");
				double price = rs.getDouble("price");
				double total = rs.getDouble("amt");
				double tax = rs.getDouble("tax");
				double discount = rs.getDouble("discount");
				double discountInAmt = rs.getDouble("discount_in_amt");
				String productName = rs.getString("p_name");
				String categoryName = rs.getString("category_name");

				// Arguments follow the model constructor order: the category name fills the UOM
				// slot, and tax comes before discount. Quantities go through getQtyVal and money
				// values through getAmtVal before they become strings.
				MemorizedOverallModel memorizedOverallModel = new MemorizedOverallModel(productName, categoryName,
						batchNo, formatter.getQtyVal(qty).toPlainString(),
						formatter.getQtyVal(bonusQty).toPlainString(),
						formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
						formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(),
						formatter.getAmtVal(total).toPlainString());
				list.add(memorizedOverallModel);
			}
		} catch (SQLException ex) {
			// On a failure the error is logged and the rows read before it are still returned, so
			// the table may be empty or partial.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return list;
	}

	/**
	 * Each property name must match a getter in MemorizedOverallModel; for example,
	 * "clmDiscountInAmt" resolves to getClmDiscountInAmt. The serial column has no value factory
	 * because LineNumbersCellFactory draws the row numbers.
	 */
	private void cellFactory() {
		clmId.setCellFactory(new LineNumbersCellFactory<>());
		clmProduct.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
		clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
		clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
		clmQty.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
		clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
		clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
		clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
		clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
		clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInAmt"));
		clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
	}

	/**
	 * Reads the invoice header row and fills the description and the seven amount labels. If no
	 * row matches, every amount stays 0 and the description stays empty. If several rows matched,
	 * the last one would win.
	 */
	public void getAmountDetails() {
		double totalAmount = 0, paidAmount = 0, charges = 0, discount = 0, payable = 0, balance = 0, tax = 0;
		String description = "";
		Formatter formatter = new Formatter();

		try (Connection con = dbCon.getConnection()) {
			String query = "SELECT *  FROM tbl_memorize_invoice WHERE id='" + orderId + "'";
			ResultSet rs = dbCon.csExecuteQuery(con, query);
			while (rs.next()) {
				description = rs.getString("inv_description");
				totalAmount = rs.getDouble("total");
				paidAmount = rs.getDouble("paid");
				charges = rs.getDouble("charges");
				payable = rs.getDouble("payable");
				tax = rs.getDouble("tax");
				// Example: total 1000, charges 50, stored discount 0 and discount_in_per 10 give
				// afterCharges 1050 and a shown discount of 105.
				double afterCharges = totalAmount + charges;
				// no fixed discount stored: derive it from the percentage
				if (rs.getDouble("discount") <= 0) {
					discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
				} else {
					discount = rs.getDouble("discount");
				}
				// Payable is read as stored and is not recomputed from the discount; for example,
				// payable 945 and paid 500 give a balance of 445.
				balance = payable - paidAmount;
			}

			// Runs after the loop, so the labels are set even when no row was found.
			txtDescription.setText(description);
			lbtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
			lblChargesAmount.setText(formatter.getAmtVal(charges).toPlainString());
			lblDiscountAmount.setText(formatter.getAmtVal(discount).toPlainString());
			lblTaxAmount.setText(formatter.getAmtVal(tax).toPlainString());
			lblPayableAmount.setText(formatter.getAmtVal(payable).toPlainString());
			lblPaidAmount.setText(formatter.getAmtVal(paidAmount).toPlainString());
			lblBalanceAmount.setText(formatter.getAmtVal(balance).toPlainString());
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void load() {
		// Closing detaches the panel and hides pane. It then calls buttonShortcut with all nulls,
		// while load passes btnCancel as the sixth argument.
		btnCancel.setOnAction(event -> {
			root.getChildren().remove(view);
			pane.setVisible(false);
			hView.buttonShortcut(null, null, null, null, null, null);
		});
		otherVariableAction();
		hView.buttonShortcut(null, null, null, null, null, btnCancel);
	}

	public void otherVariableAction() {
		// Deferred to a later FX pulse, so fields the caller sets after construction are in place
		// before the queries run. cellFactory runs before refresh, so the columns are bound when
		// the items arrive.
		Platform.runLater(() -> {
			cellFactory();
			refresh();
			getInvoiceDetails();
			btnCancel.requestFocus();
			getAmountDetails();
		});
	}

	/**
	 * Queries the same header row as getAmountDetails, only for its date. The date is built from
	 * the date and inv_time columns and stays empty if no row matches.
	 */
	public void getInvoiceDetails() {
		SQL sql = new SQL(model);
		try (Connection con = dbCon.getConnection()) {
			String date = "";
			String query = "SELECT *  FROM tbl_memorize_invoice WHERE id='" + orderId + "'";
			ResultSet rs = dbCon.csExecuteQuery(con, query);
			while (rs.next()) {
				date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
			}

			// Only the exact name "English" picks the English captions; any other language gets
			// the escaped caption strings.
			if ("English".equals(model.getLanguageName())) {
				lblDate.setText("Date: " + date);
				lblInvoiceNo.setText("M. Invoice #: " + orderId);
				lblReceiver.setText("Receiver: " + customerName);
				lblSalesMan.setText("Sales Man: " + salesMan);
			} else {
				lblDate.setText("\u062a\u0627\u0631\u06cc\u062e:  " + date);
				lblInvoiceNo.setText("\u0627\u06cc\u0645 \u0627\u0646\u0648\u0627\u0626\u0633 #: " + orderId);
				lblReceiver.setText("\u0648\u0635\u0648\u0644 \u06a9\u0646\u0646\u062f\u06c1:  " + customerName);
				lblSalesMan.setText("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645:  " + salesMan);
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
}
