/*
 * Checks the rows of a memorized-invoice table against stock before saving, and prints the
 * resulting invoice. compareExpiryDate and checkProductWiseQty each walk every table row, query
 * tbl_stock once per row on a fresh connection, and gather numbered messages into one alert; the
 * first asks the user to confirm and the second refuses. createInvoiceBill reads the report
 * setting and either builds an A4 detail report from tbl_memorize_invoice or hands the receipt
 * service a parameter map and line list, which calculateBalance and getTableList fill from
 * tbl_invoice and tbl_invoice_detail. The fields tblInvoice, model, hTrans, alerts and dbCon are
 * dereferenced throughout, so they must be set before any method runs.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailReport;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class MemorizedInvoiceInsert {
    private JFXDatePicker date;
    /**
     * Rows are read by index from the item list, so every row is checked whether or not it is
     * selected.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    /**
     * Passed to every SQL helper, to the detail report and to the receipt service; its language
     * name also picks the receipt layout.
     */
    private Model model;
    /**
     * Translates keys such as "on" and "a4_invoice" into the values stored in tbl_setting, so
     * comparisons depend on the active translation.
     */
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Each method opens its own connection in try-with-resources, and the nested queries open a
     * second one.
     */
    private Connection dbCon;

    /**
     * Returns true when expiry checking is off, when no row is expired, or when the settings query
     * fails; otherwise it returns the result of a confirmation alert that lists each expired row
     * and is given a callback that consumes the triggering event.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Any settings row whose expiry_status equals the translated "on" enables the check;
            // with no such row the method goes straight to returning true.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
            if (rs.next()) {
                SQL sql = new SQL(model);
                String msg = "";
                int num = 0, index = 0;
                // getSelectionModel().getTableView() is the same table, so this is simply its full
                // item list.
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    // This local shadows the model field, so inside the loop model means the table
                    // row.
                    MemorizedInvoiceModel model = sel.get(j);
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_stock WHERE product_id = "
                                + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo())
                                + " and batch_no != ''");
                        if (resultSet.next()) {
                            // A null expiry date counts as not expired, and a date equal to today
                            // passes because it is not before today. Only the first matching stock
                            // row is tested; if it expired, num becomes 1 and the message starts
                            // with "1. Product".
                            if (resultSet.getDate("expiry_date") != null
                                    && resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                num++;
                                msg += num + ". Product you entered \"" + model.getClmProduct().getText() + "\" is expired. Would you like to continue?\n";
                            }
                        }
                    } catch (SQLException ex) {
                        // A failed row query is logged and that row is treated as not expired.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (!msg.isEmpty()) {
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg,()->event.consume());
                   return status;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Returns false after one error alert when any row asks for more than the summed stock of its
     * product and batch; otherwise it returns true.
     */
    private boolean checkProductWiseQty() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        int num = 0;
        String msg = "";
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // An aggregate without GROUP BY returns one row even with no matching stock; its
                // NULL sum reads as 0 through getDouble, so any positive quantity for an unknown
                // batch is reported short.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '"
                        + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()) + "");
                while (rs.next()) {
                    // Only a strict excess fails. If a row asks for 12 and the batch sum is 10,
                    // the message names the product and batch with an available quantity of 10;
                    // asking for exactly 10 passes.
                    if (retVal.getValuDouble(model.getClmQty().getText()) > rs.getDouble("qty")) {
                        num++;
                        msg += num + ". Product \"" + model.getClmProduct().getText() + "\" with BatchNo \""
                                + model.getClmBatchNo().getText() + "\" have only avialable Qty of "
                                + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "\n";
                    }
                }
            } catch (SQLException ex) {
                // A failed row query is logged and the row is skipped, so it cannot block the
                // save.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (!msg.equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg);
            return false;
        }
        return true;

    }

    /**
     * The stored invoice_report_status chooses the output: the translated "a4_invoice" value
     * builds a detail report, and any other value goes to the receipt service. With no non-null
     * setting row nothing is printed, and customerName is used only on the receipt path.
     */
    public void createInvoiceBill(int invoiceId, String customerName) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql= new SQL(model);

            ResultSet rs=dbCon.csExecuteQuery(con,"SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            if(rs.next())
            {

                if(rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))){
                    String invoiceNo =String.valueOf(invoiceId);
                    MemorizedInvoiceDetailModel detailModel=null;
                    // COALESCE supplies a default status and the CASE expressions turn a missing
                    // customer into an empty name and area, so the detail model never receives
                    // null for those fields.
                    String qury = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, " +
                            "s.sales_man AS slaesMan , COALESCE(i.m_status, 'Panding') AS m_status," +
                            " CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area," +
                            " c.id AS c_id FROM tbl_memorize_invoice AS i" +
                            " LEFT JOIN tbl_customer AS c ON i.customer = c.id " +
                            "LEFT JOIN vew_salesman_memorize_invoice AS s ON s.id = i.id " +
                            "WHERE i.invoice_id = " + invoiceId;
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qury);
                        // With several matching rows the last one wins; with none, detailModel
                        // stays null and is still handed to the report.
                        while (rs1.next()){
                            int invoice_No_for_Table=rs1.getInt("id");
                            LocalDate date=sql.getDateFormat(rs1,"date");
                            double total_Bill=rs1.getDouble("payable");
                            String invoiceOn=rs1.getString("invoice_on");
                            String invoiceType=rs1.getString("invoice_type");
                            String salesMan=rs1.getString("slaesMan");
                            String customer_Name_for_Model=rs1.getString("name");
                            String customerArea=rs1.getString("area");
                            String memorizedStatus=rs1.getString("m_status");

                            // The table's id column goes in first, while invoiceNo is the
                            // invoice_id the caller passed.
                            detailModel=new MemorizedInvoiceDetailModel(invoice_No_for_Table,date,invoiceNo,memorizedStatus,invoiceOn,invoiceType,
                                    salesMan,customer_Name_for_Model,customerArea,total_Bill,null,null);


                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    MemorizedInvoiceDetailReport detailReport= new MemorizedInvoiceDetailReport(model,
                            detailModel,null,null);
                           detailReport.reportGenerate();

                }else{

                    // When no receipt service is available, this branch prints nothing and reports
                    // nothing.
                    Services.get(ReceiptBillService.class).ifPresent(t -> {
                        t.setModel(model);
                        String reportName="";
                        String invoiceNo =String.valueOf(invoiceId);
                        // Starts with invoiceNo and customerName; calculateBalance then adds the
                        // date, amount and note keys the receipt layouts read.
                        Map parameters = new HashMap<>();
                        parameters.put("invoiceNo",invoiceNo);
                        parameters.put("customerName",customerName);
                        calculateBalance(parameters,invoiceNo);
                        PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
                        // A default printer whose name contains that marker gets the "1" layouts.
                        // Only the exact language "English" selects the English file: an English
                        // user on that printer gets InvoiceReceiptEng1.jasper, and any other
                        // language with no default printer gets InvoiceReceiptUrdu.jasper.
                        if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                            if("English".equals(model.getLanguageName())){
                                reportName="InvoiceReceiptEng1.jasper";

                            }else {
                                reportName="InvoiceReceiptUrdu1.jasper";
                            }

                        }else{
                            if("English".equals(model.getLanguageName())){
                                reportName="InvoiceReceiptEng.jasper";
                            }else {
                                reportName="InvoiceReceiptUrdu.jasper";
                            }

                        }
                        t.invoiceDetail(reportName,parameters,getTableList(invoiceNo),invoiceNo);

                    });
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(MemorizedInvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }


        }

    /**
     * Reads the tbl_invoice row whose id equals invoiceNo and writes formatted totals into
     * parameters. With no row every amount stays 0 and the date stays empty; with several rows the
     * last one wins.
     */
    private void calculateBalance(Map parameters,String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql= new SQL(model);
        String date="";
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double tax = 0;
        double payable = 0;
        double balance = 0;
        String invReceiptNote ="";
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT *  FROM tbl_invoice WHERE id='" + invoiceNo + "'" ;
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date=sql.getDateFormateForReceipt(rs,"date","inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares= totalAmount+ charges;
                // A stored discount of zero or less means a percentage applies to total plus
                // charges: total 1000, charges 50 and 10 percent give 1050 * 10 / 100 = 105.
                // Otherwise the stored amount is used as is.
                if(rs.getDouble("discount")<=0){
                   discount= afterChares*rs.getDouble("discount_in_per")/100;
                    // Balance is payable minus paid in both branches and ignores the computed
                    // discount, so payable 945 and paid 900 give 45.
                    balance = payable-paidAmount;
                }else
                {
                     discount=rs.getDouble("discount");
                    balance =payable-paidAmount;}
                if (rs.getString("inv_receipt_note") != null) {

                    invReceiptNote = rs.getString("inv_receipt_note");
                }


            }
            (parameters).put("inv_date",date);
            (parameters).put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            (parameters).put("tax", formatter.getAmtVal(tax).toPlainString());
            (parameters).put("charges", formatter.getAmtVal(charges).toPlainString());
            (parameters).put("discount", formatter.getAmtVal(discount).toPlainString());
            (parameters).put("payable", formatter.getAmtVal(payable).toPlainString());
            (parameters).put("paid",formatter.getAmtVal(paidAmount).toPlainString());
            (parameters).put("balance",formatter.getAmtVal(balance).toPlainString());
            // An empty or null note blanks the heading too, so the receipt shows neither.
            if(invReceiptNote.isEmpty()){
                (parameters).put("noteHeading","");
                (parameters).put("note", "");

            }
            else{ (parameters).put("noteHeading","Note");

                (parameters).put("note", invReceiptNote);}


        }catch (SQLException ex) {
            // A failure before the puts leaves parameters without these keys, and the receipt is
            // still produced.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one receipt line per detail row of the invoice. The inner join drops detail rows
     * whose product no longer exists.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo  ){
        List<InvoiceOverallModel> list = new ArrayList<>();

        Formatter formatter = new Formatter();
        new SQL(model);
        String qury = "SELECT i.qty, i.price, p.p_name FROM tbl_invoice_detail AS i" +
                " INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id ='"+invoiceNo+"' ";


        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                String productName = rs.getString("p_name");
                // The line total is qty * price, so 3 at 25.5 gives 76.5. Price and total are
                // formatted with the quantity formatter, not the amount formatter.
                InvoiceOverallModel product_Wise_invoice=new InvoiceOverallModel(productName,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(price).toPlainString(),
                        formatter.getQtyVal((qty*price)).toPlainString());

                list.add(product_Wise_invoice);
            }



        } catch (SQLException ex) {
            // On failure the lines read so far are returned, possibly none, and the caller still
            // prints them.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }
        return list;
    }
}
