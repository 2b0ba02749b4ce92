// Stand-in for the vendor's software-update SDK. Nothing in the app starts it (the app's own
// update check, util/tools/Update, asks the file server), so finish() has nothing to release.
package com.lenovo.lps.sus;

public class SUS {
    public static void finish() {
    }
}
