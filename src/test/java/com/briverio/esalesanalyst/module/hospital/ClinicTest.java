/*
 * Drives the hospital screens the way a user would. It runs against a model from ReportsTestKit
 * that holds one registered customer, and checks the database rows, list tables and report text
 * each action leaves. Controls are found by their translated labels, so every lookup goes through
 * trans.trans. A test opens a screen, shows it, presses buttons in the form on top and then
 * queries tables with rows. xrayRates and labTest first fill the rate tables that the x-ray and
 * medical test forms pick names from.
 */
package com.briverio.esalesanalyst.module.hospital;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.hospital.lab_test.LabTestDetail;
import com.briverio.esalesanalyst.module.hospital.lab_test.LabTestModel;
import com.briverio.esalesanalyst.module.hospital.lab_test.insert.LabTestInsertModel;
import com.briverio.esalesanalyst.module.hospital.medical_test.MedicalTestDetail;
import com.briverio.esalesanalyst.module.hospital.medical_test.MedicalTestDetailModel;
import com.briverio.esalesanalyst.module.hospital.medical_test.insert.MedicalTestParametersInsertModel;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionDetail;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionDetailModel;
import com.briverio.esalesanalyst.module.hospital.xray.XrayDetail;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.module.hospital.xray_rates.XrayRatesDetail;
import com.briverio.esalesanalyst.module.reports.ReportsTestKit;
import com.briverio.esalesanalyst.module.reports.ShopFixture;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.Before;
import org.junit.Test;

import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.PRINTED;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.click;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.enter;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.field;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.find;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.fx;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.pdfText;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.press;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.show;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.shownReport;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.top;
import static com.briverio.esalesanalyst.module.reports.ReportsTestKit.type;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

/**
 * The clinic screens as the hospital menu opens them, for the registered patient Ali.
 */
public class ClinicTest {

    private Model model;
    private Trans trans;

    @Before
    public void clinic() throws Exception {
        model = ReportsTestKit.model();
        // Every label a test uses to find a button or field is translated through this instance,
        // which is built on the same model as the screens.
        trans = new Trans(model);
        // Customer id 1 is the patient the x-ray, medical test and prescription forms look up by
        // name; later assertions expect patient_id 1 and MR number 1 from it.
        ShopFixture.run(model, "INSERT INTO tbl_customer (id, name, phone, address, cnic) VALUES (1, 'Ali', '0300', 'Lahore', '11111')");
    }

    @Test
    public void xrayRatesAreSavedOncePerName() throws Exception {
        // Three saves in one screen, the third repeating the first name with a new amount of 900.
        XrayRatesDetail rates = xrayRates("Chest", "500", "Knee", "700", "Chest", "900");
        // The repeated name is refused with the already-exists warning as the third alert
        // recorded.
        assertThat(ALERTS.get(2), containsString(trans.trans("xray_is_already_exists")));
        // Only two rows exist, in save order, and the first name keeps its amount of 500 rather
        // than 900.
        assertEquals(List.of(List.of("Chest", 500.0), List.of("Knee", 700.0)), rows("SELECT name, amount FROM tbl_xray_rates ORDER BY id"));
        // The screen's own list holds the same two rates without a refresh.
        assertEquals(2, rates.tblXrayRates.getItems().size());

        // Saving an empty form after the duplicate gives the empty-field error as the fourth alert
        // and adds no row.
        press(rates.getView(), trans.trans("add"));
        press(top(rates.getView()), trans.trans("save"));
        assertThat(ALERTS.get(3), containsString("showErrorAlert|" + trans.trans("a_error_empty")));
        assertEquals(2, rows("SELECT id FROM tbl_xray_rates").size());
    }

    @Test
    public void xrayOfTwoRatesIsSavedListedAndReported() throws Exception {
        // Two rates, 500 and 700, which get rate ids 1 and 2 in that order.
        xrayRates("Chest", "500", "Knee", "700");
        XrayDetail xray = fx(() -> new XrayDetail(model));
        show(model, xray.getView());
        press(xray.getView(), trans.trans("add"));
        Node form = top(xray.getView());
        type(form, trans.trans("doctor_name"), "Dr. Khan");
        type(form, trans.trans("a_patient_name"), "Ali");
        // Each Enter in the x-ray name field adds the named rate as one line, so two presses give
        // two lines.
        enter(form, trans.trans("xray_name"), "Chest");
        enter(form, trans.trans("xray_name"), "Knee");
        // The F12 amount discount of 200 leaves 500 + 700 − 200 = 1000, which is stored as paid
        // although no paid amount was typed.
        type(form, trans.trans("disc_in_amount") + " (F12)", "200");
        press(form, trans.trans("save"));
        assertEquals(List.of(List.of("Dr. Khan", 1, 200.0, 1000.0)), rows("SELECT doctor_name, patient_id, discount_in_rs, paid FROM tbl_xray"));
        // Each line keeps its rate's price and is linked to it by rate id, in the order the names
        // were entered.
        assertEquals(List.of(List.of(1, 500.0), List.of(2, 700.0)), rows("SELECT xray_rates_id, price FROM tbl_xray_detail ORDER BY id"));

        // The list is filled on refresh; the report line then joins doctor, patient and the 1000.
        click(xray, "btnRefresh");
        TableView<?> list = field(xray, "tblXray");
        assertEquals(1, list.getItems().size());
        press(xray.getView(), trans.trans("report"));
        assertThat(shownReport(), containsString("Dr. Khan Ali 1000"));

        // a double click on the row opens its overall view with both x-rays
        fx(() -> {
            // Click count 2 in this MouseEvent, fired while row 0 is selected, is what makes the
            // table treat it as a double click.
            list.getSelectionModel().select(0);
            list.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2, false, false, false, false,
                    true, false, false, false, false, false, null));
        });
        // An empty fx round between the click and the lookup, so the overall view the click opens
        // is in place when top is searched.
        fx(() -> { });
        // The first table under the top node is the overall table; its rows follow line order, so
        // row 1 is the 700 rate.
        TableView<XrayOverAllModel> overall = find(top(xray.getView()), TableView.class, table -> true);
        assertEquals(2, overall.getItems().size());
        assertEquals("Knee", overall.getItems().get(1).getTestName());
        assertEquals(700, overall.getItems().get(1).getPrice(), 0);
    }

    @Test
    public void xrayListShowsThePayableAfterThePercentDiscountNotThePaid() throws Exception {
        // One rate of 500, then a 10% discount and 200 typed as paid.
        xrayRates("Chest", "500");
        XrayDetail xray = fx(() -> new XrayDetail(model));
        show(model, xray.getView());
        press(xray.getView(), trans.trans("add"));
        Node form = top(xray.getView());
        type(form, trans.trans("doctor_name"), "Dr. Khan");
        type(form, trans.trans("a_patient_name"), "Ali");
        enter(form, trans.trans("xray_name"), "Chest");
        type(form, trans.trans("disc_in_%"), "10");
        type(form, trans.trans("a_paid"), "200");
        press(form, trans.trans("save"));
        click(xray, "btnRefresh");
        // The payable column reads 500 − 10% = 450, not the 200 paid.
        TableColumn<?, Double> payable = field(xray, "clmPayable");
        assertEquals(450, fx(() -> payable.getCellData(0)), 0);
    }

    @Test
    public void medicalTestOfTwoTestsTakesItsDiscountAndParameterResults() throws Exception {
        // Sets up CBC at 800 with Hb and WBC parameters, and Sugar at 300.
        labTest();
        MedicalTestDetail medical = fx(() -> new MedicalTestDetail(model));
        show(model, medical.getView());
        press(medical.getView(), trans.trans("add"));
        Node form = top(medical.getView());
        type(form, trans.trans("doctor_name"), "Dr. Khan");
        type(form, trans.trans("a_patient_name"), "Ali");
        enter(form, trans.trans("test_name"), "CBC");
        enter(form, trans.trans("test_name"), "Sugar");
        // A 10% discount on 800 + 300 = 1100 gives the 990 stored as paid, and discount_in_per
        // keeps the 10.
        type(form, trans.trans("disc_in_%"), "10");
        press(form, trans.trans("save"));
        assertEquals(List.of(List.of(1, 10.0, 990.0)), rows("SELECT patient_id, discount_in_per, paid FROM tbl_medical_test"));
        assertEquals(List.of(List.of(1, 800.0), List.of(2, 300.0)), rows("SELECT test_id, price FROM tbl_medical_test_detail ORDER BY id"));

        // results of the CBC parameters, entered from the test's link in the list
        click(medical, "btnRefresh");
        // The test links are the children of the row's VBox, one per line in entry order, so child
        // 0 is CBC.
        TableView<MedicalTestDetailModel> list = field(medical, "tblMedicalTest");
        fx(() -> {
            list.getSelectionModel().select(0);
            ((Hyperlink) list.getItems().get(0).getVbxTests().getChildren().get(0)).fire();
        });
        Node results = top(medical.getView());
        // The parameter rows come in the order labTest saved them: Hb first, WBC second.
        TableView<MedicalTestParametersInsertModel> parameters = find(results, TableView.class, table -> true);
        fx(() -> {
            parameters.getItems().get(0).getTxtResult().setText("13.5");
            parameters.getItems().get(1).getTxtResult().setText("7");
        });
        press(results, trans.trans("save"));
        // Results are stored as text, keyed by the lab test detail ids 1 and 2 of Hb and WBC.
        assertEquals(List.of(List.of(1, "13.5"), List.of(2, "7")),
                rows("SELECT lab_test_detail_id, result FROM tbl_medical_test_detail_parameters ORDER BY id"));

        // A single click on the row's report node shows the test report; each parameter line reads
        // name, unit, low - high and result, with the ranges shown as 12.0 and 16.0.
        fx(() -> list.getItems().get(0).getTestReport().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null)));
        String report = shownReport();
        assertThat(report, containsString("Hb g/dL 12.0 - 16.0 13.5"));
        assertThat(report, containsString("WBC 10^9/L 4.0 - 11.0 7"));
    }

    @Test
    public void parameterResultsAreSavedAfterEnterInTheTestName() throws Exception {
        // The medical test and its single CBC line at 800 are written straight into the tables, so
        // the results form opens on a record the form itself did not create.
        labTest();
        ShopFixture.run(model, "INSERT INTO tbl_medical_test (id, date, doctor_name, patient_id, discount_in_per, discount_in_rs, paid)"
                + " VALUES (1, CURRENT_DATE, 'Dr. Khan', 1, 0, 0, 800)");
        ShopFixture.run(model, "INSERT INTO tbl_medical_test_detail (medical_test_id, test_id, price, remarks) VALUES (1, 1, 800, '')");
        MedicalTestDetail medical = fx(() -> new MedicalTestDetail(model));
        show(model, medical.getView());
        click(medical, "btnRefresh");
        TableView<MedicalTestDetailModel> list = field(medical, "tblMedicalTest");
        fx(() -> ((Hyperlink) list.getItems().get(0).getVbxTests().getChildren().get(0)).fire());
        Node results = top(medical.getView());
        // Enter in the test name loads the test's parameters again, as picking it does
        enter(results, trans.trans("a_test_name"), "CBC");
        // The parameter table is looked up only after the Enter, which loads the parameters again.
        TableView<MedicalTestParametersInsertModel> parameters = find(results, TableView.class, table -> true);
        fx(() -> {
            parameters.getItems().get(0).getTxtResult().setText("13.5");
            parameters.getItems().get(1).getTxtResult().setText("7");
        });
        press(results, trans.trans("save"));
        // After the reload the saved results still point at detail ids 1 and 2.
        assertEquals(List.of(List.of(1, "13.5"), List.of(2, "7")),
                rows("SELECT lab_test_detail_id, result FROM tbl_medical_test_detail_parameters ORDER BY id"));
    }

    @Test
    public void prescriptionOfTwoMedicinesGetsTheDaysNextToken() throws Exception {
        // Two products with barcodes P100 and B200, ten of each.
        ShopFixture.run(model, "INSERT INTO tbl_product (id, p_name, barcode, size, qty) VALUES (1, 'Panadol', 'P100', '1', 10),"
                + " (2, 'Brufen', 'B200', '1', 10)");
        PrescriptionDetail prescriptions = fx(() -> new PrescriptionDetail(model));
        show(model, prescriptions.getView());
        press(prescriptions.getView(), trans.trans("new"));
        Node form = top(prescriptions.getView());
        // Two visits on the same day through one form. Each save prints a token slip, and visit
        // n's slip is PRINTED entry n − 1 reading TOKEN # n.
        for (int visit = 1; visit <= 2; visit++) {
            type(form, trans.trans("a_name"), "Ali");
            type(form, trans.trans("a_doctor_name"), "Dr. Khan");
            // This field's label starts with an asterisk, so the lookup includes it.
            type(form, "*" + trans.trans("doctor_fee"), "500");
            enter(form, trans.trans("barcode_product_name"), "P100");
            enter(form, trans.trans("barcode_product_name"), "B200");
            press(form, trans.trans("save_and_get_token"));
            assertThat(pdfText(PRINTED.get(visit - 1)), containsString("TOKEN # " + visit));
        }
        // Token numbers 1 and 2 count the day's prescriptions, and each keeps the fee of 500.
        assertEquals(List.of(List.of(1, 500.0), List.of(2, 500.0)), rows("SELECT token_number, doctor_fee FROM tbl_prescription ORDER BY id"));
        // Prescription 1 holds both products in scan order.
        assertEquals(List.of(List.of(1, 1), List.of(1, 2)), rows("SELECT prescription_id, product_id FROM tbl_prescription_detail"
                + " WHERE prescription_id = 1 ORDER BY id"));

        click(prescriptions, "btnRefresh");
        press(prescriptions.getView(), trans.trans("report"));
        // Runs of spaces and tabs in the report are collapsed to one space so a whole row can be
        // matched as one string.
        String report = shownReport().replaceAll("[ \\t]+", " ");
        // The row for the second visit is dated today in dd/MM/yyyy; the total is both fees, 2 ×
        // 500 = 1000.
        assertThat(report, containsString("2 2 " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " Ali Dr. Khan 500"));
        assertThat(report, containsString("Total 1000"));
    }

    @Test
    public void prescriptionNeedsADoctorAndARegisteredPatient() throws Exception {
        PrescriptionDetail prescriptions = fx(() -> new PrescriptionDetail(model));
        show(model, prescriptions.getView());
        press(prescriptions.getView(), trans.trans("new"));
        Node form = top(prescriptions.getView());
        type(form, trans.trans("a_name"), "Ali");
        press(form, trans.trans("save"));
        // Saving with only the name filled gives the empty-field error as the first alert.
        assertThat(ALERTS.get(0), containsString("showErrorAlert|" + trans.trans("a_error_empty")));

        // A name with no customer row is refused even with doctor and fee filled, and neither save
        // writes a prescription.
        type(form, trans.trans("a_name"), "Zed");
        type(form, trans.trans("a_doctor_name"), "Dr. Khan");
        type(form, "*" + trans.trans("doctor_fee"), "500");
        press(form, trans.trans("save"));
        assertThat(ALERTS.get(1), containsString(trans.trans("customer_not_exit")));
        assertEquals(0, rows("SELECT id FROM tbl_prescription").size());
    }

    @Test
    public void prescriptionIsListedOnceWhenTwoCustomersShareThePatientsName() throws Exception {
        // A second customer with the same name but no phone or cnic.
        ShopFixture.run(model, "INSERT INTO tbl_customer (id, name) VALUES (2, 'Ali')");
        // The prescription is written directly, carrying the cnic and phone of customer 1.
        ShopFixture.run(model, "INSERT INTO tbl_prescription (date, name, cnic, phone_number, doctor_name, doctor_fee)"
                + " VALUES (CURRENT_DATE, 'Ali', '11111', '0300', 'Dr. Khan', 500)");
        PrescriptionDetail prescriptions = fx(() -> new PrescriptionDetail(model));
        click(prescriptions, "btnRefresh");
        TableView<PrescriptionDetailModel> list = field(prescriptions, "tblPrescription");
        // Only one row appears although two customers share the name, and its MR number is
        // customer 1's.
        assertEquals(1, list.getItems().size());
        assertEquals("1", list.getItems().get(0).getMrNo());
    }

    /** Saves x-ray rates (name, amount pairs) from the X-Ray Rates screen. */
    private XrayRatesDetail xrayRates(String... rates) throws Exception {
        XrayRatesDetail screen = fx(() -> new XrayRatesDetail(model));
        show(model, screen.getView());
        // The rates are read as name, amount pairs; an odd count fails at rates[i + 1] with an
        // index error.
        for (int i = 0; i < rates.length; i += 2) {
            // Each pair opens a new form with add, so top returns that pair's form.
            press(screen.getView(), trans.trans("add"));
            Node form = top(screen.getView());
            type(form, trans.trans("a_xray_name"), rates[i]);
            type(form, trans.trans("a_amount"), rates[i + 1]);
            press(form, trans.trans("save"));
        }
        // The screen is returned so callers can check its list.
        return screen;
    }

    /** Medical test rates CBC (800, with Hb and WBC parameters) and Sugar (300). */
    private void labTest() throws Exception {
        LabTestDetail screen = fx(() -> new LabTestDetail(model));
        show(model, screen.getView());
        // CBC is saved first, so it is row 0 of the list and lab test id 1.
        for (String[] rate : new String[][]{{"CBC", "800"}, {"Sugar", "300"}}) {
            press(screen.getView(), trans.trans("add"));
            Node form = top(screen.getView());
            type(form, trans.trans("a_test_name"), rate[0]);
            type(form, trans.trans("a_amount"), rate[1]);
            press(form, trans.trans("save"));
        }
        // the row's edit icon opens the parameters of the test
        TableView<LabTestModel> list = field(screen, "tblLabTest");
        fx(() -> {
            list.getSelectionModel().select(0);
            // Click count 1 with row 0 selected aims the edit at CBC, the first rate saved.
            list.getItems().get(0).getEdit().fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, false, null));
        });
        Node form = top(screen.getView());
        // Two add_row presses give the two empty parameter rows filled below.
        press(form, trans.trans("add_row"));
        press(form, trans.trans("add_row"));
        TableView<LabTestInsertModel> parameters = find(form, TableView.class, table -> true);
        fx(() -> {
            // The cells are live text controls of the shown form, so they are set inside fx.
            parameter(parameters.getItems().get(0), "Hb", "g/dL", "12", "16");
            parameter(parameters.getItems().get(1), "WBC", "10^9/L", "4", "11");
        });
        press(form, trans.trans("save"));
        // The join checks that both parameters belong to CBC, with ranges 12 to 16 and 4 to 11, in
        // save order.
        assertEquals(List.of(List.of("CBC", "Hb", 12.0, 16.0), List.of("CBC", "WBC", 4.0, 11.0)),
                rows("SELECT lt.name, ltd.test, ltd.low_range, ltd.high_range FROM tbl_lab_test_detail AS ltd"
                        + " JOIN tbl_lab_test AS lt ON lt.id = ltd.lab_test_id ORDER BY ltd.id"));
    }

    /**
     * Sets one parameter row's test, unit, low and high range text; the sub-heading is always set
     * to Blood.
     */
    private static void parameter(LabTestInsertModel row, String test, String unit, String low, String high) {
        row.getTest().setText(test);
        row.getUnit().setText(unit);
        row.getLowRange().setText(low);
        row.getHighRange().setText(high);
        row.getSubHeading().setText("Blood");
    }

    /**
     * Runs a query on a pooled connection and returns each row as a list of its column values in
     * select order; an empty result gives an empty list.
     */
    private List<List<Object>> rows(String sql) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        // Connection, statement and result set are closed when the block ends, so each call hands
        // its connection back to the pool.
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    // Values keep the Java types getObject gives, so amounts compare as Double,
                    // such as 500.0, and ids as Integer, such as 1.
                    row.add(rs.getObject(c));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
