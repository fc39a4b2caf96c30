package io.valralor.android.dev.reader;

import android.content.Context;
import android.content.Intent;

import io.valralor.android.dev.models.reader.EntityIssue;
import io.valralor.android.dev.ui.CustomActivity;

public class ActReader extends CustomActivity implements FragReaderPage.OnFragmentInteractionListener {
    private static final String TAG = "ActReader";
    public static final String ARG_ID = "issueId";

    public EntityIssue issue;
    public String catalogID;
    public String color;

    public static void start(Context context, long issueId) {
        Intent intent = new Intent(context, ActReader.class);
        intent.putExtra(ARG_ID, issueId);
        context.startActivity(intent);
    }

    @Override
    public void onWebviewInteraction() {
    }
}
