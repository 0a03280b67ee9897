/*
 * Builds the my-files screen: a title bar, an edit bar, and a two-tab ViewPager with a downloads
 * page and a video page. Pages are created lazily through PageEntry objects, cached in the
 * presenter's fragment array, and reached through TabPagerAdapter. The title bar's select button
 * sends an edit action to the current tab. When that tab enters edit mode, the presenter calls
 * back onEditModeChanged, which swaps the title bar for the edit bar and locks paging. Selection
 * callbacks then update the edit bar's counts. The lifecycle methods drive the TaskListManager
 * singleton: reload on create, scheduled refreshes on resume, and release on destroy.
 */
package com.eltetix.videobox.myfiles.center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.myfiles.center.widget.EditBar;
import com.eltetix.videobox.myfiles.center.widget.SortMenuWindow;
import com.eltetix.videobox.myfiles.center.widget.TabLayoutEx;
import com.eltetix.videobox.myfiles.center.widget.TitleBar;
import com.eltetix.videobox.myfiles.download.data.sync.TaskRefreshNotifier;
import com.eltetix.videobox.myfiles.download.tasklist.DownloadTaskFragment;
import com.eltetix.videobox.myfiles.download.tasklist.TaskListManager;
import com.eltetix.videobox.myfiles.index.FileSortOrder;
import com.eltetix.videobox.myfiles.listener.ActionListener;
import com.eltetix.videobox.myfiles.listener.SelectionListener;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.videobox.myfiles.video.ItemChangeListener;
import com.eltetix.videobox.myfiles.video.VideoFileFragment;
import com.eltetix.videobox.util.TabLayoutHelper;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.AppServerReporter;
import com.eltetix.x.commonui.view.ViewPagerEx;

import java.util.ArrayList;

public final class MyFilesCenterFragment extends Fragment implements SelectionListener, MyFilesMarker {

	CenterPresenter presenter;

	/**
	 * Prefers the host activity's presenter over the field set at creation, and keeps that field
	 * when the host is not a MyFilesCenterActivity.
	 */
	private CenterPresenter getPresenter() {
		if (getActivity() instanceof MyFilesCenterActivity) {
			CenterPresenter p = ((MyFilesCenterActivity) getActivity()).getPresenter();
			if (p != null) {
				presenter = p;
			}
		}
		return presenter;
	}

	//标题栏

	TitleBar titleBar;

	//编辑工具栏
	private EditBar editBar;

	//tabLayout页面
	private TabLayoutEx tabLayout;

	//viewPage切换
	ViewPagerEx viewPager;
	TabPagerAdapter pagerAdapter;

	//加载视图
	private View loadingView;

	private String fromSource;
	private String switchTab;

	/**
	 * Read by the activity's onBackPressed to turn back into a cancel-edit.
	 */
	boolean editMode = false;

	/**
	 * The fractional scroll position between pages, as last reported by onPageScrolled; 0 means
	 * the pager is resting on a page.
	 */
	float pageOffset = 0;


	public MyFilesCenterFragment() {

	}

	private Handler handler = new Handler();


	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Reloads the task list and registers the manager with the refresh notifier before any
		// page exists.
		TaskListManager.getInstance().enableRefresh();
		TaskListManager manager = TaskListManager.getInstance();
		manager.reload();
		// Consumed by the first onResume so that it skips the extra notifyRefresh.
		manager.justCreated = true;
		TaskRefreshNotifier.INSTANCE.register(manager);

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_myfiles_center, container, false);

		titleBar = new TitleBar(contentView.findViewById(R.id.nav_center_title_bar));
		titleBar.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});


		titleBar.rightSecondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; each sort choice is a no-op if already active.
				// Otherwise it stores the new order and tells every page that implements
				// ItemChangeListener to redraw.
				final SortMenuWindow popupWindow = new SortMenuWindow(getContext());
				popupWindow.listener = new SortMenuWindow.SortMenuListener() {
					@Override
					public void onSortByTime() {

						//重复设置无效果

						if (FileSortOrder.getInstance().sortOrder == 0) {
							return;
						}

						FileSortOrder.getInstance().setSortOrder(0);

						for (int i = 0; i < pagerAdapter.getCount(); i++) {
							// createFragment builds a page that does not exist yet, so every page
							// is reached even if it was never shown.
							CenterFragment self = pagerAdapter.createFragment(i);
							if (self instanceof ItemChangeListener) {
								ItemChangeListener b = (ItemChangeListener) self;
								b.onItemChanged();
							}
						}


					}

					@Override
					public void onSortByName() {

						//重复设置无效果
						if (FileSortOrder.getInstance().sortOrder == 1) {
							return;
						}

						FileSortOrder.getInstance().setSortOrder(1);

						for (int i = 0; i < pagerAdapter.getCount(); i++) {
							CenterFragment self = pagerAdapter.createFragment(i);
							if (self instanceof ItemChangeListener) {
								ItemChangeListener b = (ItemChangeListener) self;
								b.onItemChanged();
							}
						}

					}

					@Override
					public void onSortBySize() {

						//重复设置无效果
						if (FileSortOrder.getInstance().sortOrder == 2) {
							return;
						}

						FileSortOrder.getInstance().setSortOrder(2);

						for (int i = 0; i < pagerAdapter.getCount(); i++) {
							CenterFragment self = pagerAdapter.createFragment(i);
							if (self instanceof ItemChangeListener) {
								ItemChangeListener b = (ItemChangeListener) self;
								b.onItemChanged();
							}
						}
					}
				};
				popupWindow.showAsDropDown(titleBar.rightSecondButton);
				// Checks the popup item that matches the stored order; any value other than 0, 1
				// or 2 leaves the items as the popup built them.
				switch (FileSortOrder.getInstance().sortOrder) {
					case 1:
						popupWindow.timeItem.setChecked(false);
						popupWindow.nameItem.setChecked(true);
						popupWindow.sizeItem.setChecked(false);
						break;
					case 0:
						popupWindow.timeItem.setChecked(true);
						popupWindow.nameItem.setChecked(false);
						popupWindow.sizeItem.setChecked(false);
						break;
					case 2:
						popupWindow.timeItem.setChecked(false);
						popupWindow.nameItem.setChecked(false);
						popupWindow.sizeItem.setChecked(true);
						break;
					default:
						break;
				}

				FileReporter.reportClick("order_button");
			}
		});
		titleBar.selectMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps during a swipe are ignored: an offset of 0.5 does nothing, while 0.0005 or
				// 0.9995 counts as resting on a page.
				if (pageOffset <= 0.001 || pageOffset >= 0.999) {
					// Clearing pendingRefresh makes the following onEditModeChanged(true) show a
					// selected count of 0.
					pendingRefresh = false;
					sendAction("downloads_edit");
					FileReporter.reportClick("delete_button");
				}

			}
		});

		editBar = new EditBar(contentView.findViewById(R.id.edit_bar_top), contentView.findViewById(R.id.edit_bar_bottom));
		editBar.listener = new ActionListener() {
			@Override
			public void onAction(int action) {
				// Every edit-bar action goes to the tab that is currently visible, if its page
				// exists.
				if (pagerAdapter != null) {
					if (viewPager != null) {
						TabContent currentTab = getCurrentTab();
						if (currentTab != null) {
							currentTab.onAction(action);
						}
					}
				}
			}
		};

		loadingView = contentView.findViewById(R.id.loading_indicator_frame);
		TextView tv = (TextView) loadingView.findViewById(R.id.tv_loading);
		tv.setText(R.string.commonui_loading_tips);

		// The loading overlay starts hidden, and its empty click handler consumes taps so they do
		// not reach the views beneath it.
		loadingView.setVisibility(View.GONE);
		//防止透过foreground点击到下面页工具栏的按钮
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});


		tabLayout = (TabLayoutEx) contentView.findViewById(R.id.tabLayout);
		TabLayoutHelper.adjustTabLayout(tabLayout);

		viewPager = (ViewPagerEx) contentView.findViewById(R.id.taskListViewPager);
		// A limit of 3 is more than the two pages, so neither page is torn down when the other one
		// is shown.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.space_normal));

		pagerAdapter = new TabPagerAdapter(getFragmentManager());


		// This must be installed before the page entries run, because getFragment attaches the
		// presenter's listener only at the moment it creates a page.
		getPresenter().editStateListener = new EditStateListener() {
			@Override
			public void onStateChanged() {
				if (titleBar != null) {
					// On the downloads page the sort button is hidden. On other pages it is shown
					// and enabled only when the current tab has items. The select button always
					// follows the item count.
					if (getCurrentPage() instanceof DownloadTaskFragment) {
						boolean hasItems = getCurrentTab() != null && getCurrentTab().getItemCount() > 0;
						titleBar.setSelectMenuEnabled(hasItems);
						titleBar.setRightSecondVisible(false);
						titleBar.setRightSecondEnabled(false);
					} else {
						boolean hasItems = getCurrentTab() != null && getCurrentTab().getItemCount() > 0;
						titleBar.setSelectMenuEnabled(hasItems);
						titleBar.setRightSecondVisible(true);
						titleBar.setRightSecondEnabled(hasItems);
					}
				}

			}
		};


		//创建页面
		Bundle status = getArguments();

		// Without arguments the pages receive an empty source string.
		final String fromTab = status != null ? status.getString("from", "") : "";


		TabPagerAdapter ret = pagerAdapter;
		final CenterPresenter g = getPresenter();

		final ArrayList<PageEntry> entries = new ArrayList(3);
		final Context context = ThunderApplication.getAppContext();


		PageEntry pageEntry;


		pageEntry = new PageEntry(
				context.getString(R.string.my_files_tab_downloads_title)
		) {
			@Override
			public final CenterFragment getFragment(int position) {
				// The page is created once, by position, and stored both in this entry and in the
				// presenter cache so that a rebuilt view can find it again.
				if (fragment == null) {
					CenterFragment value = null;
					switch (position) {
						case 0:
							value = DownloadTaskFragment.newInstance(fromTab);
							g.fragments.put(position, value);
							break;
                        case 1:
                            value = VideoFileFragment.newInstance(fromTab);
                            g.fragments.put(position, value);
                            break;
					}
					//根据位置创建不同的实例
					if (g.editStateListener != null)
						value.setEditStateListener(g.editStateListener);

					fragment = value;

				}
				return fragment;
			}
		};
		// Seeds the entry from the presenter cache, so a recreated view reuses the earlier page
		// instead of building a new one; the slot is null on first creation.
		pageEntry.fragment = (CenterFragment) g.fragments.get(0);
		entries.add(pageEntry);


        pageEntry = new PageEntry(
                context.getString(R.string.my_favorite_title_videos)
        ) {
            @Override
            public final CenterFragment getFragment(int position) {
                // The same lazy create-and-cache logic as the first entry; the adapter calls it
                // with position 1, which yields the video page.
                if (fragment == null) {
                    CenterFragment value = null;
                    switch (position) {
                        case 0:
                            value = DownloadTaskFragment.newInstance(fromTab);
                            g.fragments.put(position, value);
                            break;
                        case 1:
                            value = VideoFileFragment.newInstance(fromTab);
                            g.fragments.put(position, value);
                            break;
                }
                //根据位置创建不同的实例
                if (g.editStateListener != null)
                    value.setEditStateListener(g.editStateListener);

                    fragment = value;

                }
                return fragment;
            }
        };
        // Takes the cached video page, if there is one.
        pageEntry.fragment = (CenterFragment) g.fragments.get(1);
        entries.add(pageEntry);

		// The list order sets the tab order: index 0 is downloads, index 1 is videos.
		ret.setEntries(entries);

		pagerAdapter = ret;

		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				pageOffset = positionOffset;
			}

			@Override
			public void onPageSelected(int position) {
				// The newly selected page refreshes its tasks, the title bar is updated with the
				// same rules as the edit-state listener, and the tab view is reported.
				CenterFragment realPage = getCurrentPage();
				if (realPage != null) {
					realPage.onRefreshTasks();
				}

				if (titleBar != null) {
					if (getCurrentPage() instanceof DownloadTaskFragment) {
						boolean hasItems = getCurrentTab() != null && getCurrentTab().getItemCount() > 0;
						titleBar.setSelectMenuEnabled(hasItems);
						titleBar.setRightSecondVisible(false);
						titleBar.setRightSecondEnabled(false);
					} else {
						boolean hasItems = getCurrentTab() != null && getCurrentTab().getItemCount() > 0;
						titleBar.setSelectMenuEnabled(hasItems);
						titleBar.setRightSecondVisible(true);
						titleBar.setRightSecondEnabled(hasItems);
					}
				}
				reportTabShow(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

				// Tapping the already-selected tab scrolls that page back to the top.
				CenterFragment realPage = getCurrentPage();
				if (realPage != null) {
					realPage.scrollToTop();
				}
			}
		});

		TabLayoutHelper.adjustTabLayout(tabLayout);

		return contentView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		Bundle args = getArguments();

        // Arguments are expected to be present here; the activity attaches them before the
        // fragment is added.
        this.fromSource = args.getString("from", "");

        switchTab = args.getString("switch_tab");
        // The requested tab is applied once and then blanked in the arguments, so later resumes do
        // not jump again; only "video" has an effect, selecting page 1.
        if (!TextUtils.isEmpty(this.switchTab)) {
            args.putString("switch_tab", "");
            if ("video".equals(switchTab)) {
               viewPager.setCurrentItem(1, false);
            }
        }
        // Tab 0 is reported only on the first resume; later tab views are reported by
        // onPageSelected.
        if (!tabsLoaded) {
            tabsLoaded = true;
            reportTabShow(0);
        }


		//第一次刷新立马执行
		TaskListManager.getInstance().scheduleRefresh(0);

		// After the immediate refresh, a second refresh is queued with a delay of 3000.
		TaskListManager.getInstance().scheduleRefresh(3000);

		//创建后的第一次恢复不通知刷新
		TaskListManager manager = TaskListManager.getInstance();
		// justCreated is set in onCreate, so only the first resume after creation returns early,
		// before notifyRefresh.
		if (manager.justCreated) {
			manager.justCreated = false;
			return;
		}
		TaskRefreshNotifier.INSTANCE.notifyRefresh();

	}

	@Override
	public final void onStop() {
		super.onStop();


	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		// Drops anything still queued on this handler, then releases the task manager that
		// onCreate reloaded.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}


		TaskListManager.getInstance().release();
		super.onDestroy();

	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}


	private boolean tabsLoaded = false;
	private void reportTabShow(int position) {
		// The item count is taken from the currently shown tab. Any position other than 0 or 1
		// keeps the "download" id.
		int count = getCurrentTab() != null ? getCurrentTab().getItemCount() : 0;
		String tabId = "download";
		switch (position) {
			case 0:
				tabId = "download";
				break;
			case 1:
				tabId = "video";
				break;
		}

		StatEvent event = EventBuilder.create("videobox_myfile", "myfile_tab_show");
		event.put("from", fromSource);
		event.put("tabid", tabId);
		event.put("itemnumber", count);

		EventReporter.report(event);
        AppServerReporter.report(event);
	}

	final void sendAction(String action) {
		TabContent currentTab = getCurrentTab();
		if (currentTab != null) {
			currentTab.sendAction(action);
		}
	}


	/**
	 * Selects the count shown on entering edit mode: true shows 1, false shows 0. It is reset to
	 * true after each use.
	 */
	boolean pendingRefresh = true;

	/**
	 * Edit mode disables swiping and tab taps, hides the title bar and shows both edit bars;
	 * leaving edit mode reverses all of these.
	 */
	@Override
	public final void onEditModeChanged(boolean editMode) {
		this.editMode = editMode;

		int titleBarVisbile = editMode ? View.GONE : View.VISIBLE;
		int editBarVisbile = editMode ? View.VISIBLE : View.GONE;

		if (editMode) {
			viewPager.setCanScroll(false);
			tabLayout.setTabLayoutEnabled(false);
		} else {
			viewPager.setCanScroll(true);
			tabLayout.setTabLayoutEnabled(true);
		}

		if (titleBar != null) {
			titleBar.rootView.setVisibility(titleBarVisbile);
		}

		if (editBar != null) {
			editBar.rootView.setVisibility(editBarVisbile);
			editBar.bottomBarView.setVisibility(editBarVisbile);
			if (editMode) {
				int totalItems = getCurrentTab() != null ? getCurrentTab().getItemCount() : 0;
				// Example: after a tap on the select menu, pendingRefresh is false and a tab with
				// 7 items shows 0 of 7; if edit mode is entered in another way, it shows 1 of 7.
				editBar.updateSelectCount(pendingRefresh ? 1 : 0, totalItems);
				pendingRefresh = true;
			}
		}
	}

	@Override
	public final void onSelectionChanged(int selectCount, boolean selectAll) {
		// Ignored when the current page has not been created yet.
		TabContent currentTab = getCurrentTab();
		if (currentTab == null) {
			return;
		}

		if (editBar != null) {
			int totalItems = currentTab.getItemCount();
			editBar.setAllSelected(selectAll);
			editBar.updateSelectCount(selectCount, totalItems);
		}
	}

	final CenterFragment getCurrentPage() {
		// Returns null until the adapter has created the page at the current position.
		CenterFragment ret = pagerAdapter.getPageContent(viewPager.getCurrentItem());
		if (ret != null) {
			return ret;
		}
		return null;
	}

	@Nullable
	final TabContent getCurrentTab() {
		// Null if the current page does not exist yet; otherwise the page's tab content.
		CenterFragment ret = pagerAdapter.getPageContent(viewPager.getCurrentItem());
		if (ret != null) {
			return ret.getTabContent();
		}
		return null;
	}


	@Override
	public void onCleared() {

		// Re-arms pendingRefresh so the next entry into edit mode shows 1, then sends
		// "press_delete" to the current tab.
		pendingRefresh = true;
		sendAction("press_delete");
	}




}
