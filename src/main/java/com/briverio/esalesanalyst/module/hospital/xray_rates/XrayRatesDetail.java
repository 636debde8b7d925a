/*
 * Builds the X-ray rates screen: a filter bar (period combo, start/end dates, name and description
 * text) above a table of rate records read from tbl_xray_rates. The constructor creates helpers
 * that share the Model, builds the layout in initUI, and then load() sets the cell factories, runs
 * the first query and only then attaches the listeners and button handlers. Every filter change
 * funnels into refresh(), which re-runs getList() against the current control values. Add, edit
 * and delete open overlay forms stacked on the same StackPane, above a back pane that is made
 * visible while they are open.
 */
package com.briverio.esalesanalyst.module.hospital.xray_rates;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.hospital.xray_rates.insert.XrayRatesInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class XrayRatesDetail {

	/**
	 * Root stack: vbxMain at the bottom, then the back pane, then any overlay form added later by
	 * the button handlers.
	 */
	public StackPane view;
	public VBox vbxMain;
	public Pane hbxHeader;
	public Pane content;
	public Label lblHeader;
	public HBox hbxRight;
	public JFXButton btnAdd;
	private JFXButton btnEdit;
	private JFXButton btnDelete;
	private JFXButton btnReport;
	public JFXButton btnRefresh;
	public JFXButton btnHideShow;
	public JFXButton btnClose;
	private JFXComboBox<String> cbxSearchRecord;
	private JFXDatePicker dpkStartDate;
	private JFXDatePicker dpkEndDate;
	public JFXTextField txtName;
	public JFXTextField txtDescription;
	public TableView<XrayRatesModel> tblXrayRates;
	private TableColumn<XrayRatesModel, Integer> clmSrNo;
	private TableColumn<XrayRatesModel, ObjectProperty<LocalDate>> clmDate;
	private TableColumn<XrayRatesModel, String> clmName;
	private TableColumn<XrayRatesModel, Double> clmAmount;
	private TableColumn<XrayRatesModel, String> clmDescription;
	/**
	 * Back pane shown behind overlay forms; it is handed to each child form along with the root
	 * view.
	 */
	Pane pane;

	/**
	 * Suggestion popups rebuilt by nameAutoFill and descriptionAutoFill; each call replaces the
	 * previous popup.
	 */
	private JFXAutoCompletePopup<String> nameAutoList;
	private JFXAutoCompletePopup<String> descriptionAutoList;

	private final Model model;
	private final SearchRecord searchRecord;
	private final View hView;
	private final Trans hTrans;
	private final Alerts alerts;
	private final DbConnection dbCon;

	/**
	 * All helpers get the same Model. Because initUI ends in load(), the table is queried during
	 * construction.
	 */
	public XrayRatesDetail(Model model) {
		this.model = model;
		this.searchRecord = new SearchRecord(model);
		this.hView = new View(model);
		this.hTrans = new Trans(model);
		this.alerts = new Alerts(model);
		this.dbCon = new DbConnection(model);

		view = new StackPane();
		initUI(view);
	}

	public StackPane getView() {
		return view;
	}

	public void initUI(StackPane view) {

		view.getStyleClass().add("form-root");

		vbxMain = new VBox();
		vbxMain.getStyleClass().add("view-form");

		/*
		 * =================================================================================
		 * Header: COMPONENTS
		 * =================================================================================
		 */
		lblHeader = new Label(hTrans.trans("xray_rates"));
		hbxRight = new HBox();
		hbxRight.getStyleClass().add("hbxRight");
		// Letting hbxRight grow takes the header's spare width, so the buttons sit after the label
		// at the far side.
		HBox.setHgrow(hbxRight, Priority.ALWAYS);
		btnAdd = new JFXButton(hTrans.trans("add"));
		btnEdit = new JFXButton(hTrans.trans("edit"));
		btnDelete = new JFXButton(hTrans.trans("delete"));
		btnReport = new JFXButton(hTrans.trans("report"));
		btnRefresh = new JFXButton(hTrans.trans("refresh"));
		btnHideShow = new JFXButton("^");
		hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);
		/*
		 * =================================================================================
		 * Content: COMPONENTS
		 * =================================================================================
		 */
		btnClose = new JFXButton("X");
		// These controls are owned by SearchRecord; getDateCriteria and checkComboBoxVal later
		// read and change their state.
		cbxSearchRecord = searchRecord.getComboBoxCriteria();
		dpkStartDate = searchRecord.getStartDateCriteria();
		dpkEndDate = searchRecord.getEndDateCriteria();

		txtName = new JFXTextField();
		txtName.setPromptText(hTrans.trans("name"));
		txtName.setId("task");

		txtDescription = new JFXTextField();
		txtDescription.setPromptText(hTrans.trans("description"));
		txtDescription.setId("name");
		/*
		 * =================================================================================
		 * TableView: BASIC COMPONENTS
		 * =================================================================================
		 */
		// COMPONENTS
		tblXrayRates = new TableView<>();
		tblXrayRates.setPlaceholder(new Label(hTrans.trans("no_content")));
		tblXrayRates.setMinHeight(190);
		tblXrayRates.setTableMenuButtonVisible(true);
		VBox.setVgrow(tblXrayRates, Priority.ALWAYS);
		clmSrNo = new TableColumn<>(hTrans.trans("serial"));
		clmDate = new TableColumn<>(hTrans.trans("date"));
		clmName = new TableColumn<>(hTrans.trans("name"));
		clmAmount = new TableColumn<>(hTrans.trans("amount"));
		clmDescription = new TableColumn<>(hTrans.trans("description"));

		// Passes all five columns and, as a separate list, the name and description columns, keyed
		// by the table name "tblXrayRates".
		new TableSettingsManager(model).initialize(tblXrayRates, "tblXrayRates",
				Arrays.asList(clmSrNo, clmDate, clmName, clmAmount, clmDescription),
				Arrays.asList(clmName, clmDescription));

		/*
		 * =================================================================================
		 * Content: NODES
		 * =================================================================================
		 */
		if (Setting.DESKTOP_RUN()) {
			// On desktop the hide/show toggle is hidden, and binding managed to visible also
			// removes it from layout so it takes no space.
			btnHideShow.setVisible(false);
			btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
			HBox hbxHeader = new HBox();
			hbxHeader.getStyleClass().add("header");
			hbxHeader.getChildren().addAll(lblHeader, hbxRight);

			content = new HBox();
			content.getStyleClass().add("hbx-content");
			content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtDescription);

			vbxMain.getChildren().addAll(hbxHeader, content, tblXrayRates);

		} else {
			// The first runnable lays the filters out as a row and the second stacks them in a
			// column. Each clears vbxMain first, because re-adding the same nodes to it would put
			// duplicate children in the list.
			PlatformSpecific.runOnOrientationChanged(() -> {

				vbxMain.getChildren().clear();

				HBox hbxHeader = new HBox();
				hbxHeader.getStyleClass().add("header");
				hbxHeader.getChildren().addAll(lblHeader, hbxRight);

				// content is replaced on every layout change, so code that reads the field (the
				// hide/show handler) sees only the latest container.
				content = new HBox();
				content.getStyleClass().add("hbx-content");

				HBox hbxButtons = new HBox();
				hbxButtons.getStyleClass().add("field-spacing");
				hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
				HBox hbxDatePicker = new HBox();
				hbxDatePicker.getStyleClass().add("field-spacing");
				hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

				content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, txtDescription);
				vbxMain.getChildren().addAll(hbxHeader, content, tblXrayRates);

			}, () -> {

				vbxMain.getChildren().clear();
				VBox hbxHeader = new VBox();
				hbxHeader.getStyleClass().add("header");
				hbxHeader.getChildren().addAll(lblHeader, hbxRight);

				content = new VBox();
				content.getStyleClass().add("hbx-content");
				HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
				HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
				HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

				HBox hbxButtons = new HBox();
				hbxButtons.getStyleClass().add("field-spacing");
				hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

				HBox hbxDatePicker = new HBox();
				hbxDatePicker.getStyleClass().add("field-spacing");
				hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
				content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, txtDescription);

				vbxMain.getChildren().addAll(hbxHeader, content, tblXrayRates);

				// When the start date picker is hidden, the whole date row drops out of layout
				// instead of leaving an empty gap.
				hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
			});
		}

		pane = new Pane();
		pane.getStyleClass().add("back-pane");
		pane.setVisible(false);
		// Adding the pane after vbxMain puts it on top of the form; overlays added later go above
		// both.
		view.getChildren().addAll(vbxMain, pane);

		hView.getUserPermissions(view, content, tblXrayRates, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 19);

		load();

	}

	/**
	 * The serial column uses LineNumbersCellFactory rather than a model property.
	 * PropertyValueFactory finds each value by property name on XrayRatesModel, so the strings
	 * must match those getter names.
	 */
	private void cellFactory() {
		TableValueFormatter formatter = new TableValueFormatter();
		clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
		clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
		formatter.getClmReturnValueDate(clmDate);
		clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
		clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
		clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
	}

	/**
	 * Remembers the selected index (-1 when none), swaps in a freshly queried list and reselects
	 * by index. For example, with row 3 selected the reload selects row 3 again, even if a
	 * different record now sits there.
	 */
	private void refresh() {
		Func fn = new Func(model);
		int tableRow = tblXrayRates.getSelectionModel().getSelectedIndex();
		ObservableList<XrayRatesModel> list = getList();
		tblXrayRates.setItems(list);
		fn.selectTableRow(tblXrayRates, tableRow);
	}

	/**
	 * The filter is built by plain concatenation, with no spaces added between the pieces, so the
	 * fragments from getLString and getDateCriteria must carry their own spacing. On SQLException
	 * it logs and returns the rows read so far, which may be an empty list.
	 */
	private ObservableList<XrayRatesModel> getList() {
		ObservableList<XrayRatesModel> list = FXCollections.observableArrayList();
		try (Connection con = dbCon.getConnection()) {
			SQL sql = new SQL(model);
			String query = "SELECT * FROM tbl_xray_rates WHERE name LIKE" + sql.getLString(txtName)
					+ "AND description LIKE" + sql.getLString(txtDescription) + searchRecord.getDateCriteria("date")
					+ "ORDER BY id";
			ResultSet rs = dbCon.csExecuteQuery(con, query);
			while (rs.next()) {
				int id = rs.getInt("id");
				String name = rs.getString("name");
				LocalDate date = sql.getDateFormat(rs, "date");
				double amount = rs.getDouble("amount");
				String description = rs.getString("description");
				// The constructor takes id, date, name, amount, description, which is not the
				// order the columns are read in.
				XrayRatesModel xrayRatesModel = new XrayRatesModel(id, date, name, amount, description);
				list.add(xrayRatesModel);
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return list;
	}

	/**
	 * Loads the distinct names into a new popup and attaches it to txtName, with refresh passed as
	 * the callback. When txtName stops showing, the popup reference is dropped.
	 */
	private void nameAutoFill() {
		SQL sql = new SQL(model);
		if (nameAutoList != null) {
			nameAutoList.getSuggestions().clear();
			nameAutoList = null;
		}
		nameAutoList = new JFXAutoCompletePopup<>();
		try (Connection con = dbCon.getConnection()) {
			ArrayList<String> list = new ArrayList<String>();
			ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(name) FROM tbl_xray_rates");
			while (rs.next()) {
				list.add(rs.getString("name"));
			}
			sql.setAutoList(txtName, list, nameAutoList, this::refresh);
			TreeShowing.treeShowing(txtName).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
				if (!showing) {
					nameAutoList = null;
				}
			});
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same as nameAutoFill, but for distinct descriptions and txtDescription.
	 */
	private void descriptionAutoFill() {
		SQL sql = new SQL(model);
		if (descriptionAutoList != null) {
			descriptionAutoList.getSuggestions().clear();
			descriptionAutoList = null;
		}
		descriptionAutoList = new JFXAutoCompletePopup<>();
		try (Connection con = dbCon.getConnection()) {
			ArrayList<String> list = new ArrayList<String>();
			ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(description) FROM tbl_xray_rates");
			while (rs.next()) {
				list.add(rs.getString("description"));
			}
			sql.setAutoList(txtDescription, list, descriptionAutoList, this::refresh);
			TreeShowing.treeShowing(txtDescription).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
				if (!showing) {
					descriptionAutoList = null;
				}
			});
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Called once from load() after the first refresh, so attaching these listeners does not
	 * trigger a reload of the initial state.
	 */
	private void otherVariableAction() {

		nameAutoFill();
		descriptionAutoFill();
		// add datePicker Action to refresh table
		InvalidationListener dpkEndDateListener = observable -> refresh();

		// add listener to dpkStartDate
		ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
			if (dpkEndDate.getValue() != null)
				refresh();

			if (newValue != null) {
				dpkEndDate.setDisable(false);
				dpkEndDate.valueProperty().addListener(dpkEndDateListener);
			} else {
				dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
				dpkEndDate.setValue(null);
				dpkEndDate.setDisable(true);
			}
		};
		dpkStartDate.valueProperty().addListener(dpkStartDateListener);
		// checkComboBoxVal updates the date controls for the chosen period. A "custom" choice
		// waits for the user to pick dates; any other choice reloads at once.
		InvalidationListener cbxSearchRecordListener = observable -> {
			searchRecord.checkComboBoxVal();

			if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
				refresh();
			}
		};

		cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

		// Event Handling
		/*
		 * -------------------------------
		 * Close Button Event Handler
		 * -------------------------------
		 */
		btnClose.setOnAction(event -> {
			cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
			searchRecord.setDefaultCriteria();
			searchRecord.checkComboBoxVal();
			cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

			// clear start date listener
			dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
			dpkStartDate.setValue(null);
			dpkStartDate.valueProperty().addListener(dpkStartDateListener);
			// Hide start date unless a custom range is selected
			if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
				dpkStartDate.setVisible(false);
			}

			// clear end Date Listener
			dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
			dpkEndDate.setValue(null);
			dpkEndDate.setDisable(true);

			txtName.clear();
			txtDescription.clear();
			refresh();

		});
		/*
		 * -----------------------------------------
		 * Add Button, Screen Changing Event Handler
		 * -----------------------------------------
		 */
		// SHOW PANE
		btnAdd.setOnAction(event -> {
			pane.setVisible(true);
			// SET INSERT FORM VIEW
			XrayRatesInsert xrayRatesInsert = new XrayRatesInsert(model);
			xrayRatesInsert.view.setStyle("-fx-background-color:transparent");
			xrayRatesInsert.pane = pane;
			xrayRatesInsert.root = view;
			view.getChildren().add(xrayRatesInsert.getView());
			xrayRatesInsert.hbxRight.setVisible(true);
			model.setBtnRefresh(btnRefresh);

		});

		/*
		 * -------------------------------
		 * Edit Button Event Handler
		 * -------------------------------
		 */
		btnEdit.setOnAction(event -> {
			XrayRatesModel select = tblXrayRates.getSelectionModel().getSelectedItem();
			if (select == null) {
				alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));

			} else {

				// SHOW PANE
				pane.setVisible(true);
				// SET EDIT FORM VIEW
				XrayRatesInsert xrayRatesInsert = new XrayRatesInsert(model);
				xrayRatesInsert.isEdit = true;
				xrayRatesInsert.view.setStyle("-fx-background-color:transparent");
				xrayRatesInsert.pane = pane;
				xrayRatesInsert.root = view;
				xrayRatesInsert.lblHeader.setText(hTrans.trans("mc_edit_xray_rates_cm"));

				xrayRatesInsert.editId = select.getId();
				xrayRatesInsert.dpkDate.setValue(select.getDate());
				xrayRatesInsert.txtXrayName.setText(select.getName());
				xrayRatesInsert.txtAmount.setText(String.valueOf(select.getAmount()));
				xrayRatesInsert.txtDescription.setText(select.getDescription());

				xrayRatesInsert.hbxRight.setVisible(true);
				xrayRatesInsert.btnDiscard.setVisible(false);

				view.getChildren().add(xrayRatesInsert.getView());
				model.setBtnRefresh(btnRefresh);
			}
		});

		/*
		 * -------------------------------
		 * Delete Button Event Handler
		 * -------------------------------
		 */
		btnDelete.setOnAction(event -> {
			XrayRatesModel select = tblXrayRates.getSelectionModel().getSelectedItem();
			if (select == null) {
				alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));

			} else {

				ObservableList<XrayRatesModel> selectedItems = tblXrayRates.getSelectionModel().getSelectedItems();
				for (XrayRatesModel row : selectedItems) {
					try (Connection con = dbCon.getConnection()) {
						// checks if the rate is used in the child table
						ResultSet rs = dbCon.csExecuteQuery(con,
								"SELECT null FROM tbl_xray_detail WHERE xray_rates_id = " + select.getId()
										+ " GROUP BY xray_rates_id HAVING COUNT(*) >= 1");

						if (rs.next()) {
							alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
									hTrans.trans("xray_can_not_be_deleted"));
						} else {

							// SHOW PANE
							pane.setVisible(true);
							// SET DeleteRemarks View
							DeleteRemarksInsert deleteRemarksInsert = new DeleteRemarksInsert(model);

							// Text passed to the remarks form to identify this screen.
							deleteRemarksInsert.details = "X-Ray Rates Details";

							deleteRemarksInsert.root = view;
							deleteRemarksInsert.pane = pane;

							view.getChildren().add(deleteRemarksInsert.getView());

							// Empty remarks are rejected. After confirmation, the remarks are
							// saved before the row is deleted, and the statement's connection is
							// closed once the update has run.
							deleteRemarksInsert.btnSave.setOnAction(saveEvent -> {
								if (deleteRemarksInsert.txtRemarks.getText().isEmpty()) {
									alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
											hTrans.trans("must_remarks"));
								} else {
									if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
											hTrans.trans("delete_conformation"), () -> {
												event.consume();
											})) {
										deleteRemarksInsert.savedDetails();
										try {
											PreparedStatement ps = dbCon
													.prepareStatement(
															"DELETE from tbl_xray_rates WHERE id = '" + select.getId()
																	+ "'");

											ps.executeUpdate();
											ps.getConnection().close();

										} catch (SQLException ex) {
											Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
										}

									}

									// If the last row is selected, selection steps back one so it
									// stays within the shorter list. For example, with 5 rows and
									// index 4 selected, index 3 is selected before the reload.
									int selRow = tblXrayRates.getSelectionModel().getSelectedIndex();
									if (tblXrayRates.getSelectionModel()
											.getSelectedIndex() == tblXrayRates.getItems().size() - 1) {
										selRow--;
									}

									tblXrayRates.getSelectionModel().select(selRow);
									// Takes the remarks overlay off the root and hides the back
									// pane, then reloads the table.
									deleteRemarksInsert.root.getChildren().remove(deleteRemarksInsert.view);
									deleteRemarksInsert.pane.setVisible(false);
									refresh();
								}
							});

						}
					} catch (Exception ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					}

				}

			}

		});

		/*
		 * -----------------------------
		 * Report Button Event Handler
		 * -----------------------------
		 */
		btnReport.setOnAction(event -> {
			// Requires a selected row. The report gets the table and the filter controls, and is
			// generated inside the LoadingBar task added on top of the view.
			XrayRatesModel sel = tblXrayRates.getSelectionModel().getSelectedItem();
			if (sel == null) {
				alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));

			} else {
				LoadingBar progressBar = new LoadingBar(model);
				view.getChildren().add(progressBar.getView());
				progressBar.task(view, () -> {
					// GET REPORT AND VIEW
					XrayRatesDetailReport xrayRatesDetailReport = new XrayRatesDetailReport(model, tblXrayRates,
							cbxSearchRecord, dpkStartDate, dpkEndDate);
					xrayRatesDetailReport.reportGenerate();
				});

			}
		});

		/*
		 * -----------------------------
		 * Refresh Button Event Handler
		 * -----------------------------
		 */
		btnRefresh.setOnAction(event -> {
			// Beyond reloading rows, rebuilds both suggestion lists so newly saved names and
			// descriptions are offered.
			refresh();
			nameAutoFill();
			descriptionAutoFill();

		});
	}

	private void load() {

		// The managed binding is applied on each click to whatever content currently holds, since
		// orientation changes replace it. When hidden, the filter bar then collapses instead of
		// leaving blank space.
		btnHideShow.setOnAction(event -> {
			content.managedProperty().bind(content.visibleProperty());
			if (content.isVisible()) {
				content.setVisible(false);
				btnHideShow.setText("˅");
			} else {
				content.setVisible(true);
				btnHideShow.setText("˄");
			}
		});

		// Value factories must be set before the first refresh fills the table. The listeners come
		// last so that initial load does not trigger them.
		cellFactory();
		refresh();
		otherVariableAction();

		hView.buttonShortcut(null, null, null, null, null, null);

	}
}
