package io.valralor.android.dev.mySaved;

import android.content.Context;

import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;

public class DBMyArticles {
    public static DBMyArticles getInstance(Context context) {
        return new DBMyArticles();
    }

    public EntityReaderWebPage getByID(String id) {
        return null;
    }
}
