/*
 * Implements the receipt and invoice operations for two run modes chosen by the static
 * Setting.DESKTOP_RUN flag. In desktop mode each operation first adds business details from the
 * database to the caller's map. It then loads a compiled Jasper report from /res/reports/ on the
 * classpath, fills it, and prints it silently. The printer is picked by the receipt attribute in
 * Setting.xml, or else the default service. Otherwise the inputs go to an Urdu or Eng report class
 * by the model's language name. setModel must precede any report call.
 */
package com.gluonhq.charm.down.plugins.desktop;

import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallModel;
import com.briverio.esalesanalyst.module.reports.extra.CustomerLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.CustomerLedgerRecieptUrdu;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceDetailUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceMemorizeEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceMemorizeUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceReturnEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceReturnUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.ItemWiseReturnDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.ItemWiseReturnDetailUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.SupplierLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.SupplierLedgerRecieptUrdu;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.PreparedStatement;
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
import javax.swing.JFrame;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DesktopReceiptBillService implements ReceiptBillService {

    /**
     * Set only by setModel. It supplies the language name and business id, and is handed to
     * Connection and to the non-desktop report classes.
     */
    private Model model;
    /**
     * Created from the model in setModel; getBusinessDetail opens a fresh JDBC connection from it
     * on every call.
     */
    private Connection dbCon;

    public DesktopReceiptBillService() {
    }

    /**
     * Ledger receipts have no row list, so in desktop mode the report is filled from the
     * parameters alone. JREmptyDataSource with no arguments yields a single record, so the detail
     * band prints once.
     */
    @Override
    public void customerLedger(String reportName, Map parameters) {
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JasperReport report = null;
            // Runs before the report is loaded so the business keys are already in the map when
            // fillReport reads it; the caller's map is modified in place.
            getBusinessDetail(parameters);
            try {
                // reportName is appended unchanged, so it must carry the packaged file's full
                // name; for example, ledger.jasper becomes /res/reports/ledger.jasper. A load
                // failure is logged and execution continues to the fill step.
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    // Printing starts immediately, with no preview and no dialog.
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            // Only the exact string Urdu selects the Urdu class; any other language name,
            // including a different letter case, goes to the Eng class. A null language name
            // throws here.
            if (model.getLanguageName().equals("Urdu")) {
                CustomerLedgerRecieptUrdu ledgerRecieptUrdu = new CustomerLedgerRecieptUrdu(model, parameters);
                ledgerRecieptUrdu.generateReport();
            } else {
                CustomerLedgerRecieptEng ledgerRecieptEng = new CustomerLedgerRecieptEng(model, parameters);
                ledgerRecieptEng.generateReport();
            }
        } 
    }

    /**
     * Same flow as customerLedger; only the report classes used outside desktop mode differ.
     */
    @Override
    public void supplierLedger(String reportName, Map parameters) {        
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {

            if (model.getLanguageName().equals("Urdu")) {
                SupplierLedgerRecieptUrdu ledgerRecieptUrdu = new SupplierLedgerRecieptUrdu(model, parameters);
                ledgerRecieptUrdu.generateReport();
            } else {
                SupplierLedgerRecieptEng ledgerRecieptEng = new SupplierLedgerRecieptEng(model, parameters);
                ledgerRecieptEng.generateReport();
            }
        } 
    }

    /**
     * The list parameter named model shadows the field, so in this method the field is reached
     * only as this.model, while model means the invoice rows.
     */
    @Override
    public void invoiceDetail(String reportName, Map parameters, List<InvoiceOverallModel> model, String invoiceNo) {
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            // The rows reach the report as the parameter dataset, not as the main data source. The
            // main source stays a one-record JREmptyDataSource, so the template has to read the
            // rows from this key. The put replaces any earlier dataset entry in the caller's map.
            item = new JRBeanCollectionDataSource(model);
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            if (this.model.getLanguageName().equals("Urdu")) {
                // The non-desktop classes receive the raw list and invoiceNo; invoiceNo plays no
                // part on the desktop path.
                InvoiceDetailUrduReport detailUrduReport = new InvoiceDetailUrduReport(this.model, parameters, model, invoiceNo);
                detailUrduReport.generateReport();
            } else {
                InvoiceDetailEngReport detailEngReport = new InvoiceDetailEngReport(this.model, parameters, model, invoiceNo);
                detailEngReport.generateReport();
            }
        } 
    }

    /**
     * Same structure as invoiceDetail, with item-wise return rows and their own report classes.
     */
    @Override
    public void itemWiseReturnDetail(String reportName, Map parameters, List<ItemWiseReturnOverallModel> model, String invoiceNo) {
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            item = new JRBeanCollectionDataSource(model);
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } else {
            if (this.model.getLanguageName().equals("Urdu")) {
                ItemWiseReturnDetailUrduReport detailUrduReport = new ItemWiseReturnDetailUrduReport(this.model, parameters, model, invoiceNo);
                detailUrduReport.generateReport();
            } else {
                ItemWiseReturnDetailEngReport detailEngReport = new ItemWiseReturnDetailEngReport(this.model, parameters, model, invoiceNo);
                detailEngReport.generateReport();
            }
        } 
    }

    /**
     * Same structure as invoiceDetail, with memorized invoice rows and their own report classes.
     */
    @Override
    public void invoiceMemorize(String reportName, Map parameters, List<MemorizedOverallModel> model, String invoiceNo) {
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            item = new JRBeanCollectionDataSource(model);
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            if (this.model.getLanguageName().equals("Urdu")) {
                InvoiceMemorizeUrduReport memorizeUrduReport = new InvoiceMemorizeUrduReport(this.model, parameters, model, invoiceNo);
                memorizeUrduReport.generateReport();
            } else {
                InvoiceMemorizeEngReport memorizeEngReport = new InvoiceMemorizeEngReport(this.model, parameters, model, invoiceNo);
                memorizeEngReport.generateReport();
            }
        } 
    }

    /**
     * Same structure as invoiceDetail, with invoice return rows and their own report classes.
     */
    @Override
    public void invoiceReturn(String reportName, Map parameters, List<InvoiceReturnOverallModel> model, String invoiceNo) {
        if (Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            item = new JRBeanCollectionDataSource(model);
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/" + reportName + ""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
                if (jasperPrint != null) {
                    printReport(jasperPrint);
                }
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            if (this.model.getLanguageName().equals("Urdu")) {
                InvoiceReturnUrduReport returnUrduReport = new InvoiceReturnUrduReport(this.model, parameters, model, invoiceNo);
                returnUrduReport.generateReport();
            } else {
                InvoiceReturnEngReport returnEngReport = new InvoiceReturnEngReport(this.model, parameters, model, invoiceNo);
                returnEngReport.generateReport();
            }
        } 
    }

    /**
     * Shows a filled report in a JasperViewer window maximised in both directions. Passing false
     * means closing the window does not exit the application.
     */
    public void reportView(JasperPrint jasperPrint) {
        JasperViewer jasperViewer = new JasperViewer(jasperPrint, false);
        jasperViewer.setExtendedState(jasperViewer.getExtendedState() | JFrame.MAXIMIZED_BOTH);
        jasperViewer.setVisible(true);
    }

    /**
     * The leading slash makes the path absolute on the classpath; the result is null when no such
     * resource exists.
     */
    public URL getReport(String file) {
        URL path = getClass().getResource(file);
        return path;
    }

    /**
     * Looks up the business row keyed by the model's business id and copies four columns into
     * parameters. The keys are businessName, businessCategory (from description), address and phNo
     * (from phone_no). With no matching row or on SQLException all four stay empty strings. With
     * several rows the last one read wins, and an SQL NULL column gives a null map value.
     */
    public void getBusinessDetail(Map parameters) {
        new SQL(model);
        String businessName = "";
        String businessCategory = "";
        String phoneNo = "";
        String address = "";
        // The connection is closed by try-with-resources whether the query succeeds or fails.
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement statement = con.prepareStatement("Select business_name, phone_no, address, description from tbl_expire_project WHERE business_name_and_id=?");
            // The id is bound as text; for example, id 42 is compared as the string 42.
            statement.setString(1, String.valueOf(model.getBuizId()));
            ResultSet rs = statement.executeQuery();

                while (rs.next()) {
                    businessName = rs.getString("business_name");
                    phoneNo = rs.getString("phone_no");
                    address = rs.getString("address");
                    businessCategory = rs.getString("description");
                }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // These puts run even after a failed query, so the four keys are present whenever this
        // method returns.
        parameters.put("businessName", businessName);
        parameters.put("businessCategory", businessCategory);
        parameters.put("address", address);
        parameters.put("phNo", phoneNo);
    }

    /**
     * Replaces both fields together. Calling it again switches all later reports to the new model
     * and to a new Connection built from it.
     */
    @Override
    public void setModel(Model model) {
        this.model = model;
        this.dbCon = new Connection(model);
    }

    /**
     * Exports the filled report as one copy to the printer from getPrintService, with page and
     * print dialogs both suppressed so printing needs no user input. The exporter is given that
     * service through its name wrapped in a PrinterName attribute. Export errors are only printed
     * to standard error.
     */
    private void printReport(JasperPrint jasperPrint) {

        PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
        printRequestAttributeSet.add(new Copies(1));
        PrinterName printerName = new PrinterName(getPrintService().getName(), null);
        PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
        printServiceAttributeSet.add(printerName);
        JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
        exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, printServiceAttributeSet);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
        exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);

        try {
            exporter.exportReport();
        } catch (JRException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first installed service whose name equals the configured receipt printer exactly,
     * otherwise the default service. The settings file is read again for each service compared.
     */
    PrintService getPrintService() {
        PrintService[] printServices = PrinterJob.lookupPrintServices();

        for (PrintService printService : printServices) {
            if (printService.getName().compareTo(readPrinterSetting()) == 0) {
                return printService;
            }
        }
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    /**
     * Parses Setting.xml from the working directory with secure processing enabled. The last
     * printer element's receipt attribute wins. A missing file, missing attribute or parse error
     * leaves the empty string.
     */
    private String readPrinterSetting() {
        File file = new File("Setting.xml");
        String printerName = "";
        if (file.exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();
                NodeList list = doc.getElementsByTagName("printer");
                for (int temp = 0; temp < list.getLength(); temp++) {

                    Node node = list.item(temp);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        printerName = element.getAttribute("receipt");
                    }
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
        }

        return printerName;
    }
}
