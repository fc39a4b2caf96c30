package io.valralor.android.dev.reader;

import android.app.Activity;

import io.valralor.android.dev.JSInterfaceBase;

public class JSInterfaceReader extends JSInterfaceBase {
    public JSInterfaceReader(Activity activity) {
        super(activity);
    }
}
