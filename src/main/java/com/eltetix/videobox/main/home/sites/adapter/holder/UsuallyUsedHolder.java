/*
 * Cell for one frequently visited site. A tap reports a click event and opens the host in the
 * browser, and a long press expands the parent adapter, which rebinds every cell into delete mode.
 * A tap on the delete marker opens a confirmation dialog stored on the adapter. Confirming removes
 * the matching entry from the adapter's list, queues a task that removes it from UsualSites, hides
 * the header once the list is empty and calls the listener. Both dialog buttons dismiss the dialog
 * and clear the adapter's field.
 */
package com.eltetix.videobox.main.home.sites.adapter.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.eltetix.common.database.model.HistoryWebsiteInfo;
import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.home.sites.UsualSites;
import com.eltetix.videobox.main.home.sites.RemoveUsualSiteTask;
import com.eltetix.videobox.main.home.sites.adapter.ExpandableAdapter;
import com.eltetix.videobox.main.home.sites.adapter.UsuallyUsedAdapter;
import com.eltetix.videobox.main.home.sites.b.SiteHistoryEntry;
import com.eltetix.videobox.web.UrlOpener;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;

/**
 * 用于展示“常去站点”列表的Holder
 */
public final class UsuallyUsedHolder extends BaseSiteHolder {
    private SiteHistoryEntry item;

    public static UsuallyUsedHolder create(Context context, ViewGroup parent, ExpandableAdapter<?> parentAdapter) {
        View view = inflateItemView(context, parent);
        UsuallyUsedHolder holder = new UsuallyUsedHolder(view);
        holder.setParentAdapter(parentAdapter);
        return holder;
    }

    private UsuallyUsedHolder(View view) {
        super(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored before the first bind and in delete mode.
                if (item != null && !deleteMode) {
                    String url = item.getHost();
                    StatEvent event = EventBuilder.create("videobox_most_visited", "mostvisited_click");
                    // Both fields carry the host; a null host is reported as an empty string.
                    event.add("pageurl", url == null ? "" : url);
                    event.add("pagedomain", url == null ? "" : url);
                    EventReporter.report(event);
                    UrlOpener.openInBrowser(ThunderApplication.getAppContext(), url, "most_visited");
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!deleteMode) {
                    // Posted so setExpanded, which rebinds all rows, runs after the long-click
                    // callback returns.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (parentAdapter != null) {
                                parentAdapter.setExpanded(true);
                            }
                        }
                    });
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onDeleteClick() {
        if (parentAdapter instanceof UsuallyUsedAdapter && item != null) {
            final UsuallyUsedAdapter adapter = (UsuallyUsedAdapter) parentAdapter;
            // Captured now because this holder may be rebound to another entry before the user
            // confirms.
            final SiteHistoryEntry myItem = item;
            adapter.dialog = new CommonAlertDialog(adapter.context);
            adapter.dialog.setTitle(R.string.sites_usually_use_del);
            adapter.dialog.setCancelText(R.string.history_delete_dlg_cancel);
            adapter.dialog.setConfirmTextRes(R.string.history_delete_dlg_confirm);
            adapter.dialog.setMessage("");
            adapter.dialog.setCanceledOnTouchOutside(true);
            adapter.dialog.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (adapter.dialog != null) {
                        adapter.dialog.dismiss();
                        adapter.dialog = null;
                    }
                }
            });
            adapter.dialog.confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (adapter.dialog != null) {
                        // Skipped when the list is already empty; the listener is then not called
                        // either.
                        if (!adapter.items.isEmpty()) {
                            int removeIndex = -1;
                            HistoryWebsiteInfo removeInfo = null;
                            // Matched by host, not position, since positions may have shifted
                            // while the dialog was open; with duplicate hosts the last match wins
                            // because the loop does not stop early.
                            for (int i = 0; i < adapter.items.size(); ++i) {
                                HistoryWebsiteInfo siteEntry = adapter.items.get(i);
                                if (siteEntry.getHost().equals(myItem.getHost())) {
                                    removeIndex = i;
                                    removeInfo = siteEntry;
                                }
                            }
                            if (removeIndex >= 0) {
                                adapter.items.remove(removeIndex);
                                // Notifies only the removed position rather than the whole list,
                                // then removes the entry from UsualSites on the thread pool.
                                adapter.notifyItemRemoved(removeIndex);
                                UsualSites sites = UsualSites.getInstance();
                                ThreadPools.execute(new RemoveUsualSiteTask(sites, removeInfo));
                            }
                            // Hides the header when the list becomes empty; e.g. removing the only
                            // entry sets visible to false, giving a header count of 0.
                            adapter.headerAdapter.setVisible(!adapter.items.isEmpty());
                            if (adapter.items.isEmpty()) {
                                // Assigned directly, so neither notifyDataSetChanged nor
                                // onExpandChanged runs here; with no rows left, there is nothing
                                // to rebind.
                                adapter.expanded = false;
                            }
                            // Called after each confirmed removal attempt, not only when the list
                            // became empty.
                            if (adapter.listener != null) {
                                adapter.listener.onListEmptied();
                            }
                        }
                    }
                    // Runs whether or not anything was removed, so confirming closes the dialog.
                    if (adapter.dialog != null) {
                        adapter.dialog.dismiss();
                        adapter.dialog = null;
                    }
                }
            };
            adapter.dialog.show();
        }
    }

    public void bind(SiteHistoryEntry historyEntry, int position) {
        item = historyEntry;
        setTitle(UsualSites.extractSiteName(historyEntry.getWebsiteName()));
        // The display name is passed as the icon source.
        setIcon(historyEntry.displayName);
        setIconColor(position);
        // Keeps the marker in step with the parent's expanded state on every rebind.
        setDeleteMode(parentAdapter.expanded);
    }
}
