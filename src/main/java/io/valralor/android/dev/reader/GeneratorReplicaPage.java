package io.valralor.android.dev.reader;

import io.valralor.android.dev.models.reader.EntityIssuePage;

public class GeneratorReplicaPage {
    public static String getHTML(String catalogID, int pageNumber, EntityIssuePage page, int screenWidth, int screenHeight, int surfaceWidth, int surfaceHeight) {
        return "";
    }
}
