/*
 * Keeps one row per date in the step table of step.db, keyed by curDate, with the count stored as
 * text. Every read goes through query, which returns rows sorted by curDate; every write opens the
 * writable database on the spot. Callers must pick addNewData for a new date and updateCurData for
 * an existing one, because insert on a date already present fails (insert returns -1) and update
 * of a missing date changes no row.
 */
package com.pririvo.xhzx.step.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pririvo.xhzx.step.bean.StepEntity;

import java.util.ArrayList;
import java.util.List;

/** The step records, one row a day, in SQLite. */
public class StepDataDao extends SQLiteOpenHelper {
    private static final String TABLE = "step";

    public StepDataDao(Context context) {
        super(context, "step.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are yyyy-MM-dd text, so ordering by curDate is also chronological order.
        db.execSQL("CREATE TABLE " + TABLE + " (curDate TEXT PRIMARY KEY, steps TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public StepEntity getCurDataByDate(String curDate) {
        // The primary key allows at most one match; a date with no row gives null.
        List<StepEntity> list = query("curDate = ?", new String[]{curDate});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<StepEntity> getAllDatas() {
        return query(null, null);
    }

    public void addNewData(StepEntity entity) {
        getWritableDatabase().insert(TABLE, null, values(entity));
    }

    public void updateCurData(StepEntity entity) {
        getWritableDatabase().update(TABLE, values(entity), "curDate = ?", new String[]{entity.curDate});
    }

    public void deleteCurData(String curDate) {
        getWritableDatabase().delete(TABLE, "curDate = ?", new String[]{curDate});
    }

    private ContentValues values(StepEntity entity) {
        ContentValues values = new ContentValues();
        values.put("curDate", entity.curDate);
        values.put("steps", entity.steps);
        return values;
    }

    private List<StepEntity> query(String selection, String[] args) {
        List<StepEntity> list = new ArrayList<>();
        // Try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"curDate", "steps"},
                selection, args, null, null, "curDate")) {
            while (cursor.moveToNext()) {
                StepEntity entity = new StepEntity();
                entity.curDate = cursor.getString(0);
                entity.steps = cursor.getString(1);
                list.add(entity);
            }
        }
        return list;
    }
}
