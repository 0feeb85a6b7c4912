/*
 * Shows a catalogue of games in two tabs, "My games" and "All games", as a list backed by two
 * static model lists that outlive any one instance of the activity. Touching a tab button either
 * redraws that tab's cached list or, when the list is empty, resets the paging counters and
 * fetches pages from the server. Each reply callback appends its page and asks for the next until
 * the reported total is reached, then binds a new adapter. The adapter records every row holder it
 * binds in a shared set, and icon loading walks that set when scrolling stops, or when rows are
 * added before the user has scrolled. Tapping a row opens a detail screen for the model at that
 * position in the selected tab's list.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJGameTopButtonItem;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetAllAppRes;
import com.welvaRen.network.protocol.TIgamePlusGetTagRes;
import com.welvaRen.network.requests.AJGameRequest;
import com.welvaRen.tools.AJGameModel;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImage;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageCache;
import com.welvaRen.ui.common.AJImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AJGame extends AJActivity {
	
	private enum FailedState{
		FAILED_GAME,
		FAILED_RANK,
		FAILED_FRIENDRANK,
		FAILED_NONE
	}
	
	private ListView m_gameList;
	private AJImageView m_ajImageView;
	private AJImageCache aJImageCache;
	/**
	 * Holds the holder of every row bound by getView, and getImageIcon reloads icons for all of
	 * them. ViewHolder does not override equals, so a recycled row adds nothing new. The shown
	 * code never removes entries.
	 */
	private HashSet<MyListAdapter.ViewHolder> m_imageHashSet;
	
	/**
	 * Set to the entry count of the most recent page processed. The value is -1 until a page has
	 * arrived.
	 */
	private int m_allGameCount = -1;
	private int m_myGameCount = -1;
	
	private byte m_gameType;                               //0:我的游戏            1:全部游戏    
	
	private Button m_allGameBt;
	private Button m_myGameBt;
	
	private TIgamePlusGetAllAppRes m_allGameList;
	private TIgamePlusGetTagRes m_myGameList;
	
	private MyListAdapter adapter;
	/**
	 * These lists are static and are allocated in onCreate only when null, so a later visit finds
	 * the rows fetched earlier and can show them without a request.
	 */
	public static ArrayList<AJGameModel> m_aJAllGameModelList;   //全部游戏
	public static ArrayList<AJGameModel> m_aJMyGameModelList;    //我的游戏
	
	private FailedState m_failedStatge = FailedState.FAILED_GAME;
	
	private AJGameModel m_JGameModel;
	/**
	 * Becomes true once the user starts a touch scroll or fling, and onResume clears it. While it
	 * is false, every row view added to the list triggers an icon pass.
	 */
	private boolean initDown;
	
	/**
	 * Paging cursor shared by both tabs. startNum is the offset sent with the next request, reqNum
	 * is the page size, and reqfinishedNum counts rows already received. Because the cursor is
	 * shared, resetRequestPosition must run before a tab starts a new fetch.
	 */
	private int startNum = 0;
	private int reqNum = 10;
	private int reqfinishedNum = 0;
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        init();
        // Reads the tab before the layout and title are built, because setTopButton passes
        // m_gameType on to preselect a button.
        getGameType();
        setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game"));
        
        m_gameList = (ListView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gameList"));
        m_gameList.setFocusable(false);
        if (m_aJAllGameModelList == null) {
        	m_aJAllGameModelList = new ArrayList<AJGameModel>();
        }
        if (m_aJMyGameModelList == null) {
        	m_aJMyGameModelList = new ArrayList<AJGameModel>();
        }
        m_ajImageView = new AJImageView(this);
        
        // Must run before setListener, which attaches nothing unless both tab buttons exist.
        setTopButton();
        setListener();
    }
    
    @Override
    public void onResume() {
		super.onResume(); 
		// After returning to this screen, rows added to the list load their icons straight away
		// again until the user scrolls.
		initDown = false;
    }
	
    private void init(){
    	aJImageCache = AJImageCache.GetInstance();
    	m_imageHashSet = new HashSet<MyListAdapter.ViewHolder>();
    }
    
    private void setTopButton(){
    	// The left button is the "My games" tab (m_gameType 0) and the right button is the "All
    	// games" tab (m_gameType 1).
    	AJGameTopButtonItem AJGameTopButtonItem1 = new AJGameTopButtonItem(this,"我的游戏","全部游戏",m_gameType);
		m_allGameBt = AJGameTopButtonItem1.getRightButton();
		m_myGameBt = AJGameTopButtonItem1.getLeftButton();
		
		SetTitleView(AJGameTopButtonItem1.getView(), (byte) 1, 5);
    }
    
    private void getGameType(){
    	Bundle b = getIntent().getExtras();
        if (b != null) {
        	// getByte returns 0 when the key is missing, so an intent that carries extras but no
        	// "gameType" opens the "My games" tab.
        	m_gameType = b.getByte("gameType");
        }
    }
    
    private void setListener(){
    	if (m_allGameBt != null && m_myGameBt != null) {
    		// ACTION_DOWN only paints the pressed style. ACTION_UP or ACTION_MOVE performs the
    		// switch, so dragging across the button switches tabs just as a release does.
    		m_myGameBt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						m_myGameBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_selectbuttonpressed_left"));
						m_allGameBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_selectbutton_right"));
						m_myGameBt.setTextColor(0xffffffff);
						m_allGameBt.setTextColor(0xff0e0e0e);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
						if (m_gameType == 0x00) {
							// A touch on the tab that is already selected is consumed without
							// reloading anything.
							return true;
						}
						m_gameType = 0x00;
						// An empty cached list starts a fetch from offset 0, and the final page
						// handler shows the list. A non-empty list is shown at once.
						if(m_aJMyGameModelList!= null && m_aJMyGameModelList.size() == 0){
							resetRequestPosition();
							DoRequestsForMyGame(); 
							return true;
						}else{
							// showGameList builds a new adapter over the cached rows, so no
							// request is made.
							showGameList(adapter,m_aJMyGameModelList,(byte)0);
						}
						
					}
					return false;
				}
			});
    		
    		m_allGameBt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent mv) {
					if (mv.getAction() == MotionEvent.ACTION_DOWN) {
						m_myGameBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_selectbutton_left"));
						m_allGameBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_selectbuttonpressed_right"));
						m_allGameBt.setTextColor(0xffffffff);
						m_myGameBt.setTextColor(0xff0e0e0e);
					} else if (mv.getAction() == MotionEvent.ACTION_UP || mv.getAction() == MotionEvent.ACTION_MOVE) {
						if (m_gameType == 0x01) {
							return true;
						}
						m_gameType = 0x01;
						if(m_aJAllGameModelList!= null && m_aJAllGameModelList.size() == 0){
						    resetRequestPosition();
							DoRequestsForAllGame();
							return true;
						}else{
							showGameList(adapter,m_aJAllGameModelList,(byte)1);
						}
					}

					return false;
				}
			});
    		
    		m_allGameBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
    		
    		m_myGameBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
    		
    		m_gameList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
					// State 0 is the idle state, so when scrolling stops, icons are refreshed for
					// every recorded holder.
					if(scrollState == 0){
					  getImageIcon(m_imageHashSet,m_ajImageView);
					}

					if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
						 initDown = true;    

				    if(scrollState == SCROLL_STATE_FLING)
				    	 initDown = true;

				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					
				}
			});
    		
    		m_gameList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				
				@Override
				public void onChildViewRemoved(View parent, View child) {
					
				}
				
				@Override
				public void onChildViewAdded(View parent, View child) {
					 // Loads icons as rows first appear, but only while the user has not scrolled
					 // since the last resume.
					 if(!initDown){
						 getImageIcon(m_imageHashSet,m_ajImageView);
					 }
		
				}
			});
    		
    		m_gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// m_gameType changes on touch before a fetch completes, so the position is
					// checked against the selected list's size. A tap beyond its end is ignored.
					if(m_gameType == 1){
						if (position >= m_aJAllGameModelList.size()) return;
						m_JGameModel = m_aJAllGameModelList.get(position);
					}else if(m_gameType == 0){
						if(position >= m_aJMyGameModelList.size()) return;
						m_JGameModel = m_aJMyGameModelList.get(position);
					}
					
					showGameDetail(m_JGameModel);
				}
				
			});
    		
		}
    }
	
	/**
	 * For each recorded holder the icon comes from one of three sources, tried in order: the
	 * in-memory cache keyed by the icon URL, then an unexpired file on the SD card keyed by game
	 * id and type, and otherwise a LoadGameWithURL call with the URL, the TIME_INTERVAL strategy
	 * and the game id. The parameter m_ajImageView shadows the field of the same name.
	 */
	private void getImageIcon(HashSet<MyListAdapter.ViewHolder> hashSet,AJImageView m_ajImageView){
		if(hashSet == null || m_ajImageView == null) return;
		
		Bitmap bitmap = null;
		Iterator<MyListAdapter.ViewHolder> i = hashSet.iterator();
		while (i.hasNext()) {
			MyListAdapter.ViewHolder _viewHolder = i.next();
			bitmap = AJImageCache.GetInstance().FetchImage(
					_viewHolder.m_ajImage.tag);
			if (bitmap != null) {
				_viewHolder.m_ajImage.imageView.setImageBitmap(bitmap);
			} else {
				File file = AJImageTools.getImageFile(
						_viewHolder.m_ajImage.id,
						_viewHolder.m_ajImage.type);
				if (file != null && !AJTools.isCacheFileExpired(file)) {
					bitmap = AJImageTools.loadDataInSDCard(
							_viewHolder.m_ajImage.id,
							_viewHolder.m_ajImage.type);
					_viewHolder.m_ajImage.imageView
							.setImageBitmap(bitmap);
				} else {
					m_ajImageView.LoadGameWithURL(
							_viewHolder.m_ajImage.tag,
							AJURLService.UpdateStrategy.TIME_INTERVAL,
							_viewHolder.m_ajImage.id);
					_viewHolder.m_ajImage.imageView
							.setDrawingCacheEnabled(true);
				}
			}
		}
	}
    
    @Override
    public void DoRequests()
    {
    	// Only the "My games" tab is handled here. When m_gameType is 1, this method neither shows
    	// nor requests anything. The paging cursor is not reset here, so a fetch from this method
    	// starts from the current startNum.
    	if(m_gameType == 0x00){
    		if(m_aJMyGameModelList.size() > 0){
    			// 直接根据现有数据显示游戏列表
    			showGameList(adapter,m_aJMyGameModelList,(byte)0);
    		}else{
    			// 请求我的游戏列表数据
        		DoRequestsForMyGame();
        		return;
    		}
    		
    	}

    }
    //请求全部游戏
   	public void DoRequestsForAllGame(){
   		this.BeginRequest(1);
   		// Asks for reqNum rows from offset startNum for the current user. The reply goes to
   		// HandleGetAllGameList, which may call this method again for the next page.
   		AJGameRequest.RequestAllGameList(AppleJuice.GetInstance().m_Uin, startNum,reqNum,new IRequestCallBack() {
   			@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleGetAllGameList(retMap);
				}
			});
    }
     
   	//请求我的游戏
	public void DoRequestsForMyGame(){
		this.BeginRequest(1);
		AJGameRequest.RequestGameListByTag(AppleJuice.GetInstance().m_Uin,startNum,reqNum,new IRequestCallBack() {
			@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
				   HandleGetMyGameList(retMap);
				}
			});
    }
    
    private void HandleGetAllGameList(HashMap<String, Object> retMap)
    {
    	m_allGameList = new TIgamePlusGetAllAppRes();
		// A fresh response object is filled for each page, so m_allGameList always holds only the
		// latest page.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_allGameList);
		
		if (ret != 0)
		{
			// A failure stops the paging chain. Rows appended from earlier pages stay in the
			// static list, so later tab switches see a non-empty list and do not fetch again.
			m_failedStatge = FailedState.FAILED_GAME;
			RequestFailed(ret);
			return;
		}
		
		// Paging loop: while a page has rows and the rows fetched so far plus this page stay below
		// iGameTotal, the page is appended and the next one is requested from startNum. Example:
		// iGameTotal 25 with pages of 10 gives starts 0, 10, 20; the third reply takes the else
		// branch and shows the list.
		if(m_allGameList.iRetGameNum > 0 && (reqfinishedNum+m_allGameList.iRetGameNum) <m_allGameList.iGameTotal){
			initAllGameListData(m_allGameList);
			
			reqfinishedNum = reqfinishedNum + m_allGameList.iRetGameNum;
			startNum = startNum +m_allGameList.iRetGameNum;
			// Every intermediate page triggers another request from the callback, so the loop only
			// ends when the total is reached, a page is empty or a request fails.
			DoRequestsForAllGame();
		}else{
			ResponseArrived();
			// The last page is still appended before display. If it came back with zero rows,
			// nothing is added, and showGameList shows a toast instead when the list is empty.
			initAllGameListData(m_allGameList);
			showGameList(adapter,m_aJAllGameModelList,(byte)1);
		}
		
    }
    
    private void HandleGetMyGameList(HashMap<String, Object> retMap)
    {
    	m_myGameList = new TIgamePlusGetTagRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, m_myGameList);
		
		if (ret != 0)
		{
			m_failedStatge = FailedState.FAILED_GAME;
			RequestFailed(ret);
			return;
		}
		
		// Same paging rule as the all-games handler. With a total of 12 and pages of 10, the first
		// reply moves startNum to 10 and the second reply ends the chain.
		if(m_myGameList.iRetGameNum > 0 && (reqfinishedNum+m_myGameList.iRetGameNum) <m_myGameList.iGameTotal){
			reqfinishedNum = reqfinishedNum + m_myGameList.iRetGameNum;
			startNum = startNum +m_myGameList.iRetGameNum;
			
			initMyGameListData(m_myGameList);
			DoRequestsForMyGame();
		}else{
			ResponseArrived();
			initMyGameListData(m_myGameList);
			showGameList(adapter,m_aJMyGameModelList,(byte)0);
		}
    }
    
    private void initAllGameListData(TIgamePlusGetAllAppRes tigamePlusGetAllAppRes){
    	if(tigamePlusGetAllAppRes != null){
    		// The loop length comes from the array itself, not from iRetGameNum. Example: two
    		// pages of 10 entries grow the list from 0 to 10 to 20 models.
    		m_allGameCount =  tigamePlusGetAllAppRes.astGameInfoArray.length;
    		for (int i = 0; i < m_allGameCount; i++) {
    			 AJGameModel aJGameModel = new AJGameModel();
    			 aJGameModel.setGameId(tigamePlusGetAllAppRes.astGameInfoArray[i].dwGameId);
    			 aJGameModel.setGameIconUrl(tigamePlusGetAllAppRes.astGameInfoArray[i].szLogoUrl);
    			 aJGameModel.setGamePubTrade(tigamePlusGetAllAppRes.astGameInfoArray[i].szPubTrade);
    			 aJGameModel.setGameName(tigamePlusGetAllAppRes.astGameInfoArray[i].szGameName);
    			 
    			 // Models are appended and never cleared here, so a tab's list only grows while
    			 // the process keeps the static field.
    			 m_aJAllGameModelList.add(aJGameModel);
			}
    	}
    }
    
    private void initMyGameListData(TIgamePlusGetTagRes tigamePlusGetMyAppRes){
    	if(tigamePlusGetMyAppRes != null){
    		m_myGameCount =  tigamePlusGetMyAppRes.astGameInfoArray.length;
    		for (int i = 0; i < m_myGameCount; i++) {
    			 AJGameModel aJGameModel = new AJGameModel();
    			 aJGameModel.setGameId(tigamePlusGetMyAppRes.astGameInfoArray[i].dwGameId);
    			 aJGameModel.setGameIconUrl(tigamePlusGetMyAppRes.astGameInfoArray[i].szLogoUrl);
    			 aJGameModel.setGameName(tigamePlusGetMyAppRes.astGameInfoArray[i].szGameName);
    			 aJGameModel.setGamePubTrade(tigamePlusGetMyAppRes.astGameInfoArray[i].szPubTrade);
    			 
    			 m_aJMyGameModelList.add(aJGameModel);
			}
    	}
 
    }
    
    /**
     * The parameter names shadow the fields. An empty list only shows a toast, leaving the current
     * adapter and m_gameType unchanged. Otherwise a new adapter is bound and m_gameType records
     * which tab the list now belongs to.
     */
    private void showGameList(MyListAdapter adapter,ArrayList<AJGameModel> m_aJAllGameModelList,byte type){
    	if (m_aJAllGameModelList != null && m_aJAllGameModelList.size() == 0){
    		AJTools.makeText(this, "没有相关游戏", 0).show();
		}else{
			MyListAdapter adapter1 = new MyListAdapter(this,m_aJAllGameModelList);
			m_gameList.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			m_gameType = type;
		}
       
    }
    
    private void showGameDetail(AJGameModel aJGameModel){
    	Bundle bundle = new Bundle();
		// Passes id, name, publisher and install state to AJGameInfo under the keys that screen
		// reads from its Bundle.
		bundle.putLong("gameId", aJGameModel.getGameId());
		bundle.putString("gameName", aJGameModel.getGameName());
		bundle.putString("gameCompanyName", aJGameModel.getGamePubTrade());
		bundle.putString("installState", aJGameModel.getInstallState());
		
		PushActivity(AJGameInfo.class, bundle);
    }
    
    /**
     * Resets the cursor to offset 0, a page size of 10 and no rows received, so the next fetch
     * rebuilds the tab from its first page.
     */
    private void resetRequestPosition(){
    	startNum = 0;
		reqNum = 10;
		reqfinishedNum = 0;
    }
    
    /**
     * Binds AJGameModel rows to list items and registers each bound holder in the activity's
     * m_imageHashSet for later icon loading.
     */
    class MyListAdapter extends BaseAdapter {  
    	
    	private LayoutInflater mInflater;  
    	private Context context;
    	private ArrayList<AJGameModel> m_aJGameModel;
    	private Bitmap defIconBitmap;
    	private Bitmap rightIcon;
    	
    	public MyListAdapter(Context _context, ArrayList<AJGameModel> _aJGameModel) {  
    		context = _context;
    		m_aJGameModel =  _aJGameModel;
    		
    		mInflater = LayoutInflater.from(context);
    		// Decoded once per adapter instance. A row shows this default icon until a cached
    		// bitmap is found for it.
    		defIconBitmap = BitmapFactory.decodeResource (context.getResources(), AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_gameicon"));
    	}

    	/**
    	 * Caches a row's child views so a recycled row can be bound without repeated view lookups.
    	 * It is stored as the row view's tag.
    	 */
    	class ViewHolder { 
    		AJImage m_ajImage;
    		TextView m_gameNameTextView;
    		TextView m_companyTextView;
    		TextView m_gameStatetTextview;
    		TextView m_gamePostionIndex;
    		ImageView m_rightIcon;
    		RelativeLayout  bgLayout;
    	}
    	
    	@Override
    	public int getCount() {  
    		return m_aJGameModel.size();  
    	}  
    	
    	@Override
    	public Object getItem(int position) {  
    		return m_aJGameModel.get(position);  
    	}  

    	@Override
    	public long getItemId(int position) {  
    		// The item id is simply the position, since models carry no stable id used here.
    		return position;  
    	}  

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {  
    		 ViewHolder holder;
    		 if (convertView == null) {
				 // Only new rows inflate the layout and resolve child ids by name. Recycled rows
				 // take their holder back from the tag.
				 convertView = mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_game_listitem"), null);

				 holder = new ViewHolder();
    			 holder.m_gameNameTextView = (TextView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_gameNameTextView"));
    			 holder.m_companyTextView = (TextView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_compnyTextView"));
    			 holder.m_gamePostionIndex = (TextView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_postion"));
    			 holder.m_gameStatetTextview = (TextView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_gameStateTextView"));
    			 holder.m_ajImage = (AJImage)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_leftImageIcon"));
    			 holder.m_rightIcon = (ImageView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_rightImageIcon"));
    			 holder.bgLayout = (RelativeLayout)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_gamelistitem_rootlayout"));
     			 
    			 convertView.setTag(holder);
    		 }else{
    			 holder = (ViewHolder)convertView.getTag();
    		 }
    		 
    		
    		//item的背景
    		 if (position == 0 && position != m_aJGameModel.size()-1) {
    			 convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_top_selector"));
    		 }else if(position == 0 && position == m_aJGameModel.size()-1){
    			 convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_item_bg_corners_selector"));
    		 }else if(position == m_aJGameModel.size()-1){
    			 convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_bottom_selector"));
    		 }else{
    			 convertView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_middle_selector"));
    		 }
    		 
    		 
    		 // The URL, game id and type 1 set here are what getImageIcon later uses to look up
    		 // and load this row's icon.
    		 holder.m_ajImage.tag = m_aJGameModel.get(position).getGameIconUrl();
   			 holder.m_ajImage.id = m_aJGameModel.get(position).getGameId();
   			 holder.m_ajImage.type = 1;
   			 // First tries a bitmap already available locally, falling back to the default icon so
   			 // a recycled row never keeps the previous game's image.
   			 Bitmap bt = AJImageTools.getLocalBitmapImage(holder.m_ajImage.tag,holder.m_ajImage.id,(byte)1);
   			 if(bt != null){
   				holder.m_ajImage.imageView.setImageBitmap(bt);
   			 }else{
   				 holder.m_ajImage.imageView.setImageBitmap(defIconBitmap);
   			 }
   			 
    		
    		 holder.m_gameNameTextView.setText(m_aJGameModel.get(position).getGameName());
    		 holder.m_companyTextView.setText(m_aJGameModel.get(position).getGamePubTrade());
    		 // Shows a one-based index, so position 0 reads "1.".
    		 holder.m_gamePostionIndex.setText((position+1)+".");
    		 holder.m_rightIcon.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_list_item_arrow_right_selector"));
    		 
    		 // Registers the holder so the next icon pass on idle scroll or row addition covers
    		 // this row.
    		 m_imageHashSet.add(holder);         
    		 return convertView;  
    	}

    }  
}
