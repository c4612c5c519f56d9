/*
 * Downloads a zip file into app-private storage on a background thread, then unpacks it into a
 * subdirectory of the files directory. doInBackground streams the first URL to
 * openFileOutput(mZipFileName) and publishes a percentage measured against the length the caller
 * supplied. onPostExecute runs on the UI thread and reads the file back from
 * getFilesDir()/mZipFileName. It calls zipFileDownloadCompleted only after extraction succeeds.
 * Failures go to zipFileFailed. A failed download also shows a retry dialog, and cancelling that
 * dialog reports failure again.
 */
package com.sylanix.apps.tamil.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sylanix.apps.tamil.AppConstants;
import com.sylanix.apps.tamil.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Params carry the URL, progress carries percentage text, and the result is "SUCCESS" or
 * "FAILURE".
 */
public class ZipFileDownloader extends AsyncTask<String,String,String> {
  private Context mContext;
  private String mZipFileName;
  private String mTargetDir;
  private ProgressDialog mProgressDialog;
  private IZipFileDownloader mEventListener;
  /**
   * mLengthOfFile is the expected size in bytes, used only to scale progress.
   */
  private int mLengthOfFile;

  public ZipFileDownloader(Context context,String zipFileName,int fileLength,
                           String targetDir,
                           ProgressDialog progressDialog,
                           IZipFileDownloader downloader) {
    mContext = context;
    mZipFileName = zipFileName;
    mTargetDir = targetDir;
    mProgressDialog = progressDialog;
    mEventListener = downloader;
    mLengthOfFile = fileLength;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... zipFileUrl) {
    int count = 0;
    String response = "FAILURE";
    InputStream input = null;
    FileOutputStream output = null;
    try {
      URL url = new URL(zipFileUrl[0]);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.connect();

      // this will be useful so that you can show a typical 0-100% progress bar
      // Progress uses the caller-supplied length, not the server's; a length of 0 makes factor
      // infinite and the cast percentage saturates.
      double factor = 100 / (double) mLengthOfFile;
      // download the file

      input = new BufferedInputStream(connection.getInputStream());
      // MODE_PRIVATE replaces any existing file of this name under getFilesDir(), which is the
      // path extractZipFile opens.
      output = mContext.openFileOutput(mZipFileName, Context.MODE_PRIVATE);

      // 512 KiB read buffer.
      byte data[] = new byte[512 * 1024];
      long total = 0;

      while ((count = input.read(data)) != -1) {
        total += count;
        // publishing the progress....
        publishProgress("" + (int) (total * factor));
        output.write(data, 0, count);
      }
      output.flush();
      response = "SUCCESS";
    } catch (Exception e) {
      // Called on the worker thread. onPostExecute then still receives "FAILURE" and shows the
      // alert.
      mEventListener.zipFileFailed();
    } finally {
      try {
        if (output != null)
          output.close();
        if (input != null)
          input.close();
      } catch (Exception e) {
      }
    }
    return response;
  }

  @Override
  protected void onProgressUpdate(String... progress) {
    // The progress string is always built from an int cast, so parseInt accepts it.
    mProgressDialog.setProgress(Integer.parseInt(progress[0]));
  }

  @Override
  protected void onPostExecute(String response) {
    // Extraction runs before the completion callback so listeners find the files already in place;
    // a failed extraction reports only the failure.
    if (response.equals("SUCCESS")) {
      if (extractZipFile())
        mEventListener.zipFileDownloadCompleted();
    } else {
      displayDownloadInterruptionAlert();
    }
  }

  /**
   * Entry names are flattened by turning "/" into "_", so "img/a.png" is written as "img_a.png"
   * directly in the target directory. A directory entry "img/" becomes an empty file "img_".
   */
  private boolean extractZipFile() {
    FileInputStream stream = null;
    ZipInputStream zipStream = null;
    BufferedOutputStream buffOutStream = null;
    try {
      stream = new FileInputStream(mContext.getFilesDir().getAbsolutePath() + "/" + mZipFileName);
      zipStream = new ZipInputStream(new BufferedInputStream(stream));
      ZipEntry entry;
      int size;
      byte buffer[] = new byte[2048];

      File imagesTargetDir = new File(mContext.getFilesDir() + "/" + mTargetDir);
      // Creates any missing parent directories. An existing directory is reused.
      imagesTargetDir.mkdirs();
      while ((entry = zipStream.getNextEntry()) != null) {
        File imageFile = new File(imagesTargetDir.getAbsolutePath() + "/" + entry.getName().replaceAll("/","_"));
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        buffOutStream = new BufferedOutputStream(outputStream, buffer.length);
        // read returns -1 at the end of the current entry, not at the end of the archive.
        while ((size = zipStream.read(buffer, 0, buffer.length)) != -1) {
          buffOutStream.write(buffer, 0, size);
        }
        buffOutStream.flush();
        buffOutStream.close();
      }
      zipStream.close();
      stream.close();
      // Reached only after every entry has been written.
      return true;
    } catch (IOException e) {
      // Reports failure here, and onPostExecute then skips the completion callback.
      mEventListener.zipFileFailed();
      return false;
    } finally {
      try {
        if (zipStream != null) {
          zipStream.close();
        }
        if (stream != null) {
          stream.close();
        }
        if (buffOutStream != null) {
          buffOutStream.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The retry button only dismisses the dialog. If AppConstants.isOnline reports false, the dialog
   * is shown again, and no new download is started from here. Cancelling, for example with back,
   * reports zipFileFailed.
   */
  private void displayDownloadInterruptionAlert() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogTheme);
    builder.setTitle("பதிவிறக்கம் தோல்வியடைந்தது !");
    builder.setMessage("தயவு செய்து உங்கள் நெட்ஒர்க்கை சரி பார்க்கவும்.");
    builder.setPositiveButton("மீண்டும் முயற்சிக்கவும் ",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            if (!AppConstants.isOnline(mContext)) {
              displayDownloadInterruptionAlert();
            }
          }
        });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        mEventListener.zipFileFailed();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }
}
