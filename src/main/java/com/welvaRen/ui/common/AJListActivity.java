/*
 * Shows a list of AJResource items, each drawn by the cell class the resource names, and can pad
 * it with blank filler rows when m_numExtraEmptyCells is set. onCreate builds the list, adapter
 * and wrapper layout and computes m_contentHeight. SetTemplateCells turns that height into a count
 * of rows that fit. Reload then recomputes the row count, scroll state and view types before
 * rebinding. The inner adapter creates cells by reflection, tracks them in m_listCellViews and
 * m_viewPositionMap, and gives each one a top, middle, bottom or single background by position.
 * During first display, cell images load as each cell is bound; otherwise they load after a delay
 * once scrolling stops, and are cancelled when a touch scroll starts or the activity stops.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJTools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class AJListActivity extends AJActivity {
	
	public AJListActivity() {
	}

	/**
	 * Delay handed to AJMethodUtils.sPerformSelector between scrolling going idle and cells
	 * loading their images.
	 */
	protected static final float DOWNLOAD_IMAGE_DELAY = 0.500000f;
	
	protected static final int LIST_VIEW_ID = 133313571;

	/**
	 * Row data in display order; a list position at or past its size is a filler row.
	 */
	protected Vector<AJResource> m_resouces = null;
	
	private AJAdapter m_adapter = null;
	protected AJListView m_listView = null;
	protected RelativeLayout m_relativeLayout = null;
	// every cell view created by the adapter, used to start or cancel image downloads
	protected Vector<AJListCellView> m_listCellViews = null;
	protected View m_headerView = null;
	
	// while set, cells download their images as soon as they are bound
	protected boolean m_isFirstDisplay = true;

	/**
	 * Handle of the pending delayed DownLoadImages call, or -1 when none is pending; kept so a
	 * touch scroll can cancel it.
	 */
	protected int m_downLoadImagesMethodID = -1;
	/**
	 * Row count the adapter reports, written by Reload and getCount and read by getView to find
	 * the bottom row and by getViewTypeCount.
	 */
	protected int m_minNumCells = -1;
	/**
	 * How many template-height rows fit in m_contentHeight; stays -1 until SetTemplateCells
	 * measures a template.
	 */
	protected int m_numVisibleCells = -1;
	/**
	 * Blank rows appended after the resources; zero turns padding off entirely.
	 */
	protected int m_numExtraEmptyCells = 0;
	/**
	 * Height available to the list: screen minus navigation bar, bottom bar, status bar and a 10
	 * pixel margin, further reduced by each AddSectionBar call.
	 */
	protected int m_contentHeight = 0;
	/**
	 * Template cell height, also used as the height of each filler row.
	 */
	protected int m_cellHeight = 0;
	protected int m_lastCellHeight = 0;

	// maps each cell class to its view type index
	protected HashMap<Class<?>, Integer> m_cellClassList = new HashMap<Class<?>, Integer>();
	
	/**
	 * Cell view most recently bound at each position, filled by getView and read by
	 * GetCellByPosition.
	 */
	protected HashMap<Integer, AJListCellView> m_viewPositionMap = new HashMap<Integer, AJListCellView>();
	
	/**
	 * Number of EnableScroll(false) calls not yet matched by EnableScroll(true); kept at zero or
	 * above.
	 */
	protected int m_disableScrollCount = 0;

	/**
	 * Passes taps on resource rows to OnCellClick; taps on filler rows are dropped by the size
	 * check.
	 */
	AdapterView.OnItemClickListener m_itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < m_resouces.size()) {
				AJResource res = m_resouces.get(position);
				OnCellClick(res, position);	
			}
		}
	};

	AbsListView.OnScrollListener m_scrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		// Idle schedules DownLoadImages after DOWNLOAD_IMAGE_DELAY; a new touch scroll cancels the
		// pending call so rows that only pass by do not start downloads.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				m_downLoadImagesMethodID = AJMethodUtils.sPerformSelector(AJListActivity.this, "DownLoadImages", DOWNLOAD_IMAGE_DELAY);
			}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				if(m_downLoadImagesMethodID != -1){
					AJMethodUtils.sCancelPerformSelector(m_downLoadImagesMethodID);
					m_downLoadImagesMethodID = -1;
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_listCellViews = new Vector<AJListCellView>();
		m_resouces = new Vector<AJResource>();

		m_listView = new AJListView(this);

		m_adapter = new AJAdapter();
		
		// Runs before setAdapter because ListView on older platform versions accepts header views
		// only before an adapter is set.
		SetHeaderView();
		
		m_listView.setAdapter(m_adapter);
		m_listView.setFocusable(false);
		
		m_listView.setOnItemClickListener(m_itemClick);
		m_listView.setId(LIST_VIEW_ID);
		m_listView.setVerticalScrollBarEnabled(false);

		// The list sits in its own RelativeLayout with 20 pixel side margins and a 10 pixel top
		// margin; AddSectionBar later moves this wrapper below a bar.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 10, 20, 0);

		m_relativeLayout = new RelativeLayout(this);
		m_relativeLayout.addView(m_listView, lp);
		
		setContentView(m_relativeLayout);

		// Transparent selector, no cache colour hint and no divider, so rows show only the
		// backgrounds SetType gives them.
		m_listView.setSelector(android.R.color.transparent);
		m_listView.setCacheColorHint(0);
		m_listView.setDivider(null);

		m_listView.setOnScrollListener(m_scrollListener);
		m_listView.setBackgroundResource(AJTools.GetDrawableByName("aj_list_item_honor_bg"));
		
		m_isFirstDisplay = true;
		
		m_listView.setVerticalFadingEdgeEnabled(false);
		
		// Bars are measured without limits here to read their heights before any layout pass has
		// run.
		m_naviBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int bottomBarHeight = 0;
		if (m_bottomBar != null) {
			m_bottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			bottomBarHeight = m_bottomBar.getMeasuredHeight();
		}
		
		// Scrolling starts off; Reload decides from the row count whether it is needed.
		m_listView.EnableScroll(false);
		// Example: a 1280 pixel screen, 96 pixel navigation bar, no bottom bar and 50 pixel status
		// bar gives 1280 - 96 - 0 - 10 - 50 = 1124.
		m_contentHeight = (int) AJTools.GetScreenHeight(this) - m_naviBar.getMeasuredHeight()
				- bottomBarHeight - 10
				- AJTools.getStatusBarHeight();
	}

	public void onStop() {
		super.onStop();
		CancelDownLoadImages();
	}
	
	/**
	 * Adds m_headerView only if it is already set when onCreate calls this; setting the field
	 * later has no effect here.
	 */
	protected void SetHeaderView(){
		if(m_headerView != null){
			m_listView.addHeaderView(m_headerView);
		}
	}
	
	// measures a template cell to work out how many cells fit on screen
	protected void SetTemplateCells(Class<? extends AJListCellView> template) {
		// Uses the first public constructor, which must take this activity as its only argument.
		// Needs onCreate to have set m_contentHeight: with 1124 and a 100 pixel cell,
		// m_numVisibleCells becomes 11. A failed construction is only printed, and a zero height
		// leaves the previous values in place.
		Constructor<?>[] cons = template.getConstructors();
		if (cons.length > 0) {
			try {
				AJListCellView templateView = (AJListCellView)cons[0].newInstance(AJListActivity.this);
				int cellHeight = templateView.GetContentViewHeight();
				if(cellHeight > 0){
					m_cellHeight = cellHeight;
					m_numVisibleCells = m_contentHeight / cellHeight;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void Reload() {
		Reload(true);
	}

	/**
	 * With reset, view types are rebuilt and the adapter reattached, since the list reads
	 * getViewTypeCount only when an adapter is set; without reset only notifyDataSetChanged runs,
	 * so the set of cell classes must not have changed.
	 */
	public void Reload(boolean reset) {
		m_isFirstDisplay = true;

		// Example: 3 resources plus 2 extra gives 5, raised to 11 visible rows, and scrolling
		// stays off; 12 resources plus 2 gives 14 rows, more than 11, so scrolling is on.
		if (m_numExtraEmptyCells != 0) {
			m_minNumCells = m_numExtraEmptyCells + m_resouces.size();
			if(m_minNumCells < m_numVisibleCells){
				m_minNumCells = m_numVisibleCells;
			}
			m_listView.EnableScroll(m_minNumCells <= m_numVisibleCells ? false : true);
		} else {
			// Without padding the row count equals the resource count, so the condition below is
			// never true and scrolling is enabled.
			m_minNumCells = m_resouces.size();
			m_listView.EnableScroll(m_resouces.size() < m_minNumCells ? false : true);
		}
		
		// getView adds a cell to this list only when it constructs one, so cells reused after this
		// point are not tracked again.
		m_listCellViews.clear();
		if (reset) {
			GenerateResourceType();
			m_listView.setAdapter(m_adapter);
		} else {
			m_adapter.notifyDataSetChanged();
		}
	}

	// assigns a view type index to each distinct cell class among the resources
	public void GenerateResourceType() {
		// Indices follow first appearance: resources drawn by classes A, B, A give A = 0 and B =
		// 1.
		m_cellClassList.clear();
		for (int i = 0; i < m_resouces.size(); ++i) {
			Class<?> cls = m_resouces.get(i).GetCellClass();
			boolean hasFound = false;
			Set<Class<?>> clsSet = m_cellClassList.keySet();
			for (Iterator<Class<?>> it = clsSet.iterator(); it.hasNext();) {
				Class<?> cls1 = it.next();
				if (cls1 == cls) {
					hasFound = true;
					break;
				}
			}
			if (!hasFound) {
				// Taking the current size keeps the indices 0 to n - 1 without gaps, leaving n
				// free for filler rows.
				int index = m_cellClassList.size();
				m_cellClassList.put(cls, index);
			}
		}
	}
	
	/**
	 * An added resource appears only after the next Reload.
	 */
	public void AddResouce(AJResource res) {
		m_resouces.add(res);
	}

	public void ClearResources() {
		m_resouces.clear();
	}
	
	/**
	 * Empty hook for subclasses; it runs only for resource rows.
	 */
	protected void OnCellClick(AJResource res, int position){
	}

	/**
	 * Runs as the delayed call scheduled on scroll idle, so the handle is cleared at the end to
	 * show nothing is pending.
	 */
	protected void DownLoadImages() {
		int numCells = m_listCellViews.size();
		for (int i = 0; i < numCells; ++i) {
			AJListCellView cell = m_listCellViews.elementAt(i);
			cell.DownLoadImages();
		}
		m_downLoadImagesMethodID = -1;
	}
	
	protected void CancelDownLoadImages() {
		int numCells = m_listCellViews.size();
		for (int i = 0; i < numCells; ++i) {
			AJListCellView cell = m_listCellViews.elementAt(i);
			cell.CancelDownLoadImages();
		}
	}

	/**
	 * Returns null for a position not yet bound.
	 */
	public AJListCellView GetCellByPosition(int position) {
		return m_viewPositionMap.get(position);
	}
	
	// counted: scrolling is re-enabled only after every disable has been matched
	public void EnableScroll(boolean enable){
		// Example: two disables give a count of 2; one enable leaves 1 and scrolling stays off; a
		// second enable reaches 0 and turns it on. Extra enables are clamped at zero.
		if(enable){
			m_disableScrollCount--;
			if(m_disableScrollCount <= 0){
				m_listView.EnableScroll(true);
				m_disableScrollCount = 0;
			}
		}else{
			m_disableScrollCount++;
			if(m_disableScrollCount > 0){
				m_listView.EnableScroll(false);
			}
		}
	}
	
	/**
	 * Pins the bar to the top of m_contentView and places the list's wrapper below it by the bar's
	 * id, so the bar needs an id first. The bar's height comes off m_contentHeight, so call this
	 * before SetTemplateCells for the row count to allow for it.
	 */
	protected void AddSectionBar(View sectionBar){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_contentView.addView(sectionBar, lp);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) m_relativeLayout.getLayoutParams();
		rlp.addRule(RelativeLayout.BELOW, sectionBar.getId());
		
		m_contentView.requestLayout();
		
		sectionBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		m_contentHeight = m_contentHeight - sectionBar.getMeasuredHeight();
	}
	
	@Override
	public void OnTitlePressed(){
		// Tapping the title jumps back to the first row.
		m_listView.setSelection(0);
	}

	public class AJAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// This recomputes m_minNumCells as Reload does; getView uses it to mark the bottom row.
			m_minNumCells = m_resouces.size();
			if (m_numExtraEmptyCells != 0) {
				// Padded lists get the extra empty cells and never drop below one screen of rows.
				m_minNumCells += m_numExtraEmptyCells;
				if(m_minNumCells < m_numVisibleCells){
					m_minNumCells = m_numVisibleCells;
				}
			}
			return m_minNumCells;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Filler rows and resources whose m_isEnable is false cannot be clicked.
			boolean enable = false;
			if(position < m_resouces.size()){
				AJResource resouce = m_resouces.get(position);
				enable = resouce.m_isEnable;
			}
			return enable;
		}

		@Override
		public int getItemViewType(int position) {
			// A resource whose class is not in m_cellClassList, for example one added after
			// GenerateResourceType, gets the same type number as filler rows.
			int type;
			if (position < m_resouces.size()) {
				AJResource resouce = m_resouces.get(position);
				Integer index = m_cellClassList.get(resouce.GetCellClass());
				if (index != null) {
					type = index;
				} else {
					type = m_cellClassList.size();
				}
			} else {
				// empty filler cells get the type after all cell classes
				type = m_cellClassList.size();
			}
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			// One type per cell class plus one for filler rows when rows outnumber resources, at
			// least 1 as ListView needs; reads m_minNumCells as last set by getCount or Reload.
			// Example: 2 classes with 3 resources padded to 11 rows gives 3.
			int numType = m_cellClassList.size();
			if (m_resouces.size() < m_minNumCells) {
				++numType;
			}
			if (numType < 1) {
				numType = 1;
			}
			return numType;
		}
		
		@Override
		public Object getItem(int position) {
			if (position < m_resouces.size()) {
				return m_resouces.get(position);
			} else {
				return null;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < m_resouces.size()) {
				AJResource resouce = m_resouces.get(position);
				// A recycled view is reused only if it is exactly the resource's cell class;
				// otherwise a new cell is built through the class's first public constructor and
				// tracked for image downloads.
				if (convertView == null || resouce.GetCellClass() != convertView.getClass()) {
					try {
						Constructor<?>[] cons = resouce.GetCellClass().getConstructors();
						if (cons.length > 0) {
							convertView = (AJListCellView) cons[0]
									.newInstance(AJListActivity.this);
							m_listCellViews.add((AJListCellView) convertView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				((AJListCellView) convertView).SetResource(resouce);
				if (m_isFirstDisplay) {
					((AJListCellView) convertView).DownLoadImages();
				}
			} else {
				// Filler rows take any recycled view, relying on their separate view type so that
				// only filler views are passed back here.
				if (convertView == null) {
					convertView = new AJEmptyListCellView(AJListActivity.this,
							m_cellHeight);
				}
			}
			m_viewPositionMap.put(position, (AJListCellView) convertView);

			// pick the background by the cell's place in the list
			if (position == 0 && m_minNumCells == 1) {
				((AJListCellView) convertView).SetType(AJListCellView.LIST_ITEM_SINGLE);
			} else if (position == 0) {
				((AJListCellView) convertView).SetType(AJListCellView.LIST_ITEM_TOP);
			} else if (position == m_minNumCells - 1) {
				((AJListCellView) convertView).SetType(AJListCellView.LIST_ITEM_BOTTOM);
			} else {
				((AJListCellView) convertView).SetType(AJListCellView.LIST_ITEM_MIDDLE);
			}
			return convertView;
		}
	}
	
	// blank, non-selectable cell used to pad the list
	public static class AJEmptyListCellView extends AJListCellView{
		/**
		 * Holds a plain view of the given height as content and sets m_canSelect false, so SetType
		 * gives it the non-selector backgrounds.
		 */
		public AJEmptyListCellView(Context context, int height) {
			super(context);
			View dummyView = new View(context);
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
			addView(dummyView, lp);
			m_contentView = dummyView;
			m_canSelect = false;
		}	
	}
}
