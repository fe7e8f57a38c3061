// Stand-in for the Freshchat support SDK (not served here): it opens no screen and writes what it
// was asked for to the log under the tag "Freshchat".
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

public class Freshchat {
    public static void showConversations(Context context, ConversationOptions options) {
        Log.i("Freshchat", "conversations tags=" + options.tags + " title=" + options.title);
    }

    public static void showFAQs(Context context, FaqOptions options) {
        Log.i("Freshchat", "faqs tags=" + options.tags + " title=" + options.title + " filter=" + options.filterType
                + " contactUs=" + options.contactUsOnAppBar + "," + options.contactUsOnFaqScreens + "," + options.contactUsOnFaqNotHelpful);
    }
}
