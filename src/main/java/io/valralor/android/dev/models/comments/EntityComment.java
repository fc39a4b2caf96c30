package io.valralor.android.dev.models.comments;

/**
 * One comment of an article (getComments).
 */
public class EntityComment {
    public String author;
    public String text;
    public String date;
}
