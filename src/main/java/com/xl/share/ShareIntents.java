package com.xl.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.eltetix.app.common.util.ApkUtils;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.util.CollectionUtils;
import com.eltetix.x.common.util.FileTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareIntents {
    /**
     * Receives the outcome of background work; resolveMediaUris calls it from its worker thread,
     * not from the caller's thread.
     */
    public interface ResultCallback<T> {
        void onResult(T t);
    }

    /**
     * Returns false for a null or empty list and passes a one-item list to shareFile, so the
     * multi-send path only ever sees two or more paths.
     */
    public static boolean shareFiles(final Context context, final String pkgName, final String shareText, List<String> filePaths) {
        if (CollectionUtils.isEmpty(filePaths)) {
            return false;
        }
        if (filePaths.size() == 1) {
            return shareFile(context, pkgName, shareText, filePaths.get(0));
        }
        // For this package the result arrives later, so control falls through and true is returned
        // before anything is launched.
        if ("com.lenovo.anyshare.gps".equals(pkgName)) {
            resolveMediaUris(context, filePaths, shareText, new ResultCallback<ArrayList<Uri>>() {

                public final void onResult(ArrayList<Uri> arrayList) {
                    shareFilesToPackage(context, pkgName, arrayList, shareText);
                }
            });
        } else {
            ArrayList<Uri> arrayList = new ArrayList<>();
            // Empty paths are skipped, so the URI list can be shorter than filePaths: for example,
            // ["a.mp4", "", "b.jpg"] yields two URIs.
            for (String filePath : filePaths) {
                if (!TextUtils.isEmpty(filePath)) {
                    Uri fromFile = Uri.fromFile(new File(filePath));
                    if (fromFile != null) {
                        arrayList.add(fromFile);
                    }
                }
            }
            return shareFilesToPackage(context, pkgName, arrayList, shareText);
        }
        return true;
    }

    public static boolean shareFile(final Context context, final String pkgName, final String shareText, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if ("com.lenovo.anyshare.gps".equals(pkgName)) {
            resolveMediaUris(context, Collections.singletonList(filePath), shareText, new ResultCallback<ArrayList<Uri>>() {
                public final void onResult(ArrayList<Uri> arrayList) {
                    // The list is empty when the MediaStore insert returned null; in that case
                    // nothing is shared.
                    if (!arrayList.isEmpty()) {
                        shareUri(context, arrayList.get(0), pkgName, shareText);
                    }
                }
            });
        } else {
            return shareUri(context, Uri.fromFile(new File(filePath)), pkgName, shareText);
        }
        return true;
    }

    /**
     * Sends every URI in one ACTION_SEND_MULTIPLE intent with a wildcard type, wrapped in a
     * chooser titled with shareText.
     */
    static boolean shareFilesToPackage(Context context, String targetPkgName, ArrayList<Uri> uriList, String shareText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Drop the default VM policy so file:// URIs can be handed to other apps.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        intent.setType("*/*");
        if (!TextUtils.isEmpty(targetPkgName)) {
            intent.setPackage(targetPkgName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolution is checked on the inner send intent before wrapping. If the set package
        // cannot receive it, the method returns false and no chooser appears.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Intent createChooser = Intent.createChooser(intent, shareText);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(createChooser, 256);
            } else {
                context.startActivity(createChooser);
            }
            return true;
        }
        return false;
    }

    /**
     * Maps each non-empty path to a URI away from the caller's thread and hands the list to
     * callback, which may be null.
     */
    private static void resolveMediaUris(final Context context, final List<String> filePaths, final String shareText, final ResultCallback<ArrayList<Uri>> callback) {
        ThreadPools.execute(new Runnable() {
            public final void run() {
                ArrayList<Uri> arrayList = new ArrayList<>();
                for (String filePath : filePaths) {
                    if (!TextUtils.isEmpty(filePath)) {
                        FileTypeUtils.FileCategory fileType = FileTypeUtils.getCategory(filePath);
                        if (fileType == FileTypeUtils.FileCategory.E_VIDEO_CATEGORY || fileType == FileTypeUtils.FileCategory.E_MUSIC_CATEGORY) {
                            // Video and audio files are shared through a MediaStore content URI.
                            Uri uri = MediaStore.Files.getContentUri("external");
                            Uri mediaUri = null;
                            // Looks for an existing MediaStore row whose _data column equals the
                            // path, so repeated shares reuse that row's id instead of inserting
                            // again.
                            Cursor cursor = context.getContentResolver().query(uri, null, "_data=?", new String[]{filePath}, null);
                            if (cursor == null || !cursor.moveToFirst()) {
                                // When no row is found, a new one is inserted with shareText as
                                // its title and media_type 0. A null insert result drops this file
                                // from the list.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("title", shareText);
                                contentValues.put("_data", filePath);
                                contentValues.put("mime_type", "*/*");
                                contentValues.put("media_type", Integer.valueOf(0));
                                mediaUri = context.getContentResolver().insert(uri, contentValues);
                            } else {
                                // An existing row with _id 42 gives the files content URI with
                                // "/42" appended.
                                mediaUri = Uri.withAppendedPath(uri, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (mediaUri != null) {
                                arrayList.add(mediaUri);
                            }
                        } else {
                            arrayList.add(Uri.fromFile(new File(filePath)));
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(arrayList);
                }
            }
        });
    }

    /**
     * Sends one URI with ACTION_SEND. The MIME type comes from the content resolver and falls back
     * to the wildcard when none is reported.
     */
    static boolean shareUri(Context context, Uri uri, String pkgName, String shareText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Drop the default VM policy so file:// URIs can be handed to other apps.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = "*/*";
        }
        intent.setType(type);
        // With no package, the send intent is replaced by a chooser, so the title, text and flag
        // added below go onto the chooser intent rather than the inner send intent.
        if (TextUtils.isEmpty(pkgName)) {
            intent = Intent.createChooser(intent, shareText);
        } else {
            intent.setPackage(pkgName);
        }

        intent.putExtra(Intent.EXTRA_TITLE, shareText);
        // The Bluetooth package gets the title and stream but no EXTRA_TEXT.
        if (!"com.android.bluetooth".equals(pkgName)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 256);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Shares text through ACTION_SEND. When the target is Facebook's app and it is not installed,
     * the web sharer opens instead.
     */
    public static boolean shareText(Context context, String targetPkgName, String shareText, String shareTitle) {
        if ("com.facebook.katana".equals(targetPkgName) && !ApkUtils.isPackageInstalled(context, targetPkgName)) {
            // Facebook app missing: fall back to the web sharer.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(shareText)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
            // This branch reports true even when no activity can view the sharer URL.
            return true;
        }
        // A non-empty title is put on its own line before the text: title "Hi" and text "link"
        // become "Hi\nlink".
        if (!TextUtils.isEmpty(shareTitle)) {
            shareText = shareTitle + "\n" + shareText;
        }
        // Checked after combining, so a title with no text is still shared.
        if (TextUtils.isEmpty(shareText)) {
            return false;
        }
        Intent intent2 = new Intent();
        intent2.setAction(Intent.ACTION_SEND);
        intent2.putExtra(Intent.EXTRA_TEXT, shareText);
        intent2.setType("text/plain");
        if (!TextUtils.isEmpty(targetPkgName)) {
            intent2.setPackage(targetPkgName);
        } else {
            intent2 = Intent.createChooser(intent2, "");
        }
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent2.resolveActivity(context.getPackageManager()) != null) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent2, 256);
            } else {
                context.startActivity(intent2);
            }
            return true;
        }
        return false;
    }

    /**
     * With an empty package this always ends in a chooser, unless the combined text is empty.
     */
    public static boolean shareTextDefault(Context context, String shareText, String shareTitle) {
        return shareText(context, "", shareText, shareTitle);
    }

    /**
     * Returns null for an empty package name or for one the package manager cannot find.
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * pkgName must not be null, because a switch on a String dereferences it; any name outside the
     * listed cases gives -1.
     */
    public static int getShareIcon(String pkgName) {
        int i = -1;
        switch (pkgName) {
            case "more":
                i = R.drawable.share_small_icon_more;
                break;
            case "com.facebook.mlite":
                i = R.drawable.share_small_icon_messenger_lite;
                break;
            case "com.facebook.katana":
                i = R.drawable.share_small_icon_facebook;
                break;
            case "com.facebook.lite":
                i = R.drawable.share_small_icon_facebook_lite;
                break;
            case "com.facebook.orca":
                i = R.drawable.share_small_icon_messenger;
                break;
            case "com.whatsapp":
                i = R.drawable.share_small_icon_whatsapp;
                break;
        }
        return i;
    }
}
