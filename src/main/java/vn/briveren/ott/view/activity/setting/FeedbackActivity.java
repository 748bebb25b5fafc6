/*
 * Collects a feedback category and free text and sends them as a user feedback operation. The
 * spinner is filled from the feedback_type string array, and the submit click reads the selected
 * row index as the type.
 */
package vn.briveren.ott.view.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import vn.briveren.ott.R;
import vn.briveren.ott.operation.contact.UserFeedbackOperation;
import vn.briveren.ott.view.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    private Spinner mType;
    private EditText mContent;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feedback);
        setContentView(R.layout.feedback);
        mType = (Spinner) findViewById(R.id.feedback_type);
        mContent = (EditText) findViewById(R.id.feedback_content);
        mSubmit = (Button) findViewById(R.id.feedback_submit);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.feedback_type, android.R.layout.simple_spinner_dropdown_item);
        mType.setAdapter(adapter);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text keeps the screen open with a prompt. Only non-empty text is sent, and
                // the activity finishes right after firing, without waiting for any result.
                if (TextUtils.isEmpty(mContent.getText().toString())) {
                    showSnackBar("Mời nhập nội dung");
                    return;
                }
                // The type is the zero-based row in the feedback_type array, so reordering that
                // array changes the numbers sent.
                int type = mType.getSelectedItemPosition();
                new UserFeedbackOperation(mContent.getText().toString(), type).fire();
                finish();
            }
        });
    }
}
