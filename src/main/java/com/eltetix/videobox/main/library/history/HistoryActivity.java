/*
 * Hosts the history tabs in a ViewPager and switches between a normal title bar and an edit bar
 * for multi-select deletion. The activity only wires views and forwards events: button taps, page
 * changes and fragment callbacks go to the presenter. The presenter drives the screen back through
 * setPagerAdapter and updateEditMode. Back, including the edit bar's cancel button, goes to the
 * presenter's exitEditMode instead of the default back handling. Deletion always passes through a
 * confirmation dialog before deleteSelected is called.
 */
package com.eltetix.videobox.main.library.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.main.library.history.base.HistoryItem;
import com.eltetix.videobox.main.library.history.base.HistoryListFragment;
import com.eltetix.videobox.main.library.history.base.SelectableAdapter;
import com.eltetix.videobox.main.page.LazyPageFragment;
import com.eltetix.videobox.util.TabLayoutHelper;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.eltetix.x.commonui.view.ViewPagerEx;

public class HistoryActivity extends AppCompatActivity implements HistoryListFragment.HostListener, HistoryContract.HistoryView {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    private TitleBar titleBar;
    private EditBarController editBar;
    private TabLayout tabLayout;
    private ViewPagerEx viewPager;

    /**
     * The presenter is built with this activity during construction, before onCreate, so it must
     * not touch the activity's views until onCreate has assigned them.
     */
    HistoryContract.HistoryPresenter presenter = new HistoryPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        View titleView = findViewById(R.id.history_title_bar_container);
        titleBar = new TitleBar(titleView);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                presenter.enterEditMode();
            }
        });

        View editBarTopView = findViewById(R.id.edit_bar_top);
        View editBarBottomView = findViewById(R.id.edit_bar_bottom_container);
        editBar = new EditBarController(editBarTopView, editBarBottomView);
        // Cancel shares the back path, so leaving edit mode has a single entry point in the
        // presenter.
        editBar.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editBar.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectAll();
            }
        });
        editBar.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonAlertDialog dlg = new CommonAlertDialog(HistoryActivity.this);
                dlg.setTitle(R.string.history_delete_dlg_title);
                dlg.setMessage("");
                dlg.setConfirmTextRes(R.string.history_delete_dlg_confirm);
                dlg.setCancelText(R.string.history_delete_dlg_cancel);
                // The confirm handler is assigned as a field while the cancel handler uses a
                // setter; both dismiss the dialog themselves.
                dlg.confirmListener = new DialogInterface.OnClickListener() {
                    @RequiresApi
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion runs only after the confirm button has dismissed the dialog.
                        presenter.deleteSelected();
                    }
                };
                dlg.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_history);
        viewPager = (ViewPagerEx) findViewById(R.id.view_pager_history);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.main_view_pager_page_margin));
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutHelper.adjustTabLayout(tabLayout);
        // Dragging is reported as true whenever the page has a nonzero offset or the scroll state
        // is not idle, and as false once both settle.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                presenter.setPagerDragging(positionOffset != 0);
            }

            @Override
            public final void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                presenter.setPagerDragging(state != ViewPager.SCROLL_STATE_IDLE);
            }
        });

        // This is called last so that the pager and bars already exist if the presenter calls
        // setPagerAdapter or updateEditMode back right away.
        presenter.attachFragmentManager(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        presenter.exitEditMode();
    }

    @Override
    public final void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public final void onAdapterUpdated(HistoryAdapter adapter) {
        presenter.setAdapter(adapter);
    }

    @Override
    public final void onItemAction(HistoryItem item, HistoryAdapter adapter) {
        presenter.bindItem(item, adapter);
    }

    /**
     * When a fragment registers its tab, the same index and fragment are forwarded to the
     * presenter's onItemMenuClicked.
     */
    @Override
    public final void registerTabFragment(int index, LazyPageFragment fragment) {
        presenter.onItemMenuClicked(index, fragment);
    }

    @Override
    public final void updateEditMode(boolean inEditMode, SelectableAdapter adapter) {
        // Without an adapter there is nothing to update, so the call is ignored.
        if (adapter == null) {
            return;
        }

        // Example: with 3 of 5 items selected and allSelected false, delete is enabled and
        // clickable, the select button shows the history_header_all string, and the tip is
        // formatted with 3.
        if (inEditMode) {
            viewPager.setCanScroll(false);
            titleBar.setVisibility(View.GONE);
            editBar.setBarVisibility(View.VISIBLE);
            editBar.deleteIcon.setEnabled(adapter.selectedItems.size() > 0);
            editBar.deleteContainer.setClickable(adapter.selectedItems.size() > 0);
            int btnText = adapter.allSelected ? R.string.history_header_none : R.string.history_header_all;
            editBar.selectButton.setText(btnText);
            int count = adapter.selectedItems.size();
            editBar.selectTipView.setText(editBar.selectTipView.getContext().getString(R.string.edit_select_count_tip, count));
            tabLayout.setVisibility(View.GONE);
            // The adapter's click handlers consult its editMode flag, so the flag is set together
            // with the bars.
            adapter.editMode = true;
        } else {
            viewPager.setCanScroll(true);
            titleBar.setVisibility(View.VISIBLE);
            editBar.setBarVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            adapter.editMode = false;
        }
        // Rebinds all rows so they reflect the new mode and the current selection.
        adapter.notifyDataSetChanged();
    }
}
