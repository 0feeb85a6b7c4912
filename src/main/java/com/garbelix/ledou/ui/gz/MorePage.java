/*
 * Builds the game zone's "more" page from two sources: fixed menu rows taken from an inflated
 * layout, and a list backed by MoreAdapter. Both lead to the same actions: switch account, clear
 * cache, check for updates, feedback, quit and start the capture service. Fixed rows are handled
 * by onClick by view id, list rows by onItemClick by position, and most actions also record a
 * statistics key. Cache clearing goes through a confirmation box, a progress dialog and a
 * background deleting thread, with the handler carrying results back to the UI thread.
 */
package com.garbelix.ledou.ui.gz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.ledou.AppInfo;
import com.garbelix.ledou.R;
import com.garbelix.ledou.engine.AppEngine;
import com.garbelix.ledou.engine.download.DownloadManager;
import com.garbelix.ledou.engine.statistics.StatisticsManager;
import com.garbelix.ledou.engine.update.AppUpdate;
import com.garbelix.ledou.ui.FeedBackActivity;
import com.garbelix.ledou.ui.ForumActivity;
import com.garbelix.ledou.ui.account.AccountManagerActivity;
import com.garbelix.ledou.ui.base.MessageBox;
import com.garbelix.ledou.ui.base.MessageBoxHandler;
import com.garbelix.ledou.ui.capture.CaptureService;
import com.garbelix.ledou.utils.LauncherUtil;
import com.garbelix.ledou.utils.Logger;
import com.garbelix.ledou.utils.PluginSDCardChecker;

import java.io.File;

public class MorePage extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Created on the thread that builds the page. It receives what 4 when deletion finishes and
     * CANCEL_CLEAR_FALSE when storage is unavailable.
     */
    private Handler mHandler;
    /**
     * Cast to GameZoneActivity on the cache-clear paths and to Activity on quit, so it must be
     * such an activity.
     */
    private Context mContext;
    private View view;
    private ListView mListView;
    private MoreAdapter mAdapter;
    /**
     * Shared by the dialog's cancel listener, the deleting thread and deleteFile; true means stop
     * deleting and skip the finished message.
     */
    private boolean cancelClear;
    /**
     * Message code for the storage-unavailable toast; msg.obj then holds the checker's result
     * text.
     */
    private final int CANCEL_CLEAR_FALSE = 0xFF01;

    public MorePage(Context ctx) {
        super(ctx);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // obj is the progress dialog handed over by the delete thread, so it is dismissed
                // here on the UI thread before the game list refreshes.
                case 4: // cache deletion finished
                    ProgressDialog pDialog = (ProgressDialog) msg.obj;
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    ((GameZoneActivity) mContext).updateList();
                    Toast.makeText(mContext, mContext.getString(R.string.more_cache_toast), 0).show();
                    break;
                case CANCEL_CLEAR_FALSE:
                    // obj is the result string set in clearCache's else branch.
                    Toast.makeText(mContext, msg.obj.toString(), 0).show();
                default:
                    break;
                }
            }
        };
        // initView inflates layouts and builds the adapter with mContext, so it is assigned first.
        mContext = ctx;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Inflated without a parent, then added with fill-parent params so the layout fills this
        // LinearLayout.
        View child = LayoutInflater.from(mContext).inflate(R.layout.gamezone_more, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(child, chilidLp);

        // Every fixed row reuses the same item layout, so its label and icon are reached through
        // the shared ids gz_more_item_name and gz_more_item_icon.
        View view = child.findViewById(R.id.more_change_account);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.change_account));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_change);
        // 设置按钮的状态
         view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_clear);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.clean_cache));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_clear);
        // 设置按钮的状态
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_update);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.webview_more_update));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_update);
        // 设置按钮的状态
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_feedback);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.feedback));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_feedback);
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_help);
        // This row is hidden but still gets a label, icon and listener; its id has no case in
        // onClick.
        view.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.clean_cache));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_clear);
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_quit);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.webview_more_shutdown));
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_quit);
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        view = child.findViewById(R.id.more_capture);
        ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(getResources().getString(R.string.capture_start_service));
        // Hidden like the help row; if shown, its click starts CaptureService.
        view.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(R.drawable.more_update);
        // 设置按钮的状态
        view.setBackgroundResource(R.drawable.gamezone_more_item_bg);
        view.setOnClickListener(this);

        mAdapter = new MoreAdapter();
        // Found on this view after addView, so the list comes from the inflated layout.
        mListView = (ListView) findViewById(R.id.gz_more_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The statistics key recorded for each action matches the one used for the same action in
        // onItemClick.
        switch (v.getId()) {
        case R.id.more_change_account: // 切换账号
            LauncherUtil.startActivity(mContext, AccountManagerActivity.class);
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k13");
            break;
        case R.id.more_clear: // 清除缓存
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k15");
            clearCache();
            break;
        case R.id.more_update: // 版本升级
            new AppUpdate(mContext).updatePlugin();
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k16");
            break;
        case R.id.more_feedback: // 意见反馈
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k30");
            Bundle mBundle = new Bundle();
            // The fixed feedback row opens the forum page with a URL under the key forumUrl, while
            // the list's feedback item opens FeedBackActivity.
            mBundle.putString("forumUrl", "http://forum.example/g/s?aid=wapsupport&fid=732");
            LauncherUtil.startActivity(mContext, Intent.ACTION_MAIN, mBundle, ForumActivity.class);
            break;
        case R.id.more_quit: // 退出
            ((Activity) mContext).finish();
            AppEngine.getInstance().quitApplication();
            break;
        case R.id.more_capture: // 抓包功能
            mContext.startService(new Intent(mContext, CaptureService.class));
            break;
        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d("MorePage", "[onItemClick] position=" + position);
        // Positions follow MoreAdapter's arrays: 0 clear cache, 1 update, 2 feedback, 3 switch
        // account, 4 quit, 5 capture; reordering the arrays means changing these cases too.
        switch (position) {
        case 0: // 清除缓存
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k15");
            clearCache();
            break;
        case 1: // 检查更新
            new AppUpdate(mContext).updatePlugin();
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k16");
            break;
        case 2: // 意见反馈
            LauncherUtil.startActivity(mContext, FeedBackActivity.class);
            break;
        case 3: // 切换账号
            LauncherUtil.startActivity(mContext, AccountManagerActivity.class);
            ((StatisticsManager) AppEngine.getInstance().getManager((byte) 1)).update("k13");
            break;
        case 4: // 退出
            ((Activity) mContext).finish();
            AppEngine.getInstance().quitApplication();
            break;
        case 5: // 抓包功能
            mContext.startService(new Intent(mContext, CaptureService.class));
            break;
        default:
            break;
        }

    }

    /**
     * 清空缓存
     */
    private void clearCache() {
        PluginSDCardChecker sdcardChecker = new PluginSDCardChecker();
        String result = sdcardChecker.checkResult(Environment.getExternalStorageState());
        Logger.d("MorePage", result);
        // Deletion proceeds only when the checker returns exactly this text; any other result is
        // shown as a toast through the handler.
        if ("存储卡可用".equalsIgnoreCase(result)) {
            MessageBox.showInfo(mContext, R.string.more_clear_cache, new MessageBoxHandler() {
                @Override
                public void commandHandler() {
                    ((DownloadManager) AppEngine.getInstance().getManager((byte) 6)).cancelAllTask();
                    cancelClear = false;
                    final ProgressDialog pDialog = new ProgressDialog(mContext);
                    pDialog.setMessage(mContext.getString(R.string.more_cache_clearing));
                    // Cancelling sets cancelClear, which stops deleteFile at its next check and
                    // keeps the thread from posting the finished message; the list refreshes at
                    // once.
                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelClear = true;
                            ((GameZoneActivity) mContext).updateList();
                        }
                    });
                    pDialog.show();
                    Thread deleteThread = new Thread() {
                        @Override
                        public void run() {
                            Message deleteMsg = Message.obtain();
                            deleteMsg.what = 4;
                            // The dialog travels in the message so the handler can dismiss it on
                            // the UI thread.
                            deleteMsg.obj = pDialog;
                            // Reset at thread start, so only a cancel made after this point stops
                            // the deletion.
                            cancelClear = false;
                            deleteFile(new File(AppInfo.clearCacheFolderPath));
                            // Sent only if no cancel came during the walk, so a cancelled clear
                            // never shows the done toast.
                            if (!cancelClear)
                                mHandler.sendMessage(deleteMsg);
                        }
                    };
                    deleteThread.start();
                }

            }, null);
        } else {
            // With storage not ready, the result text goes through the handler as a toast instead
            // of opening the confirmation box.
            Message falseMsg = Message.obtain();
            falseMsg.what = CANCEL_CLEAR_FALSE;
            falseMsg.obj = result;
            mHandler.sendMessage(falseMsg);
        }
    }

    /**
     * 删除缓存目录里的所有文件
     */
    private synchronized void deleteFile(File file) {
        // Depth-first, so a directory's children are removed before the directory itself, because
        // File.delete fails on a non-empty directory. For cache/a/b.txt, b.txt goes first, then a,
        // then cache.
        if (file.exists()) {
            // Files are skipped once cancelClear is set, but directories are still visited and
            // their delete attempted; it fails if files remain.
            if (file.isFile() && !cancelClear) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles can return null, so the loop checks for it; the loop also ends as soon
                // as cancelClear turns true.
                for (int i = 0; files != null && i < files.length && !cancelClear; i++) {
                    deleteFile(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Re-runs getView for every row, so the update item's new-version badge is recomputed.
     */
    protected void notifyNew() {
        mAdapter.notifyDataSetChanged();
    }

    private class MoreAdapter extends BaseAdapter {
        /**
         * nameArr and iconArr are parallel and indexed by list position; both hold six entries,
         * and getCount uses nameArr's length.
         */
        private int[] nameArr = new int[] { R.string.clean_cache, R.string.webview_more_update, R.string.feedback, R.string.change_account, R.string.webview_more_shutdown, R.string.menu_capture };
        private int[] iconArr = new int[] { R.drawable.more_clear, R.drawable.more_update, R.drawable.more_update, R.drawable.more_change, R.drawable.more_quit, R.drawable.more_update };

        public int getCount() {
            return nameArr.length;
        }

        public Object getItem(int position) {
            // Returns the string resource id, not the text.
            return nameArr[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled convertView is fully reset below, badge included, so it carries no old
            // state.
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.gamezone_more_item, null);
            } else {
                view = convertView;
            }

            ((ImageView) view.findViewById(R.id.gz_more_item_icon)).setImageResource(iconArr[position]);
            ((TextView) view.findViewById(R.id.gz_more_item_name)).setText(nameArr[position]);

            // The badge shows only on position 1, the update item, and only while the engine
            // reports a newer version.
            if ((AppEngine.getInstance().isHasNewVersion()) && (position == 1)){
            	view.findViewById(R.id.gz_more_item_new).setVisibility(View.VISIBLE);
            } else {
            	view.findViewById(R.id.gz_more_item_new).setVisibility(View.GONE);
            }
            return view;
        }

    }

}
