// Stand-in for the Freshchat support SDK (not served here): the conversation filter it is given.
package com.freshchat.consumer.sdk;

import java.util.List;

public class ConversationOptions {
    List<String> tags;
    String title;

    public ConversationOptions filterByTags(List<String> tags, String title) {
        this.tags = tags;
        this.title = title;
        return this;
    }
}
