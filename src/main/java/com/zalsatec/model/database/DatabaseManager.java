package com.zalsatec.model.database;

import android.content.Context;

import com.zalsatec.AppContext;

/**
 * The single access point to transport.db for the model classes: query, insert, update and
 * delete come from TransportDBHelper.
 */
public class DatabaseManager extends TransportDBHelper {
    private static DatabaseManager sInstance;

    private DatabaseManager(Context context) {
        super(context);
    }

    /**
     * First called from the models' static initialisers, so it is created lazily under the lock.
     */
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager(AppContext.getInstance());
        }
        return sInstance;
    }
}
