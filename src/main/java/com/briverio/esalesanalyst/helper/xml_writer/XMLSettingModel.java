/*
 * Carries settings values between callers and XMLSettingManager, grouped into printer, FBR,
 * invoice and receipt layout fields with plain getters and setters that do no checks.
 */
package com.briverio.esalesanalyst.helper.xml_writer;

public class XMLSettingModel {
    String receipt;

    String barcode;
    /**
     * Boxed so null can mean not set, which storePrinterSettings stores as 1; the setter takes an
     * int, so once set the field cannot be made null through it.
     */
    Integer printNoOfCopies;

    /**
     * Boxed in the same way: null means unset, storeWidthAndMargin then writes its default, and
     * readWidthAndMargin sets null for a blank attribute.
     */
    Float width;
    Float marginTop;
    Float marginBottom;
    Float marginLeft;
    Float marginRight;

    String fbrToken;
    String posRegId;

    // invoice settings
    String invBarcode;
    /**
     * Kept as text; the manager stores and reads it without looking at its value.
     */
    String enableCashChange;

    /*
        Printer Settings
     */

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
    public String getReceipt() {
        return receipt;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
    public String getBarcode() {
        return barcode;
    }

    public void setPrintNoOfCopies(int printNoOfCopies) {
        this.printNoOfCopies = printNoOfCopies;
    }
    public Integer getPrintNoOfCopies() {
        return printNoOfCopies;
    }

    /*
        FBR Invoice
     */

    public void setFbrToken(String fbrToken) {
        this.fbrToken = fbrToken;
    }
    public String getFbrToken() {
        return fbrToken;
    }

    public void setPosRegId(String posRegId) {
        this.posRegId = posRegId;
    }
    public String getPosRegId() {
        return posRegId;
    }

    /*
        Invoice Settings
     */

    public void setInvBarcode(String invBarcode) {
        this.invBarcode = invBarcode;
    }
    public String getInvBarcode() {
        return invBarcode;
    }

    public void setEnableCashChange(String enableCashChange) {
        this.enableCashChange = enableCashChange;
    }
    public String getEnableCashChange() {
        return enableCashChange;
    }

    /*
       receipt setting
    */
    public Float getWidth() {
        return width;
    }

    public Float getMarginTop() {
        return marginTop;
    }

    public Float getMarginBottom() {
        return marginBottom;
    }

    public Float getMarginLeft() {
        return marginLeft;
    }

    public Float getMarginRight() {
        return marginRight;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public void setMarginTop(Float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(Float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(Float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(Float marginRight) {
        this.marginRight = marginRight;
    }
}
