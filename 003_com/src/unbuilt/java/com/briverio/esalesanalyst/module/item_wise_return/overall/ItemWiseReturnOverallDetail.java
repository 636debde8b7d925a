/*
 * Builds a JavaFX detail panel for one item-wise return and fills it from the database. The
 * constructor builds a `StackPane` layout: a header with a cancel button, two info rows, an item
 * table and a footer with a description box and total/amount columns. At the end of construction,
 * `load` wires the cancel button and schedules a deferred task on the FX thread. That task binds
 * the table columns, loads the return's item rows and fills the header labels. Every query is
 * keyed by the public `orderId`, so callers set `orderId`, `date`, `customerName`, `root` and
 * `pane` right after construction, before the deferred task runs or cancel is pressed.
 */
package com.briverio.esalesanalyst.module.item_wise_return.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ItemWiseReturnOverallDetail {

	private final StackPane view;
	private VBox vbxMain;
	private VBox vbxctn;
	private HBox hbxhader;
	private VBox vbxcontent;
	private Label lblHader;
	private HBox hbxImage;
	private JFXButton btnCancel;
	public Label lblDate;
	public Label lblInvoiceNo;
	public Label lblReceiver;
	public Label lblSalesMan;
	private HBox hbxDate;
	private HBox hbxInvoice;
	private TableView<ItemWiseReturnOverallModel> tblInvoiceOverall;
	private TableColumn clmId;
	private TableColumn clmProduct;
	private TableColumn clmQty;
	private TableColumn clmPrice;
	private TableColumn clmTax;
	private TableColumn clmDiscount;
	private TableColumn clmTotal;
	private HBox hboxFutter;
	private JFXTextArea txtDescription;
	private VBox vbxTotal;
	private Label lbtTotal;
	private Label lblCharges;
	private Label lblDiscount;
	private Label lblTax;
	private Label lblPayable;
	private Label lblPaid;
	private Label lblBalance;
	private VBox vbxAmount;
	private Label lbtTotalAmount;
	private Label lblChargesAmount;
	private Label lblDiscountAmount;
	private Label lblTaxAmount;
	private Label lblPayableAmount;
	private Label lblPaidAmount;
	private Label lblBalanceAmount;
        
        /**
         * The cancel handler removes `view` from `root` and hides `pane`, so both must be assigned
         * by the caller before the button can be pressed.
         */
        public StackPane root;
        public Pane pane;
	/**
	 * The return id matched by all three queries, concatenated into the SQL as a quoted literal;
	 * `date` and `customerName` below are only displayed, never queried.
	 */
	public int orderId;
	public String customerName;
	public String date;
        
        private Model model;
	private View hView;
	private Trans hTrans;
        private Connection dbCon;
	
	/**
	 * Every helper receives the same `Model`, which also supplies the language used for layout and
	 * captions. `initUI` runs last because it calls `load`, which needs `hView` and `model`.
	 */
	public ItemWiseReturnOverallDetail(Model model) {
            this.model = model;
            hView = new View(model);
            hTrans = new Trans(model);
            dbCon = new Connection(model);
            initUI(view = new StackPane());
	}

	private void initUI(StackPane view) {

		vbxMain = new VBox(10);
		vbxctn = new VBox(10);
		hboxFutter = new HBox(10);
		vbxTotal = new VBox(5);
		hbxhader = new HBox();
		vbxAmount = new VBox(5);
		vbxcontent = new VBox();
		tblInvoiceOverall = new TableView<>();
		hbxImage = new HBox();
		btnCancel = new JFXButton();
		lblDate = new Label();
		hbxDate = new HBox();
		hbxInvoice = new HBox();
		txtDescription = new JFXTextArea();
                txtDescription.setEditable(false);
		lbtTotalAmount = new Label();
		lblChargesAmount = new Label();
		lblDiscountAmount = new Label();
		lblTaxAmount = new Label();
		lblPayableAmount = new Label();
		lblPaidAmount = new Label();
		lblBalanceAmount = new Label();
		lblDate = new Label();
		lblInvoiceNo = new Label();
		lblReceiver = new Label();
		lblSalesMan = new Label();

		view.setPadding(new Insets(0));
		// Leaves a 100-pixel margin around the card on desktop; the non-desktop branch offsets
		// this with negative padding on `view`.
		vbxMain.setPadding(new Insets(100));
		VBox.setVgrow(vbxMain, Priority.ALWAYS);
		VBox.setMargin(vbxctn, new Insets(10));
		vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
		vbxctn.setPadding(new Insets(10));
		hbxhader.setStyle("-fx-background-color: white;");
		vbxcontent.setAlignment(Pos.CENTER);
		HBox.setHgrow(txtDescription, Priority.ALWAYS);
		HBox.setHgrow(vbxcontent, Priority.ALWAYS);
		HBox.setHgrow(vbxAmount, Priority.ALWAYS);
		HBox.setHgrow(vbxTotal, Priority.ALWAYS);

		HBox hbxRight = new HBox(10);
		hbxRight.getStyleClass().add("hbxRight-Button");
		// All captions come from translation keys through `hTrans`; only the header info labels in
		// `getInvoiceDetails` use fixed text.
		lblHader = new Label(hTrans.trans("invoice_details"));
		clmId = new TableColumn(hTrans.trans("serial"));
		clmProduct = new TableColumn(hTrans.trans("product"));
		clmQty = new TableColumn(hTrans.trans("qty"));
		clmPrice = new TableColumn(hTrans.trans("price"));
		clmTax = new TableColumn(hTrans.trans("tax"));
		clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
		clmTotal = new TableColumn(hTrans.trans("total"));
		txtDescription.setPromptText(hTrans.trans("description"));
		lbtTotal = new Label(hTrans.trans("total_amount"));
		lblCharges = new Label(hTrans.trans("charges"));
		lblDiscount = new Label(hTrans.trans("discount"));
		lblTax = new Label(hTrans.trans("tax") + " :");
		lblPayable = new Label(hTrans.trans("payable"));
		lblPaid = new Label(hTrans.trans("paid"));
		lblBalance = new Label(hTrans.trans("c_balance"));

		lblDate.getStyleClass().add("size_20");
		lblInvoiceNo.getStyleClass().add("size_20");
		lblReceiver.getStyleClass().add("size_20");
		lblSalesMan.getStyleClass().add("size_20");
		lbtTotal.getStyleClass().add("size_20");
		lblCharges.getStyleClass().add("size_20");
		lblDiscount.getStyleClass().add("size_20");
		lblTax.getStyleClass().add("size_20");
		lblPayable.getStyleClass().add("size_20");
		lblPaid.getStyleClass().add("size_20");
		lblBalance.getStyleClass().add("size_20");
		lbtTotalAmount.getStyleClass().add("size_20");
		lblChargesAmount.getStyleClass().add("size_20");
		lblDiscountAmount.getStyleClass().add("size_20");
		lblTaxAmount.getStyleClass().add("size_20");
		lblPayableAmount.getStyleClass().add("size_20");
		lblPaidAmount.getStyleClass().add("size_20");
		lblBalanceAmount.getStyleClass().add("size_20");

		// Only the exact name "Urdu" left-aligns the totals and amount columns and uses the Urdu
		// header style; every other language right-aligns them. The footer child order and padding
		// are the same in both branches.
		if ("Urdu".equals(model.getLanguageName())) {
			lblHader.getStyleClass().add("label_urdhader");
			vbxTotal.setAlignment(Pos.CENTER_LEFT);
			vbxAmount.setAlignment(Pos.CENTER_LEFT);
			vbxAmount.setPadding(new Insets(0, 60, 0, 0));
			vbxTotal.setPadding(new Insets(0, 0, 0, 60));
			hboxFutter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
			hbxDate.setAlignment(Pos.TOP_LEFT);
			hbxInvoice.setAlignment(Pos.TOP_LEFT);
		} else {
			lblHader.getStyleClass().add("label_hader");
			vbxAmount.setPadding(new Insets(0, 60, 0, 0));
			vbxTotal.setPadding(new Insets(0, 0, 0, 60));
			vbxTotal.setAlignment(Pos.CENTER_RIGHT);
			vbxAmount.setAlignment(Pos.CENTER_RIGHT);
			hboxFutter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
			hbxDate.setAlignment(Pos.TOP_LEFT);
			hbxInvoice.setAlignment(Pos.TOP_LEFT);
		}

		lblHader.prefHeight(228);
                tblInvoiceOverall.setMinHeight(85);
		lblDate.setPrefWidth(200);
		lblDate.maxHeight(Double.MAX_VALUE);
		HBox.setHgrow(lblSalesMan, Priority.ALWAYS);
		lblInvoiceNo.setPrefWidth(200);
		lblInvoiceNo.maxHeight(Double.MAX_VALUE);
		HBox.setHgrow(lblReceiver, Priority.ALWAYS);
		hbxDate.getChildren().addAll(lblDate, lblReceiver);
		hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);
		btnCancel.getStyleClass().add("btnCancel");
		hbxImage.getStyleClass().add("ImgClose");
		tblInvoiceOverall.setMinHeight(165);
		tblInvoiceOverall.setTableMenuButtonVisible(true);
		VBox.setVgrow(tblInvoiceOverall, Priority.ALWAYS);
		lbtTotal.setMinWidth(Control.USE_PREF_SIZE);
		lblCharges.setMinWidth(Control.USE_PREF_SIZE);
		lblDiscount.setMinWidth(Control.USE_PREF_SIZE);
		lblTax.setMinWidth(Control.USE_PREF_SIZE);
		lblPayable.setMinWidth(Control.USE_PREF_SIZE);
		lblPaid.setMinWidth(Control.USE_PREF_SIZE);
		lblBalance.setMinWidth(Control.USE_PREF_SIZE);
		lbtTotalAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblChargesAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblDiscountAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblTaxAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblPayableAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblPaidAmount.setMinWidth(Control.USE_PREF_SIZE);
		lblBalanceAmount.setMinWidth(Control.USE_PREF_SIZE);

		// `vbxTotal` and `vbxAmount` are parallel columns, so the Nth caption lines up with the
		// Nth amount label; keep both lists in the same order.
		vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);
		vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount,
				lblPayableAmount, lblPaidAmount, lblBalanceAmount);
		// Column order here fixes the display order: serial, product, qty, price, tax, discount,
		// total.
		tblInvoiceOverall.getColumns().addAll(clmId, clmProduct, clmQty, clmPrice, clmTax, clmDiscount, clmTotal);
		vbxcontent.getChildren().addAll(lblHader);
		btnCancel.setGraphic(hbxImage);
		btnCancel.setMinSize(35, 35);
		hbxRight.getChildren().addAll(btnCancel);
		hbxhader.getChildren().addAll(vbxcontent, hbxRight);
		hbxhader.setAlignment(Pos.CENTER);
		vbxctn.getChildren().addAll(hbxhader, hbxDate, hbxInvoice, tblInvoiceOverall, hboxFutter);
		vbxMain.getChildren().add(vbxctn);
                
                // The desktop build uses the layout as built; otherwise spacing, margins and
                // padding are reduced and some labels are kept from shrinking below their
                // preferred width.
                if (Setting.DESKTOP_RUN){
                    view.getChildren().add(vbxMain);
                }else{
                    hbxRight.setSpacing(3);
                    vbxctn.setSpacing(5);
                    VBox.setMargin(vbxctn, new Insets(5));
                    vbxctn.setPadding(new Insets(3));
                    hboxFutter = new HBox(5);
                    lblHader.setPrefHeight(30);
                    lblHader.setMinWidth(Control.USE_PREF_SIZE);
                    tblInvoiceOverall.setMinWidth(300);
                    VBox.setMargin(vbxctn, new Insets(5));
                    // -100 offsets the 100-pixel padding set on `vbxMain`, so on non-desktop the
                    // card sits with a net inset of 0 (100 + -100).
                    view.setPadding(new Insets(-100));
                    view.getChildren().add(vbxMain);

                    lblDate.setMinWidth(Control.USE_PREF_SIZE);
                    lblReceiver.setMinWidth(Control.USE_PREF_SIZE);
                    lbtTotalAmount.setMinWidth(Control.USE_PREF_SIZE);
                    lblSalesMan.setMinWidth(Control.USE_PREF_SIZE);
                }
		// Called last because the cancel handler and the deferred task it schedules use controls
		// created above.
		load();
	}

	public StackPane getView() {
		return view;
	}
	
	/**
	 * Replaces the table's items with a fresh query result and selects the first row; an empty
	 * result leaves nothing selected.
	 */
	public void refresh() {
		ObservableList<ItemWiseReturnOverallModel> list = getInvoiceViewModelList();
		tblInvoiceOverall.setItems(list);
		tblInvoiceOverall.getSelectionModel().selectFirst();
	}
	
	/**
	 * Returns one row per return-detail line, joined to `tbl_product` for the name. Values are
	 * formatted into strings here (quantity with `getQtyVal`, money with `getAmtVal`), so the
	 * table shows text and no numbers reach the model.
	 */
	public ObservableList<ItemWiseReturnOverallModel> getInvoiceViewModelList() {

		ObservableList<ItemWiseReturnOverallModel> list = FXCollections.observableArrayList();
		Formatter formatter = new Formatter();
		String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt FROM "
                            + "tbl_item_wise_return_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id "
                            + "WHERE i.return_id ='"+orderId+"' ";
                // try-with-resources closes the connection after the loop, so the `ResultSet` must
                // be fully read inside this block.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, qury);
                    while (rs.next()) {
                        String productName = rs.getString("p_name");
                        double qty = rs.getDouble("qty");
                        double price = rs.getDouble("price");
                        double discount = rs.getDouble("discount");
                        double tax = rs.getDouble("tax");
                        double amt = rs.getDouble("amt");

                        // Argument order is product, qty, price, tax, discount, total, matching
                        // the model constructor. The tax and discount columns are read in the
                        // opposite order above, so check the order here when editing.
                        ItemWiseReturnOverallModel product_Wise_invoice = new ItemWiseReturnOverallModel(
                                        productName, formatter.getQtyVal(qty).toPlainString(),
                                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                        list.add(product_Wise_invoice);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
		return list;
	}
	/**
	 * Must run before `refresh` sets items, otherwise the columns have no value factories when
	 * rows arrive.
	 */
	private void cellFactory() {
		TableViewSerialNo views = new TableViewSerialNo();
		// The serial column has no model property; its cells number rows by position, so the
		// numbers follow the current sort order.
		clmId.setCellFactory(views.new LineNumbersCellFactory<>());
		// Each string is resolved to a getter on the model (`"clmProduct"` finds `getClmProduct`),
		// so renaming a getter silently blanks its column.
		clmProduct.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmProduct"));
		clmQty.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmQty"));
		clmPrice.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmPrice"));
		clmTax.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmTax"));
		clmDiscount.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmDiscount"));
		clmTotal.setCellValueFactory(new PropertyValueFactory<ItemWiseReturnOverallModel, String>("clmTotal"));
	}
	/**
	 * Reads the return header row and writes totals, charges, discount, tax, payable, paid,
	 * balance and description into the footer. If no row matches, every amount shows the formatted
	 * value of 0 and the description is empty. If several rows match, the last one wins.
	 */
	public void getAmountDetails() {

		double totalAmount = 0.0, paidAmount = 0.0, charges = 0.0, discount = 0.0, payable = 0.0, balance = 0.0,
				tax = 0.0;
		String description = "";
		Formatter formatter = new Formatter();

		try (java.sql.Connection con = dbCon.getConnection()) {
			String qury = "SELECT * FROM tbl_item_wise_return WHERE id='" + orderId + "'";
			ResultSet rs = dbCon.csExecuteQuery(con, qury);
			while (rs.next()) {
				description = rs.getString("inv_description");
				totalAmount = rs.getDouble("total");
				paidAmount = rs.getDouble("paid");
				charges = rs.getDouble("charges");
				payable = rs.getDouble("payable");
				tax = rs.getDouble("tax");
				double afterChares = totalAmount + charges;
				// Without a fixed discount, derive it from the percentage of total plus charges
				if (rs.getDouble("discount") <= 0) {
					discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
					// `payable` is taken as stored, not recomputed from the discount; with payable
					// 945 and paid 900, the balance is 45. Both branches compute it the same way.
					balance = payable - paidAmount;
				} else {
					discount = rs.getDouble("discount");
					balance = payable - paidAmount;
				}
			}

			// Labels are set once after the loop, so only the last row's values are shown.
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

	/**
	 * Wires cancel, defers data loading, registers the table with `Func` under one key, then
	 * registers `btnCancel` as the last argument to `buttonShortcut`.
	 */
	public void load() {

		btnCancel.setOnAction((event) -> {
                    // Closing detaches this panel and hides `pane`, then calls `buttonShortcut`
                    // with every argument null, whereas `load` passes `btnCancel` in the last
                    // slot.
                    root.getChildren().remove(view);
                    pane.setVisible(false);
                    hView.buttonShortcut(null, null, null, null, null, null);
		});

		// Returns immediately; the queries run later on the FX thread, which gives the caller time
		// to assign `orderId` and the other public fields after construction.
		otherVariableAction();
                Func fn = new Func(model);
                // Both calls receive the same table and the same key string
                // `"tblOverAllItemWiseReturn"`.
                fn.getTForRead(tblInvoiceOverall, "tblOverAllItemWiseReturn");
                fn.getTForWrite(tblInvoiceOverall, "tblOverAllItemWiseReturn");
		hView.buttonShortcut(null, null, null, null, null, btnCancel);
	}

	public void otherVariableAction() {
		// Runs in order: bind columns, load rows, fill header labels, then focus cancel, so the
		// first key press goes to the cancel button.
		Platform.runLater(() -> {
			cellFactory();
			refresh();
			getInvoiceDetails();
			btnCancel.requestFocus();
		});
	}

	/**
	 * Looks up the salesman for `orderId` and writes the date, invoice number, receiver and
	 * salesman labels from the public fields.
	 */
	public void getInvoiceDetails() {

		try (java.sql.Connection con = dbCon.getConnection()) {
			String salesMan = "";
			ResultSet rs = dbCon.csExecuteQuery(con,"SELECT sales_man FROM vew_salesman WHERE id = '" + orderId + "'");
			// Only the first matching row is used; if none matches, the salesman shows as an empty
			// string.
			if (rs.next()) {
				salesMan = rs.getString("sales_man");
			}
			// Only the exact name "English" gets English captions; any other language name takes
			// the Urdu branch.
			if ("English".equals(model.getLanguageName())) {
				lblDate.setText("Date: " + date);
				lblInvoiceNo.setText("Invoice #: " + orderId);
				lblReceiver.setText("Receiver: " + customerName);
				lblSalesMan.setText("Sales Man: " + salesMan);
			} else {
				lblDate.setText("تاریخ:  " + date);
				lblInvoiceNo.setText("بل #:  " + orderId);
				lblReceiver.setText("وصول کنندہ:  " + customerName);
				lblSalesMan.setText("سیلزمین کا نام:  " + salesMan);
			}

		} catch (SQLException ex) {
			Logger.getLogger(ItemWiseReturnOverallDetail.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
