/*
 * Manages the logcat.txt file that AppLog writes to. writeLogger appends timestamped entries, and
 * deleteLoggerFile removes the whole file once it was last modified before a cutoff a given number
 * of days back.
 */
package com.obrelia.framework.logger.utils;

import android.content.Context;

import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.common.IOUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * LoggerUtility class
 */
public class LoggerUtility {

    /**
     * Function to delete the file if logs is found older dated
     */
    public static void deleteLoggerFile(Context context,int lastModifiedDaysAgo) {
        try {
            Date thatDateAgo;
            Calendar todaysDateTime = Calendar.getInstance();
            File file = new File(context.getExternalCacheDir(), AppLoggerConstant.LOGS_FILE_NAME);
            if (file.exists()) {
                Date lastModDate = new Date(file.lastModified());
                // Cutoff example: with 7, a file last changed 8 days ago is deleted and one
                // changed 6 days ago is kept; a negative value moves the cutoff into the future.
                todaysDateTime.add(Calendar.DAY_OF_YEAR, -lastModifiedDaysAgo);
                thatDateAgo = todaysDateTime.getTime();
                if (lastModDate.before(thatDateAgo)) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            AppLog.printLog(AppLoggerConstant.EXCPTN_TAG, AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e);
        }
    }

    /**
     * Function to write log
     */
    public static void writeLogger(File path, String fileName, String logs) {
        BufferedWriter bw = null;
        try {
            File file = new File(path, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            Date date = new Date();
            final Timestamp timestamp = new Timestamp(date.getTime());
            // Timestamp.toString() gives yyyy-mm-dd hh:mm:ss.fffffffff, so each entry starts with
            // that stamp followed by ": ".
            String formattedLog = timestamp.toString() + ": " + logs;
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.write(formattedLog + "\r\n");
            // Together with the "\r\n" written above, this extra separator leaves a blank line
            // between entries.
            bw.newLine();
            bw.flush();
        } catch (Exception e) {
            // Failures are only printed, not passed to AppLog, which itself writes through this
            // method.
            e.printStackTrace();
        } finally {
            IOUtils.closeBufferedWriter(bw);
        }
    }

}
