/*
 * Queries a content provider and turns every row into a ParaRegisterInfo through the setters,
 * reading each field from the column named like the matching version-file key. The map form keys
 * the rows by item id, which comes from the cfgDir column, because no itemId column is read.
 */
package com.hihonor.android.tallavex.para.register;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads module registrations from a content provider uri, one row per module, columns named as
 * the version file keys.
 */
class ProviderRegisterReader implements ParaRegisterReader {
    @Override
    public List<ParaRegisterInfo> getRegisterInfoList(String uri) {
        List<ParaRegisterInfo> infos = new ArrayList<>();
        // An empty or null uri returns the empty list without a query.
        if (TextUtils.isEmpty(uri)) {
            return infos;
        }
        // The resolver may return a null cursor; the loop condition then ends at once, and
        // try-with-resources skips the close.
        try (Cursor cursor = TallaVexApplication.getInstance().getContentResolver()
                .query(Uri.parse(uri), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ParaRegisterInfo info = new ParaRegisterInfo();
                info.setType(read(cursor, "type"));
                info.setSubtype(read(cursor, "subtype"));
                info.setCfgDir(read(cursor, "cfgDir"));
                info.setVersion(read(cursor, "version"));
                info.setDisplayVersion(read(cursor, "displayVersion"));
                info.setClassify(read(cursor, "classify"));
                info.setInstallLocation(read(cursor, "installLocation"));
                info.setNeedRestartValue(read(cursor, "needRestart"));
                info.setNoticeType(read(cursor, "noticeType"));
                info.setCompatibleVersion(read(cursor, "compatibleVersion"));
                info.setRestartDelay(read(cursor, "restartDelay"));
                infos.add(info);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Only SecurityException and IllegalArgumentException are caught; any rows already
            // read stay in the returned list.
            LogUtil.logError("PARA_OUC", "query register provider failed: " + e.getMessage());
        }
        return infos;
    }

    @Override
    public HashMap<String, ParaRegisterInfo> getRegisterInfoMap(String uri) {
        HashMap<String, ParaRegisterInfo> map = new HashMap<>();
        for (ParaRegisterInfo info : getRegisterInfoList(uri)) {
            // Rows without a cfgDir are dropped; when two rows share a cfgDir, the later one wins.
            if (!TextUtils.isEmpty(info.getItemId())) {
                map.put(info.getItemId(), info);
            }
        }
        return map;
    }

    private static String read(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null rather than an error, so that field stays unset;
        // restartDelay then reaches the parser as null.
        return index < 0 ? null : cursor.getString(index);
    }
}
