/*
 * Declares the printable reports a platform implementation produces, with the Model supplied
 * through setModel. Every report takes a title and a printSetting map keyed by String. The three
 * ledger reports take nothing more. The six detail reports also take a list of rows of their own
 * overall-model type and a comment string.
 */
package com.gluonhq.charm.down.plugins;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllModel;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;

import java.util.List;
import java.util.Map;

public interface ReceiptBillService {
    void setModel(Model model);

    void customerLedger(String title, Map<String, Object> printSetting);

    void supplierLedger(String title, Map<String, Object> printSetting);

    void employeeLedger(String title, Map<String, Object> printSetting);

    /**
     * Each detail report has its own row element type, so a separate method per report is needed
     * rather than one shared signature over a common list.
     */
    void invoiceDetail(String title, Map<String, Object> printSetting, List<InvoiceOverallModel> saleInvoices, String comment);

    void itemWiseReturnDetail(String title, Map<String, Object> printSetting, List<ItemWiseReturnOverallModel> itemWiseReturnss, String comment);

    void invoiceMemorize(String title, Map<String, Object> printSetting, List<MemorizedOverallModel> memorizedModels, String comment);

    void invoiceReturn(String title, Map<String, Object> printSetting, List<InvoiceReturnOverallModel> saleReturnsInvoice, String comment);

    void medicalTestDetail(String title, Map<String, Object> printSetting, List<MedicalTestOverAllModel> medTestItems, String comment);

    void xrayDetail(String title, Map<String, Object> printSetting, List<XrayOverAllModel> xrayItems, String comment);
}
