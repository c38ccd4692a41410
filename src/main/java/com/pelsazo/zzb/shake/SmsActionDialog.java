/*
 * Offers two actions for one SMS item, identified by its syncid: list entry 0 resends it and entry
 * 1 deletes it, and both run as asynchronous content provider calls on the shake data URI. Resend
 * sets status to 2 and send_time to the current time on matching rows, and only after that update
 * completes does it call SmsSendService.sendSms. Callers must call setData before showing the
 * dialog, since it takes no fragment arguments.
 */
package com.pelsazo.zzb.shake;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belnetia.base.contentprovider.AsyncQueryService;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.pelsazo.zzb.R;

public class SmsActionDialog extends DialogFragment {
    /**
     * Set through setData rather than fragment arguments; both values are kept in the saved
     * instance state so they survive if the system recreates the dialog.
     */
    private int mCount;
    private String mSyncId;


    public void setData(String syncid, int count) {
        mSyncId = syncid;
        mCount = count;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("syncid", mSyncId);
        outState.putInt("count", mCount);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the values saved in onSaveInstanceState, because after recreation setData
            // is not called again.
            mSyncId = savedInstanceState.getString("syncid");
            mCount = savedInstanceState.getInt("count");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sms_action_dialog_title)
                .setItems(R.array.sms_action_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position in R.array.sms_action_array, so that array's order
                        // must match these cases; any other position does nothing.
                        switch (which) {
                            case 0:
                                resendSms(mSyncId);
                                break;
                            case 1:
                                deleteSmsItem(mSyncId);
                                break;
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    protected void deleteSmsItem(String syncid) {
        // A new service is made for each delete; the cookie "-1" is passed, but no completion
        // callback is overridden, so nothing here reacts to the result.
        AsyncQueryService service = new AsyncQueryService(getActivity());
        service.startDelete(service.getNextToken(), "-1", BaseContentProvider.SHAKE_DATA_URI, "syncid=?",
                new String[]{syncid});
    }

    protected void resendSms(String syncid) {
        AsyncQueryService service = new AsyncQueryService(getActivity()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                // mContext is the context inherited from AsyncQueryService; sending starts only
                // once the row update has completed.
                SmsSendService.sendSms(mContext);
            }
        };

        ContentValues values = new ContentValues();
        values.put("status", 2);
        // send_time is stored as wall-clock milliseconds since the epoch.
        values.put("send_time", System.currentTimeMillis());
        service.startUpdate(service.getNextToken(),
                null,
                BaseContentProvider.SHAKE_DATA_URI,
                values,
                "syncid=?",
                new String[]{syncid});
    }
}
