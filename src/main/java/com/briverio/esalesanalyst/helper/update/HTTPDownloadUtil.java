/*
 * Wraps one HttpURLConnection: downloadFile opens it and rejects any reply other than 200, keeping
 * the body stream and its declared length in fields that the getters return and that disconnect
 * closes.
 */
package com.briverio.esalesanalyst.helper.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a download over HTTP: downloadFile connects, then the caller reads getInputStream() up to
 * getContentLength() bytes and calls disconnect().
 */
public class HTTPDownloadUtil {

    private HttpURLConnection httpConn;
    private InputStream inputStream;
    private long contentLength;

    public void downloadFile(String fileURL) throws IOException {
        httpConn = (HttpURLConnection) new URL(fileURL).openConnection();
        // Reading the response code sends the request. On failure the connection is dropped before
        // throwing, and inputStream and contentLength are left unchanged.
        int responseCode = httpConn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("No file to download. Server replied HTTP code: " + responseCode);
        }
        // getContentLengthLong gives -1 when the server sends no length.
        contentLength = httpConn.getContentLengthLong();
        inputStream = httpConn.getInputStream();
    }

    public void disconnect() throws IOException {
        inputStream.close();
        httpConn.disconnect();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getContentLength() {
        return contentLength;
    }
}
