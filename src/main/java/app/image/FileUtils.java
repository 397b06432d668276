/*
 * Static helpers that read a fixed-size byte prefix of a file and decode it with a selectable
 * charset, and write text or raw bytes, creating the target file as needed. Charsets are chosen by
 * the int codes 0 to 4, and any other code falls back to the platform default. Failures are logged
 * through ErrorLogger and reported as null or false. writeBytes also creates missing parent
 * directories through ensureFile, while writeText does not.
 */
package app.image;

import android.util.Log;

import app.log.ErrorLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class FileUtils {
    public static boolean autoCreate = true;
    public static boolean enabled = false;
    /**
     * These codes are plain mutable ints, compared by value in readText and writeText.
     */
    public static int ENCODING_UTF8 = 0, ENCODING_UTF16 = 1, ENCODING_UTF32 = 2, ENCODING_ISO_8859_1 = 3, ENCODING_ISO_8859_15 = 4;

    /**
     * maxChars sizes a byte buffer, not a count of characters. The whole buffer is decoded no
     * matter how many bytes were read, so a short or missing file leaves zero bytes that decode as
     * NUL characters. A negative maxChars throws before the try and reaches the caller.
     */
    public static String readText(File inputFile, int maxChars, int encoding) {
        byte[] bytesBuffer = new byte[maxChars];
        try {
            if (inputFile.exists()) {
                RandomAccessFile rndAcc = new RandomAccessFile(inputFile, "r");
                try {
                    rndAcc.seek(0L);
                    // The loop ends when a read returns exactly maxChars bytes, or returns 0 or
                    // -1. With maxChars 0 the first read returns 0 and the result is an empty
                    // string.
                    while (true) {
                        int br = rndAcc.read(bytesBuffer);
                        if (br == maxChars || br <= 0) {
                            break;
                        }
                    }
                } catch (IOException eIO) {
                    ErrorLogger.logSendError("Error_MyLibG_MLG_Files:ObtFragCadFile 3", Log.getStackTraceString(eIO));
                }
                // The file is closed even after a read error, because the inner catch covers only
                // the reads.
                rndAcc.close();
            }
            // A charset that the runtime does not support is logged here, and decoding falls
            // through to the platform default.
            try {
                if (encoding == ENCODING_UTF8) {
                    return new String(bytesBuffer, "UTF-8");
                }
                if (encoding == ENCODING_UTF16) {
                    return new String(bytesBuffer, "UTF-16");
                }
                if (encoding == ENCODING_UTF32) {
                    return new String(bytesBuffer, "UTF-32");
                }
                if (encoding == ENCODING_ISO_8859_1) {
                    return new String(bytesBuffer, "ISO-8859-1");
                }
                if (encoding == ENCODING_ISO_8859_15) {
                    return new String(bytesBuffer, "ISO-8859-15");
                }
            } catch (UnsupportedEncodingException eEnc) {
                ErrorLogger.logSendError("Error_MyLibG_MLG_Files:ObtFragCadFile 2", Log.getStackTraceString(eEnc));
            }
            return new String(bytesBuffer);
        } catch (Exception eProc) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:ObtFragCadFile 1", Log.getStackTraceString(eProc));
        }
        return null;
    }

    public static String readText(String fileName, int maxChars, int encoding) {
        try {
            // Wraps the path in a File and uses the same rules as the File overload.
            return readText(new File(fileName), maxChars, encoding);
        } catch (Exception eProc) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:ObtFragCadFile 4", Log.getStackTraceString(eProc));
        }
        return null;
    }

    /**
     * First tries to create the file directly. If that fails, it creates the directories named
     * before the last '/' and tries again. It returns whether the file exists at the end. A path
     * with no '/' makes lastIndexOf return -1, so substring throws and the catch returns false.
     */
    private static boolean ensureFile(String fileName) {
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (Exception ignore) {
                }
                if (!f.exists()) {
                    String dirPath = fileName.substring(0, fileName.lastIndexOf('/'));
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ignore) {
                        }
                        if (!f.exists()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:GenerarVerifFile", Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * The file is created only inside an existing directory. A path that is not a regular file
     * afterwards, such as a directory, returns false. Errors during write or close are only
     * logged, so true means the file was opened.
     */
    public static boolean writeText(String text, File outputFile, int encoding, boolean append) {
        try {
            try {
                if (!outputFile.exists() || !outputFile.isFile()) {
                    outputFile.createNewFile();
                }
            } catch (IOException eIO) {
                ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 1", Log.getStackTraceString(eIO));
            }
            if (!outputFile.exists() || !outputFile.isFile()) {
                return false;
            }
            // append false truncates the file before writing.
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile, append));
            try {
                if (encoding == ENCODING_UTF8) {
                    out.write(text.getBytes("UTF-8"));
                } else if (encoding == ENCODING_UTF16) {
                    out.write(text.getBytes("UTF-16"));
                } else if (encoding == ENCODING_UTF32) {
                    out.write(text.getBytes("UTF-32"));
                } else if (encoding == ENCODING_ISO_8859_1) {
                    out.write(text.getBytes("ISO-8859-1"));
                } else if (encoding == ENCODING_ISO_8859_15) {
                    out.write(text.getBytes("ISO-8859-15"));
                } else {
                    out.write(text.getBytes());
                }
            } catch (IOException eIO) {
                ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 2", Log.getStackTraceString(eIO));
            }
            try {
                out.close();
            } catch (IOException eIO) {
                ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 3", Log.getStackTraceString(eIO));
            }
            return true;
        } catch (FileNotFoundException eFile) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile", Log.getStackTraceString(eFile));
        }
        return false;
    }

    /**
     * Writes only to a file that already exists and returns false otherwise. The written flag
     * becomes false if either the write or the close fails.
     */
    private static boolean writeBytesToFile(byte[] data, File outputFile, boolean append) {
        try {
            if (outputFile.exists()) {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile, append));
                boolean written = true;
                try {
                    out.write(data);
                } catch (IOException eIO) {
                    written = false;
                    ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 6", Log.getStackTraceString(eIO));
                }
                try {
                    out.close();
                } catch (IOException eIO) {
                    written = false;
                    ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 7", Log.getStackTraceString(eIO));
                }
                return written;
            }
        } catch (FileNotFoundException eFile) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 5", Log.getStackTraceString(eFile));
        }
        return false;
    }

    public static boolean writeBytes(byte[] data, String fileName, boolean append) {
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                ensureFile(fileName);
            }
            // The file is checked again because the result of ensureFile is ignored. This check is
            // what turns a failed creation into false.
            if (!f.exists()) {
                return false;
            }
            return writeBytesToFile(data, f, append);
        } catch (Exception e) {
            ErrorLogger.logSendError("Error_MyLibG_MLG_Files:CpCadTextFile 8", Log.getStackTraceString(e));
        }
        return false;
    }
}
