// Stand-in for the User Messaging Platform, which no registry here serves. It answers as for a
// user who needs no consent form: the update succeeds, ads may be requested and privacy options
// are not required.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
