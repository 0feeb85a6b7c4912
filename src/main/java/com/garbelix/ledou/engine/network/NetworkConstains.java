/*
 * Holds the string codes used to build server request URLs. These are the base address, the query
 * parameter names in ArgsConfig, and the values placed in them: iAjaxType values in
 * AjaxTypeConfig, iType values in ITypeConfig, codes for game lists in GameTypeConfig and g_from
 * values in GfromId. ErrorCode separately lists byte error codes. Every member is implicitly
 * public, static and final because it is declared in an interface.
 */
package com.garbelix.ledou.engine.network;

public interface NetworkConstains{

	/**
	 * The base already ends with the g_ut=3 pair, so the leading "&" that appendUrl adds joins the
	 * next pair directly onto it.
	 */
	static final String URL_INDEX="http://fg.html5.qq.com/ajax?g_ut=3";
	
	/**
	 * Distinct four-digit codes from 1001 to 1009, kept as strings so they can be appended to a
	 * URL unchanged.
	 */
	public static interface GameTypeConfig{

		/**
		 * 分类
		 */
		static final String CLASSIFY="1003";
		
		/**
		 * 推荐
		 */
		static final String RECOMMEND="1001";
		
		/**
		 * 排行
		 */
		static final String RANK="1002";
		
		/**
		 * 专题
		 */
		static final String SUBJECT="1006";
		
		/**
		 * 网游
		 */
		static final String NETGAME="1008";
		
		/**
		 * 单机
		 */
		static final String SINGLE="1007";
		
		/**
		 * 最新
		 */
		static final String NEW="1005";
		
		/**
		 * 轨迹
		 */
		static final String TRACK="1004";
		
		/**
		 * 单机游戏大分类
		 */
		static final String CLASSIFY_SINGLE="1009";
		
	}
	
	/**
	 * NetworkConfig sends these as iType alongside AjaxTypeConfig.GETADRPARAM: GET_CONFIG in
	 * configUrl and gameInfoUrl, GET_PLAY in playUrl.
	 */
	public static interface ITypeConfig{
		/**
		 * 获取配置信息
		 */
		static final String GET_CONFIG="1";
		
		/**
		 * 获取开始游戏文档
		 */
		static final String GET_PLAY="2";
	}
	
	/**
	 * Values for the iAjaxType parameter. They are strings because NetworkConfig concatenates them
	 * into URLs as they are.
	 */
	public static interface AjaxTypeConfig{
    	
    	/**
		 * 获取游戏信息
		 */
		static final String GETGAMEINFO="1";
		
		/**
		 * 获取游戏评论信息
		 */
		static final String GETCOMMENTINFO="2";
		
		/**
		 * 获取用户信息
		 */
		static final String GETUSERINFO="3";
		
		/**
		 * 登陆
		 */
		static final String GETLOGININFO="4";
		
		/**
		 * 登陆后传回K值获取sid
		 */
		static final String CHECKLOGIN="19";
				
		/**
		 * 获取最近游戏
		 */
		static final String GETRECENTGAMES="5";
		
		/**
		 * 获取用户的留言列表
		 */
		static final String GETMYMESSAGE="6";
		
		/**
		 * 获取未读好友消息/好友请求数量
		 */
		static final String GETFRIENDMESSAGE="7";
		
		/**
		 * 获取全部好友信息
		 */
		static final String GETGLOBALRANKLIST="9";
		
		
		/**
		 * 获取好友排行
		 */
		static final String GETFRIENDRANKLIST="10";
		
		/**
		 * 添加评论
		 */
		static final String ADDCOMMENT="11";
		
		/**
		 * 获取好友邀请列表
		 */
		static final String GETINVITATIONLIST="12";
		
		/**
		 * 提醒一个好友
		 */
		static final String REMINDONE="13";
		
		/**
		 * 提醒所有好友
		 */
		static final String REMINDALL="14";
		
		/**
		 * 获取我的全局排名
		 */
		static final String GETGLOBALGAMERANK="15";
		
		/**
		 * 获得我的游戏库数据
		 */
		static final String GETGAMESTOREDATA="16";
		
		/**
		 * 获取公告信息
		 */
		static final String GETNOTICEBYID="17";
		
		/**
		 * 上传分数
		 */
		static final String DOUPLOADSCORE="18";
		
		/**
		 * 通过错误码获得错误信息
		 */
		static final String GETERRORMSGBYID = "31";

		/**
		 * 获取首页图标数据，先后台更新
		 */
		static final String GETINDEXIMG = "32";
		
		/**
		 * 获取分类
		 */
		static final String GETBATCHGAMEBYTYPE = "33";

		/**
		 * 上传PK详情
		 */
		static final String UPLOADPKINFO = "34";
		
		/**
		 * 得到pk记录
		 */
		static final String GETUSERPKHISTORY = "35";
		
		/**
		 * 得到我的成就
		 */
		static final String GETUSERLORDINFO = "36";
		
		/**
		 * 得到专题分类
		 */
		static final String GETSUBJECTS = "37";
		
		/**
		 * 得到异步游戏数据
		 */
		static final String GETASYNCDATA = "38";
		
		/**
		 * 得到广告或者理由
		 */
		static final String GETADRPARAM = "39";
		
		/**
		 * 反馈
		 */
		static final String FEEDBACK = "40";
    }	
	
	/**
	 * Query parameter names, passed as the key argument of NetworkConfig.appendUrl. The case
	 * matters as written: MD5 is upper case, while sid and vkey are lower case.
	 */
	public static interface ArgsConfig{
    	
    	/**
		 * 游戏ID
		 */
		static final String GAME_ID="iGameID";
		
		/**
		 * 操作类型
		 */
		static final String AJAX_TYPE="iAjaxType";
		
		/**
		 * 游戏标识
		 */
		static final String GAME_TYPE="iType";
		
		/**
		 * 子游戏标识
		 **/
		static final String SUB_TYPE="iSubType";
		
		/**
		 * SID
		 */
		static final String SID="sid";
		
		/**
		 * 起始位置
		 */
		static final String START="iStart";
		
		/**
		 * MD5
		 */
		static final String MD5="MD5";
		
		/**
		 * VKEY
		 */
		static final String VKEY="vkey";
		
		static final String G_FROM="g_from";
		
		static final String CLIENT_VER="clientVer";
	}  
	
	/**
	 * Kept as strings so the leading zero of "050" survives in the URL. Both entries share that
	 * value.
	 */
	public static interface GfromId{
		
		static final String shortcut_gfrom="050";
		
		static final String app_gfrom="050";
	}
	
	/**
	 * Distinct byte codes from 1 to 5, so a single byte is enough to tell the kinds of failure
	 * apart.
	 */
	public static interface ErrorCode{
		
		/**
		 * 解析错误
		 */
		static final byte ERROR_PARSE = 1;

		/**
		 * 网络错误
		 */
		static final byte ERROR_NETWORK = 2;

		/**
		 * 非法操作
		 */
		static final byte ERROR_INVALID = 3;

		/**
		 * 游戏不存在
		 */
		static final byte ERROR_NOGAME = 4;

		/**
		 * 超副本场景上限
		 */
		static final byte ERROR_OVERLIMIT = 5;
	}

}
