/*
 * Holds the data for one invoice and its line items, exposing each value through a getter, where a
 * few getters reformat or relabel the stored value instead of returning it as is. The whole
 * invoice header is supplied in a single constructor call. Afterwards only the invoice number,
 * POSID and the item list can change. Items stay null until setItems is called. Each nested
 * InvoiceItem is filled entirely by its own constructor and has no setters. The invoice totals are
 * passed in separately and are never recomputed from the items, so callers must keep the two
 * consistent.
 */
package com.briverio.esalesanalyst.helper.fbr;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class FBRInvoiceModel
{

    /**
     * Left non-final so setInvoiceNumber can replace it after construction; POSID is the only
     * other header scalar that stays mutable.
     */
    private String invoiceNumber;
    private long POSID;
    private final String USIN;
    private final String refUSIN;
    private final LocalDateTime dateTime;
    private final String buyerName;
    private final String buyerNTN;
    private final String buyerCNIC;
    private final String buyerPhoneNumber;
    private final double totalSaleValue;
    private final double totalTaxCharged;
    private final double totalQuantity;
    private final double discount;
    private final double furtherTax;
    private final double totalBillAmount;
    private final int paymentMode;
    private final int invoiceType;
    private final String sellerNTNCNIC;
    private final String sellerBusinessName;
    private final String sellerProvince;
    private final String sellerAddress;
    private final String buyerProvince;
    private final String buyerAddress;
    private final String buyerRegistrationType;
    private final String reason;
    private final String fbrScenarioId;
    /**
     * The constructor does not take items, so this field starts null. It holds the exact list
     * reference given to setItems, not a copy, so later changes to that list show through
     * getItems.
     */
    private List<InvoiceItem> items;

    /**
     * Stores every argument as given, with no validation. The double totals are not checked
     * against each other or against any items. dateTime must be non-null for getDateTime and
     * getInvoiceDate to return, and buyerRegistrationType must be non-null for
     * getBuyerRegistrationType.
     */
    public FBRInvoiceModel(String invoiceNumber, long POSID, String USIN, String refUSIN, LocalDateTime dateTime, String buyerName, String buyerNTN, String buyerCNIC, String buyerPhoneNumber, double totalSaleValue, double totalTaxCharged, double totalQuantity, double discount, double furtherTax, double totalBillAmount, int paymentMode, int invoiceType, String sellerNTNCNIC, String sellerBusinessName, String sellerProvince, String sellerAddress, String buyerProvince, String buyerAddress, String buyerRegistrationType, String reason, String fbrScenarioId)
    {
        this.invoiceNumber = invoiceNumber;
        this.POSID = POSID;
        this.USIN = USIN;
        this.refUSIN = refUSIN;
        this.dateTime = dateTime;
        this.buyerName = buyerName;
        this.buyerNTN = buyerNTN;
        this.buyerCNIC = buyerCNIC;
        this.buyerPhoneNumber = buyerPhoneNumber;
        this.totalSaleValue = totalSaleValue;
        this.totalTaxCharged = totalTaxCharged;
        this.totalQuantity = totalQuantity;
        this.discount = discount;
        this.furtherTax = furtherTax;
        this.totalBillAmount = totalBillAmount;
        this.paymentMode = paymentMode;
        this.invoiceType = invoiceType;
        this.sellerNTNCNIC = sellerNTNCNIC;
        this.sellerBusinessName = sellerBusinessName;
        this.sellerProvince = sellerProvince;
        this.sellerAddress = sellerAddress;
        this.buyerProvince = buyerProvince;
        this.buyerAddress = buyerAddress;
        this.buyerRegistrationType = buyerRegistrationType;
        this.reason = reason;
        this.fbrScenarioId = fbrScenarioId;
    }

    public void setInvoiceNumber(String invoiceNumber)
    {
        this.invoiceNumber = invoiceNumber;
    }

    public void setItems(List<InvoiceItem> items)
    {
        this.items = items;
    }

    public String getInvoiceNumber()
    {
        return invoiceNumber;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setPOSID(Long POSID)
    {
        this.POSID = POSID;
    }

    public long getPOSID()
    {
        return POSID;
    }

    public String getUSIN()
    {
        return USIN;
    }

    public String getRefUSIN()
    {
        return refUSIN;
    }

    /**
     * Formats with the pattern yyyy-MM-dd HH:mm:ss, which gives a zero-padded year, month and day,
     * a 24-hour clock and whole seconds, and drops any fractional seconds. A new formatter is
     * built on every call.
     */
    public String getDateTime()
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return dateTime.format(formatter);
    }
    
    /**
     * Returns only the date part in ISO form yyyy-MM-dd through LocalDate.toString, without the
     * time of day that getDateTime includes.
     */
    public String getInvoiceDate()
    {
        return dateTime.toLocalDate().toString();
    }

    public String getBuyerName()
    {
        return buyerName;
    }

    public String getBuyerNTN()
    {
        return buyerNTN;
    }

    public String getBuyerCNIC()
    {
        return buyerCNIC;
    }

    public String getBuyerPhoneNumber()
    {
        return buyerPhoneNumber;
    }

    public double getTotalSaleValue()
    {
        return totalSaleValue;
    }

    public double getTotalTaxCharged()
    {
        return totalTaxCharged;
    }

    public double getTotalQuantity()
    {
        return totalQuantity;
    }

    public double getDiscount()
    {
        return discount;
    }

    public double getFurtherTax()
    {
        return furtherTax;
    }

    public double getTotalBillAmount()
    {
        return totalBillAmount;
    }

    public int getPaymentMode()
    {
        return paymentMode;
    }

    public int getInvoiceType()
    {
        return invoiceType;
    }
    
    /**
     * Only an invoiceType of exactly 1 gives Sale Invoice. Every other value, including 0, 2 or a
     * negative number, gives Debit Note.
     */
    public String getDigitalInvoiceType()
    {
        if(invoiceType == 1)
        {
            return "Sale Invoice";
        }
        else
        {
            return "Debit Note";
        }
    }

    public String getSellerNTNCNIC()
    {
        return sellerNTNCNIC;
    }

    public String getSellerBusinessName()
    {
        return sellerBusinessName;
    }

    public String getSellerProvince()
    {
        return sellerProvince;
    }

    public String getSellerAddress()
    {
        return sellerAddress;
    }

    public String getBuyerProvince()
    {
        return buyerProvince;
    }

    public String getBuyerAddress()
    {
        return buyerAddress;
    }

    /**
     * Translates the stored value through four exact, case-sensitive matches: Filer becomes
     * Registered, Non-Filer becomes Unregistered, Un-Registered becomes Unregistered Distributor,
     * and Retail Consumer passes through unchanged. Any other text, such as filer in lower case or
     * a trailing space, yields an empty string. equals is called on the stored value, so a null
     * value throws NullPointerException.
     */
    public String getBuyerRegistrationType()
    {
        if(buyerRegistrationType.equals("Filer"))
        {
            return "Registered";
        }
        else if(buyerRegistrationType.equals("Non-Filer"))
        {
            return "Unregistered";
        }
        else if(buyerRegistrationType.equals("Un-Registered"))
        {
            return "Unregistered Distributor";
        }
        else if(buyerRegistrationType.equals("Retail Consumer"))
        {
            return "Retail Consumer";
        }
        else
        {
            return "";
        }
    }

    public String getReason()
    {
        return reason;
    }

    public String getFbrScenarioId()
    {
        return fbrScenarioId;
    }

    public List<InvoiceItem> getItems()
    {
        return items;
    }

    /**
     * One line of an invoice. Every field is set once by the constructor and only read afterwards,
     * although the fields are not declared final. invoiceType and refUSIN are kept per item as
     * well as on the invoice, and nothing here ties them to the parent's values.
     */
    public static class InvoiceItem
    {

        private String itemCode;
        private String itemName;
        private String PCTCode;
        private double quantity;
        private double taxRate;
        private double saleValue;
        private double discount;
        private double furtherTax;
        private double taxCharged;
        private double totalAmount;
        private int invoiceType;
        private String refUSIN;
        private String saleType;
        private String description;
        private String sroScheduleNo;
        private String uom;
        private double retailPrice;
        private String sroItemSerialNo;

        /**
         * Copies each argument straight into its field. saleValue, taxCharged and totalAmount are
         * taken as given and are not derived from quantity, taxRate or retailPrice.
         */
        public InvoiceItem(String itemCode, String itemName, String PCTCode, double quantity, double taxRate, double saleValue, double discount, double furtherTax, double taxCharged, double totalAmount, int invoiceType, String refUSIN, String saleType, String description, String sroScheduleNo, String uom, double retailPrice, String sroItemSerialNo)
        {
            this.itemCode = itemCode;
            this.itemName = itemName;
            this.PCTCode = PCTCode;
            this.quantity = quantity;
            this.taxRate = taxRate;
            this.saleValue = saleValue;
            this.discount = discount;
            this.furtherTax = furtherTax;
            this.taxCharged = taxCharged;
            this.totalAmount = totalAmount;
            this.invoiceType = invoiceType;
            this.refUSIN = refUSIN;
            this.saleType = saleType;
            this.description = description;
            this.sroScheduleNo = sroScheduleNo;
            this.uom = uom;
            this.retailPrice = retailPrice;
            this.sroItemSerialNo = sroItemSerialNo;
        }

        public String getItemCode()
        {
            return itemCode;
        }

        public String getItemName()
        {
            return itemName;
        }

        public String getPCTCode()
        {
            return PCTCode;
        }

        public double getQuantity()
        {
            return quantity;
        }

        public double getTaxRate()
        {
            return taxRate;
        }

        public double getSaleValue()
        {
            return saleValue;
        }

        public double getDiscount()
        {
            return discount;
        }

        public double getFurtherTax()
        {
            return furtherTax;
        }

        public double getTaxCharged()
        {
            return taxCharged;
        }

        public double getTotalAmount()
        {
            return totalAmount;
        }

        public int getInvoiceType()
        {
            return invoiceType;
        }

        public String getRefUSIN()
        {
            return refUSIN;
        }

        public String getSaleType()
        {
            return saleType;
        }

        public String getDescription()
        {
            return description;
        }

        public String getSroScheduleNo()
        {
            return sroScheduleNo;
        }

        public String getUom()
        {
            return uom;
        }

        public double getRetailPrice()
        {
            return retailPrice;
        }

        public String getSroItemSerialNo()
        {
            return sroItemSerialNo;
        }
        
    }

}
