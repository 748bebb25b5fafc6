/*
 * Downloads a server file, addressed by a path relative to the HTTP root, into a per-type folder
 * under a device storage directory, and decodes it as a bitmap. The boolean entry points choose
 * the Images or Files folder. FileDestination resolves and checks the local target, and the
 * File-based Download streams the response to disk before handing the file to ImageResize.
 * Constants.pathDirectory is shared state, rewritten on every destination lookup.
 */
package vn.jalvaro.core.move.cache.image;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.download.Download;
import vn.briveren.ott.core.operation.HTTPOperation;
import vn.jalvaro.core.move.constants.Constants;

public class DownloadFile {

    public static boolean DownloadFile(String subURL) {
        return Download(subURL, "Files");
    }

    public static boolean DownloadImage(String subURL) {
        return Download(subURL, "Images");
    }

    /**
     * Picks the storage root in priority order: external storage, then the data directory, then
     * the system root. When all three paths are empty, the previous value of
     * Constants.pathDirectory is kept and an error is logged if that is empty too.
     */
    private static void CreateFolderForSaveAll() {
        String phoneMemory = Environment.getRootDirectory().getAbsolutePath();
        String phoneStorage = Environment.getDataDirectory().getAbsolutePath();

        String extensionMemory = Environment.getExternalStorageDirectory().getAbsolutePath();


        if(extensionMemory.length() > 0) {
            Constants.pathDirectory = extensionMemory;
        } else if(phoneStorage.length() > 0) {
            Constants.pathDirectory = phoneStorage;
        } else if(phoneMemory.length() > 0) {
            Constants.pathDirectory = phoneMemory;
        }

        if(Constants.pathDirectory.length() <= 0) {
            AppLog.tagApp().detailError("path directory error");
        }

        AppLog.tagApp().detailWarning("path directory - save all == " + Constants.pathDirectory);
    }

    public static String LocalImagesPath(String subURL) {
        return FileDestination(subURL, "Images").getAbsolutePath();
    }

    // Example /avatar/111222333444.jpg
    private static File FileDestination(String subURL, String typeFolder) {
        CreateFolderForSaveAll();

        // Decides how subURL splits. For example, 'avatar/1.jpg' gives the folder
        // .../Images/avatar and the name '1.jpg'. '/avatar/1.jpg' only loses its leading slash and
        // stays a nested name. '1.jpg' lands directly in the type folder.
        int indexSubUrl = subURL.indexOf("/");

        String pathFile = "wala/vn/VietTalk/" + typeFolder;

        // Doan nay de tach lay (avatar, fileName) ; (/avatar/, 111222333444.jpg)
        if(indexSubUrl == 0) { // determine is indexed at position 0
            subURL = subURL.substring(1);
        } else if(indexSubUrl == -1) { // if not exist character ("/")

        } else {
            pathFile = pathFile + "/" + subURL.substring(0, subURL.lastIndexOf("/")); // = avatar
            subURL = subURL.substring(subURL.lastIndexOf("/") + 1); // = 111222333444.jpg
        }

        File pathFileDir = new File(Constants.pathDirectory, pathFile);
        File baseDir = new File(Constants.pathDirectory, "wala/vn/VietTalk/" + typeFolder);
        File destination = new File(pathFileDir, subURL);

        // Canonical paths resolve '..' segments. A subURL such as 'a/../../x' therefore resolves
        // outside the type folder and is rejected with IllegalArgumentException, which the boolean
        // Download turns into false.
        if (!isInsideFolder(baseDir, destination)) {
            AppLog.tagApp().detailError("file path outside of download folder " + subURL);
            throw new IllegalArgumentException("file path outside of download folder");
        }

        // If the folder still cannot be created, opening the output file in Download fails and
        // that call returns null.
        if (!destination.getParentFile().exists()) {
            try {
                destination.getParentFile().mkdirs();
            } catch (Exception e) {
                AppLog.tagApp().detailError("can not create folder " + e.getMessage());
            }
        }

        return destination;
    }

    /**
     * Requires the canonical base path plus a separator as a prefix. A sibling folder such as
     * Images2 does not pass, and neither does the base folder itself. An IOException while
     * resolving either path counts as outside.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the destination first, which creates or truncates the file before the request runs. It
     * then copies the response body byte by byte through buffered streams and returns the decoded,
     * possibly downsized, bitmap. Any exception is logged and yields null, and the finally block
     * closes the response body and both streams on every path.
     */
    public static Bitmap  Download(String urlFile, File destFileDir) {

        InputStream in = null;
        FileOutputStream out = null;
        Response okResponse = null;

        try {

            AppLog.tagApp().detailInfo("download url " + urlFile + " to file: " + destFileDir.getAbsolutePath());

            out = new FileOutputStream(destFileDir);

            okResponse = (Response) new Download(urlFile, null).execute();

            in = new BufferedInputStream(okResponse.body().byteStream(), Constants.IO_BUFFER_SIZE);

            BufferedOutputStream bout = new BufferedOutputStream(out, Constants.IO_BUFFER_SIZE);

            int b = in.read();

            while (b != -1) {
                bout.write(b);
                b = in.read();
            }

            // The buffered bytes must reach the file before ImageResize reads it back, so the
            // buffer is flushed and closed at this point.
            bout.flush();

            try {
                bout.close();
            } catch (Exception Ex) {
                AppLog.tagApp().detailError("out.close Ex " + Ex.getMessage());
            }

            // A non-null result means the saved file decoded as an image; a download that is not
            // an image ends in null.
            return ImageResize.ResizeIfNeedForDownload(destFileDir.getAbsolutePath());

        } catch (IOException e) {
            AppLog.tagApp().detailError("download IOEx " + e.getMessage());
        } catch (Exception e) {
            AppLog.tagApp().detailError("download error " + e.getMessage());
        } finally {

            if (okResponse != null) {
                okResponse.body().close();
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception Ex) {
                    AppLog.tagApp().detailError("in.close Ex " + Ex.getMessage());
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception Ex) {
                    AppLog.tagApp().detailError("outputStream.close Ex " + Ex.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Returns false without using the network when the HTTP root is empty or the destination is
     * rejected. Otherwise it fetches root + '/' + subURL and reports whether a bitmap came back.
     */
    private static boolean Download(String subURL, String typeFolder) {

        String root = HTTPOperation.getRootPost();
        if (root.length() <= 0) {
            AppLog.tagApp().detailError("exit app and clear data - image base url (root) length <= 0");
            return false;
        }

        // Example subURL = upload/141619473635804712 images/123456789.jpg
        File desFileDir;
        try {
            desFileDir = FileDestination(subURL, typeFolder);
        } catch (IllegalArgumentException e) {
            return false;
        }

        Bitmap okResponse = DownloadFile.Download(root + "/" + subURL, desFileDir);

        return okResponse != null;
    }
}
