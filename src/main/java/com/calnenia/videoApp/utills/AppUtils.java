/*
 * Static helpers that the app's screens call for network housekeeping and user-facing flows.
 * cancelRequests and clearAppData do their work on new threads: the first drops tagged entries
 * from the shared Volley queue's cache, and the second removes web cookies and deletes the cache
 * directory through deleteRecursive. downloadPdf and openVideo chain permission checks, network
 * lookups and dialogs before they open a file, a web view or the player. handleResponseCode and
 * handleVolleyError turn HTTP codes and Volley error types into toasts, and on authentication
 * failure they also log the user out. checkAppVersion keeps one static update dialog that is
 * shared across calls.
 */
package com.calnenia.videoApp.utills;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onlinehindiclass.R;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.calnenia.videoApp.adapters.ContactAdapter;
import com.calnenia.videoApp.exoplayer_impl.PlayerActivity;
import com.calnenia.videoApp.pojos.MyLog;
import com.calnenia.videoApp.pojos.details_pojo.Download;
import com.calnenia.videoApp.pojos.details_pojo.Video;
import com.calnenia.videoApp.views.BatchDetailActivity;
import com.calnenia.videoApp.views.LoginActivity;
import com.calnenia.videoApp.views.WebViewActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;

@SuppressWarnings("WeakerAccess")
public class AppUtils {


    /**
     * Returns at once because the work runs on a new thread. Each tag key is removed from the
     * queue's cache and then invalidated with fullExpire true. Any exception is printed and
     * swallowed, so the caller never sees a failure.
     */
    public static void cancelRequests() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    AppVolleyController.getInstance().getRequestQueue().getCache().remove("REQUEST_TAG_CATEGORIES");
                    AppVolleyController.getInstance().getRequestQueue().getCache().remove("API_REQUEST_TAG_LOGIN");
                    AppVolleyController.getInstance().getRequestQueue().getCache().remove("REQUEST_TAG_CATEGORIES");
                    AppVolleyController.getInstance().getRequestQueue().getCache().remove("REQUEST_TAG_VIDEOS");

                    AppVolleyController.getInstance().getRequestQueue().getCache().invalidate("API_REQUEST_TAG_LOGIN", true);
                    AppVolleyController.getInstance().getRequestQueue().getCache().invalidate("REQUEST_TAG_CATEGORIES", true);
                    AppVolleyController.getInstance().getRequestQueue().getCache().invalidate("REQUEST_TAG_CATEGORIES", true);
                    AppVolleyController.getInstance().getRequestQueue().getCache().invalidate("REQUEST_TAG_VIDEOS", true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Returns true and saves the current time whenever the stored time is 0, meaning nothing has
     * been saved yet, or is earlier than now. Only a stored time equal to or later than the clock
     * gives false. Example: stored 1000 and now 5000 gives true and saves 5000; stored 9000 and
     * now 5000 gives false and saves nothing.
     */
    public static boolean shouldForceSync(Context context) {

        long lastSyncTime = AppPreferences.getInstance(context).getLastSyncTime();
        if (lastSyncTime == 0) {

            Log.e("FORCE SYNC", "true");
            AppPreferences.getInstance(context).saveLastSyncTime(System.currentTimeMillis());

            return true;
        }

        if (lastSyncTime < System.currentTimeMillis()) {

            Log.e("FORCE SYNC", "TRUE");


            AppPreferences.getInstance(context).saveLastSyncTime(System.currentTimeMillis());

            return true;
        }

        Log.e("FORCE SYNC", "False");

        return false;

    }

    /**
     * Returns before the cookies or files are gone, because everything runs on a new thread. Each
     * step has its own try block, so a failure in one step does not stop the next.
     */
    public static void clearAppData(Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    new OkHttpClient.Builder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .cache(null)
                            .build();

                } catch (Exception ex) {
                }


                try {
                    // Before Lollipop, the synchronous removeAllCookie needs CookieSyncManager to
                    // be created first. From Lollipop on, removeAllCookies runs asynchronously and
                    // reports through the callback, whose result is ignored here.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(context);
                        CookieManager.getInstance().removeAllCookie();
                    } else {
                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean aBoolean) {


                            }
                        });
                    }
                } catch (Exception ex) {
                    MyLog.printException(ex);
                }

                try {
                    // deleteRecursive removes the cache directory itself as well as everything
                    // inside it.
                    File dir = context.getCacheDir();
                    deleteRecursive(dir);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();


    }

    /**
     * Deletes depth-first, so each child goes before its parent, because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child that cannot be deleted
     * and leaves the remaining entries in place. It also returns false for null, and for a path
     * that is neither a directory nor a file, such as one that does not exist.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }

        return false;
    }

    /**
     * Nothing happens unless storage permission is granted; on denial the callback does nothing.
     */
    public static void downloadPdf(final Context context, final Download download) {

        PermissionUtils.requestStoragePermission(context, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted() {


                final File dirs = new File(AppConstants.appStoragePath);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }

                // The local name is the title, an underscore, then the download id, course id and
                // id joined with no separators. Example: title Notes with ids 7, 3 and 12 gives
                // Notes_7312.pdf. Whether this file exists decides whether the server is contacted
                // at all.
                final File downloadFile = new File(dirs, download.getTitle() + "_" + download.getDownloadId() + download.getCourseId() + download.getId() + ".pdf");

                if (downloadFile.exists()) {
                    // already downloaded

                    openPdf(context, downloadFile);

                } else {

                    // This non-cancelable dialog blocks input while the details load, and both the
                    // failure and the success callbacks dismiss it.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Validating Download..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Download.getDownloadDetails(context, download, new Download.OnDownloadActionListener() {
                        @Override
                        public void onFailure(String msg) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(Download downloadDetails) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // A download starts only when the details report the file as available
                            // and carry a non-empty URL. Unavailable details end without any
                            // message, and an empty URL shows a toast.
                            if (downloadDetails.isAvailabe()) {

                                if (downloadDetails.getFileUrl() != null && !downloadDetails.getFileUrl().equalsIgnoreCase("")) {
                                    String downloadPath = downloadDetails.getFileUrl();


                                    Uri uri = Uri.parse(downloadPath);
                                    // The destination is the same file checked above, so once a
                                    // download completes, the next call opens it directly.
                                    Uri destinationUri = Uri.parse(downloadFile.getAbsolutePath());
                                    DownloadRequest downloadRequest = new DownloadRequest(uri)
                                            .setRetryPolicy(new DefaultRetryPolicy())
                                            .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                                            .setDownloadContext(context);

                                    // The dialog is created before the listener so the callbacks
                                    // can refer to it. Each callback touches it only while it is
                                    // showing, so progress that arrives before show() or after
                                    // dismissal is dropped.
                                    final ProgressDialog downloadProgressDialog = new ProgressDialog(context);

                                    downloadRequest.setStatusListener(new DownloadStatusListenerV1() {
                                        @Override
                                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                                            showShortToast(download.getTitle() + " Download Completed", context);

                                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                                downloadProgressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {

                                            MyLog.error(errorMessage + "", Download.class);
                                            showShortToast(download.getTitle() + " Download Failed", context);

                                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                                downloadProgressDialog.dismiss();
                                            }

                                        }

                                        @Override
                                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                                            MyLog.error("Download Progress " + progress, Download.class);
                                            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                                                downloadProgressDialog.setProgress(progress);
                                            }
                                        }
                                    });


                                    // A new manager is made for each download. add returns the id
                                    // that the Cancel button later passes to cancel.
                                    final ThinDownloadManager downloadManager = new ThinDownloadManager();
                                    final int downloadId = downloadManager.add(downloadRequest);


                                    downloadProgressDialog.setIcon(R.drawable.pdf_default);
                                    downloadProgressDialog.setTitle("Downloading...");
                                    downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                    // Cancel stops the transfer and deletes any partly written
                                    // file, so the existence check above cannot later mistake a
                                    // partial file for a finished one.
                                    downloadProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadManager.cancel(downloadId);
                                            if (downloadFile.exists()) {
                                                downloadFile.delete();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    downloadProgressDialog.setProgress(0);
                                    downloadProgressDialog.show();

                                } else {
                                    showShortToast("File Url not found !", context);
                                }

                            }


                        }
                    });


                }
            }

            @Override
            public void onPermissionDenied() {

            }
        });


    }

    /**
     * Returns this package's versionName, or an empty string if the package lookup fails. A null
     * versionName becomes the text "null" because it is appended to a string.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Base64-decodes the input, then decrypts it with DESede in CBC mode with PKCS5 padding, using
     * the key and IV built from the constants below. The plaintext bytes are turned into a String
     * with the platform default charset. Null input and any failure, such as bad Base64, bad
     * padding or a rejected key, both return an empty string, so callers cannot tell an error from
     * empty plaintext.
     */
    public static String decrypt(String message) {

        if (message == null) {
            return "";
        }

        try {

            byte[] messageBytes = Base64.decode(message, Base64.DEFAULT);
            Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            final String secretKey = "YOUR_24_BYTE_DESEDE_KEY!";
            final String initVector = "IV_8BYTE";


            // getBytes uses the default charset. The IV must come out as 8 bytes, the DESede block
            // size, and the key must be a length DESede accepts, such as 24 bytes. Otherwise init
            // throws and the method returns an empty string.
            byte[] secretKeyBytes = secretKey.getBytes();
            SecretKeySpec myKey = new SecretKeySpec(secretKeyBytes, "DESede");
            IvParameterSpec ivSpec = new IvParameterSpec(initVector.getBytes());
            decipher.init(Cipher.DECRYPT_MODE, myKey, ivSpec);
            byte[] plainText = decipher.doFinal(messageBytes);
            String decrpytedText = new String(plainText);
            // Only the length of the decrypted text is logged, not its content.
            MyLog.error("Decrypted : " + decrpytedText.length() + " chars", AppUtils.class);
            return decrpytedText;


        } catch (Exception e) {
            MyLog.printException(e);
            return "";
        }

    }

    /**
     * Only 200 counts as success. Other 2xx and 3xx codes fall to the generic connection-failed
     * toast. When dontShowError is true, every toast is suppressed, and so is the logout for 401.
     * Examples: 404 shows the check-connection toast, 503 shows the server-problem toast, and 302
     * shows connection failed.
     */
    public static void handleResponseCode(int statusCode, Context context, boolean dontShowError) {

        Log.d("Response Code retrofit", statusCode + "");
        if (statusCode != 200) {
            try {
                switch (statusCode) {
                    case 400:
                        if (!dontShowError) {
                            showLongToast(context, "Connection timeout ! Try Again. ");
                        }
                        break;
                    // 401 is the only code that also logs the user out.
                    case 401:
                        if (!dontShowError) {
                            showLongToast(context, "Server Authentication Failure!");
                            LoginActivity.logout(context);
                        }
                        break;
                    default:
                        if (statusCode >= 400 && statusCode < 500) {
                            if (!dontShowError) {
                                showLongToast(context, "Check Internet Connection and Try again!");
                            }
                        } else if (statusCode >= 500) {
                            if (!dontShowError) {
                                showLongToast(context, "Server problem try later!  ");
                            }
                        } else if (!dontShowError) {
                            showLongToast(context, "Connection failed! try again  ");
                        }
                        break;
                }
            } catch (Exception e) {
                MyLog.printException(e);
            }
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. No active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Takes the message first, unlike showLongToast. It has no try block, so an exception from
     * Toast reaches the caller.
     */
    public static void showShortToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            MyLog.printException(e);
        }

    }

    /**
     * One update dialog is shared by every checkAppVersion call, so repeated checks reuse it
     * instead of stacking new ones. It stays bound to the Context it was built with.
     */
    static AlertDialog alertDialog;

    /**
     * Compares the trimmed server version with the installed versionName, ignoring case. Any
     * difference, higher or lower, counts as an update. A null server version takes the matching
     * branch. Example: " 2.1 " against installed 2.1 shows no dialog, while 2.2 against 2.1 shows
     * it.
     */
    public static void checkAppVersion(final Context context, String version) {
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            versionName = "" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (versionName == null) {
            return;
        }

        if (version != null && !version.trim().equalsIgnoreCase("" + versionName)) {

            if (alertDialog == null) {
                // The notice flag is set before the dialog is shown. The matching branch below
                // clears the flag and its text, but only if the dialog is showing at that moment.
                BatchDetailActivity.hasPendingNotice=true;
                // Not cancelable, so the back key does not close the dialog. OK opens the app's
                // store page through ACTION_VIEW.
                alertDialog = new AlertDialog.Builder(context).setTitle("Update Available!").setMessage("Please update application before continue..").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.onlinehindiclass");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(goToMarket);
                    }
                }).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Once dismissed the notice is dropped with its screen, and the next call
                    // builds it again on the screen that calls.
                    public void onDismiss(DialogInterface dialog) {
                        alertDialog = null;
                    }
                }).show();

            } else {
                // An existing dialog is reused and shown again if it has been hidden.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }

        } else {

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                BatchDetailActivity.hasPendingNotice=false;
                BatchDetailActivity.pendingNoticeText=null;
            }

        }
    }

    /**
     * Shares the file as a content Uri through the FileProvider authority named here, which must
     * match a provider the app declares. The chooser lets the user pick a viewer, and if no app
     * handles PDF, a toast is shown instead of a crash.
     */
    private static void openPdf(Context context, File file) {


        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(FileProvider.getUriForFile(context, "com.onlinehindiclass.provider", file), "application/pdf");
        // setFlags replaces all flags, so it must come before addFlags. In the other order the
        // read-permission grant would be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        Intent chooser = Intent.createChooser(intent, "Open File");
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            showShortToast("No Application found to open file", context);
        }
    }

    /**
     * Shows AppConstants.supportNumbers in a vertical list inside a dialog that tapping outside
     * closes. A primary tap tries a chat app and falls back to the dialer, and a secondary tap
     * goes straight to the dialer.
     */
    public static void showContactsDialog(final Context context, String title) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_contacts, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final AlertDialog myDialog = new AlertDialog.Builder(context)
                .setView(view).create();

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        ContactAdapter contactAdapter = new ContactAdapter(context, AppConstants.supportNumbers, new ContactAdapter.ContactClickListener() {
            @Override
            public void onPrimaryClick(String number) {
                try {
                    // Spaces and the plus sign are removed and separators stripped, so only digits
                    // remain before the fixed suffix is appended. Example: "+1 555 0100" becomes
                    // "15550100".
                    String deliveryNumber = number.replace(" ", "").replace("+", "");
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(deliveryNumber) + "@s.whatsapp.net");
                    context.startActivity(sendIntent);
                    myDialog.dismiss();
                } catch (Exception e) {
                    // Reached when the chat activity cannot be started. It dials the original,
                    // unstripped number instead.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    context.startActivity(intent);
                    myDialog.dismiss();
                }
            }

            @Override
            public void onSecondaryClick(String number) {
                try {

                    // Any exception here is swallowed and the dialog stays open.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + number));
                    context.startActivity(intent);
                    myDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });


        recyclerView.setAdapter(contactAdapter);


        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
    }

    /**
     * A blocking dialog shows while the details load, and failure only dismisses it. On success, a
     * source type equal to "1", compared ignoring case, opens WebViewActivity. Any other value,
     * including null, opens PlayerActivity.
     */
    public static void openVideo(final Context context, Video myItem) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Video.getVideoDetails(context, myItem, new Video.OnVideoListener() {
            @Override
            public void onFailure(String msg) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onSuccess(Video video) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (video.getSourceType() != null && video.getSourceType().equalsIgnoreCase("1")) {
                    WebViewActivity.start(context, video);
                } else {
                    PlayerActivity.launch(context, video);
                }

            }
        });


    }

    /**
     * Logs the error first, whatever the flag says. Types are tested in order and only the first
     * match shows a toast, so NoConnectionError, a NetworkError subclass, gets the
     * connection-failed text. Errors of any other type produce no toast. AuthFailureError alone
     * also logs the user out, and only when dontShowError is false.
     */
    public static void handleVolleyError(VolleyError error, Context context, boolean dontShowError) {

        MyLog.printException(error);

        try {

            if (error instanceof TimeoutError) {
                //TimeoutError

                if (!dontShowError)
                    showLongToast(context, "Connection timeout ! Try Again. ");
            } else if (error instanceof NetworkError) {
                //Connectivity Problem
                //NetworkError

                if (!dontShowError)
                    showLongToast(context, "Connection failed! try again  ");

            } else if (error instanceof AuthFailureError) {
                //Authentication Failure
                //auth Error

                if (!dontShowError) {
                    showLongToast(context, "Server Authentication Failure!");
                    LoginActivity.logout(context);
                }
            } else if (error instanceof ServerError) {
                //Server side error
                // ServerError

                if (!dontShowError)
                    showLongToast(context, "Server Problem ! Try Again. ");

            } else if (error instanceof ParseError) {
                //JSON Parsing Exception
                if (!dontShowError)
                    showLongToast(context, "Network is not stable ! Please try Again.  ");
            }
        } catch (Exception e) {
            MyLog.printException(e);
        }

    }
}
