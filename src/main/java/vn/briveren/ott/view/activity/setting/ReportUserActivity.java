/*
 * Lets the user write a report about another user, who is identified by the "id" extra, and sends
 * it as a report operation.
 */
package vn.briveren.ott.view.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import vn.briveren.ott.R;
import vn.briveren.ott.operation.social.ReportUserOperation;
import vn.briveren.ott.view.BaseActivity;

public class ReportUserActivity extends BaseActivity {
    private EditText mContent;
    private Button mSubmit;
    private String id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.report);
        setContentView(R.layout.report);
        mContent = (EditText) findViewById(R.id.report_content);
        mSubmit = (Button) findViewById(R.id.report_submit);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("id")) {
            id = extras.getString("id");
        }
        // Without a non-empty id the submit button stays disabled, so the click handler can't send
        // an empty target.
        if (TextUtils.isEmpty(id)) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a prompt and keeps the screen open. Otherwise the report is
                // fired and the activity closes without waiting for a reply.
                if (TextUtils.isEmpty(mContent.getText().toString())) {
                    showSnackBar("Mời nhập nội dung");
                    return;
                }
                new ReportUserOperation(id, mContent.getText().toString()).fire();
                finish();
            }
        });
    }
}
