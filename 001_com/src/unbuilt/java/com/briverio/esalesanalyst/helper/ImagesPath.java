/*
 * Holds report header and footer values for PDF generation as public fields. The text fields start
 * empty and are filled by callers, while Header_image and Icon stay null until set.
 */
package com.briverio.esalesanalyst.helper;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.IOException;

/**
 * Purpose:This class is specific for storing the Images (Only To be use in Reports)
 */
public class ImagesPath {
    public String adr_1 ="";
    public String adr_2 = "";
    public String adr_3 = "";
    public String buisness = "";
    public String  phn_1 ="" ;
    public String phn_2 = "";
    public String phn_3 = "";
    public String  amir_and_co ="" ;
    public com.itextpdf.text.Image Header_image;
    public com.itextpdf.text.Image Icon;
    public com.itextpdf.text.Image Footer_Image;
    public String All_payments_to_amir="";
    public String Address_Line="";
    public String Phone_No="";
    public String phone_no_2 = "";
    public String phone_no_3 = "";
    public String Address_line_2 ="";

    /**
     * Only the footer image is loaded here, from /res/image/report/Tag.png; an unreadable file
     * makes construction fail with one of the declared exceptions.
     */
    public ImagesPath() throws BadElementException, IOException {
        Footer_Image=com.itextpdf.text.Image.getInstance(this.getClass().getResource("/res/image/report/Tag.png"));
    }

}
