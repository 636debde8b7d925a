/*
 * Reads locally stored connection settings and starts the embedded HSQLDB network server for the
 * desktop database. The constructor runs load, which reads an encrypted properties file from the
 * user's APPDATA folder into the three fields that the getters return. databaseServer configures
 * the server from the DBInfo constants and starts it. If the server fails to start, or any caught
 * exception occurs, it shows a message and exits the JVM. encrypt and decrypt share one AES key
 * and Base64 text form, which lets load find a property by encrypting its plain key name.
 */
package com.briverio.databaserunner.db;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.hsqldb.Server;
import org.hsqldb.jdbcDriver;
import org.hsqldb.persist.HsqlProperties;
import org.hsqldb.server.ServerAcl;

public class DBHandler {

    /**
     * Set only by load. When the settings file is absent they default to localhost, false and an
     * empty string.
     */
    private String serverAddress;
    private boolean checkSecretCode;
    private String secretCode;

    public DBHandler() {
        load();
    }

    /**
     * Returns the server only when it is running. Every failure path below ends in System.exit, so
     * callers never receive a stopped server.
     */
    public Server databaseServer() {
        Server server = new Server();
        try {
            DriverManager.registerDriver(new jdbcDriver());
            HsqlProperties configProps = new HsqlProperties();
            configProps.setProperty("server.address", DBInfo.SERVER_ADDRESS);
            configProps.setProperty("server.port", DBInfo.SERVER_PORT);
            // DB_PATH and DB_ENCRY each end with ';', so the pieces join into one
            // semicolon-separated database setting ending with the user and password.
            configProps.setProperty("server.database.0",
                    "" + DBInfo.DB_PATH
                    + DBInfo.DB_ENCRY
                    + "user=" + DBInfo.DB_USER
                    + ";password=" + DBInfo.DB_PASSWORD
            );
            configProps.setProperty("server.dbname.0", DBInfo.DB_NAME);
            // A null log writer turns off normal server logging. Errors are appended to the log
            // file, and FileWriter throws IOException into the catch below if the logs folder is
            // missing.
            server.setLogWriter(null);
            server.setErrWriter(new PrintWriter(new FileWriter("logs/Database Errors.log", true)));
            server.setProperties(configProps);
            server.start();
            // Checked right after start. A server that is not running leads to the same message
            // and exit as an exception.
            if (server.isNotRunning()) {
                JFrame frame = new JFrame("eSales Analyst - Database Runner");
                frame.setUndecorated(true);
                // An invisible-looking undecorated frame is shown only to own the dialog and
                // centre it on screen. It is disposed before exiting.
                frame.setVisible(true);
                //Center the window
                frame.setLocationRelativeTo(null);
                Image icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/res/icon/pos.png"));
                frame.setIconImage(icon);
                ImageIcon imageIcon = new ImageIcon(getClass().getResource("/res/icon/pos.png"));
                JOptionPane.showMessageDialog(frame,
                        "Database connection can't be made successfully just now, Software have to be closed, please try it latter.",
                        "eSales Analyst - Database Runner",
                        JOptionPane.INFORMATION_MESSAGE,
                        imageIcon
                );
                frame.dispose();
                System.exit(0);
            }
        } catch (IOException | ServerAcl.AclFormatException | SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            JFrame frame = new JFrame("eSales Analyst - Database Runner");
            frame.setUndecorated(true);
            frame.setVisible(true);
            //Center the window
            frame.setLocationRelativeTo(null);
            Image icon = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/res/icon/pos.png"));
            frame.setIconImage(icon);
            ImageIcon imageIcon = new ImageIcon(getClass().getResource("/res/icon/pos.png"));
            JOptionPane.showMessageDialog(frame,
                    "Database connection can't be made successfully just now, Software have to be closed, please try it latter.",
                    "eSales Analyst - Database Runner",
                    JOptionPane.INFORMATION_MESSAGE,
                    imageIcon
            );
            frame.dispose();
            System.exit(0);
        }
        return server;
    }

    private void load() {
        String userAppData = System.getenv("APPDATA");
        // If APPDATA is not set, getenv returns null and the path begins with the text "null", so
        // the file is simply not found.
        File file = new File(userAppData + "/eSales Analyst/settings.enc");
        if (file.exists()) {
            try (InputStream input = new FileInputStream(file)) {
                Properties prop = new Properties();
                prop.load(input);
                // Property keys and values are both stored encrypted
                this.serverAddress = decrypt(prop.getProperty(encrypt("server")));
                // If decrypting the address throws, this line and the next never run, so
                // checkSecretCode stays false and secretCode stays null.
                this.checkSecretCode = true;
                this.secretCode = decrypt(prop.getProperty(encrypt("serial_key")));
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            this.serverAddress = "localhost";
            this.checkSecretCode = false;
            this.secretCode = "";
        }
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public boolean isCheckSecretCode() {
        return checkSecretCode;
    }

    public String getSecretCode() {
        return secretCode;
    }

    /**
     * Converts the text to UTF-8 bytes, encrypts them with AES and returns the Base64 form that
     * decrypt expects.
     */
    private static String encrypt(String string) throws Exception {
        String keyString = "AES_KEY_16_BYTES";
        SecretKey key = new SecretKeySpec(keyString.getBytes(), "AES");
        Cipher ecipher = Cipher.getInstance("AES");
        ecipher.init(Cipher.ENCRYPT_MODE, key);
        String s;
        s = string;
        byte[] utf8 = s.getBytes("UTF8");
        byte[] enc = ecipher.doFinal(utf8);
        String t = Base64.getEncoder().encodeToString(enc);
        return (new String(t));
    }

    private static String decrypt(String string) throws Exception {
        // Reverses encrypt: Base64 decode, AES decrypt with the same key, then UTF-8 decode.
        byte[] decoded = Base64.getDecoder().decode(string);
        String keyString = "AES_KEY_16_BYTES";
        SecretKey key = new SecretKeySpec(keyString.getBytes(), "AES");
        Cipher dcipher = Cipher.getInstance("AES");
        dcipher.init(Cipher.DECRYPT_MODE, key);
        byte[] utf8 = dcipher.doFinal(decoded);
        return (new String(utf8, "UTF8"));
    }

}
