/*
 * Persists recent search keywords in a private SharedPreferences file, storing each keyword as a
 * key with its search time as a long value, through a lazily created singleton. save writes at
 * most the first eight entries of a list, read merges the stored entries into a caller's list
 * ordered newest first, and clear removes everything.
 */
package com.zalsatec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsatec.AppContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchingHistory {

    private static final String PREFERENCES_NAME = "searching_history";

    public static final int MAX_STORE_SIZE = 8;

    private static SearchingHistory mInstances;

    private SharedPreferences mPrefes = AppContext.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    public static class History {

        public String mKeyWord;
        public long mSearchingTime;
    }

    public static SearchingHistory getInstance() {
        synchronized (SearchingHistory.class) {
            if (mInstances == null) {
                mInstances = new SearchingHistory();
            }
            return mInstances;
        }
    }

    private SearchingHistory() {
    }

    /**
     * Inserts each stored entry just before the first element with an older time, so a list that
     * is already newest first stays sorted, and an equal time is placed after the existing
     * entries. Elements already in the list are kept.
     */
    public void read(List<History> keyWordsList) {
        if (keyWordsList != null) {
            Map<String, ?> mapKeyWords = mPrefes.getAll();
            Set<String> keys = mapKeyWords.keySet();
            for (String keyWord : keys) {
                // Relies on every stored value being a long, as written by save with putLong.
                Long searchingTime = (Long) mapKeyWords.get(keyWord);
                int index = 0;
                for (; index < keyWordsList.size(); ++index) {
                    History history = keyWordsList.get(index);
                    if (history.mSearchingTime < searchingTime) {
                        break;
                    }
                }
                History history = new History();
                history.mKeyWord = keyWord;
                history.mSearchingTime = searchingTime;
                keyWordsList.add(index, history);
            }
        }
    }

    public void save(List<History> searchedList) {
        if (searchedList != null) {
            // Only the first MAX_STORE_SIZE items are written, e.g. 10 items store the first 8;
            // keys already in the file are not removed here, so older keywords remain until clear
            // is called.
            int length = Math.min(searchedList.size(), MAX_STORE_SIZE);
            SharedPreferences.Editor editor = mPrefes.edit();
            for (int i = 0; i < length; ++i) {
                History history = searchedList.get(i);
                editor.putLong(history.mKeyWord, history.mSearchingTime);
            }
            editor.commit();
        }
    }

    public void clear() {
        SharedPreferences.Editor editor = mPrefes.edit();
        editor.clear();
        editor.commit();
    }
}
