package io.valralor.android.dev.models.search;

/**
 * getArticleId result: the article a web link points at, if any.
 */
public class EntityDeeplinkItem {
    public boolean found;
    public String articleId;

    public boolean isFound() {
        return found;
    }
}
