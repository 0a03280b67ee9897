/*
 * Builds, once per process, a table of known source apps and the external-storage folders where
 * each keeps media. Paths are built from the storage root, its Android/data directory and the
 * parent of the app's obb directory, and each named SourceFolder is stored by name. After all
 * sources are registered, every non-empty path is flattened into sortedPaths as an entry pointing
 * back to its source and ordered by SortedEntryComparator. A separate list holds extra paths that
 * belong to no source.
 */
package com.eltetix.videobox.myfiles.index;

import android.text.TextUtils;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.app.common.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class SourceFolderManager {
    
    private static SourceFolderManager instance;
    
    /**
     * Keyed by source name; registering a second folder with the same name would replace the
     * first.
     */
    private HashMap<String, SourceFolder> sourcesByName = new HashMap<>();

    // other paths
    ArrayList<String> extraPaths = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so rootPath is set by the time the paths
     * below are built.
     */
    public String rootPath = StorageUtils.getExternalStoragePath();

    /**
     * Holds one entry per non-empty path across all sources, filled only by sortPaths.
     */
    private SortedEntries<SourceFolder> sortedPaths = new SortedEntries<>();
    
    private SourceFolderManager() {

        // The obb directory belongs to this app, so its parent is the shared obb folder where
        // other packages' directories sit. It may be null, in which case the paths under it are
        // left out.
        File extraFilesDir = ThunderApplication.getAppContext().getObbDir();
        String externalDir = null;
        if (extraFilesDir != null) {
            externalDir = extraFilesDir.getParent();
        }

        // Concatenated without a separator, so rootPath is expected to end with one; for example
        // "/sdcard/" gives "/sdcard/Android/data/".
        String androidDir = rootPath + "Android/data/";

        SourceFolder folder = null;
        // Thunder is registered only when the obb parent is known, while FaceBook and Messenger
        // just drop their one path under it.
        if (externalDir != null) {
            folder = new SourceFolder("Thunder", new String[]{
                    joinPath(externalDir, "com.cyvolio.downloadprovider")
            }, R.string.video_source_tag_thunder);
            sourcesByName.put(folder.name, folder);
        }

        if (externalDir != null) {
            folder = new SourceFolder("FaceBook", new String[]{
                    joinPath(rootPath, "Pictures/facebook"),
                    joinPath(rootPath, "com.facebook.katana"),
                    joinPath(androidDir, "com.facebook.katana"),
                    joinPath(externalDir, "com.facebook.katana"),
                    joinPath(androidDir, "com.facebook.lite"),
            }, R.string.video_source_tag_facebook);
        } else {
            folder = new SourceFolder("FaceBook", new String[]{
                    joinPath(rootPath, "Pictures/facebook"),
                    joinPath(rootPath, "com.facebook.katana"),
                    joinPath(androidDir, "com.facebook.katana"),
                    joinPath(androidDir, "com.facebook.lite"),
            }, R.string.video_source_tag_facebook);
        }
        // The same folder variable is reused, so each source must be stored before the variable is
        // reassigned.
        sourcesByName.put(folder.name, folder);

        if (externalDir != null) {
            folder = new SourceFolder("Messenger", new String[]{
                    joinPath(rootPath, "Movies/Messenger"),
                    joinPath(rootPath, "com.facebook.orca"),
                    joinPath(androidDir, "com.facebook.orca"),
                    joinPath(externalDir, "com.facebook.orca"),
            }, R.string.video_source_tag_messenger);
        } else {
            folder = new SourceFolder("Messenger", new String[]{
                    joinPath(rootPath, "Movies/Messenger"),
                    joinPath(rootPath, "com.facebook.orca"),
                    joinPath(androidDir, "com.facebook.orca"),
            }, R.string.video_source_tag_messenger);
        }
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("WhatsApp", new String[]{
                joinPath(rootPath, "WhatsApp"),
                joinPath(androidDir, "com.whatsapp"),
        }, R.string.video_source_tag_whatsapp);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("Xender", new String[]{
                joinPath(rootPath, "Xender"),
        }, R.string.video_source_tag_xender);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("IMO", new String[]{
                joinPath(rootPath, "IMO"),
                joinPath(rootPath, "DCIM/imo"),
        }, R.string.video_source_tag_imo);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("Instagram", new String[]{
                joinPath(androidDir, "com.instagram.android"),
                joinPath(rootPath, "Movies/Instagram"),
        }, R.string.video_source_tag_instagram);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("Hike", new String[]{
                joinPath(rootPath, "Hike"),
                joinPath(androidDir, "com.bsb.hike"),
        }, R.string.video_source_tag_hike);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("UC", new String[]{
                joinPath(rootPath, "UCDownloads"),
        }, R.string.video_source_tag_uc);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("SHAREit", new String[]{
                joinPath(rootPath, "SHAREit"),
        }, R.string.video_source_tag_shareit);
        sourcesByName.put(folder.name, folder);

        folder = new SourceFolder("Opera", new String[]{
                joinPath(androidDir, "com.opera.mini.native"),
        }, R.string.video_source_tag_opera);
        sourcesByName.put(folder.name, folder);

        // Hotstar
        folder = new SourceFolder("Hotstar", new String[]{
                joinPath(androidDir, "in.startv.hotstar"),
        }, R.string.video_source_tag_hotstar);
        sourcesByName.put(folder.name, folder);

        // Jio4GVoice
        folder = new SourceFolder("Jio4GVoice", new String[]{
                joinPath(rootPath, "Jio4GVoiceFiles"),
        }, R.string.video_source_tag_jio4gvoice);

        sourcesByName.put(folder.name, folder);

        // Extra paths are not added to sortedPaths or returned by getAllPaths. The Hotstar one
        // repeats the Hotstar source's path.
        extraPaths.add(joinPath(androidDir, "in.startv.hotstar"));
        extraPaths.add(joinPath(rootPath, "WhatsApp/Media/WhatsApp Video/Sent"));
        extraPaths.add(joinPath(rootPath, "videobuddy/download"));

        // Must run after every source is registered, since it reads sourcesByName once and nothing
        // adds entries later.
        sortPaths();
    }
    
    /**
     * The first call builds the whole table, and later calls return the same instance.
     */
    public static SourceFolderManager getInstance() {
        if (instance == null) {
            synchronized (SourceFolderManager.class) {
                if (instance == null) {
                    instance = new SourceFolderManager();
                }
            }
        }
        return instance;
    }

    private void sortPaths() {
        for (SourceFolder source : sourcesByName.values()) {
			// Null or empty arrays and empty paths are skipped, and a path shared by two sources
			// yields two entries.
			if(source.paths != null && source.paths.length > 0) {
				for (String path : source.paths) {
					if (!TextUtils.isEmpty(path)) {
						SortedEntries.SortedEntry<SourceFolder> entry = new SortedEntries.SortedEntry<>(path, source);
						sortedPaths.entries.add(entry);
					}
				}
			}
        }
        Collections.sort(sortedPaths.entries, new SortedEntryComparator(sortedPaths));
    }

   /**
    * Returns every source path, empty ones and duplicates included, in HashMap order, which is
    * unspecified. Extra paths are not included.
    */
   final ArrayList<String> getAllPaths() {
        ArrayList<String> list = new ArrayList<>();
        for (String key : sourcesByName.keySet()) {
            SourceFolder source = sourcesByName.get(key);
           list.addAll(Arrays.asList(source.paths));
        }
        return list;
    }

    /**
     * Example: ("/a/", "b") and ("/a", "b") both give "/a/b". The folder must be non-null.
     */
    private static String joinPath(String folder, String name) {
        if (folder.endsWith(File.separator)) {
            return folder + name;
        }
        return folder + File.separator + name;
    }
}
