package com.briverio.esalesanalyst.module.reports.extra;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * English receipt of an invoice return. A return row holds the same columns as an item-wise return
 * row and the callers pass the same parameters, so the rows are handed on to the item-wise return
 * receipt, which lays the receipt out.
 */
public class InvoiceReturnEngReport {

    private final ItemWiseReturnDetailEngReport receipt;

    public InvoiceReturnEngReport(Model hModel, Map parameters, List<InvoiceReturnOverallModel> model, String invoiceNo) {
        List<ItemWiseReturnOverallModel> rows = new ArrayList<>();
        for (InvoiceReturnOverallModel row : model) {
            rows.add(new ItemWiseReturnOverallModel(row.getClmProduct(), row.getClmUom(), row.getClmBatchNo(), row.getClmQty(),
                    row.getClmBonusQty(), row.getClmPrice(), row.getClmTax(), row.getClmDiscount(), row.getClmDiscountInAmt(),
                    row.getClmTotal()));
        }
        receipt = new ItemWiseReturnDetailEngReport(hModel, parameters, rows, invoiceNo);
    }

    public void generateReport() {
        receipt.generateReport();
    }
}
