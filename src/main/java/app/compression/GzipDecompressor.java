/*
 * Inflates a gzip-compressed byte array completely in memory and returns the uncompressed bytes,
 * reporting any read failure through the error logger.
 */
package app.compression;

import android.util.Log;

import app.log.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipDecompressor {
    public static byte[] decompressGzip(byte[] gzipBytes) {
        ErrorLogger.logDebug("+++ DescompresorGZip +++");
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(gzipBytes);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = gzipInputStream.read(buffer);
                // The loop stops once read reports end of stream (-1); each chunk of up to 1024
                // bytes is appended in order.
                if (bytesRead <= 0) break;
                outputStream.write(buffer, 0, bytesRead);
            }
            gzipInputStream.close();
            byte[] decompressedData = outputStream.toByteArray();
            inputStream.close();
            outputStream.close();
            return decompressedData;
        } catch (IOException e) {
            ErrorLogger.logSendError("Error_MyLibCompresores_GZipFiles:DescompresorGZip", Log.getStackTraceString(e));
            e.printStackTrace();
        }
        // After an IOException such as a bad header or truncated data, the caller gets a one-byte
        // array holding 0, not null. Only IOException is caught, so other exceptions reach the
        // caller.
        return new byte[]{0};
    }
}
