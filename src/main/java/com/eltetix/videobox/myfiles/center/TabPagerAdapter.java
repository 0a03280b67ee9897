/*
 * Pager adapter over an ordered list of PageEntry objects, which are keyed by their list index.
 * getItem and createFragment create the page through the entry if needed. getPageContent only
 * returns the page that already exists, and gives null before creation.
 */
package com.eltetix.videobox.myfiles.center;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.List;

final class TabPagerAdapter extends FragmentPagerAdapter
{
	@Override
	public final Fragment getItem(int position)
	{
		return createFragment(position);
	}

	private SparseArray<PageEntry> entries = new SparseArray<PageEntry>();

	public TabPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public final void setEntries(List<PageEntry> list)
	{
		// Replaces all earlier entries; tab i comes from list element i.
		entries.clear();
		for (int i = 0; i < list.size(); i++)
		{
			entries.put(i, list.get(i));
		}
	}

	public final CenterFragment getPageContent(int position)
	{
		// This does not create the page, so it can return null; a position with no entry throws.
		return entries.get(position).fragment;
	}

	public final CenterFragment createFragment(int position)
	{
		return entries.get(position).getFragment(position);
	}

	@Override
	public final int getCount()
	{
		return entries.size();
	}

	@Override
	public final CharSequence getPageTitle(int position)
	{
		return entries.get(position).title;
	}
}
