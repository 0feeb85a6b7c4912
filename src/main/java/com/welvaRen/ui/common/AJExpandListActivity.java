/*
 * Shows a two-level expandable list that is built in code and sits inside a root RelativeLayout.
 * Groups and their children are held in parallel vectors indexed by group position, and the
 * adapter reads them directly. Each row's cell view is created by reflection from the class its
 * resource names, using the class's first public constructor with the activity as the only
 * argument. Subclasses fill the data with addGroupResource and addExpandResource, then call
 * reload, and override onExpandCellClick to handle taps. Child cells created by the adapter are
 * tracked so their image downloads can be cancelled in onStop.
 */
package com.welvaRen.ui.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJLog;
import com.welvaRen.ui.cells.AJExpandListCellView;
import com.welvaRen.ui.cells.AJExpandResource;
import com.welvaRen.ui.cells.AJGroupListCellView;
import com.welvaRen.ui.cells.AJGroupResource;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class AJExpandListActivity extends AJActivity {
	/**
	 * Fixed view ID that initListView assigns to the list view.
	 */
	private static final int LIST_VIEW_ID = 133313571;
	
	protected ExpandableListView mListView;
	protected RelativeLayout mRLRoot;
	/**
	 * Entry i here, in mExpandResources and in mGroupIDs all describe the same group, and
	 * addGroupResource appends to all three together to keep them aligned.
	 */
	protected Vector<AJGroupResource> mGroupResources;
	protected Vector<Vector<AJExpandResource>> mExpandResources;
	protected Vector<Long> mGroupIDs;
	/**
	 * Gets one entry each time the adapter constructs a new child cell, not one per row, and
	 * reload empties it.
	 */
	protected Vector<AJExpandListCellView> mExpandListCellViews;
	private AJExpandAdapter mAdapter;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// init must run first, because initListView adds the list to mRLRoot and the adapter reads
		// the vectors that init creates.
		init();
		initListView();
		
	}
	@Override
	public void onStop()
	{
		// Stops the image downloads of every child cell tracked since the last reload.
		cancelDownloadImages();
		super.onStop();
	}
	private void init() {
		mGroupResources = new Vector<AJGroupResource>();
		mExpandResources = new Vector<Vector<AJExpandResource>>();
		mGroupIDs = new Vector<Long>();
		mExpandListCellViews = new Vector<AJExpandListCellView>();
		mRLRoot = new RelativeLayout(this);
		setContentView(mRLRoot);
	}
	public class AJExpandAdapter extends BaseExpandableListAdapter
	{
		public AJExpandAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mExpandResources.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child and group IDs are only positions, and hasStableIds reports false to match.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {	
			
			// A position past the data skips binding, and convertView is used as it was passed in.
			if (groupPosition >= mGroupResources.size() || childPosition >= mExpandResources.get(groupPosition).size()) {
			} else {
				AJExpandResource expandResource = mExpandResources.get(groupPosition).get(childPosition);
				
				// Create a new cell when there is none to reuse or it is of another cell class
				if (convertView == null || expandResource.getExpandCellClass() != convertView.getClass()) {
					try {
						// If the class has no public constructor, convertView stays unchanged, and
						// any reflection failure is only logged.
						Constructor constructor[] = expandResource.getExpandCellClass().getConstructors();
						if (constructor.length > 0) {
							convertView = (AJExpandListCellView) constructor[0].newInstance(AJExpandListActivity.this);
							mExpandListCellViews.add((AJExpandListCellView)convertView);
						}
						
					} catch (Exception exception) {
						AJLog.e("AJExpandListActivity", "getChildView: " + exception);
					}
				}
				
				((AJExpandListCellView)convertView).setResource(expandResource);
				((AJExpandListCellView)convertView).downloadImage();
			}		
			((AJExpandListCellView)convertView).setBackground();
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if groupPosition has no child vector, so the group and child vectors must
			// stay the same length.
			return mExpandResources.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupResources.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupResources.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (groupPosition >= mGroupResources.size()) {
			} else {
				AJGroupResource groupResource = mGroupResources.get(groupPosition);
				
				// Same reuse rule as for children, except that group cells are not tracked for
				// download cancelling.
				if (convertView == null || groupResource.getGroupCellClass() != convertView.getClass()) {
					try {
						Constructor constructor[] = groupResource.getGroupCellClass().getConstructors();
						if (constructor.length > 0) {
							convertView = (AJGroupListCellView) constructor[0].newInstance(AJExpandListActivity.this);
						}
						
					} catch (Exception exception) {
						AJLog.e("AJExpandListActivity", "getGroupView: " + exception);
					}
				}
				
				((AJGroupListCellView)convertView).setResource(groupResource);
			}	
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The child resource's mIsEnable flag decides whether the row is selectable and
			// therefore clickable.
			return mExpandResources.get(groupPosition).get(childPosition).mIsEnable;
		}
		
	}
	
	private void initListView() {
		mAdapter = new AJExpandAdapter();
		mListView = new ExpandableListView(this);
		
		mListView.setFocusable(false);
		mListView.setAdapter(mAdapter);
		mListView.setId(LIST_VIEW_ID);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(android.R.color.transparent);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setVerticalFadingEdgeEnabled(false);
		// Checks the range again before handing the resource to onExpandCellClick, and returning
		// true marks the click as handled.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (groupPosition >= mGroupResources.size() || childPosition >= mExpandResources.get(groupPosition).size()) {
					return false;
				} else {
					onExpandCellClick(groupPosition, childPosition, mExpandResources.get(groupPosition).get(childPosition));
					return true;
				}
			}
		});
		
		// The list wraps its content in width and fills the root's height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				 RelativeLayout.LayoutParams.FILL_PARENT);
		mRLRoot.addView(mListView, lp);		
	}
	
	/**
	 * Creates an empty child vector for the new group and records its ID, so addExpandResource can
	 * find the group's position.
	 */
	public void addGroupResource(AJGroupResource groupResource) {
		mGroupResources.add(groupResource);
		mGroupIDs.add(groupResource.mResourceID);
		Vector<AJExpandResource> expandResources = new Vector<AJExpandResource>();
		mExpandResources.add(expandResources);
	} 
	
	public void addExpandResource(long groupID, AJExpandResource expandResource) {
		// indexOf returns the first match, so a duplicate group ID resolves to the earliest group,
		// and an unknown ID is ignored. Example: with groups of IDs 7 and 9, calling
		// addExpandResource(9, r) finds index 1, appends r to mExpandResources[1] and raises that
		// group's mChildCount from 0 to 1.
		int index = mGroupIDs.indexOf(groupID);
		
		if (index != -1 && index < mGroupResources.size()) {
			mExpandResources.get(index).add(expandResource);
			mGroupResources.get(index).mChildCount++;
		}
	}
	
	/**
	 * Clears the three parallel vectors together so they stay aligned. The list shows the change
	 * only after reload.
	 */
	public void clearResource() {
		mGroupResources.clear();
		mGroupIDs.clear();
		mExpandResources.clear();
	}
	
	/**
	 * Hook for subclasses; the default does nothing.
	 */
	protected void onExpandCellClick(int groupPosition, int childPosition, AJExpandResource resource) {
		
	}
	
	/**
	 * Empties the tracked cells and makes the list rebind every visible row from the current
	 * vectors.
	 */
	public void reload() {
		mExpandListCellViews.clear();
		mAdapter.notifyDataSetChanged();
	}
	protected void cancelDownloadImages()
	{
		for(int i = 0 ; i<mExpandListCellViews.size(); i++)
		{
			AJExpandListCellView ajExpandListCellView = mExpandListCellViews.get(i);
			ajExpandListCellView.cancelDownloadImage();
		}
	}
}
