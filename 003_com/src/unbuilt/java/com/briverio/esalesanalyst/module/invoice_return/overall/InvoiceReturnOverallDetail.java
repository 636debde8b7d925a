/*
 * Shows one returned invoice as a read-only card: a title row with a close button, lines for date,
 * invoice number, receiver and salesman, a table of returned items, and a footer with a
 * description box beside caption and amount columns. The constructor builds the nodes in initUI,
 * which ends in load. load wires the close button and defers, through Platform.runLater, the
 * column binding, the item query and the header query. Those read orderId, date and customerName,
 * and closing uses root and pane, so callers set these public fields first. getAmountDetails fills
 * the footer amounts for the same orderId.
 */
package com.briverio.esalesanalyst.module.invoice_return.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class InvoiceReturnOverallDetail {
   
    /**
     * Root node handed out by getView; the close button removes this same instance from root.
     */
    private final StackPane view;
    private VBox vbxMain, vbxctn;
    private HBox hbxhader;
    private VBox vbxcontent;
    private Label lblHader;
    private HBox hbxImage;
    private JFXButton btnCancel;
    /**
     * These four header labels are public and get their text in getInvoiceDetails: a fixed prefix
     * chosen by language, followed by a field or a queried value.
     */
    public Label lblDate;
    public Label lblInvoiceNo;
    public Label lblReceiver;
    public Label lblSalesMan;
    private HBox hbxDate;
    private HBox hbxInvoice;
    /**
     * Rows are InvoiceReturnOverallModel objects; each data column reads one of its getters
     * through the factories set in cellFactory.
     */
    private TableView<InvoiceReturnOverallModel> tblInvoiceOverall;
    /**
     * Serial column: it gets no value factory and shows row numbers from LineNumbersCellFactory
     * instead.
     */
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
     * Container that holds view while it is shown; it is read only when the close button is
     * pressed, so it must be set before then.
     */
    public StackPane root;
    /**
     * Hidden on close, after view is removed from root; it also must be set before the button is
     * pressed.
     */
    public Pane pane;
    /**
     * Invoice key for all three queries in this class, placed inside quotes in each WHERE clause;
     * rows for any other invoice are never read.
     */
    public int orderId;
    /**
     * customerName and date are shown as given, after a prefix, in the header labels; no
     * formatting or lookup is applied to them.
     */
    public String customerName;
    public String date;
    
    /**
     * Passed to View, Trans and Connection at construction, and read for the language name that
     * picks the layout and the header text.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    /**
     * Opens a new JDBC connection for each query; every method here closes it with
     * try-with-resources.
     */
    private Connection dbCon;

    /**
     * The helpers are created before initUI because it uses hTrans for captions and ends by
     * calling load.
     */
    public InvoiceReturnOverallDetail(Model model) {
    	this.model = model;
    	hView = new View(model);
    	hTrans = new Trans(model);
    	dbCon = new Connection(model);
    	view = new StackPane();
        initUI(view);
    }
    
    private void initUI(StackPane view) {
    	
		vbxMain = new VBox(10);
		vbxctn = new VBox(10);
		hboxFutter = new HBox(10); 
		vbxTotal = new VBox(5);
		hbxhader = new HBox();
		vbxAmount = new VBox(5); 
		vbxcontent = new VBox();
		tblInvoiceOverall = new TableView<InvoiceReturnOverallModel>(); 
		hbxImage = new HBox();
		btnCancel = new JFXButton();
		lblDate = new Label();
		hbxDate = new HBox(); 
		hbxInvoice = new HBox();
		// Display-only; its text comes from getAmountDetails.
		txtDescription = new JFXTextArea(); txtDescription.setEditable(false);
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
		// A 100-pixel margin around the card on desktop; the mobile branch below offsets it with
		// negative padding on view.
		vbxMain.setPadding(new Insets(100));
		VBox.setVgrow(vbxMain, Priority.ALWAYS);
		vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
		vbxctn.setPadding(new Insets(10));
		VBox.setMargin(vbxctn, new Insets(10));
		hbxhader.setStyle("-fx-background-color: white;");
		vbxcontent.setAlignment(Pos.CENTER);		
		HBox.setHgrow(txtDescription, Priority.ALWAYS);
		HBox.setHgrow(vbxcontent, Priority.ALWAYS);
		HBox.setHgrow(vbxAmount, Priority.ALWAYS);
		HBox.setHgrow(vbxTotal, Priority.ALWAYS);
		
    	HBox hbxRight = new HBox(10);
		hbxRight.getStyleClass().add("hbxRight-Button");

		// Every caption and column header is looked up by key through hTrans, so the words on
		// screen follow the model's language.
		lblHader        = new Label(hTrans.trans("invoices_return_details"));
		clmId           = new TableColumn(hTrans.trans("serial"));
		clmProduct      = new TableColumn(hTrans.trans("product"));
		clmQty          = new TableColumn(hTrans.trans("qty"));
		clmPrice        = new TableColumn(hTrans.trans("price"));
		clmTax          = new TableColumn(hTrans.trans("tax"));
		clmDiscount     = new TableColumn(hTrans.trans("discount_in_per"));
		clmTotal        = new TableColumn(hTrans.trans("total"));
		txtDescription.setPromptText(hTrans.trans("description"));
		lbtTotal        = new Label(hTrans.trans("total_amount"));
		lblCharges      = new Label(hTrans.trans("charges"));
		lblDiscount     = new Label(hTrans.trans("discount"));
		// Only the tax caption gets a trailing colon here; the other captions use the translated
		// text unchanged.
		lblTax          = new Label(hTrans.trans("tax") + " :");
		lblPayable      = new Label(hTrans.trans("payable"));
		lblPaid         = new Label(hTrans.trans("paid"));
		lblBalance      = new Label(hTrans.trans("c_balance"));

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

		// Both branches put description, captions and amounts into the footer in the same order;
		// Urdu changes the title style class and aligns the caption and amount columns to the left
		// instead of the right.
		if ("Urdu".equals(model.getLanguageName())) {
			// UI settings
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
			// Set padding for the fields
			vbxAmount.setPadding(new Insets(0, 60, 0, 0));
			vbxTotal.setPadding(new Insets(0, 0, 0, 60));
	
			// Align body amount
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
		// USE_PREF_SIZE keeps these labels from shrinking below their text width, so a narrow
		// window does not cut captions or amounts short.
		lbtTotal.setMinWidth(Region.USE_PREF_SIZE);
		lblCharges.setMinWidth(Region.USE_PREF_SIZE);
		lblDiscount.setMinWidth(Region.USE_PREF_SIZE);
		lblTax.setMinWidth(Region.USE_PREF_SIZE);
		lblPayable.setMinWidth(Region.USE_PREF_SIZE);
		lblPaid.setMinWidth(Region.USE_PREF_SIZE);
		lblBalance.setMinWidth(Region.USE_PREF_SIZE);

		lbtTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblChargesAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblDiscountAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblTaxAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblPayableAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblPaidAmount.setMinWidth(Region.USE_PREF_SIZE);
		lblBalanceAmount.setMinWidth(Region.USE_PREF_SIZE);

		// Captions and amounts are two parallel columns matched by position: the fourth caption,
		// tax, sits beside the fourth amount, lblTaxAmount, so both lists must change together.
		vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);
		vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount, lblBalanceAmount);
		// Screen order is serial, product, qty, price, tax, discount, total; after the serial this
		// is the same order as the row model's constructor arguments.
		tblInvoiceOverall.getColumns().addAll(clmId, clmProduct, clmQty, clmPrice, clmTax, clmDiscount, clmTotal);

		vbxcontent.getChildren().addAll(lblHader);
		btnCancel.setGraphic(hbxImage);
		btnCancel.setMinSize(35, 35);
		hbxRight.getChildren().addAll(btnCancel);
		hbxhader.getChildren().addAll(vbxcontent, hbxRight);
		// Top to bottom: title row, date and receiver, invoice number and salesman, the item
		// table, then the footer.
		vbxctn.getChildren().addAll(hbxhader, hbxDate, hbxInvoice, tblInvoiceOverall, hboxFutter);
		vbxMain.getChildren().add(vbxctn);

		// Setting.DESKTOP_RUN picks the layout; both branches add vbxMain to view, the mobile one
		// after tightening spacing and padding.
		if (Setting.DESKTOP_RUN) {
			// Desktop specific settings
			view.getChildren().add(vbxMain);
		} else {
			// Mobile specific settings
			hbxRight.setSpacing(3);
			vbxctn.setSpacing(5);
			vbxctn.setPadding(new Insets(3));
			hboxFutter = new HBox(5);
			lblHader.setPrefHeight(30);
			lblHader.setMinWidth(Region.USE_PREF_SIZE);
			tblInvoiceOverall.setMinWidth(300);
			VBox.setMargin(vbxctn, new Insets(5));
			// Padding of -100 on each side matches the 100 set on vbxMain, pulling the card out
			// toward the edges of view on mobile.
			view.setPadding(new Insets(-100));
			view.getChildren().add(vbxMain);

			lblDate.setMinWidth(Region.USE_PREF_SIZE);
			lblReceiver.setMinWidth(Region.USE_PREF_SIZE);
			lbtTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
			lblSalesMan.setMinWidth(Region.USE_PREF_SIZE);
		}

		// Called last so that btnCancel and the table already exist when load attaches the handler
		// and the table settings.
		load();
    }		

    public StackPane getView() {
        return view;
    }
    
	/**
	 * Re-runs the item query and swaps in a new list; selectFirst does nothing when the list is
	 * empty.
	 */
	public void refresh() {
		ObservableList<InvoiceReturnOverallModel> list = getInvoiceViewModelList();
       tblInvoiceOverall.setItems(list);
       tblInvoiceOverall.getSelectionModel().selectFirst();
    }
    
	public ObservableList<InvoiceReturnOverallModel> getInvoiceViewModelList() {
		ObservableList<InvoiceReturnOverallModel> list = FXCollections.observableArrayList();
		new SQL(model);
		Formatter formatter = new Formatter();
		// The inner join keeps only lines whose product_id matches a product, since the product
		// name comes from that table.
		String qury = "SELECT i.qty, i.price, i.amt, p.p_name, i.discount, i.tax FROM tbl_invoice_return_detail AS i "
				+ "INNER JOIN tbl_product AS p ON i.product_id = p.id "
				+ "WHERE i.invoice_id ='" + orderId + "' ";
		
		try (java.sql.Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon.csExecuteQuery(con, qury);
			while (rs.next()) {
				double qty       = rs.getDouble("qty");
				double price     = rs.getDouble("price");
				double total     = rs.getDouble("amt");
				double tax       = rs.getDouble("tax");
				double discount  = rs.getDouble("discount");
				String productName= rs.getString("p_name");
				
				// Argument order must match the model constructor: product, qty, price, tax,
				// discount, total.
				InvoiceReturnOverallModel product_Wise_invoice = new InvoiceReturnOverallModel(productName, 
						formatter.getQtyVal(qty).toPlainString(), 
						formatter.getAmtVal(price).toPlainString(), 
						formatter.getAmtVal(tax).toPlainString(), 
						formatter.getAmtVal(discount).toPlainString(), 
						formatter.getAmtVal(total).toPlainString());
				
				list.add(product_Wise_invoice);
				
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return list;
	}

	/**
	 * PropertyValueFactory maps each property name to a getter, so "clmQty" reads getClmQty;
	 * renaming a getter in the row model leaves its column blank.
	 */
	private void cellFactory() {
		TableViewSerialNo views = new TableViewSerialNo();
		clmId.setCellFactory(views.new LineNumbersCellFactory());
		clmProduct.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmProduct"));
		clmQty.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmQty"));
		clmPrice.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmPrice"));
		clmTax.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmTax"));
		clmDiscount.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmDiscount"));
		clmTotal.setCellValueFactory(new PropertyValueFactory<InvoiceReturnOverallModel, String>("clmTotal"));
	}
	
	/**
	 * Fills the footer from tbl_invoice_return for orderId. All amounts start at zero and the
	 * description at empty text, which is what shows when no row matches; when several rows match,
	 * the loop overwrites and the last row wins.
	 */
	public void getAmountDetails() {
		double discount = 0, payable = 0, balance = 0, tax = 0;
		double totalAmount = 0 ,paidAmount = 0, charges = 0;
		String description = "";
		
		Formatter formatter = new Formatter();
		
		try (java.sql.Connection con = dbCon.getConnection()) {
			new SQL(model);
			String qury = "SELECT *  FROM tbl_invoice_return WHERE invoice_id='" + orderId + "'";
			ResultSet rs = dbCon.csExecuteQuery(con, qury);
			while (rs.next()) {
				description = rs.getString("inv_description");
				totalAmount = rs.getDouble("total");
				paidAmount  = rs.getDouble("paid");
				charges     = rs.getDouble("charges");
				payable     = rs.getDouble("payable");
				tax         = rs.getDouble("tax");
				
                // A stored discount above zero is used as it is; otherwise the discount is a
                // percentage of total plus charges. For example, total 1000, charges 50 and
                // discount_in_per 10 give (1050 × 10) / 100 = 105. Balance is payable minus paid
                // in both cases, so payable 945 and paid 900 give 45.
                double afterChares = totalAmount + charges;
                //if discount is > 0 then it means in the form discount Amount field is enter. 
                if(rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
                    balance  = payable - paidAmount;
                }else {
                    discount = rs.getDouble("discount");
                    balance  = payable - paidAmount;
                }
			}
			// The labels are set inside the try, so on SQLException they keep their earlier text.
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
	 * Attaches the close action, starts the deferred loading and passes btnCancel to
	 * hView.buttonShortcut as its sixth argument; the close handler later calls the same method
	 * with all nulls. getTForRead and getTForWrite both receive the table with the key
	 * "tblOverAllInvoiceReturn".
	 */
	public void load() {
		 //Click Button
    	btnCancel.setOnAction(eh -> {
    		// root and pane are dereferenced here, so both must be set before the button can be
    		// pressed.
    		root.getChildren().remove(view);
			pane.setVisible(false);
			hView.buttonShortcut(null, null, null, null, null, null);
    	});
    	
    	otherVariableAction();
    	hView.buttonShortcut(null, null, null, null, null, btnCancel);

		Func fn = new Func(model);
		fn.getTForRead(tblInvoiceOverall, "tblOverAllInvoiceReturn");
		fn.getTForWrite(tblInvoiceOverall, "tblOverAllInvoiceReturn");
    }
    
    /**
     * Runs on the FX thread after the current event, so a caller that built this object on that
     * thread has already set orderId, date and customerName by then. The order matters:
     * cellFactory binds the columns before refresh loads rows, then the header labels are filled
     * and focus moves to the close button.
     */
    public void otherVariableAction() {
		 //Other Variables
    	Platform.runLater(() -> {    		 
    		cellFactory();
    		refresh();
    		getInvoiceDetails(); 
			btnCancel.requestFocus();
		});
    }
    
    /**
     * Fills the four header labels. sales_man comes from the first matching row only and stays
     * empty when none matches. The language name "English" gets English prefixes; any other
     * language name gets the prefixes written as Unicode escapes.
     */
    public void getInvoiceDetails() {
		try (java.sql.Connection con = dbCon.getConnection()) {
			String salesMan = "";

			ResultSet rs = dbCon.csExecuteQuery(con,
					"SELECT sales_man FROM vew_salesman_invoice_return WHERE invoice_id = '" + orderId + "'");
			if (rs.next()) {
				salesMan = rs.getString("sales_man");
			}

			if ("English".equals(model.getLanguageName())) {
				lblDate.setText("Date: " +date);
				lblInvoiceNo.setText("R. Invoice #: " +orderId);
				lblReceiver.setText("Receiver: " +customerName);
				lblSalesMan.setText("Sales Man: " +salesMan);
			}else {
				lblDate.setText("\u062a\u0627\u0631\u06cc\u062e:  " +date);
				lblInvoiceNo.setText("\u0622\u0631 \u0627\u0646\u0648\u0627\u0626\u0633 #:" +orderId);
				lblReceiver.setText("\u0648\u0635\u0648\u0644 \u06a9\u0646\u0646\u062f\u06c1:  " +customerName);
				lblSalesMan.setText("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645:  " +salesMan);
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
    
}
