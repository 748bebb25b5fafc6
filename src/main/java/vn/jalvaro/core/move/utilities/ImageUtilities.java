/*
 * Decides whether a path names a PNG image, first by its extension and then by the file's first
 * three bytes.
 */
package vn.jalvaro.core.move.utilities;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import vn.briveren.ott.utils.Utils;

public class ImageUtilities {
    /**
     * The byte check runs only when the extension is not "png". An IOException, such as a missing
     * file, yields false.
     */
    public static boolean isPNGFile(String name)
    {
        if("png".equalsIgnoreCase(getExtension(name)))
        {
            return true;
        }

        try {
            // Reading fewer than 3 bytes leaves these filler values in place, so very short files
            // fail the match.
            byte[] buffer = {1, 2, 3};

            RandomAccessFile f = new RandomAccessFile(new File(name), "r");
            f.read(buffer, 0, 3);
            f.close();

            // PNG signature starts with 0x89 'P' 'N'
            String bytesHexString = Utils.toHexString(buffer);
            if(bytesHexString.equalsIgnoreCase("89:50:4E"))
            {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the text after the last '.'. A dot at index 0 (".png") or no dot at all gives "".
     */
    private static String getExtension(String name) {
        int i = name.lastIndexOf(".");

        if (i > 0) {
            return name.substring(i + 1, name.length());
        }
        return "";
    }
}
