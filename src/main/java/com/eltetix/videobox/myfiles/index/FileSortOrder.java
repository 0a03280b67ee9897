/*
 * Keeps the user's file sort order in a singleton. The order is loaded from private shared
 * preferences on first use and saved on every change, and media record lists are sorted by it.
 */
package com.eltetix.videobox.myfiles.index;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltetix.common.database.model.MediaRecordComparable;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.myfiles.scan.sort.CreateTimeComparator;
import com.eltetix.videobox.myfiles.scan.sort.SizeComparator;
import com.eltetix.videobox.myfiles.scan.sort.TitleComparator;

import java.util.Collections;
import java.util.List;

public class FileSortOrder {
    private static final String SHARED_PREF_NAME = "folder_file_order";

    private static FileSortOrder instance;

    private static final String FILE_ORDER = "file_order";

    public static final int ORDER_TYPE_DATE = 0;
    public static final int ORDER_TYPE_NAME = 1;
    public static final int ORDER_TYPE_SIZE = 2;

    public static FileSortOrder getInstance() {
        if (instance == null) {
            synchronized (FileSortOrder.class) {
                if (instance == null) {
                    instance = new FileSortOrder();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one of the ORDER_TYPE constants, read from the 'file_order' preference with date as
     * the default. A direct write to this public field is not saved.
     */
    public int sortOrder = ORDER_TYPE_DATE;


    private FileSortOrder() {
        SharedPreferences sp = ThunderApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sortOrder = sp.getInt(FILE_ORDER, ORDER_TYPE_DATE);
    }

    public final void setSortOrder(int order) {
        this.sortOrder = order;
        // apply() writes asynchronously, so the in-memory value changes at once and the stored one
        // shortly after. The value is not checked against the constants.
        ThunderApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putInt(FILE_ORDER, order).apply();
    }

    public final <T extends MediaRecordComparable> void sortRecords(List<T> records) {
        // Any value other than name or size, including an unknown one, sorts by create time. The
        // list is sorted in place, so it must be modifiable.
        switch (sortOrder) {
            case ORDER_TYPE_NAME:
                Collections.sort(records, new TitleComparator());
                break;
            case ORDER_TYPE_SIZE:
                Collections.sort(records, new SizeComparator());
                break;
            default:
                Collections.sort(records, new CreateTimeComparator());
                break;
        }
    }
}
