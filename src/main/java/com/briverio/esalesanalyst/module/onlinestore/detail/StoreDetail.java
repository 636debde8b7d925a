/*
 * Builds a browsable list of one store's online products. The constructor lays out a header, three
 * search fields and a scrolling flow of product cards, then checks that the store's database
 * exists before filling anything. Once it exists, the header gets the store's name, phone and
 * address, and each search field gets a suggestion list. card rebuilds the product cards from the
 * current text of all three fields, and the close button clears the fields and rebuilds the list.
 * Double-clicking a card dims the screen with a shared overlay and stacks a StoreOverallDetail for
 * that product on the same root.
 */
package com.briverio.esalesanalyst.module.onlinestore.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.dalnodor.webapi.WebAPI;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.ConnectionMaria;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.detail.overall.StoreOverallDetail;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class StoreDetail {

	// Main
	private final StackPane view;
	private ScrollPane scrollCard;
	private VBox vbxMain;
	private VBox vbxHeader;
	private Label lblBussinessName;
	private HBox hbxBuizDetail;
	private HBox hbxPhoneNo;
	private Label lblPhoneNo;
	private HBox hbxAddress;
	private Label lblAddress;
	private HBox hbxSearchDetail;
	private JFXButton btnClose;
	private JFXTextField txtSearchByItem;
	private JFXTextField txtCategory;
	private JFXTextField txtSubCategory;
	private FlowPane flowPaneCard;
	private JFXAutoCompletePopup productAutoList;

	/**
	 * Never shown; it exists to be registered on the model as the close button and with Func's
	 * shortcut keys.
	 */
	private Button btnCloseForm;
	/**
	 * Black overlay at 0.46 opacity, hidden until a card is double-clicked, then handed to the
	 * StoreOverallDetail opened over it.
	 */
	private Pane pane;
	private final JFXAutoCompletePopup categoryAutoList;
	private final JFXAutoCompletePopup subCategoryAutoList;

	private Model model;
	/**
	 * Supplies the root connection, used only for the database-existence check, and getConnection,
	 * used by every store query after it.
	 */
	private ConnectionMaria dbConMaria;
	private Alerts alerts;
	private Trans hTrans;
	private View hView;

	public StoreDetail(Model model) {
		this.model = model;
		dbConMaria = new ConnectionMaria(model);
		alerts = new Alerts(model);
		hTrans = new Trans(model);
		hView = new View(model);
		categoryAutoList = new JFXAutoCompletePopup();
		subCategoryAutoList = new JFXAutoCompletePopup();
		productAutoList = new JFXAutoCompletePopup();
		// view is final, so it is assigned inside the call. The three popups are created first
		// because initUi ends in load, which fills them.
		initUi(view = new StackPane());
	}

	/**
	 * Public, but called once from the constructor with the new root. It builds and places every
	 * control, hides the overlay and form button, registers shortcuts, and only then loads data.
	 */
	public void initUi(StackPane view) {
		scrollCard = new ScrollPane();
		vbxMain = new VBox();
		vbxHeader = new VBox();
		lblBussinessName = new Label();
		hbxBuizDetail = new HBox();
		hbxPhoneNo = new HBox();
		lblPhoneNo = new Label();
		hbxAddress = new HBox();
		lblAddress = new Label();
		hbxSearchDetail = new HBox();
		btnClose = new JFXButton("X");
		txtSearchByItem = new JFXTextField();
		txtCategory = new JFXTextField();
		txtSubCategory = new JFXTextField();
		flowPaneCard = new FlowPane();
		btnCloseForm = new Button();
		pane = new Pane();
		pane.setOpacity(0.46);
		pane.setStyle("-fx-background-color: black");

		// Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the root's min and max both
		// follow its preferred size of 900 wide by 600 high.
		view.setMaxHeight(Double.NEGATIVE_INFINITY);
		view.setMaxWidth(Double.NEGATIVE_INFINITY);
		view.setMinHeight(Double.NEGATIVE_INFINITY);
		view.setMinWidth(Double.NEGATIVE_INFINITY);
		view.setPrefHeight(600.0);
		view.setPrefWidth(900.0);

		// Fitting to width stretches the flow pane to the visible width, so cards wrap into rows
		// instead of one long line. Vgrow ALWAYS lets the scroll area take the height left below
		// the header and search row.
		scrollCard.setFitToHeight(true);
		scrollCard.setFitToWidth(true);
		scrollCard.setPrefHeight(200.0);
		VBox.setMargin(scrollCard, new Insets(10.0));
		VBox.setVgrow(scrollCard, Priority.ALWAYS);

		// MAX_VALUE lets the box grow to fill its parent, while the USE_PREF_SIZE minimum keeps it
		// from shrinking below its content. The boxes below repeat this pattern.
		vbxMain.setMaxHeight(Double.MAX_VALUE);
		vbxMain.setMaxWidth(Double.MAX_VALUE);
		vbxMain.setMinHeight(Double.NEGATIVE_INFINITY);
		vbxMain.setMinWidth(Double.NEGATIVE_INFINITY);

		vbxHeader.setMaxHeight(Double.MAX_VALUE);
		vbxHeader.setMaxWidth(Double.MAX_VALUE);
		vbxHeader.setMinHeight(Double.NEGATIVE_INFINITY);
		vbxHeader.setMinWidth(Double.NEGATIVE_INFINITY);

		txtSearchByItem.setLabelFloat(true);
		txtCategory.setLabelFloat(true);
		txtSubCategory.setLabelFloat(true);

		lblBussinessName.setFont(new Font("System Bold", 47.0));

		VBox.setVgrow(hbxBuizDetail, Priority.ALWAYS);
		hbxBuizDetail.setMaxHeight(Double.MAX_VALUE);
		hbxBuizDetail.setMaxWidth(Double.MAX_VALUE);
		hbxBuizDetail.setMinHeight(Double.NEGATIVE_INFINITY);
		hbxBuizDetail.setMinWidth(Double.NEGATIVE_INFINITY);
		hbxBuizDetail.setSpacing(20.0);

		HBox.setHgrow(hbxPhoneNo, Priority.ALWAYS);
		hbxPhoneNo.setMaxHeight(Double.MAX_VALUE);
		hbxPhoneNo.setMaxWidth(Double.MAX_VALUE);
		hbxPhoneNo.setMinHeight(Double.NEGATIVE_INFINITY);
		hbxPhoneNo.setMinWidth(Double.NEGATIVE_INFINITY);

		HBox.setHgrow(lblPhoneNo, Priority.ALWAYS);
		lblPhoneNo.setFont(new Font("System Italic", 22.0));

		HBox.setHgrow(hbxAddress, Priority.ALWAYS);
		hbxAddress.setAlignment(javafx.geometry.Pos.TOP_RIGHT);
		hbxAddress.setMaxHeight(Double.MAX_VALUE);
		hbxAddress.setMaxWidth(Double.MAX_VALUE);
		hbxAddress.setMinHeight(Double.NEGATIVE_INFINITY);
		hbxAddress.setMinWidth(Double.NEGATIVE_INFINITY);

		HBox.setHgrow(lblAddress, Priority.ALWAYS);
		// A preferred width of 600 with wrapping lets a long address break onto several
		// right-aligned lines instead of widening the header.
		lblAddress.setPrefWidth(600.0);
		lblAddress.setAlignment(javafx.geometry.Pos.CENTER_RIGHT);
		lblAddress.setWrapText(true);
		lblAddress.setFont(new Font("System Italic", 16.0));

		VBox.setMargin(hbxBuizDetail, new Insets(0.0, 0.0, 0.0, 20.0));
		VBox.setMargin(vbxHeader, new Insets(10.0));

		hbxSearchDetail.setAlignment(javafx.geometry.Pos.CENTER);
		hbxSearchDetail.setMaxHeight(Double.MAX_VALUE);
		hbxSearchDetail.setMaxWidth(Double.MAX_VALUE);
		hbxSearchDetail.setMinHeight(Double.NEGATIVE_INFINITY);
		hbxSearchDetail.setMinWidth(Double.NEGATIVE_INFINITY);
		hbxSearchDetail.setSpacing(10.0);

		HBox.setHgrow(txtSearchByItem, Priority.ALWAYS);
		// Not focus traversable, so the window does not put the caret in this field when it opens,
		// and Tab skips it. The same applies to the two fields below.
		txtSearchByItem.setFocusTraversable(false);
		txtSearchByItem.setPromptText("Search for an item");
		hbxSearchDetail.setPadding(new Insets(10.0));

		HBox.setHgrow(txtCategory, Priority.ALWAYS);
		txtCategory.setFocusTraversable(false);
		txtCategory.setPromptText("Category");

		HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
		txtSubCategory.setFocusTraversable(false);
		txtSubCategory.setPromptText("Sub Category");

		VBox.setVgrow(flowPaneCard, Priority.ALWAYS);
		flowPaneCard.setMaxHeight(Double.MAX_VALUE);
		flowPaneCard.setMaxWidth(Double.MAX_VALUE);
		flowPaneCard.setMinHeight(Double.NEGATIVE_INFINITY);
		flowPaneCard.setMinWidth(Double.NEGATIVE_INFINITY);
		flowPaneCard.setStyle("-fx-background-color: #E5E5E5");
		VBox.setMargin(flowPaneCard, new Insets(10.0));

		scrollCard.setContent(flowPaneCard);
		vbxHeader.getChildren().add(lblBussinessName);
		hbxPhoneNo.getChildren().add(lblPhoneNo);
		hbxBuizDetail.getChildren().add(hbxPhoneNo);
		hbxAddress.getChildren().add(lblAddress);
		hbxBuizDetail.getChildren().add(hbxAddress);
		vbxHeader.getChildren().add(hbxBuizDetail);
		vbxMain.getChildren().add(vbxHeader);
		hbxSearchDetail.getChildren().add(btnClose);
		hbxSearchDetail.getChildren().add(txtSearchByItem);
		hbxSearchDetail.getChildren().add(txtCategory);
		hbxSearchDetail.getChildren().add(txtSubCategory);
		vbxMain.getChildren().add(hbxSearchDetail);
		vbxMain.getChildren().add(scrollCard);
		// Child order sets stacking: vbxMain at the bottom, the overlay above it, then the button.
		// Detail views added later go above all three.
		view.getChildren().addAll(vbxMain, pane, btnCloseForm);

		btnCloseForm.setVisible(false);
		// Binding managed to visible means the hidden button takes no space in the stack's layout.
		btnCloseForm.managedProperty().bind(btnCloseForm.visibleProperty());
		pane.setVisible(false);

		model.setCloseButton(btnCloseForm);
		Func fn = new Func(model);
		fn.setShortcutKey(btnCloseForm);
		hView.buttonShortcut(null, null, null, null, null, null);

		// Runs last, so every control exists and is placed before any query fills it.
		load();
	}

	private void load() {
		// Clears all three filter fields before calling card, so the rebuilt list no longer uses
		// the old search text.
		btnClose.setOnAction(event -> {
			txtSearchByItem.clear();
			txtCategory.clear();
			txtSubCategory.clear();
			card();
		});

		getProductCard();
	}

	// Checks that the store's database exists, then loads its data
	private void getProductCard() {
		String buizName = "";
		// In a browser the store comes from the page's buiz query parameter; on the desktop a
		// fixed store name is used.
		if (WebAPI.isBrowser()) {
			buizName = WebAPI.getWebAPI(model.getStage()).getURLQueryParams().get("buiz");
		} else {
			buizName = "xyzgeneralstore";
		}
		// Uses the root connection because the store's own database is not yet known to exist.
		try (java.sql.Connection con = dbConMaria.getRootConnection()) {
			PreparedStatement ps = con.prepareStatement("SHOW DATABASES WHERE `Database` = ?;");
			// The store name gets a fixed prefix and is bound as a parameter, so buiz=abc checks
			// for a database named exactly dbesalesanalyst_abc.
			ps.setString(1, "dbesalesanalyst_" + buizName);
			ResultSet rs = ps.executeQuery();
			// Any row means the database exists. The name goes on the model before the loaders
			// below, each of which opens its own connection through getConnection.
			if (rs.next()) {
				model.setLoginBusinessName(buizName);
				productAutoFill();
				subCategoryNameAutoFill();
				categoryNameAutoFill();
				buizInfo();
				card();
			} else {
				// On a missing store only the alert appears; the header, suggestion lists and
				// cards stay empty.
				alerts.showErrorAlert(hTrans.trans("this_buiz_not_online"), "");
			}
		} catch (SQLException ex) {
			// SQL errors are only logged, leaving the screen as initUi built it.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void buizInfo() {
		try (java.sql.Connection con = dbConMaria.getConnection()) {
			ResultSet rs = dbConMaria.csExecuteQuery(con, "SELECT business_name, phone_no, address FROM tbl_expire_project");
			// Only the first row is read. With no row the three labels keep their empty text.
			if (rs.next()) {
				lblBussinessName.setText(rs.getString("business_name"));
				lblPhoneNo.setText(rs.getString("phone_no"));
				lblAddress.setText(rs.getString("address"));
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void card() {
		// Clearing first makes each call replace the cards rather than append to them. card runs
		// at startup, from the close button, and is passed as the callback to all three suggestion
		// lists.
		flowPaneCard.getChildren().clear();
		try (java.sql.Connection con = dbConMaria.getConnection()) {
			SQL sql = new SQL(model);
			Formatter formatter = new Formatter();
			// For each online product, two subqueries pick the latest wholesale and sale price
			// from tbl_price_list: rows are sorted by DATE, then id descending, and LIMIT 1 takes
			// the first. For example, two rows on the same date with ids 7 and 9 give id 9's
			// prices. p_id is cast to unsigned so it compares as a number with p.id. The inner
			// joins drop products whose category or sub category row is missing. The three LIKE
			// clauses add the patterns built from the search fields.
			ResultSet rs = dbConMaria
					.csExecuteQuery(con,
							"SELECT p.id, p_name, qty, ( SELECT whole_sale_price FROM tbl_price_list WHERE CAST(p_id AS UNSIGNED) = p.id ORDER BY DATE DESC , id DESC LIMIT 1 ) AS wholesales,"
									+ "( SELECT sales_price FROM tbl_price_list WHERE CAST(p_id AS UNSIGNED) = p.id ORDER BY DATE DESC , id DESC LIMIT 1 ) AS retail FROM tbl_product AS p INNER JOIN tbl_category as c on p.category = c.id "
									+ "INNER join tbl_sub_category as sc on p.sub_category = sc.id WHERE online_status = TRUE" + " AND p_name LIKE " + sql.getLString(txtSearchByItem)
									+ " and c.category_name LIKE " + sql.getLString(txtCategory) + " and sc.name LIKE " + sql.getLString(txtSubCategory) + ";");
			while (rs.next()) {
				// Read into a local per row, so each card's click handler keeps its own product
				// id.
				int productId = rs.getInt("id");

				/**
				 * @MainBOXCard
				 */
				VBox vbxMainCard = new VBox();

				/**
				 * @ProductDetailBox
				 */
				VBox vbxProductDetail = new VBox(2.0);
				Label lblProductName = new Label();

				/**
				 * @RetailBox
				 */
				HBox hbxRetailPrice = new HBox();
				Label lblRetailPriceHeading = new Label();
				Label lblRetailPrice = new Label();

				/**
				 * @WholesaleBox
				 */
				HBox hbxWholeSales = new HBox();
				Label lblWholeSalesHeading = new Label();
				Label lblWholeSales = new Label();

				/**
				 * @StatusBox
				 */
				HBox hbxStatus = new HBox();
				Label lblStatusHeading = new Label();
				Label lblStatus = new Label();
				// =============CONFIGURATION==========================

				// =============MAINBOXCARD==========================
				vbxMainCard.setMinWidth(210);
				vbxMainCard.setPadding(new Insets(10));
				vbxMainCard.setPrefWidth(210);
				vbxMainCard.setMaxWidth(210);

				MaterialDesignIconView iconProduct = new MaterialDesignIconView(MaterialDesignIcon.CART);
				iconProduct.setStyle("-glyph-size: 50;");

				// ==========PRODUCTDETAILBOX==========================
				lblProductName.setText(rs.getString("p_name"));
				lblProductName.setWrapText(true);
				lblProductName.setFont(new Font("System Bold", 15));

				// ===========RETAIL PRICE BOX============================
				lblRetailPriceHeading.setText("Retail Price: ");
				lblRetailPriceHeading.setWrapText(true);
				lblRetailPriceHeading.setFont(new Font("System Bold", 13));

				// getDouble returns 0 for SQL NULL, so a product with no price row shows the
				// formatted value of 0.
				lblRetailPrice.setText(formatter.getAmtVal(rs.getDouble("retail")).toPlainString());
				lblRetailPrice.setFont(new Font(14));

				// ============WHOLE SALE PRICE BOX========================
				lblWholeSalesHeading.setText("Wholesale Price: ");
				lblWholeSalesHeading.setWrapText(true);
				lblWholeSalesHeading.setFont(new Font("System Bold", 13));

				lblWholeSales.setText(formatter.getAmtVal(rs.getDouble("wholesales")).toPlainString());
				lblWholeSales.setFont(new Font(14));

				// ===========PRODUCT STATUS BOX====================
				lblStatusHeading.setText("Status: ");
				lblStatusHeading.setWrapText(true);
				lblStatusHeading.setFont(new Font("System Bold", 13));

				// Any positive quantity counts as available; for example, 0.5 shows Available.
				// Zero, a negative amount or NULL (read as 0) shows Out of Stock.
				if (rs.getDouble("qty") > 0) {
					lblStatus.setText("Available");
				} else {
					lblStatus.setText("Out of Stock");
				}
				lblStatus.setFont(new Font(14));

				// ================IMPLEMENTING=======================
				// ==============MAIN BOX CARD===================
				vbxMainCard.setSpacing(5);
				vbxMainCard.getChildren().add(iconProduct);

				// ===============PRODUCT DETAIL BOX=======================
				vbxProductDetail.getChildren().add(lblProductName);

				hbxRetailPrice.getChildren().addAll(lblRetailPriceHeading, lblRetailPrice);
				vbxProductDetail.getChildren().add(hbxRetailPrice);

				hbxWholeSales.getChildren().addAll(lblWholeSalesHeading, lblWholeSales);
				vbxProductDetail.getChildren().add(hbxWholeSales);

				hbxStatus.getChildren().addAll(lblStatusHeading, lblStatus);
				vbxProductDetail.getChildren().add(hbxStatus);

				vbxMainCard.getChildren().add(vbxProductDetail);

				// =========STYLE VBXMAINCARD=============================
				vbxMainCard.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #C3C3C3; -fx-background-radius: 10; -fx-border-radius: 10");
				// A margin of 5 on every side leaves cards 10 apart from each other.
				flowPaneCard.getChildren().add(vbxMainCard);
				FlowPane.setMargin(vbxMainCard, new Insets(5));
				vbxMainCard.setOnMouseClicked(event -> {
					// Only a click count of exactly 2 opens the detail. A triple click opens one
					// view on its second click and none on its third.
					if (event.getClickCount() == 2) {
						// The overlay is shown before the detail view is added. The view is added
						// last to the root's children, so it sits above the overlay, and it
						// receives both the root and the overlay in its fields.
						pane.setVisible(true);
						StoreOverallDetail storeOverallDetail = new StoreOverallDetail(model);
						storeOverallDetail.stkRoot = view;
						storeOverallDetail.pane = pane;
						storeOverallDetail.productId = productId;
						view.getChildren().add(storeOverallDetail.getView());
					}
				});
			}
		} catch (SQLException ex) {
			// Cards added before an error stay on screen; the error is only logged.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	// ============================AUTO FILL PRODUCT NAME===========================
	private void productAutoFill() {
		SQL sql = new SQL(model);
		try (Connection con = dbConMaria.getConnection()) {
			ArrayList<String> list = new ArrayList<>();
			// Not DISTINCT, so a name shared by several online products appears once per product
			// in the suggestions.
			ResultSet rs = dbConMaria.csExecuteQuery(con, "SELECT p_name FROM tbl_product WHERE online_status = TRUE");
			while (rs.next()) {
				list.add(rs.getString("p_name"));
			}
			// Hands the names, the popup and card as the callback to SQL.setAutoList for the item
			// field.
			sql.setAutoList(txtSearchByItem, list, productAutoList, this::card);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}

	}

	// ================= SUB CATEGORY NAME AUTO FILL================================
	private void subCategoryNameAutoFill() {
		SQL sql = new SQL(model);
		try (Connection con = dbConMaria.getConnection()) {
			ArrayList<String> list = new ArrayList<>();
			// DISTINCT keeps each sub category once, and the join limits the list to sub
			// categories used by at least one online product.
			ResultSet rs = dbConMaria.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p INNER JOIN tbl_sub_category AS sb ON "
					+ "p.sub_category = sb.id WHERE online_status = TRUE");
			while (rs.next()) {
				list.add(rs.getString("sub_category"));
			}
			sql.setAutoList(txtSubCategory, list, subCategoryAutoList, this::card);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	// ========================CATEGORY NAME AUTO FILL===================================
	private void categoryNameAutoFill() {
		SQL sql = new SQL(model);
		try (Connection con = dbConMaria.getConnection()) {
			ArrayList<String> list = new ArrayList<>();
			// Same shape as the sub category query: each category name appears once, and only if
			// at least one online product uses it.
			ResultSet rs = dbConMaria.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON "
					+ "p.category = c.id WHERE online_status = TRUE");
			while (rs.next()) {
				list.add(rs.getString("category"));
			}
			sql.setAutoList(txtCategory, list, categoryAutoList, this::card);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Root node of the screen; App wraps it in the window's scene, and detail views are stacked
	 * onto it.
	 */
	public StackPane getView() {
		return view;
	}
}
