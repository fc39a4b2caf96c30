package io.valralor.android.dev.mySaved;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;

/**
 * The articles the user saved ("my articles"), kept as Gson JSON by article id.
 */
public class DBMyArticles extends SQLiteOpenHelper {
    private static final String TAG = "DBMyArticles";

    private static final String DB_NAME = "my_articles.db";
    private static final String TABLE = "articles";

    private static DBMyArticles instance;

    private final Context context;

    private DBMyArticles(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * One database helper per application context, whatever context is passed.
     */
    public static synchronized DBMyArticles getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DBMyArticles(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The saved article, or null when it is not saved.
     */
    public EntityReaderWebPage getByID(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "id = ?", new String[]{id}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new Gson().fromJson(cursor.getString(0), EntityReaderWebPage.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the article under its id; saving it again replaces the stored copy.
     */
    public void save(EntityReaderWebPage page) {
        ContentValues values = new ContentValues();
        values.put("id", String.valueOf(page.id));
        values.put("json", new Gson().toJson(page));
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
