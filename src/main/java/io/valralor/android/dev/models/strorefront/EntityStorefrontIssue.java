/*
 * Gson fills these fields by name from each element of the storefront list. isBook is an int, not
 * a boolean.
 */
package io.valralor.android.dev.models.strorefront;

/**
 * One issue of the storefront list (getStorefrontIssues).
 */
public class EntityStorefrontIssue {
    public long magazineIssueUDID;
    public int isBook;
    public String magazineIssueNumber;
    public String magazineTitle;
    public String magazineSubtitle;
    public String retailer;
    public String releaseDate;
    public String expireDate;
    public String frontPageURL;
    public String icon;
}
