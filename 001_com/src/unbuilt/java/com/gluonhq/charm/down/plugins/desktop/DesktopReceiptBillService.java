/*
 * Prints or renders sales documents: customer and supplier ledger receipts, invoices, memorized
 * invoices and invoice returns. setModel must run first, because every path reads the model and
 * the connection it creates. On desktop runs, each method adds the business's name, category,
 * phone and address from the database to the caller's parameter map. It then loads a compiled
 * Jasper report from the classpath, fills it and sends it to printing without a dialog. Otherwise
 * it chooses an Urdu or English generator class by the model's language name and lets that class
 * produce the output.
 */
package com.gluonhq.charm.down.plugins.desktop;

import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.reports.extra.CustomerLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.CustomerLedgerRecieptUrdu;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceDetailEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceDetailUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceMemorizeEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceMemorizeUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceReturnEngReport;
import com.briverio.esalesanalyst.module.reports.extra.InvoiceReturnUrduReport;
import com.briverio.esalesanalyst.module.reports.extra.SupplierLedgerRecieptEng;
import com.briverio.esalesanalyst.module.reports.extra.SupplierLedgerRecieptUrdu;
import com.briverio.esalesanalyst.setting.Setting;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class DesktopReceiptBillService implements ReceiptBillService{
    /**
     * Set only by setModel. The methods below read its language name, and getBusinessDetail reads
     * its business id.
     */
    private Model model;
    /**
     * Created from the model in setModel. getBusinessDetail uses it to open a fresh JDBC
     * connection for each business lookup.
     */
    private Connection dbCon;

    @Override
    public void customerLedger(String reportName, Map parameters) {
            if(Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JasperReport report = null;
            // Writes into the caller's own map, so the business fields stay in it after the call
            // and replace any values the caller put under the same keys.
            getBusinessDetail(parameters);
            try {
                // The leading slash resolves the name from the classpath root, so a name such as
                // ledger.jasper is read from /res/reports/ledger.jasper. On a load error the error
                // is logged and report stays null.
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/"+ reportName +""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        try {
            // The report gets its content only from parameters: JREmptyDataSource with no count
            // supplies one empty record. The false argument sends the print job without showing a
            // print dialog.
            jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
            if (jasperPrint != null) {
                JasperPrintManager.printReport(jasperPrint, false);
            }
        } catch (JRException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        } else {
            // Only an exact, case-sensitive match on Urdu selects the Urdu receipt; any other
            // language name falls back to English.
            if(model.getLanguageName().equals("Urdu")) {
                CustomerLedgerRecieptUrdu ledgerRecieptUrdu = new CustomerLedgerRecieptUrdu(model,parameters);
                ledgerRecieptUrdu.generateReport();
            } else {
                CustomerLedgerRecieptEng ledgerRecieptEng = new CustomerLedgerRecieptEng(model,parameters);
                ledgerRecieptEng.generateReport();
            }
        }
    }
    
    @Override
    public void supplierLedger(String reportName, Map parameters) {
            if(Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JasperReport report = null;
            // Follows the same flow as customerLedger; off desktop it uses the supplier receipt
            // classes instead.
            getBusinessDetail(parameters);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/"+ reportName +""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        try {
            jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
            if (jasperPrint != null) {
                JasperPrintManager.printReport(jasperPrint, false);
            }
        } catch (JRException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        } else {
            if(model.getLanguageName().equals("Urdu")) {
                SupplierLedgerRecieptUrdu ledgerRecieptUrdu = new SupplierLedgerRecieptUrdu(model,parameters);
                ledgerRecieptUrdu.generateReport();
            } else {
                SupplierLedgerRecieptEng ledgerRecieptEng = new SupplierLedgerRecieptEng(model,parameters);
                ledgerRecieptEng.generateReport();
            }
        }
    }
    
    @Override
    public void invoiceDetail(String reportName, Map parameters, List<InvoiceOverallModel> model, String invoiceNo) {
            if(Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            // The invoice lines are wrapped as a bean collection and placed under the dataset
            // parameter, while the main data source stays the single empty record.
            item = new JRBeanCollectionDataSource(model); 
            parameters.put("dataset", item);
            
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/"+ reportName +""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        try {
            jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
            if (jasperPrint != null) {
                JasperPrintManager.printReport(jasperPrint, false);
            }
        } catch (JRException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        } else {
            // The list parameter named model hides the field, so this.model is the shared Model.
            // The list is passed on to the generator as the invoice lines.
            if(this.model.getLanguageName().equals("Urdu")) {
                InvoiceDetailUrduReport detailUrduReport = new InvoiceDetailUrduReport(this.model, parameters, model, invoiceNo);
                detailUrduReport.generateReport();
            } else {
                InvoiceDetailEngReport detailEngReport = new InvoiceDetailEngReport(this.model, parameters, model, invoiceNo);
                detailEngReport.generateReport();
            }
        }
        
    }
    @Override
    public void invoiceMemorize(String reportName, Map parameters, List<MemorizedOverallModel> model, String invoiceNo) {
            if(Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            // Same flow as invoiceDetail, with memorized invoice rows placed under dataset.
            item = new JRBeanCollectionDataSource(model); 
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/"+ reportName +""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        try {
            jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
            if (jasperPrint != null) {
                JasperPrintManager.printReport(jasperPrint, false);
            }
        } catch (JRException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        } else {
            if(this.model.getLanguageName().equals("Urdu")) {
                InvoiceMemorizeUrduReport memorizeUrduReport = new InvoiceMemorizeUrduReport(this.model, parameters, model, invoiceNo);
                memorizeUrduReport.generateReport();
            } else {
                InvoiceMemorizeEngReport memorizeEngReport = new InvoiceMemorizeEngReport(this.model, parameters, model, invoiceNo);
                memorizeEngReport.generateReport();
            }
        }
        
    }
    @Override
    public void invoiceReturn(String reportName, Map parameters, List<InvoiceReturnOverallModel> model, String invoiceNo) {
            if(Setting.DESKTOP_RUN) {
            JasperPrint jasperPrint = null;
            JRBeanCollectionDataSource item = null;
            JasperReport report = null;
            getBusinessDetail(parameters);
            // Same flow as invoiceDetail, with invoice return rows placed under dataset.
            item = new JRBeanCollectionDataSource(model); 
            parameters.put("dataset", item);
            try {
                report = (JasperReport) JRLoader.loadObject(getReport("/res/reports/"+ reportName +""));
            } catch (JRException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        try {
            jasperPrint = JasperFillManager.fillReport(report, parameters, new JREmptyDataSource());
            if (jasperPrint != null) {
                JasperPrintManager.printReport(jasperPrint, false);
            }
        } catch (JRException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        } else {
            if(this.model.getLanguageName().equals("Urdu")) {
                InvoiceReturnUrduReport returnUrduReport = new InvoiceReturnUrduReport(this.model, parameters, model, invoiceNo);
                returnUrduReport.generateReport();
            } else {
                InvoiceReturnEngReport returnEngReport = new InvoiceReturnEngReport(this.model, parameters, model, invoiceNo);
                returnEngReport.generateReport();
            }
        }
    }
    
    public void reportView(JasperPrint jasperPrint) {
        JasperViewer jasperViewer = new JasperViewer(jasperPrint, false);
        // OR-ing in MAXIMIZED_BOTH keeps any existing window state bits while maximizing. The
        // false given to the viewer keeps closing it from exiting the JVM.
        jasperViewer.setExtendedState( jasperViewer.getExtendedState() |JFrame.MAXIMIZED_BOTH );
        jasperViewer.setVisible(true);
    }
    
    public URL getReport(String file){
        // Returns null when no resource exists at that path.
        URL path = getClass().getResource(file);
        return path;
    }
    
    public void getBusinessDetail(Map parameters) {
        new SQL(model);
        String businessName = "";
        String businessCategory = "";
        String phoneNo = "";
        String address = "";
        // When no row matches, the four values stay empty strings; with several rows, the last one
        // read wins. On an SQL error the failure is logged, and whatever values were read so far
        // are still put into the map.
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("Select business_name, phone_no, address, business_category from tbl_expire_project WHERE business_name_and_id=?");
            // The business id is bound in its string form, so an id of 42 is compared as "42"
            // against business_name_and_id.
            ps.setString(1, String.valueOf(model.getBuizId()));
            ResultSet rs = ps.executeQuery();
            while(rs.next()) {
                businessName   = rs.getString("business_name");
                phoneNo = rs.getString("phone_no");
                address = rs.getString("address");
                businessCategory = rs.getString("business_category");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // A column read as SQL NULL is stored as null, not as an empty string. The phone number
        // goes under the key phNo.
        parameters.put("businessName",  businessName);
        parameters.put("businessCategory",  businessCategory);
        parameters.put("address",  address);
        parameters.put("phNo",  phoneNo);
    }
    
    @Override
    public void setModel(Model model) {
        this.model = model;
        // Builds a new connection each time, so calling setModel again changes both the language
        // used and the connection source for later lookups.
        dbCon = new Connection(model);
    }
}
