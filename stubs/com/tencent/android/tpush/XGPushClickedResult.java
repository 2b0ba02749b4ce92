// Stand-in for the XG push SDK's notification-clicked outcome; the app only names the type.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
