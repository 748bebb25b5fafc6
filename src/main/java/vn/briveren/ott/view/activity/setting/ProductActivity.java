/*
 * Shows the installed app's version name, read from the package manager for the app's own package.
 */
package vn.briveren.ott.view.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseActivity;

public class ProductActivity extends BaseActivity {
    TextView version;
    private boolean showVersionCode = false;
    private String versionName;
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.product);
        setContentView(R.layout.product);
        version = (TextView) findViewById(R.id.version);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            // The version string resource is a format pattern. The version code is appended in
            // parentheses only when showVersionCode is true, as in "1.2 (34)", and otherwise the
            // name appears alone.
            version.setText(String.format(Locale.US, getString(R.string.version), versionName + (showVersionCode ? " (" + versionCode + ")" : "")));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.tagApp().e("Không lấy đc thông tin package: " + e.toString());
        }
    }
}
