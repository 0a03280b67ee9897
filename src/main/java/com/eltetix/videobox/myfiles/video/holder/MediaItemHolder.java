/*
 * Base row holder that adds a share and delete menu for a media file. showMoreMenu opens a
 * MoreMenuPopup for the bound item. Share builds a ShareFileInfo from the record and hands it to
 * ShareManager, and when the user picks a target, the subclass's onShare receives the play info
 * and the target's package name. Delete is forwarded to the item action callback. Subclasses set
 * item and playInfo when they bind a row.
 */
package com.eltetix.videobox.myfiles.video.holder;

import android.view.Gravity;
import android.view.View;

import com.eltetix.common.database.model.MediaRecordComparable;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.videobox.myfiles.video.FileItem;
import com.eltetix.videobox.search.results.associative.ItemActionCallback;
import com.eltetix.videobox.xlresource.adapter.BaseItemViewHolder;
import com.xl.share.ShareIntents;
import com.xl.share.ShareManager;
import com.xl.share.ShareStats;
import com.xl.share.model.ShareFileInfo;
import com.xl.share.ui.ShareTarget;
import com.cyvolio.vodplayer.param.VodParam;

public abstract class MediaItemHolder extends BaseItemViewHolder {

    /**
     * Bound row, set by subclasses when binding and required by showMoreMenu.
     */
    protected FileItem item;
    /**
     * Play parameters of the bound row, passed to onShare when a share target is picked.
     */
    protected VodParam playInfo;

    /**
     * Receives the menu's delete requests as action code 1 with the item.
     */
    private ItemActionCallback searchAdapter;

    public MediaItemHolder(View itemView, ItemActionCallback searchAdapter) {
        super(itemView);
        this.searchAdapter = searchAdapter;
    }

    protected void showMoreMenu(View anchor, final FileItem item) {
        // No menu is shown until a row has been bound.
        if (this.item == null) {
            return;
        }
        final MoreMenuPopup popup = new MoreMenuPopup(itemView.getContext(), item, new MoreMenuPopup.MoreMenuListener() {
            @Override
            public void onShare(FileItem item) {
                final MediaRecordComparable record = (MediaRecordComparable) item.data;
                String title = record.getTitle();
                String videoUri = record.getUri();
                long fileSize = record.getSize();
                // The source tag serves both as the share's main URL and as the report origin.
                String tabId = getSourceTag();
                ShareIntents.ResultCallback<ShareFileInfo> callback = new ShareIntents.ResultCallback<ShareFileInfo>() {
                    @Override
                    public void onResult(ShareFileInfo info) {
                        if (info != null) {
                            info.mainUrl = getSourceTag();
                            ShareStats.reportShareClick(info.content);
                            ShareManager.getInstance().share(itemView.getContext(), info, xlTaskListener);
                        }
                    }
                };
                ShareFileInfo fileInfo = new ShareFileInfo();
                fileInfo.addFilePath(videoUri);
                fileInfo.title = title;
                fileInfo.mainUrl = tabId;
                ShareStats.ReportParams statInfo = new ShareStats.ReportParams();
                statInfo.from = tabId;
                statInfo.fileName = title;
                statInfo.url = videoUri;
                statInfo.fileSize = fileSize;
                statInfo.resourceType = "file";
                fileInfo.content = statInfo;
                // The callback is invoked directly with the info built here, so it is never null
                // on this path; it resets mainUrl to the source tag, reports the click and starts
                // the share.
                callback.onResult(fileInfo);
                FileReporter.reportClick("share_file");
            }

            @Override
            public void onDelete(FileItem item) {
                // Deletion itself is left to the callback owner; this only forwards the item and
                // reports the click.
                searchAdapter.onItemAction(1, item);
                FileReporter.reportClick("delete_file");
            }
        });
        // Opens below the anchor, aligned to its end edge.
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    protected abstract void onShare(VodParam playInfo, String tabId);

    protected abstract String getSourceTag();

    /**
     * One listener serves every share started from this holder; it reads playInfo when a target is
     * selected, so it uses the row bound at that moment.
     */
    private ShareManager.ShareResultListener xlTaskListener = new ShareManager.ShareResultListener() {
        @Override
        public void onSelected(ShareTarget target) {
            onShare(playInfo, target.packageName);
        }

        @Override
        public void onDismiss() {
        }
    };
}
