/*
 * Downloads one asset file from the asset's path URL into a directory, unzips it, records it in a
 * database table and reports each stage to a Handler. The handler gets integer message codes: 1004
 * with the URL at the start, 1000 with the file name and size in KB, 1002 with the percentage
 * after each read, 1001 once the unzip callback has saved the record and removed the archive, and
 * 1005 with a localized error text on failure. AssetThreadPool runs these on a fixed thread pool.
 * Both constructors set the same fields and differ only in the activity type they accept.
 */
package com.ralberex.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.services.RalberexApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AssetDownloaderThread implements Runnable, DatabaseConstants
{

    /**
     * Used both as the read chunk size and as the size of the output stream's buffer.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 4096; // Number of bytes
                                                          // for the download
                                                          // buffer

    private String downloadUrl; // Download URL
    private AssetData assetData;
    private String tableName;
    private Handler handler;
    private File directory;
    private Activity parentActivity;

    /**
     * When handler is null a new Handler is created, which binds to the constructing thread's
     * Looper, so that thread must have one.
     */
    public AssetDownloaderThread(RalberexHomeActivity inParentActivity,
            AssetData assetData,
            String tableName,
            File directory,
            Handler handler)
    {

        this.assetData = assetData;
        this.tableName = tableName;
        downloadUrl = assetData.getFilepath();
        this.handler = ((handler == null) ? new Handler() : handler);
        this.directory = directory;
        parentActivity = inParentActivity;
    }

    public AssetDownloaderThread(BaseActivity inParentActivity,
            AssetData assetData,
            String tableName,
            File directory,
            Handler handler)
    {

        this.assetData = assetData;
        this.tableName = tableName;
        downloadUrl = assetData.getFilepath();
        this.handler = ((handler == null) ? new Handler() : handler);
        this.directory = directory;
        parentActivity = inParentActivity;
    }

    // Thread's run method; we perform the download here

    public void run()
    {
        /*
         * Notify the handler that we are getting ready to start the download.
         */
        Message msg = Message.obtain(handler, 1004, 0, 0, downloadUrl);
        // The start message is sent before any network work, so a receiver sees 1004 even for a
        // URL that later fails.
        handler.sendMessage(msg);

        try
        {
            // Get the file URL and create a data stream for it

            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();

            conn.setUseCaches(false);

            // getContentLength returns -1 when the server does not send a length; -1 / 1024 is 0
            // in integer division, so percentages then stay 0.
            int fileSize = conn.getContentLength();

            // Extract the file name from the URL

            int lastSlashIndex = url.toString().lastIndexOf('/');
            String fileName = "file.bin";

            // The text after the last slash becomes the name, so ".../pack.zip" gives "pack.zip",
            // and a URL ending in a slash falls back to file.bin.
            if (lastSlashIndex >= 0)
                fileName = url.toString().substring(lastSlashIndex + 1);

            if (fileName.equals(""))
                fileName = "file.bin";

            /*
             * Notify the handler that we have a file name; we pass the file name
             * and the file size to the handler.
             */
            int fileSizeInKB = fileSize / 1024;
            // arg1 carries the size in KB and obj carries the file name.
            msg = Message.obtain(handler, 1000, fileSizeInKB, 0, fileName);
            handler.sendMessage(msg);

            // Now start downloading the data and writing it to disk.

            File outFile = new File(directory, fileName);

            BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
            FileOutputStream fileStream = new FileOutputStream(outFile);
            BufferedOutputStream outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);

            byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
            int numread;
            int totalRead = 0;

            // read returns -1 only at end of stream, so the loop also copies any zero-length
            // reads.
            while ((numread = inStream.read(data, 0, data.length)) >= 0)
            {

                outStream.write(data, 0, numread);
                totalRead += numread;
                int totalReadInKB = totalRead / 1024;

                /*
                 * Notify the handler of the download progress after every read.
                 */

                int donwloadPercentage = fileSizeInKB > 0 ? (totalReadInKB * 100) / fileSizeInKB : 0;
                // Integer math in whole KB: 512 KB read of 2048 KB gives 25, and the first 1023
                // bytes always report 0.
                msg = Message.obtain(handler, 1002, donwloadPercentage, 0);
                handler.sendMessage(msg);
            }

            /*
             * The download is now complete. Close the streams.
             */
            outStream.close();
            // The output streams are closed before unzipping so that the buffered bytes are on
            // disk when the archive is read.
            fileStream.close();
            inStream.close();

            // A final copy is needed for the anonymous callback to capture the archive file.
            final File deleteFile = outFile;

            UnZipFile unZipFile = new UnZipFile(parentActivity);

            // Extracts into the same directory that received the archive; the callback saves the
            // extracted path to the database, deletes the archive and then sends 1001.
            unZipFile.unZipIt(outFile.getAbsolutePath(), directory.getAbsolutePath(), new UnZipCallbak()
            {

				@Override
				public void jobDone(String filePath)
				{
					insertFiletoDB(assetData, filePath, tableName);
					deleteFile.delete();
					 Message msg = Message.obtain(handler, 1001);
	                    handler.sendMessage(msg);
				}
            });

        }
        catch (MalformedURLException mue)
        {
            // The URL entered was malformed. Inform the user
            mue.printStackTrace();
            // Every failure is reported as a 1005 message carrying a localized string chosen by
            // exception type.
            String errMsg = parentActivity.getString(R.string.error_message_bad_url);
            msg = Message.obtain(handler, 1005, 0, 0, errMsg);
            handler.sendMessage(msg);
        }
        catch (FileNotFoundException fnfe)
        {
            // The file wasn't found on the server.
            fnfe.printStackTrace();
            String errMsg = parentActivity.getString(R.string.error_message_file_not_found);
            msg = Message.obtain(handler, 1005, 0, 0, errMsg);
            handler.sendMessage(msg);
        }
        catch (Exception e)
        {
            // Some sort of I/O error occurred while opening the URL
            // connection or while
            // reading or writing the file.
            e.printStackTrace();
            String errMsg = parentActivity.getString(R.string.error_message_general);
            msg = Message.obtain(handler, 1005, 0, 0, errMsg);
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds one row keyed by AssetId; the column names depend on the table (matched ignoring
     * case), and any other table name gets only AssetId and the shared asset_* columns.
     */
    private void insertFiletoDB(AssetData assetData, String filePath, String tableName)
    {

        ContentValues contentValues = new ContentValues();
        contentValues.put("AssetId", assetData.getId());

        if (tableName.equalsIgnoreCase("Ringtone"))
        {
            contentValues.put("name", assetData.getName());
            contentValues.put("ringtoneFilePath", filePath);
            contentValues.put("ringtoneFileUrl", assetData.getFilepath());
            contentValues.put("category", assetData.getCategory());
			contentValues.put("ringtoneSubCategory", assetData.getSubCategory());
        }
        else if (tableName.equalsIgnoreCase("Wink"))
        {
            contentValues.put("winkname", assetData.getName());
            contentValues.put("winkFilePath", filePath);
            contentValues.put("winkFileUrl", assetData.getFilepath());
            contentValues.put("winkthumb", "");
            contentValues.put("winkCategoryl", assetData.getCategory());
            contentValues.put("winkSubCategory", assetData.getSubCategory());
        }
        else if (tableName.equalsIgnoreCase("Doodle"))
        {
            contentValues.put("doodlename", assetData.getName());
            contentValues.put("doodleFilePath", filePath);
            contentValues.put("doodleFileUrl", assetData.getFilepath());
            contentValues.put("doodlethumb", "");
			contentValues.put("doodleCategory", assetData.getCategory());
			contentValues.put("doodleSubCategory", assetData.getSubCategory());
        }

        contentValues.put("asset_status", assetData.getStatus());
        contentValues.put("asset_type", assetData.getTypeOpen());
        contentValues.put("asset_level_id", assetData.getAssetLevelId());
        contentValues.put("asset_achievement_id", assetData.getAssetAchievementId());

        RalberexApplication appContext = (RalberexApplication) parentActivity.getApplicationContext();
        // The asset id is placed in quotes inside the where clause that is passed with the row.
        String whereClause = "AssetId ='" + assetData.getId() + "'";
        appContext.getChatServices().insertAssetDatatoDB(tableName, whereClause, contentValues);
    }

    /**
     * Called by UnZipFile with the path of the extracted content.
     */
    public interface UnZipCallbak
    {
        public void jobDone(String filePath);
    }

}
