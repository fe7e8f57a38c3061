// Stand-in for the Intercom messenger SDK (its dependency tree does not resolve here and it needs
// the vendor's account keys): it opens no screen and writes what it was asked for to the log under
// the tag "Intercom".
package io.intercom.android.sdk;

import android.util.Log;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() { return CLIENT; }

    public void displayMessenger() { Log.i("Intercom", "messenger"); }

    public void displayMessageComposer(String initialMessage) { Log.i("Intercom", "composer: " + initialMessage); }
}
