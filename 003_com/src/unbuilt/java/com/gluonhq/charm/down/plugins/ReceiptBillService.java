/*
 * Declares the report operations a platform layer supplies. Two ledger receipts are driven only by
 * a parameter map. Four invoice-style documents also take a list of row objects and an invoice
 * number. The desktop implementation reads the Model given to setModel in every call, so it must
 * be set first.
 */
package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallModel;

import java.util.List;
import java.util.Map;

public interface ReceiptBillService {

    void setModel(Model model);

    void customerLedger(String reportName, Map parameters);

    void supplierLedger(String reportName, Map parameters);

    void invoiceDetail(String reportName, Map parameters, List<InvoiceOverallModel> model, String invoiceNo);
    
    void itemWiseReturnDetail(String reportName, Map parameters, List<ItemWiseReturnOverallModel> model, String invoiceNo);
    
    void invoiceMemorize(String reportName, Map parameters, List<MemorizedOverallModel> model, String invoiceNo);
    
    void invoiceReturn(String reportName, Map parameters, List<InvoiceReturnOverallModel> model, String invoiceNo);
}
