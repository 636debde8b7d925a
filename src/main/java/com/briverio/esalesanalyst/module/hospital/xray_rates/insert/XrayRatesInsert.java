/*
 * Builds a popup form for adding or editing one X-ray rate (date, name, amount, description) and
 * saves it to tbl_xray_rates. The constructor calls initUI to build the layout; initUI calls load
 * to wire the buttons, and load calls otherVariableActions for date and input setup. Callers set
 * isEdit, editId, root and pane after construction, and the handlers read them only when
 * triggered. Saving validates the required fields and rejects a name already used by another row.
 * It then inserts or updates and fires the model's refresh button.
 */
package com.briverio.esalesanalyst.module.hospital.xray_rates.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class XrayRatesInsert {

	/**
	 * root and pane must be assigned by the caller before the close button is used, because its
	 * handler dereferences both.
	 */
	public StackPane view, root;
	public Label lblHeader;
	public JFXDatePicker dpkDate;
	public JFXTextField txtXrayName, txtAmount, txtDescription;
	private JFXButton btnSave;
	public JFXButton btnClose, btnDiscard;
	/**
	 * Selects the UPDATE path on save; editId is the row updated and the row excluded from the
	 * duplicate-name check.
	 */
	public boolean isEdit;
	public int editId;
	public HBox hbxRight;
	public String taskDate;
	public Pane pane;

	private final Model model;
	private final View hView;
	private final Trans hTrans;
	private final Alerts alerts;
	private final DbConnection dbCon;

	public XrayRatesInsert(Model model) {

		this.model = model;
		this.hView = new View(model);
		this.hTrans = new Trans(model);
		alerts = new Alerts(model);
		this.dbCon = new DbConnection(model);
		this.view = new StackPane();

		initUI(view);
	}

	public StackPane getView() {
		return view;
	}

	/**
	 * main view & Actions Method
	 */
	public void initUI(StackPane view) {

		view.getStyleClass().add("form-root");

		//vbxMain
		VBox vbxMain = new VBox();
		vbxMain.getStyleClass().add("view");
		vbxMain.getStyleClass().add("popup-form");

		VBox vbxContent = new VBox();
		vbxContent.getStyleClass().add("Contentradius");
		vbxContent.getStyleClass().add("component-spacing");
		vbxContent.getStyleClass().add("content-550");

		// hbxHeader
		HBox hbxHeader = new HBox();
		hbxHeader.getStyleClass().add("header");

		lblHeader = new Label(hTrans.trans("mc_add_xray_rates_cm"));
		lblHeader.getStyleClass().add("lblHeader");

		hbxRight = new HBox();
		hbxHeader.getChildren().addAll(lblHeader, hbxRight);
		hbxRight.getStyleClass().add("hbxRight");
		HBox.setHgrow(hbxRight, Priority.ALWAYS);

		btnClose = new JFXButton();
		hbxRight.getChildren().addAll(btnClose);
		btnClose.getStyleClass().add("btnCancel");

		HBox hbxImage = new HBox();
		hbxImage.setPrefHeight(35);
		hbxImage.setPrefWidth(35);
		hbxImage.getStyleClass().add("ImgClose");
		btnClose.setGraphic(hbxImage);

		// hbxDate
		HBox hbxDate = new HBox();
		hbxDate.getStyleClass().add("field-spacing");

		dpkDate = new JFXDatePicker();
		dpkDate.setPromptText(hTrans.trans("a_date"));
		HBox.setHgrow(dpkDate, Priority.ALWAYS);

		txtXrayName = new JFXTextField();
		txtXrayName.setPromptText(hTrans.trans("a_xray_name"));
		HBox.setHgrow(txtXrayName, Priority.ALWAYS);

		hbxDate.getChildren().addAll(dpkDate, txtXrayName);

		txtAmount = new JFXTextField();
		txtAmount.setPromptText(hTrans.trans("a_amount"));

		txtDescription = new JFXTextField();
		txtDescription.setPromptText(hTrans.trans("description"));

		HBox hbxFooter = new HBox();
		hbxFooter.getStyleClass().add("hbxRight");

		btnSave = new JFXButton(hTrans.trans("save"));
		btnDiscard = new JFXButton(hTrans.trans("reset"));
		// Binding managed to visible means hiding the reset button also frees its space in the
		// footer row.
		btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

		hbxFooter.getChildren().addAll(btnSave, btnDiscard);

		vbxContent.getChildren().addAll(hbxHeader, hbxDate, txtAmount, txtDescription, hbxFooter);

		vbxMain.getChildren().add(vbxContent);
		view.getChildren().addAll(vbxMain);

		load();
	}

	private void otherVariableActions() {
		SQL sql = new SQL(model);
		sql.configDatePicker(dpkDate);

		Func functions = new Func(model);
		functions.showDateOnClicked(dpkDate);

		// Deferred so that a caller setting isEdit right after construction is seen; only new
		// records default to today.
		Platform.runLater(() -> {
			if (!isEdit) {
				dpkDate.setValue(LocalDate.now());
			}
		});

		dpkDate.setTooltip(new Tooltip(hTrans.trans("date")));

		InputRestrict input = new InputRestrict();
		// Restricts the amount field to floating-point input.
		input.setFloatingPointValidation(txtAmount);
	}

	/**
	 * Returns true only when date, name and amount are filled; description is optional. Otherwise
	 * it builds a numbered list of missing prompts, e.g. a missing date and amount give "1. <date
	 * prompt>" and "2. <amount prompt>", strips asterisks, and shows it. Whitespace-only text
	 * counts as filled.
	 */
	private boolean isNotFieldsEmpty() {
		if (dpkDate.getValue() != null && !txtXrayName.getText().isEmpty() && !txtAmount.getText().isEmpty()) {
			return true;
		} else {
			String s = "";
			int n = 0;

			if (dpkDate.getValue() == null) {
				n++;
				s = s + n + ". " + dpkDate.getPromptText() + "\n";
			}
			if (txtXrayName.getText().isEmpty()) {
				n++;
				s = s + n + ". " + txtXrayName.getPromptText() + "\n";
			}
			if (txtAmount.getText().isEmpty()) {
				n++;
				s = s + n + ". " + txtAmount.getPromptText() + "\n";
			}
			if (s.isEmpty()) {
				return true;
			}
			alerts.showErrorAlert(hTrans.trans("a_error_empty"), s.replaceAll("\\*", ""));
		}
		return false;
	}

	private void load() {

		// Focus is requested later because the field has no scene until the view is attached.
		Platform.runLater(() -> {
			txtXrayName.requestFocus();
		});
		btnSave.setOnAction(event -> btnSaveOnAction());
		// Reset clears every field and puts the date back to today, in add and edit mode alike.
		btnDiscard.setOnAction(event -> {
			txtXrayName.clear();
			txtAmount.clear();
			dpkDate.setValue(LocalDate.now());
			txtDescription.clear();
			txtXrayName.requestFocus();
		});
		// Closing hides the overlay pane, removes this form from root and clears the keyboard
		// shortcuts registered below.
		btnClose.setOnAction(event -> {
			pane.setVisible(false);
			root.getChildren().removeAll(view);
			hView.buttonShortcut(null, null, null, null, null, null);
		});
		hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

		otherVariableActions();
	}

	private void btnSaveOnAction() {
		SQL sql = new SQL(model);
		if (isNotFieldsEmpty()) {

			ReturnValue rv = new ReturnValue();
			if (!isEdit) {
				// Any existing row with exactly the same name blocks the insert.
				try (Connection con = dbCon.getConnection()) {

					PreparedStatement psCheck = con.prepareStatement("SELECT null FROM tbl_xray_rates WHERE name = ?");
					psCheck.setString(1, txtXrayName.getText());
					ResultSet rs = psCheck.executeQuery();
					if (rs.next()) {
						alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("xray_is_already_exists"));
					} else {
						String SQL = "INSERT INTO tbl_xray_rates (date, name, amount, description) VALUES (?,?,?,?)";

						// This statement is prepared on a connection from dbCon rather than con,
						// so it is closed explicitly here, while con is closed by
						// try-with-resources.
						PreparedStatement ps = dbCon.prepareStatement(SQL);
						// LocalDate.toString stores the date as ISO yyyy-MM-dd text.
						ps.setString(1, dpkDate.getValue().toString());
						ps.setString(2, txtXrayName.getText());
						ps.setDouble(3, rv.getValueDouble(txtAmount));
						ps.setString(4, txtDescription.getText());
						ps.executeUpdate();
						ps.getConnection().close();

						alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

						// The date is left as is, so consecutive entries keep it; the refresh fire
						// reloads the list behind the form.
						txtXrayName.clear();
						txtAmount.clear();
						txtDescription.clear();
						txtXrayName.requestFocus();
						model.getBtnRefresh().fire();
					}
				} catch (SQLException ex) {
					// Database errors are only logged; the user sees no alert and the fields keep
					// their values.
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}
			} else {
				try (Connection con = dbCon.getConnection()) {

					// Excluding editId lets an edited record keep its own name while still
					// blocking names used by other rows.
					PreparedStatement psCheck = con.prepareStatement("SELECT null FROM tbl_xray_rates WHERE name = ? AND id != ?");
					psCheck.setString(1, txtXrayName.getText());
					psCheck.setInt(2, editId);
					ResultSet rs = psCheck.executeQuery();
					if (rs.next()) {
						alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("xray_is_already_exists"));
					} else {
						String SQL = "UPDATE tbl_xray_rates SET date=?, name=?, amount=?, description=? WHERE id = ?";

						PreparedStatement ps = dbCon.prepareStatement(SQL);
						ps.setString(1, dpkDate.getValue().toString());
						ps.setString(2, txtXrayName.getText());
						ps.setDouble(3, rv.getValueDouble(txtAmount));
						ps.setString(4, txtDescription.getText());
						ps.setInt(5, editId);
						ps.executeUpdate();
						ps.getConnection().close();

						alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

						// The close is queued with runLater, so the clearing and refresh below run
						// before the form is removed.
						Platform.runLater(() -> {
							btnClose.fire();
						});

						txtXrayName.clear();
						txtAmount.clear();
						txtDescription.clear();
						txtXrayName.requestFocus();
						model.getBtnRefresh().fire();
					}
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}
			}

		}
	}
}
