/*
 * Bottom sheet offering one action for a chat: mark all read or mark unread. Callers set the chat
 * id and the mark-read flag before showing it. onCreateView hides both rows, and onActivityCreated
 * reveals the row the flag picks. A tap fires the matching operation with the chat id, then closes
 * the sheet.
 */
package vn.briveren.ott.utils.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.briveren.ott.R;
import vn.briveren.ott.operation.chat.MarkReadAllOperation;
import vn.briveren.ott.operation.chat.MarkUnreadOperation;

public class MarkReadBottomSheetDialog extends BottomSheetDialogFragment
        implements View.OnClickListener {
    /**
     * True shows the mark-read row; false, the default, shows the mark-unread row.
     */
    private boolean isMarkRead = false;

    private String chatId;
    private TextView tvMarkRead, tvMarkUnRead;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.chat_history_dialog_bottom_sheet, container, false);
        tvMarkRead = rootView.findViewById(R.id.tv_mark_read);
        tvMarkUnRead = rootView.findViewById(R.id.tv_mark_unread);
        tvMarkRead.setVisibility(View.GONE);
        tvMarkUnRead.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isMarkRead()){
            tvMarkRead.setVisibility(View.VISIBLE);
        }else{
            tvMarkUnRead.setVisibility(View.VISIBLE);
        }

        tvMarkRead.setOnClickListener(this);
        tvMarkUnRead.setOnClickListener(this);
    }

    /**
     * Both rows get this listener, but only the visible row can be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mark_read:
                new MarkReadAllOperation(getChatId()).fire();
                break;

            case R.id.tv_mark_unread:
                new MarkUnreadOperation(getChatId()).fire();
                break;
        }
        // Dismisses as soon as the operation is fired, without waiting for it to complete.
        hide();
    }

    private void hide() {
        this.dismiss();
    }

    public boolean isMarkRead() {
        return isMarkRead;
    }

    public void setMarkRead(boolean isMarkRead) {
        this.isMarkRead = isMarkRead;
    }
}
