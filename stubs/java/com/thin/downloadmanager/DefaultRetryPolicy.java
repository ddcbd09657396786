// Stand-in for ThinDownloadManager's DefaultRetryPolicy: the app only passes the default, and the
// stand-in manager tries each download once.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
}
