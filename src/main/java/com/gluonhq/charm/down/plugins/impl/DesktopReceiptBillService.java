/*
 * Implements ReceiptBillService on the desktop with JasperReports. Each report method builds one
 * report object from the stored Model, the caller's parameters and, where given, the rows and
 * number, and then calls generateReport. setModel must come first, because the model and the
 * database connection it creates are null until then. getBusinessDetail loads the business's name,
 * category, address and phone into the parameters. printReport reads the printer settings, chooses
 * a print service and sends the report with no dialogs. reportView opens a report in a maximised
 * viewer.
 */
package com.gluonhq.charm.down.plugins.impl;

import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllModel;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;
import com.briverio.esalesanalyst.module.reports.extra.CustomerLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.EmployeeLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceMemorizeEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceReturnEngReport;
import com.briverio.esalesanalyst.module.reports.extra.ItemWiseReturnDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.MedicalTestDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.SupplierLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.XrayDetailEngReport;

import java.awt.print.PrinterJob;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.view.JasperViewer;

public class DesktopReceiptBillService implements ReceiptBillService {
    /**
     * Set only by setModel; every report gets it, and getBusinessDetail reads its business id.
     */
    private Model model;
    /**
     * Created from the model in setModel and used only by getBusinessDetail.
     */
    private DbConnection dbCon;

    /**
     * Overwritten by readPrinterSetting before every print; getPrintService compares it exactly
     * with the names of the system's print services.
     */
    private String printerName = "";
    /**
     * Updated before each print and never below one after readPrinterSetting.
     */
    private int printCopies = 1;


    @Override
    public void customerLedger(String reportName, Map<String, Object> parameters) {
        // The report gets the Model stored by setModel together with the caller's parameters.
        CustomerLedgerRecieptEng ledgerReceiptEng = new CustomerLedgerRecieptEng(model, parameters);
        ledgerReceiptEng.generateReport();
    }

    @Override
    public void supplierLedger(String reportName, Map<String, Object> parameters) {
        SupplierLedgerRecieptEng ledgerReceiptEng = new SupplierLedgerRecieptEng(model, parameters);
        ledgerReceiptEng.generateReport();
    }

    @Override
    public void employeeLedger(String reportName, Map<String, Object> parameters) {
        EmployeeLedgerRecieptEng ledgerReceiptEng = new EmployeeLedgerRecieptEng(model, parameters);
        ledgerReceiptEng.generateReport();
    }

    @Override
    public void invoiceDetail(String reportName, Map<String, Object> parameters, List<InvoiceOverallModel> model, String invoiceNo) {
        // The list parameter shadows the field, so this.model is the stored Model and model is the
        // invoice rows.
        InvoiceDetailEngReport detailEngReport = new InvoiceDetailEngReport(this.model, parameters, model, invoiceNo);
        detailEngReport.generateReport();
    }

    @Override
    public void invoiceReturn(String reportName, Map<String, Object> parameters, List<InvoiceReturnOverallModel> model, String invoiceNo) {
        InvoiceReturnEngReport returnEngReport = new InvoiceReturnEngReport(this.model, parameters, model, invoiceNo);
        returnEngReport.generateReport();
    }

    @Override
    public void itemWiseReturnDetail(String reportName, Map<String, Object> parameters, List<ItemWiseReturnOverallModel> model, String invoiceNo) {
        ItemWiseReturnDetailEngReport detailEngReport = new ItemWiseReturnDetailEngReport(this.model, parameters, model, invoiceNo);
        detailEngReport.generateReport();
    }

    @Override
    public void invoiceMemorize(String reportName, Map<String, Object> parameters, List<MemorizedOverallModel> model, String invoiceNo) {
        InvoiceMemorizeEngReport memorizeEngReport = new InvoiceMemorizeEngReport(this.model, parameters, model, invoiceNo);
        memorizeEngReport.generateReport();
    }

    @Override
    public void medicalTestDetail(String reportName, Map<String, Object> parameters, List<MedicalTestOverAllModel> model, String reportNo) {
        MedicalTestDetailEngReport medicalTestDetailEngReport = new MedicalTestDetailEngReport(this.model, parameters, model, reportNo);
        medicalTestDetailEngReport.generateReport();
    }

    @Override
    public void xrayDetail(String reportName, Map<String, Object> parameters, List<XrayOverAllModel> model, String reportNo) {
        XrayDetailEngReport xrayDetailEngReport = new XrayDetailEngReport(this.model, parameters, model, reportNo);
        xrayDetailEngReport.generateReport();
    }

    public void reportView(JasperPrint jasperPrint) {
        // Passing false means closing the viewer window does not exit the JVM.
        JasperViewer jasperViewer = new JasperViewer(jasperPrint, false);
        // The OR keeps the window's other state bits while adding the maximised state in both
        // directions.
        jasperViewer.setExtendedState(jasperViewer.getExtendedState() | JasperViewer.MAXIMIZED_BOTH);
        jasperViewer.setVisible(true);
    }

    public URL getReport(String file) {
        // Class.getResource resolves a relative path against this class's package and returns null
        // if nothing is found.
        return getClass().getResource(file);
    }


    /**
     * Put Business information from database into Parameters
     */
    public void getBusinessDetail(Map<String, Object> parameters) {
        // Blank defaults mean all four keys are always put, even when no row matches or the query
        // fails.
        String businessName = "";
        String businessCategory = "";
        String phoneNo = "";
        String address = "";

        // try-with-resources closes the connection on both normal exit and exception.
        try (Connection con = dbCon.getConnection()) {
            // Matches the row whose business_name_and_id equals the current model's business id.
            ResultSet rs = dbCon.csExecuteQuery(con, "Select business_name, phone_no, address, description from tbl_expire_project WHERE business_name_and_id='" + model.getBusinessId() + "'");
            // If several rows match, the values from the last row are kept.
            while (rs.next()) {
                businessName = rs.getString("business_name");
                phoneNo = rs.getString("phone_no");
                address = rs.getString("address");
                businessCategory = rs.getString("description");
            }
        } catch (SQLException ex) {
            // The error is only logged; the code below still fills the parameters with whatever
            // was read.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        parameters.put("businessName", businessName);
        parameters.put("businessCategory", businessCategory);
        parameters.put("address", address);
        // The phone number goes in under the key "phNo", not "phoneNo".
        parameters.put("phNo", phoneNo);
    }

    @Override
    public void setModel(Model model) {
        this.model = model;
        // A new DbConnection is made on every call, so it always uses the latest model.
        dbCon = new DbConnection(model);
    }

    private void printReport(JasperPrint jasperPrint){
        // Settings are read again for each print, so a changed printer or copy count takes effect
        // without a restart.
        readPrinterSetting();

        PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
        printRequestAttributeSet.add(new Copies(printCopies));
        // The name comes from the chosen service, which is either the configured printer or the
        // system default.
        PrinterName printerName = new PrinterName(getPrintService().getName(), null);
        PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
        printServiceAttributeSet.add(printerName);

        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, printServiceAttributeSet);
        // With both dialogs turned off, the job goes straight to the chosen printer.
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);

        try {
            exporter.exportReport();
        } catch (JRException e) {
            // A failed export is logged and not rethrown, so the caller gets no sign of the
            // failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    PrintService getPrintService(){
        // The first service whose name matches is used; if none matches, the system default is
        // returned.
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        for(PrintService printService : printServices){
            // compareTo returning 0 means an exact, case-sensitive match of the full name.
            if(printService.getName().compareTo(printerName)==0){
                return printService;
            }
        }
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    /**
     * Loads the receipt printer name and copy count from the XML printer settings; for example, a
     * saved count of 3 prints three copies, while 0 or none prints one.
     */
    private void readPrinterSetting() {
        XMLSettingManager xmlSettingManager = new XMLSettingManager();
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readPrinterSettings(xmlSettingModel);
        printerName = xmlSettingModel.getReceipt();
        // A count never saved, zero or a negative number is clamped to one copy.
        printCopies = Math.max(java.util.Objects.requireNonNullElse(xmlSettingModel.getPrintNoOfCopies(), 1), 1);
    }



}
