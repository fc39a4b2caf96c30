package io.valralor.android.dev.models.reader;

/**
 * An issue filter from getIssueFilters; "list" filters offer valueArray.
 */
public class EntityIssueFilter {
    public String ident;
    public String type;
    public String caption;
    public EntityIssueFilterValue[] valueArray;

    public static class EntityIssueFilterValue {
        public int id;
        public String name;
    }
}
