// Stand-in for the Freshchat support SDK (not served here): the FAQ filter and contact-us choices.
package com.freshchat.consumer.sdk;

import java.util.List;

public class FaqOptions {
    public enum FilterType { CATEGORY }

    List<String> tags;
    String title;
    FilterType filterType;
    boolean contactUsOnAppBar = true, contactUsOnFaqScreens = true, contactUsOnFaqNotHelpful = true;

    public FaqOptions showContactUsOnAppBar(boolean show) { contactUsOnAppBar = show; return this; }
    public FaqOptions showContactUsOnFaqScreens(boolean show) { contactUsOnFaqScreens = show; return this; }
    public FaqOptions showContactUsOnFaqNotHelpful(boolean show) { contactUsOnFaqNotHelpful = show; return this; }

    public FaqOptions filterByTags(List<String> tags, String title, FilterType filterType) {
        this.tags = tags;
        this.title = title;
        this.filterType = filterType;
        return this;
    }
}
