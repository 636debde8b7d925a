/*
 * Stand-in for the QR code barcode of the com.lowagie PDF library, which OpenPDF does not ship.
 * zxing draws the code; only the members that the receipts call are here.
 */
package com.lowagie.text.pdf;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

public class BarcodeQRCode {

    private final BitMatrix matrix;

    public BarcodeQRCode(String content, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public java.awt.Image createAwtImage(Color foreground, Color background) {
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, (matrix.get(x, y) ? foreground : background).getRGB());
            }
        }
        return image;
    }
}
