/*
 * Inflates every SDK layout the SDK looks up by name and checks that each view its code finds by
 * id exists and has the expected class. The layouts come from the app's resources through
 * AJTools.GetLayoutByName and GetIDByName. A line lists the layout name first, then groups of
 * "Class:id,id". Each class is resolved by viewClass and each id is expanded by name before
 * lookup. A missing id yields a null view, and isInstance(null) is false, so a missing or mistyped
 * view fails the same assertion as a view of the wrong class.
 */
package com.welvaRen.tools;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With the plain Android Application set in the config, Robolectric does not start the application
 * class named in the manifest. Only resources and the SDK's static lookups are used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AJToolsLayoutsTest {

	// Each SDK layout, then the views its code finds in it by name, as Class:name,name; names leave
	// out their "aj_" prefix, except those that start with "/".
	private static final String[] LAYOUTS = {
		"adbanner View:banner_rootLayout,banner_deleteIcon ViewFlipper:banner_fliper",
		"app_index_item LinearLayout:appIndex_Layout",
		"app_item ImageView:appIcon,appIcon_updataIcon TextView:appText",
		"application_list application.AJAppScroll:application_layout LinearLayout:application_indexLayout,application_titleLayout,application_loadingLayout RelativeLayout:application_rootLayout",
		"blog_editshare ImageView:blogShare_screenShotNarrowImage,blogShare_at EditText:blogShare_blogContent_et customItem.AJMarqueeText:blogEditShare_blogTextView TextView:blogShare_leftWordCount_textView LinearLayout:blogShare_imageLayout",
		"blog_friends EditText:blogFriends_searchEt ListView:blogfreinds_list blog.AJBlogFriendsIndexListView:blogFriendsIndexListView",
		"blog_friends_item TextView:blogAlpha,blogFriendName,blogFriendAccount",
		"blog_imageshow ImageView:blogShare_screenShotImage",
		"blog_noeditshare ImageView:blogShare_screenShotNarrowImage customItem.AJMarqueeText:blogEditShare_blogTextView TextView:blogShare_blogContent_tv",
		"bottombar ImageView:bottomBar_homePageImage,bottomBar_friendsImage,bottomBar_gameImage,bottomBar_exitImage TextView:bottomBar_homePageText,bottomBar_friendsText,bottomBar_gameText,bottomBar_exitText RelativeLayout:bottomBar_homePageSelectedBg,bottomBar_friendsSelectedBg,bottomBar_gameSelectedBg,bottomBar_exitSelectedBg",
		"center View:center_layout WebView:center_web_view",
		"custom_dialog TextView:customDialog_title LinearLayout:customDialog_content_layout Button:customDialog_okBt,customDialog_okCancel",
		"dialog_accounts_bottom_port Button:/dialog_accounts_btn_cancel",
		"dialog_accounts_port ListView:/dialog_accounts_lv_accounts",
		"dialog_confirm Button:/dialog_confirm_btn_ok,/dialog_confirm_btn_cancel",
		"expand_gameitem ui.common.AJImageView:mainGameItem_gameIconImageView TextView:mainGameItem_gameNameTextView,mainGameItem_CompanyTextView,mainGameItem_honorTextView,mainGameItem_rankTextView,mainGameItem_friendsTextView LinearLayout:mainGameItem_rightViewLayout,mainGameItem_valueLayout,expand_gapImage_layout,expand_gapImage_rootlayout ImageView:expand_gapImage,mainGameItem_rankIcon,mainGameItem_honorIcon,mainGameItem_friendsIcon RelativeLayout:mainGameItem_rankRelayout,mainGameItem_honorRelayout,mainGameItem_friendsRelayout,mainGameItem_introductionRelativelayout",
		"feedback TextView:feedback_defaulttext,feedback_leftCount EditText:feedback_et ImageView:feedback_albunImage,feedback_gap",
		"friend_expand_list_cell TextView:friend_expand_username ui.common.AJImageView:friend_expand_headimage",
		"friend_group_list_cell TextView:friend_group_name,friend_group_child_count",
		"friend_profile LinearLayout:friend_profile_relativelayout_content,friend_profile_gamelist_ll_root,friend_profile_gamelist_other_root TextView:friend_profile_ganelist_title",
		"friend_profile_info Button:friend_profile_honorCompare ProgressBar:friend_profile_progressBar TextView:friend_profile_ProgressText,friend_profile_info_tv_name,friend_profile_info_tv_level,friend_profile_honorText ui.common.AJImageView:friend_profile_info_im_head",
		"friendlist TextView:friendlist_username ui.common.AJImageView:friendlist_headimage",
		"game ListView:gameList",
		"game_listitem ImageView:gamelistitem_rightImageIcon TextView:gamelistitem_gameNameTextView,gamelistitem_compnyTextView,gamelistitem_postion,gamelistitem_gameStateTextView tools.AJImage:gamelistitem_leftImageIcon RelativeLayout:gamelistitem_rootlayout",
		"game_topbutton Button:gameTopButton_button,gameTopButton_button1",
		"gamefriends_cell TextView:gameFriends_cell_username,gameFriends_cell_lastPlay ui.common.AJImageView:gameFriends_cell_headimage",
		"gameinfo TextView:gameinfo_gameNameTextView,gameinfo_compnyTextView,gameinfo_Introduction,mainGameInfo_honorTextView,mainGameInfo_friendsTextView,mainGameInfo_rankTextView,gameinfo_downProgress,gameinfo_installtext Button:gameinfo_Button,gameinfo_installButton ImageView:gameinfo_leftImageIcon,gameinfo_downState,gameinfo_cancelState,mainGameInfo_rankIcon,mainGameInfo_honorIcon,mainGameInfo_friendsIcon RelativeLayout:gameinfo_downStateBg_relativelayout,gameinfo_cancelStateBg_relativelayout,mainGameInfo_honorRelayout,mainGameInfo_rankRelayout,mainGameInfo_friendsRelayout,gameInfo_downLayout LinearLayout:gameinfo_picIndexLayout ProgressBar:gameinfo_progressBar Gallery:gameinfo_Introduction_picGallery",
		"gamelist_cell TextView:gamelist_cell_gameName,gamelist_cell_companyName ui.common.AJImageView:gamelist_cell_gameIcon",
		"gamemanager ListView:gameManagerList",
		"gamemanager_item ImageView:gameManagerItem_gameIcon TextView:gameManagerItem_gameName,gameManagerItem_gameStatus Button:gameManagerItem_updateBt,gameManagerItem_deleBt,gameManagerItem_middleBt_continues,gameManagerItem_middleBt_pause,gameManagerItem_middleBt_install,gameManagerItem_middleBt_unstall",
		"homepage LinearLayout:homePage_content_linearlayout ScrollView:homepage_sc",
		"honor_cell TextView:honor_cell_name,honor_cell_description Button:honor_cell_pointButton,honor_cell_pointButton2 ui.common.AJImageView:honor_cell_logoImage View:honor_cell_positive,honor_cell_negative",
		"honor_compare_cell TextView:honor_compare_cell_name,honor_compare_cell_description Button:honor_compare_cell_positive_pointButton1,honor_compare_cell_positive_pointButton2 View:honor_compare_cell_positive,honor_compare_cell_negative ui.common.AJImageView:honor_compare_cell_logoimage",
		"honor_compare_section_bar TextView:honor_compare_section_bar_title ui.common.AJImageView:honor_compare_section_bar_avatar1,honor_compare_section_bar_avatar2",
		"honor_gamename_cell TextView:honor_gamename_tv",
		"introductionitem TextView:IntroductionItem_leftTextView,IntroductionItem_rightTextView ImageView:IntroductionItem_rightImageIcon",
		"invitate_contact",
		"invitatefriends Button:invitateFriends_batchButton,invitateFriends_cancelButton,invitateFriends_invitateButton TextView:invitateFriends_invitateTextView RelativeLayout:invitateFriends_selectLayout ListView:invitateFriends_list",
		"invitatefriendslist_item TextView:invitatefriendsList_friendsNameTextView ImageView:invitatefriendsList_checkIcon ui.common.AJImageView:invitatefriendsList_headIcon",
		"invitefriend_cell TextView:inviteFriend_desc",
		"list_item_dialog_accounts_port ImageView:dialog_account_iv_select TextView:dialog_account_tv_account ImageButton:dialog_account_ib_delete",
		"listitem ImageView:listitem_leftImageIcon,listitem_rightImageIcon TextView:listitem_textView RelativeLayout:listitemRelalayout",
		"loading TextView:loading_textMsg View:loading_maskView",
		"loadmore_cell TextView:loadmore_description",
		"login_autologin LinearLayout:autologin_loadinglayout",
		"login_checkimage_landscape View:loginVerifycode_maskView,logincheck_loginLinearLayout TextView:logincheck_showText,logincheck_checkText LinearLayout:logincheck_loadinglayout ImageView:logincheck_checkImageView,login_loginImage EditText:logincheck_checkEditText",
		"login_checkimage_portrait View:loginVerifycode_maskView,logincheck_loginLinearLayout TextView:logincheck_showText,logincheck_checkText LinearLayout:logincheck_loadinglayout ImageView:logincheck_checkImageView,login_loginImage EditText:logincheck_checkEditText",
		"login_landscape EditText:login_edit_account,login_edit_password ImageView:login_rememberPassImage,login_autoLoginImage LinearLayout:login_loadinglayout View:login_ib_expend,login_loginImage",
		"login_portrait EditText:login_edit_account,login_edit_password ImageView:login_rememberPassImage,login_autoLoginImage LinearLayout:login_loadinglayout View:login_ib_expend,login_loginImage",
		"login_tips LinearLayout:tipsDialog_content_layout,tipsDialog_bottomLayout ImageButton:tipsDialog_cancleBt ImageView:tipsDialog_gap RelativeLayout:tipsDialog_titleLayout,tipsDialog_allImage_layout,tipsDialog_rootLayout TextView:tipsDialog_title Button:tipsDialog_okBt",
		"mainpagegame_item LinearLayout:mainGameItem_gameItemLayout",
		"mainpageperson_item ui.common.AJImageView:mainPersonItem_headIconImageView TextView:mainPersonItem_nameTextView,honorText,levelText,ProgressText ProgressBar:mainPersonItem_progressBar",
		"menu_application RelativeLayout:app_menu_refresh_layout ImageView:app_menu_refresh_gameManager_icon",
		"menu_center RelativeLayout:center_menu_exit_layout,center_menu_refresh_layout,enter_menu_go_layout ImageView:center_menu_exit_icon,center_menu_refresh_gameManager_icon,enter_menu_go_icon",
		"menu_main View:menu_refresh_layout,menu_gameManager_layout,menu_logout_layout,menu_back_layout",
		"menu_nomanager View:menu_refresh_layout,menu_logout_layout,menu_back_layout",
		"message_details TextView:message_details_tv_name,message_details_tv_time,message_details_tv_body,message_details_tv_action Button:message_details_btn_delete",
		"more_app_hot_cell",
		"more_app_normal_cell ui.common.AJImageView:more_app_normal_iv_icon TextView:more_app_normal_tv_name,more_app_normal_tv_desc",
		"newscenter_footview ImageView:footview_arrowImage TextView:footview_text,footview_loadingText ProgressBar:footview_progress",
		"newscenter_headview ImageView:headview_arrowImage TextView:headview_text,headview_loadingText ProgressBar:headview_progress",
		"newscenter_item RelativeLayout:news_rootlayout ImageView:news_editIcon,news_stateIcon,news_rightIcon TextView:news_title,news_time,news_content",
		"newscenter_list newsCenter.AJNewsListView:newscenter_list LinearLayout:newscenter_bottom_layout Button:newscenter_delete_bt,newscenter_allselected_bt,newscenter_cancel_bt TextView:new_title RelativeLayout:newscenter_list_rootlayout,news_topLayout",
		"profile_gameitem TextView:profile_item_gameNameTextView,profile_item_compnyTextView,profile_item_time ui.common.AJImageView:profile_item_leftImageIcon",
		"rank_cell TextView:rank_cell_username,rank_cell_order,rank_cell_score ImageView:rank_cell_detailImage ui.common.AJImageView:rank_cell_headimage",
		"select_listitem TextView:select_listitem_textView ImageView:select_listitem_rightImageIcon",
		"simplelistitem TextView:simpleListItem_textView ImageView:simpleListItem_rightImageIcon",
		"topnavibar RelativeLayout:topNavBar_layout",
	};

	/**
	 * Expands a short name to a resource name. "loading_textMsg" becomes "aj_loading_textMsg",
	 * while "/dialog_confirm_btn_ok" loses its slash and stays "dialog_confirm_btn_ok". The slash
	 * is how a line names an id that has no "aj_" prefix.
	 */
	private static String name(String s) {
		return s.startsWith("/") ? s.substring(1) : "aj_" + s;
	}

	/**
	 * Resolves a class word from a layout line. A name with a dot is taken as relative to
	 * com.welvaRen, so "customItem.AJMarqueeText" becomes com.welvaRen.customItem.AJMarqueeText. A
	 * plain name is tried in three framework packages in turn. Since every plain name is expected
	 * to be a framework view, no other packages are searched, and a name found in none of them
	 * ends the test with ClassNotFoundException.
	 */
	private static Class<?> viewClass(String name) throws ClassNotFoundException {
		if (name.contains(".")) {
			return Class.forName("com.welvaRen." + name);
		}
		// The order matters only for reaching the right package: "Gallery" is found on the first
		// try in android.widget. "View" misses android.widget and is found in android.view.
		// "WebView" misses both and is found in android.webkit. Each miss is swallowed and the
		// next package is tried.
		for (String pkg : new String[] { "android.widget.", "android.view.", "android.webkit." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	@Test
	public void everyLayoutInflatesWithTheViewsItsCodeFindsByName() throws Exception {
		// The inflater comes from the test application, so the layouts resolve against the same
		// resources AJTools searches by name.
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (String line : LAYOUTS) {
			// Parts are separated by single spaces. A line with only a layout name, such as
			// "invitate_contact", gives one part, so the layout is only inflated and no view is
			// checked.
			String[] parts = line.split(" ");
			// The layout name gets the same prefix rule as ids. A name with no matching resource
			// gives 0, which the next assertion reports under the short name.
			int layout = AJTools.GetLayoutByName(name(parts[0]));
			assertNotEquals(parts[0], 0, layout);
			// Inflating with a null parent makes the layout's own root the returned view, so
			// findViewById searches the whole layout.
			View root = inflater.inflate(layout, null);
			for (int i = 1; i < parts.length; i++) {
				// The class word comes before the colon and the comma-separated ids after it. For
				// example, "TextView:loading_textMsg" checks that aj_loading_textMsg in aj_loading
				// is a TextView.
				String[] views = parts[i].split(":");
				Class<?> type = viewClass(views[0]);
				for (String id : views[1].split(",")) {
					View view = root.findViewById(AJTools.GetIDByName(name(id)));
					// The message names the layout, the short id and the view found, which is
					// "null" when the id is absent, so a failure points to the exact entry.
					assertTrue(parts[0] + ": " + id + " is " + view, type.isInstance(view));
				}
			}
		}
	}
}
