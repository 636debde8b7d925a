package com.briverio.esalesanalyst.module.reports.extra;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * English receipt of an invoice return. A return row holds the same columns as an item-wise return
 * row, so the rows are handed on to the item-wise return receipt, which lays the receipt out. An
 * invoice return keeps no receipt note, and the return list passes no description, so those
 * print empty.
 */
public class InvoiceReturnEngReport {

    private final ItemWiseReturnDetailEngReport receipt;

    public InvoiceReturnEngReport(Model hModel, Map<String, Object> parameters, List<InvoiceReturnOverallModel> model, String invoiceNo) {
        List<ItemWiseReturnOverallModel> rows = new ArrayList<>();
        // An empty list gives a receipt with no item rows.
        for (InvoiceReturnOverallModel row : model) {
            rows.add(new ItemWiseReturnOverallModel(row.getClmProduct(), row.getClmUom(), row.getClmBatchNo(), row.getClmQty(),
                    row.getClmBonusQty(), row.getClmPrice(), row.getClmTax(), row.getClmDiscount(), row.getClmDiscountInAmt(),
                    row.getClmTotal()));
        }
        // Copied so the defaults below never change the caller's map.
        Map<String, Object> receiptParameters = new HashMap<>(parameters);
        // putIfAbsent keeps any value the caller supplies, and also fills a key mapped to null,
        // which the receipt constructor would otherwise fail on when it calls toString().
        receiptParameters.putIfAbsent("noteHeading", "");
        receiptParameters.putIfAbsent("note", "");
        receiptParameters.putIfAbsent("description", "");
        receipt = new ItemWiseReturnDetailEngReport(hModel, receiptParameters, rows, invoiceNo);
    }

    public void generateReport() {
        receipt.generateReport();
    }
}
