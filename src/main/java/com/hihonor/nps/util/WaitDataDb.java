/*
 * Stores WaitCommitData rows in a local database through an xUtils DbManager configuration built
 * once in the singleton's constructor. Rows are saved with replace, read or counted by their type
 * column, and deleted one at a time or by type, the latter on a ThreadPoolManager worker.
 * Operations catch and log their errors and return a fallback of null, 0 or nothing.
 */
package com.hihonor.nps.util;

import android.content.Context;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import app.survey.request.WaitCommitData;

public class WaitDataDb {
    private static final String DB_NAME = "wait_data_db";

    private static final int DB_VERSION = 1;

    private static final WaitDataDb INSTANCE = new WaitDataDb();

    /**
     * Guards the swap of contextRef in getInstance.
     */
    private static final Object LOCK = new Object();

    private DbManager.DaoConfig daoConfig;

    /**
     * Held weakly so the singleton does not keep a context alive.
     */
    private WeakReference<Context> contextRef;

    private WaitDataDb() {
        initConfig();
    }

    /**
     * 获取db实例
     * @param context 上下文
     */
    public static WaitDataDb getInstance(Context context) {
        synchronized (LOCK) {
            // The reference is replaced when unset, cleared by the collector, or pointing at a
            // different context; the same instance is always returned.
            if (INSTANCE.contextRef == null || INSTANCE.contextRef.get() == null
                    || INSTANCE.contextRef.get() != context
                    ) {
                INSTANCE.contextRef = new WeakReference<Context>(context);
            }
            return INSTANCE;
        }
    }

    private void initConfig() {
        daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setAllowTransaction(true)
                .setTableCreateListener(null)
                .setDbUpgradeListener(null);
    }

    /**
     * Returns false on a caught failure as well as when the table is absent, so countByTypes
     * treats such errors as an empty table.
     */
    private boolean tableExists() {
        try {
            DbManager db = x.getDb(daoConfig);
            try {
                return db.getTable(WaitCommitData.class).tableIsExists();
            } catch (Throwable e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
        return false;
    }

    private void deleteByTypes(int[] types) {
        try {
            DbManager db = x.getDb(daoConfig);
            // The types array becomes an IN condition on the type column, so all matching rows go
            // in one delete.
            db.delete(WaitCommitData.class, WhereBuilder.b("type", "in", types));
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
    }

    // 异步按类型删除数据
    public void deleteTypesAsync(int... types) {
        if (types == null || types.length == 0) {
            return;
        }
        // Deletion runs later on a pool thread, so a count or query right after this call may
        // still see the rows.
        ThreadPoolManager.getInstance().execute(() -> deleteByTypes(types));
    }

    // 删除单条数据
    public void deleteItem(WaitCommitData temp) {
        DbManager db;
        try {
            db = x.getDb(daoConfig);
            db.delete(temp);
        } catch (DbException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
    }

    // 按类型查询数据
    @Nullable
    public List<WaitCommitData> getItemsByType(int type) {
        DbManager db;
        try {
            db = x.getDb(daoConfig);
            // Rows come back in ascending id order; a thrown error yields null.
            return db.selector(WaitCommitData.class)
                    .where("type", "=", type).orderBy("id").findAll();
        } catch (DbException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
        return null;
    }

    /**
     * 查询条数
     */
    public int countByTypes(int... args) {
        if (args == null || args.length == 0) {
            return 0;
        }
        // An absent table returns 0 without running the query.
        if (!tableExists()) {
            return 0;
        }
        try {
            DbManager db = x.getDb(daoConfig);
            try {
                // The count is the size of the fully loaded list of matching rows, not a database
                // COUNT.
                List<WaitCommitData> entities =
                        db.selector(WaitCommitData.class).where("type", "in", args).findAll();
                if (entities != null) {
                    return entities.size();
                }
            } catch (Throwable e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
            }
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
        return 0;
    }

    // 保存数据
    public void saveItem(WaitCommitData temp) {
        DbManager db;
        try {
            db = x.getDb(daoConfig);
            // replace writes the row whether or not one with the same key already exists,
            // overwriting it in that case.
            db.replace(temp);
        } catch (DbException e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
    }
}
