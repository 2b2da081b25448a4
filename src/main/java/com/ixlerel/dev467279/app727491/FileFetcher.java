/*
 * Downloads one URL into a file, while the caller sizes the copy buffer, learns the total length
 * and progress, and can stop the download early. The status code and content type are checked
 * before the file is opened, so a refused answer never touches the file. Once writing has started,
 * a stop or an exception deletes what was written. The callback is used in a fixed order:
 * setTotalBytes, then getBufferSize, then reportProgress after every full buffer and once more for
 * the final part.
 */
package com.ixlerel.dev467279.app727491;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file with an HTTP GET.
 */
public class FileFetcher {

    public interface FetchCallback {
        /**
         * Bytes read between two progress reports.
         */
        int getBufferSize();

        /**
         * Returns true when the fetch is to stop.
         */
        boolean reportProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Answers of the unacceptable MIME types and HTTP errors are refused with an IOException. A
     * fetch stopped or failed while writing deletes the partial file.
     */
    static void fetch(String fromUri, File file, String acceptHeader,
                      Collection<String> unacceptableMimeTypes, FetchCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        // True while the file holds a part of the answer.
        boolean partial = false;
        try {
            connection.setRequestMethod("GET");
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, since openConnection does not connect. Any code
            // outside 200 to 299, such as 304 or 404, is refused here, before the file is opened.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            // "text/html; charset=utf-8" is compared as "text/html".
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // The type is lower-cased with Locale.US, so unacceptableMimeTypes must hold
                // lower-case names to match.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }
            // An unknown length (-1) is reported as 0.
            callback.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));
            byte[] buffer = new byte[callback.getBufferSize()];
            long progressBytes = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // This is set only after FileOutputStream has opened the file, so a failure to open it
            // does not delete a file that was never written.
            partial = true;
            try {
                int filled = 0;
                int read = 0;
                // read starts at 0 so the loop runs at least once; it ends after in.read returns
                // -1.
                while (read >= 0) {
                    // Each read fills only the unfilled tail, so several short reads make one
                    // buffer. For example, with 8192 bytes, reads of 3000, 3000 and 2192 give one
                    // write and one report of 8192.
                    read = in.read(buffer, filled, buffer.length - filled);
                    if (read > 0) {
                        filled += read;
                    }
                    // Progress is reported each time the buffer is full, and at the end.
                    if (filled == buffer.length || (read < 0 && filled > 0)) {
                        // At the end, a remainder such as 500 bytes is written and reported. When
                        // the length is an exact multiple of the buffer size, nothing remains and
                        // no extra report is made.
                        out.write(buffer, 0, filled);
                        progressBytes += filled;
                        filled = 0;
                        if (callback.reportProgress(progressBytes)) {
                            // Stopping returns through both finally blocks: the streams close, the
                            // connection is dropped and, because partial is still true, the file
                            // is deleted.
                            return;
                        }
                    }
                }
                // This line is reached only when the stream has ended, so a complete file is kept.
                partial = false;
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (partial) {
                file.delete();
            }
        }
    }
}
