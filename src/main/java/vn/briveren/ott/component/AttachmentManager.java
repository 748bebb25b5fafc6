/*
 * Opens a system picker for content of the given MIME type, and the result comes back to the
 * activity's onActivityResult under requestCode. On API 19 and above it first tries
 * ACTION_OPEN_DOCUMENT. If no activity handles that, it falls back to ACTION_GET_CONTENT on the
 * same intent, which keeps its type and extra MIME types. Below 19 only GET_CONTENT is tried, and
 * if that fails too a short toast is shown.
 */
package vn.briveren.ott.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import vn.briveren.ott.AppLog;

public class AttachmentManager {
    public static void selectMediaType(Activity activity, String type, String[] mediaTypes, int requestCode) {
        Intent startIntent = new Intent();
        startIntent.setType(type);
        // EXTRA_MIME_TYPES exists only from API 19, so the mediaTypes list is dropped on older
        // devices.
        if (mediaTypes != null && Build.VERSION.SDK_INT>=19)startIntent.putExtra(Intent.EXTRA_MIME_TYPES, mediaTypes);
        if (Build.VERSION.SDK_INT >= 19) {
            startIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            try{
                activity.startActivityForResult(startIntent, requestCode);
                return;
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
                AppLog.tagApp().e("could not complete ACTION_OPEN_DOCUMENT, no activity found");
            }
        }

        startIntent.setAction(Intent.ACTION_GET_CONTENT);
        try{
            activity.startActivityForResult(startIntent, requestCode);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
            AppLog.tagApp().e("could not complete ACTION_OPEN_DOCUMENT, no activity found");
            Toast.makeText(activity, "Can't find app to select media", Toast.LENGTH_SHORT).show();
        }
    }
}
