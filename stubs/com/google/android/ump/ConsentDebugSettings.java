// Stand-in for the User Messaging Platform, which no registry here serves. It answers as for a
// user who needs no consent form: the update succeeds, ads may be requested and privacy options
// are not required.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
