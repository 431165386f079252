// Stand-in for Google Play services' app indexing Action (not served by any registry here):
// only the members TabMainForm calls. It holds nothing and does nothing that needs Google.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        // The arguments are ignored here; Play services' newAction keeps them in the Action.
        return new Action();
    }
}
