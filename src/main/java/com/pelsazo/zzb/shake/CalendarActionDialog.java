/*
 * Shows a two-item action dialog for one shaken task or schedule record, and either marks that
 * record for re-import or deletes it through the app's content provider. The caller sets the
 * record's sync id and a type code with setData before showing the dialog, and onSaveInstanceState
 * and onCreate carry both across recreation. The type code picks the title, the provider table and
 * the id column: tid for tasks, sid for schedules. Re-import updates the row asynchronously and,
 * once that update completes, hands the sync id to CalendarImportIntentService.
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
import com.pelsazo.zzb.R;

public class CalendarActionDialog extends DialogFragment {
    private String mSyncId;
    private int mType;
    /**
     * The two type codes also serve as query tokens in reImport, so onUpdateComplete can tell
     * which table was updated from the token alone.
     */
    private static final int TOKEN_TASK = 1000;
    private static final int TOKEN_SCHEDULE = 1001;

    /**
     * Must be called before the dialog is shown. Type should be TOKEN_TASK or TOKEN_SCHEDULE; with
     * any other value no title is set and neither action does anything.
     */
    public void setData(String syncid, int type) {
        mSyncId = syncid;
        mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is built without setData being called again, so the values kept by
        // onSaveInstanceState are restored here.
        if (savedInstanceState != null) {
            mSyncId = savedInstanceState.getString("sync_id");
            mType = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sync_id", mSyncId);
        outState.putInt("type", mType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (mType) {
            case TOKEN_TASK:
                builder.setTitle(R.string.shake_task);
                break;
            case TOKEN_SCHEDULE:
                builder.setTitle(R.string.shake_schedule);
                break;
        }
        builder.setItems(R.array.calendar_action_array,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow R.array.calendar_action_array: index 0 re-imports and
                        // index 1 deletes. Any other position is ignored.
                        switch (which) {
                            case 0:
                                reImport();
                                break;
                            case 1:
                                delete();
                                break;
                        }
                    }
                });
        return builder.create();
    }

    protected void delete() {
        AsyncQueryService service = new AsyncQueryService(getActivity());
        switch (mType) {
            case TOKEN_TASK:
                // No completion callback is overridden on this service, so the token and the "-1"
                // cookie are not used afterwards. The row whose tid equals the sync id is removed.
                service.startDelete(service.getNextToken(), "-1",
                        BaseContentProvider.SHAKE_DATA_TASK,
                        "tid=?", new String[]{mSyncId});
                break;
            case TOKEN_SCHEDULE:
                service.startDelete(service.getNextToken(), "-1",
                        BaseContentProvider.SHAKE_DATA_SCHEDULE,
                        "sid=?", new String[]{mSyncId});
                break;
        }
    }

    protected void reImport() {
        // The anonymous subclass acts when the update finishes. The token is the type code and the
        // cookie is the sync id passed to startUpdate, so cookie.toString() names the record to
        // import, with isAuto false.
        AsyncQueryService service = new AsyncQueryService(getActivity()) {
            @Override
            protected void onUpdateComplete(int token, Object cookie, int result) {
                switch (token) {
                    case TOKEN_TASK:
                        CalendarImportIntentService
                                .startActionTask(mContext, cookie.toString(),
                                        false);
                        break;
                    case TOKEN_SCHEDULE:
                        CalendarImportIntentService
                                .startActionSchedule(mContext,
                                        cookie.toString(), false);
                        break;
                }
            }
        };
        ContentValues values = new ContentValues();
        // Status 2 matches the status=? selection that the import service uses when it receives no
        // id, so the row is also picked up by that path. local_time records when the re-import was
        // requested.
        values.put("status", 2);
        values.put("local_time", System.currentTimeMillis());
        switch (mType) {
            case TOKEN_TASK:
                // Token TOKEN_TASK and cookie mSyncId flow back into onUpdateComplete above and
                // pick the task import.
                service.startUpdate(TOKEN_TASK, mSyncId,
                        BaseContentProvider.SHAKE_DATA_TASK, values,
                        "tid=?", new String[]{mSyncId});
                break;
            case TOKEN_SCHEDULE:
                service.startUpdate(TOKEN_SCHEDULE, mSyncId,
                        BaseContentProvider.SHAKE_DATA_SCHEDULE, values,
                        "sid=?", new String[]{mSyncId});
                break;
        }
    }
}
