/*
 * Callback for a zip download: one method for success and one for failure.
 */
package com.sylanix.apps.tamil.utils;

public interface IZipFileDownloader {
    void zipFileDownloadCompleted();

    void zipFileFailed();
}
