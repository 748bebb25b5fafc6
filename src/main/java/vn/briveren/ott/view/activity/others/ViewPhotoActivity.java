/*
 * Full-screen viewer for one stored photo message. Fresco is initialized before the layout is
 * inflated, and the action-bar home button closes the screen.
 */
package vn.briveren.ott.view.activity.others;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;

/**
 * Looks up a photo message by the "id" extra, checks that it is a photo with data and draws it:
 * the local file when the photo is local, else its URL.
 */
public class ViewPhotoActivity extends BaseActivity {
    private String id = null;
    private Message message = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is set up before setContentView, so any Fresco-backed view in the layout finds it
        // ready at inflation.
        Fresco.initialize(this);
        setTitle(R.string.view_photo);
        setContentView(R.layout.image_viewer);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("id"))
            this.id = extras.getString("id");

        // TextUtils.isEmpty already covers both null and length zero. Any of these tests leaves
        // the viewer blank, with an error logged.
        if (this.id == null || TextUtils.isEmpty(this.id) || this.id.length() <= 0) {
            AppLog.tagApp().detailError("Message id null");

            return;
        }
        message = SqlDatabaseManager.getInstance().getMessage(id);

        // A missing message, or one of another type, leaves the image empty without logging
        // anything.
        if (message == null || message.getType() != Message.Type.PHOTO)
            return;

        PhotoMessage photoMessage = (PhotoMessage) message.getData();
        if (photoMessage == null) {
            AppLog.tagApp().detailError("photo message null");
            return;
        }
        ((WalaImageView) findViewById(R.id.image)).setImageURI(photoMessage.isLocal()
                ? Uri.fromFile(new File(photoMessage.getLocalPath())) : Uri.parse(photoMessage.getUrl()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow closes the viewer instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
