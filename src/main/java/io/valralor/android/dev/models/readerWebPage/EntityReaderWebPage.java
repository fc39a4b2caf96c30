package io.valralor.android.dev.models.readerWebPage;

/**
 * An article from getArticle (getArticles gives the same without html).
 */
public class EntityReaderWebPage {
    public int id;
    public String title;
    public String html;
    public String webUrl;
    public boolean canComment;
    public String commentUrl;
    public String date;
}
