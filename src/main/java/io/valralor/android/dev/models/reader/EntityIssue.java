package io.valralor.android.dev.models.reader;

import java.util.ArrayList;

/**
 * An issue from getIssue: replica pages (isReflow 0) or reflow pages with shared head and body
 * parts.
 */
public class EntityIssue {
    public int id;
    public String title;
    public int isReflow;
    public int screenWidth;
    public int screenHeight;
    public String color;
    public String head;
    public String bodyStart;
    public String bodyEnd;
    public ArrayList<EntityIssuePage> pages;
}
