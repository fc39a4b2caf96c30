package io.valralor.android.dev.readerWebPage;

import android.support.v4.app.Fragment;

import io.valralor.android.dev.models.readerWebPage.EntityReaderWebPage;

public class FragReaderWebPage extends Fragment {
    public EntityReaderWebPage page;
    private Listener listener;

    public interface Listener {
        void onPageLoaded(int pageId, EntityReaderWebPage page);
        void onCommentsUpdated(int pageId, int numberOfComments);
    }

    public static FragReaderWebPage getInstance(int pageId) {
        return new FragReaderWebPage();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getPageId() {
        return 0;
    }

    public void onFocus(boolean focus) {
    }

    public boolean onMyIssuesClicked() {
        return false;
    }
}
