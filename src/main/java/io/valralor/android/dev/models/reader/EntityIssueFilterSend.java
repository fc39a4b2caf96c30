package io.valralor.android.dev.models.reader;

/**
 * A chosen filter value as sent to getStorefrontIssues.
 */
public class EntityIssueFilterSend {
    public String ident;
    public String value;
}
