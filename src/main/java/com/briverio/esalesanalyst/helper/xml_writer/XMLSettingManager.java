/*
 * Keeps printer, FBR, invoice and receipt layout settings in Settings.xml under one settings root,
 * copying values between that file and an XMLSettingModel. Each store method loads the current
 * document or builds a new one, finds or adds its own child element, overwrites that element's
 * attributes and saves the whole document, so sections written by the other store methods are
 * kept. Each read method parses the file again and copies attributes into the model, and returns
 * without changes when the file is missing or cannot be parsed. Store and read calls need no set
 * order; a missing file just means nothing has been stored yet.
 */
package com.briverio.esalesanalyst.helper.xml_writer;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLSettingManager{

    private final Model model;
    private final Trans translator;
    private final Alerts alerts;

    /**
     * The model is used to build the translator and alert helpers that give the store methods
     * their confirmation message.
     */
    public XMLSettingManager(Model model) {
        this.model = model;
        this.translator = new Trans(model);
        this.alerts = new Alerts(model);
    }
    /**
     * Leaves model null and hands that null to both Trans and Alerts.
     */
    public XMLSettingManager() {
        this.model = null;
        this.translator = new Trans(model);
        this.alerts = new Alerts(model);
    }
    /**
     * A relative name, so the file is read and written in the process's working directory.
     */
    private static final String FILE_NAME = "Settings.xml";
    private static final String ROOT_ELEMENT = "settings";

    /**
     * Writes the printer section; a null copy count is stored as 1, so a file written here gives
     * readPrinterSettings a number to parse.
     */
    public void storePrinterSettings(XMLSettingModel xmlSettingModel) {
        Document document = getOrCreateDocument();
        Element root = getOrCreateRootElement(document);
        Element printerElement = getOrCreateElement(document, root, "printer");
        printerElement.setAttribute("receipt", xmlSettingModel.getReceipt());
        printerElement.setAttribute("barcode", xmlSettingModel.getBarcode());
        if (xmlSettingModel.getPrintNoOfCopies() != null) {
            printerElement.setAttribute("print_no_of_copies", Integer.toString(xmlSettingModel.getPrintNoOfCopies()));
        } else {
            printerElement.setAttribute("print_no_of_copies", String.valueOf(1));
        }

        // The alert is shown only when saveDocument succeeded; a failed write is only logged.
        if (saveDocument(document)) {
            alerts.showSaveAlert(translator.trans("a_title_save"), translator.trans("save_msg"));
        }
    }

    /**
     * Writes the token and registration id on the fbr element, replacing any values stored there
     * before.
     */
    public void storeFBRSettings(XMLSettingModel xmlSettingModel) {
        Document document = getOrCreateDocument();
        Element root = getOrCreateRootElement(document);
        Element fbrElement = getOrCreateElement(document, root, "fbr");
        fbrElement.setAttribute("fbr_token", xmlSettingModel.getFbrToken());
        fbrElement.setAttribute("pos_reg_id", xmlSettingModel.getPosRegId());

        if (saveDocument(document)) {
            alerts.showSaveAlert(translator.trans("a_title_save"), translator.trans("save_msg"));
        }
    }

    public void storeInvoiceSettings(XMLSettingModel xmlSettingModel) {
        Document document = getOrCreateDocument();
        Element root = getOrCreateRootElement(document);
        Element invoiceElement = getOrCreateElement(document, root, "invoice");
        invoiceElement.setAttribute("barcode", xmlSettingModel.getInvBarcode());
        invoiceElement.setAttribute("enable_cash_change", xmlSettingModel.getEnableCashChange());

        // Unlike the other store methods, no alert follows and the result of saveDocument is
        // dropped, so a failed write shows only in the log.
        saveDocument(document);
    }

    /**
     * Copies the printer attributes into the model; if several printer elements exist, each one
     * overwrites the previous, so the last in document order wins.
     */
    public void readPrinterSettings(XMLSettingModel xmlSettingModel) {
        Document document = getDocument();
        if (document == null) return;

        NodeList nodeList = document.getElementsByTagName("printer");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                xmlSettingModel.setReceipt(element.getAttribute("receipt"));
                xmlSettingModel.setBarcode(element.getAttribute("barcode"));
                // A missing attribute reads as an empty string, so Integer.parseInt throws
                // NumberFormatException here, as it does for any non-integer text, and this method
                // does not catch it.
                xmlSettingModel.setPrintNoOfCopies(Integer.parseInt(element.getAttribute("print_no_of_copies")));
            }
        }
    }

    /**
     * Same pattern as readPrinterSettings; a missing attribute gives the model an empty string,
     * not null.
     */
    public void readFBRSettings(XMLSettingModel xmlSettingModel) {
        Document document = getDocument();
        if (document == null) return;

        NodeList nodeList = document.getElementsByTagName("fbr");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                xmlSettingModel.setFbrToken(element.getAttribute("fbr_token"));
                xmlSettingModel.setPosRegId(element.getAttribute("pos_reg_id"));
            }
        }
    }

    /**
     * Note that the invoice barcode is read from an attribute named barcode on the invoice
     * element, separate from the printer element's barcode.
     */
    public void readInvoiceSettings(XMLSettingModel xmlSettingModel) {
        Document document = getDocument();
        if (document == null) return;

        NodeList nodeList = document.getElementsByTagName("invoice");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                xmlSettingModel.setInvBarcode(element.getAttribute("barcode"));
                xmlSettingModel.setEnableCashChange(element.getAttribute("enable_cash_change"));
            }
        }
    }

    /**
     * A missing file and a file that failed to parse both lead to a fresh document holding only an
     * empty settings root, so after a parse failure the next save replaces the old file with just
     * the section being stored.
     */
    private Document getOrCreateDocument() {
        Document document = getDocument();
        if (document == null) {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                document = docBuilder.newDocument();
                Element root = document.createElement(ROOT_ELEMENT);
                document.appendChild(root);
            } catch (ParserConfigurationException ex) {
                // On this failure document stays null and is returned as null.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return document;
    }

    /**
     * Returns null both for a missing file and for any parse or I/O error, and callers treat the
     * two cases alike.
     */
    private Document getDocument() {
        try {
            File file = new File(FILE_NAME);
            if (!file.exists()) return null;

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Disable external processing to mitigate XXE
            docFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            return docBuilder.parse(file);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Searches the whole document for a settings element and reuses the first; a document built by
     * getOrCreateDocument already has one, so the else branch runs only for a parsed file that
     * lacks it.
     */
    private Element getOrCreateRootElement(Document document) {
        NodeList rootList = document.getElementsByTagName(ROOT_ELEMENT);
        if (rootList.getLength() > 0) {
            return (Element) rootList.item(0);
        } else {
            Element root = document.createElement(ROOT_ELEMENT);
            document.appendChild(root);
            return root;
        }
    }

    /**
     * getElementsByTagName matches descendants at any depth, not only direct children, and the
     * first match in document order is reused, so repeated stores update one element instead of
     * adding copies.
     */
    private Element getOrCreateElement(Document document, Element parent, String tagName) {
        NodeList nodeList = parent.getElementsByTagName(tagName);
        if (nodeList.getLength() > 0) {
            return (Element) nodeList.item(0);
        } else {
            Element element = document.createElement(tagName);
            parent.appendChild(element);
            return element;
        }
    }

    private boolean saveDocument(Document document) {
        // The XML is written to a temporary file and moved over the settings file only when the
        // write completed, so a failed write leaves the old file as it was.
        File tempFile = new File(FILE_NAME + ".tmp");
        try {
            // The inner try closes the stream before the move, so the file being moved is fully
            // written and no longer open.
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                writeXml(document, fileOutputStream);
            }
            // REPLACE_EXISTING lets the move overwrite the Settings.xml left by an earlier save.
            Files.move(tempFile.toPath(), new File(FILE_NAME).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | TransformerException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // Removes any partly written temp file; the result of delete is ignored.
            tempFile.delete();
            return false;
        }
    }

    /**
     * Serialises the whole DOM to the stream with line breaks; the four-space indent amount is set
     * through the Apache xslt output property, which the standard INDENT key does not cover.
     */
    private void writeXml(Document document, FileOutputStream output) throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(output);
        transformer.transform(source, result);
    }


    /**
     * Writes the receipt layout on receiptSetting and replaces each null with a default: width
     * 210.0, top 2.0, bottom 0.0, left 5.0, right 6.0. Values are stored as Java float text, for
     * example a width of 80f becomes "80.0", and String.valueOf(210.0) gives "210.0" in the same
     * form.
     */
    public void storeWidthAndMargin(XMLSettingModel xmlSettingModel) {
        Document document = getOrCreateDocument();
        Element root = getOrCreateRootElement(document);
        Element printerElement = getOrCreateElement(document, root, "receiptSetting");

        if (xmlSettingModel.getWidth() != null) {
            printerElement.setAttribute("width", Float.toString(xmlSettingModel.getWidth()));
        } else {
            printerElement.setAttribute("width", String.valueOf(210.0));
        }

        if (xmlSettingModel.getMarginTop() != null) {
            printerElement.setAttribute("margin_top", Float.toString(xmlSettingModel.getMarginTop()));
        } else {
            printerElement.setAttribute("margin_top", String.valueOf(2.0));
        }

        if (xmlSettingModel.getMarginBottom() != null) {
            printerElement.setAttribute("margin_bottom", Float.toString(xmlSettingModel.getMarginBottom()));
        } else {
            printerElement.setAttribute("margin_bottom", String.valueOf(0.0));
        }

        if (xmlSettingModel.getMarginLeft() != null) {
            printerElement.setAttribute("margin_left", Float.toString(xmlSettingModel.getMarginLeft()));
        } else {
            printerElement.setAttribute("margin_left", String.valueOf(5.0));
        }

        if (xmlSettingModel.getMarginRight() != null) {
            printerElement.setAttribute("margin_right", Float.toString(xmlSettingModel.getMarginRight()));
        } else {
            printerElement.setAttribute("margin_right", String.valueOf(6.0));
        }

        if (saveDocument(document)) {
            alerts.showSaveAlert(translator.trans("a_title_save"), translator.trans("save_msg"));
        }
    }


    /**
     * Blank or missing attributes become null in the model through parseFloatOrNull, so reading an
     * element with no margin_top and storing again writes the default 2.0.
     */
    public void readWidthAndMargin(XMLSettingModel xmlSettingModel) {
        Document document = getDocument();
        if (document == null) return;

        NodeList nodeList = document.getElementsByTagName("receiptSetting");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                xmlSettingModel.setWidth(parseFloatOrNull(element.getAttribute("width")));
                xmlSettingModel.setMarginTop(parseFloatOrNull(element.getAttribute("margin_top")));
                xmlSettingModel.setMarginBottom(parseFloatOrNull(element.getAttribute("margin_bottom")));
                xmlSettingModel.setMarginLeft(parseFloatOrNull(element.getAttribute("margin_left")));
                xmlSettingModel.setMarginRight(parseFloatOrNull(element.getAttribute("margin_right")));
            }
        }
    }

    /**
     * Returns null for null or whitespace-only text; other text goes to Float.parseFloat, which
     * ignores surrounding whitespace and throws NumberFormatException for text such as "abc".
     */
    private Float parseFloatOrNull(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Float.parseFloat(value);
    }
}
