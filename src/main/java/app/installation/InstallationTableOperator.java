/*
 * Maps each row of the install table onto a DownloadState and can delete every row; the resolver
 * is taken from the application once per operator.
 */
package app.installation;

import android.content.ContentResolver;
import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;
import com.hihonor.tallavex.vab.util.provider.InstallationContract.InstallationColumns;

import app.update.state.DownloadState;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and clears the A/B install-status table (provider tallavex_installation). Each row is one
 * package being installed: its update type, install status and progress, whether it is done,
 * forced, and the extra progress dots.
 */
public class InstallationTableOperator {
    private final ContentResolver resolver = TallaVexApplication.getInstance().getContentResolver();

    /**
     * All rows, ordered by the given column.
     */
    public List<DownloadState> queryAllSorted(String orderColumn) {
        List<DownloadState> states = new ArrayList<>();
        // A null projection reads all columns; a null cursor yields an empty list, and the cursor
        // is closed when the block ends.
        try (Cursor cursor = resolver.query(InstallationContract.CONTENT_URI, null, null, null, orderColumn)) {
            while (cursor != null && cursor.moveToNext()) {
                DownloadState state = new DownloadState();
                // Columns go into setters with other names: update type into errorCode, install
                // status into progress and install progress into retryCount, so callers must read
                // them back from those fields.
                state.setErrorCode(getInt(cursor, InstallationColumns.UPDATE_TYPE));
                state.setProgress(getInt(cursor, InstallationColumns.INSTALL_STATUS));
                state.setRetryCount(getInt(cursor, InstallationColumns.INSTALL_PROGRESS));
                // Only 1 counts as true; 0, 2 or a missing column give false.
                state.setInstalled(getInt(cursor, InstallationColumns.INSTALL_COMPLETION) == 1);
                state.setForced(getInt(cursor, InstallationColumns.INSTALL_PRIORITY) == 1);
                state.setPriority(getInt(cursor, InstallationColumns.REMIND_PRIORITY));
                state.setDotInstallProgress(getInt(cursor, InstallationColumns.DOT_INSTALL_PROGRESS));
                states.add(state);
            }
        }
        return states;
    }

    public void clearAll() {
        resolver.delete(InstallationContract.CONTENT_URI, null, null);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Example: a column absent from the cursor gives index -1 and a NULL cell is skipped; both
        // return 0 instead of throwing.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }
}
