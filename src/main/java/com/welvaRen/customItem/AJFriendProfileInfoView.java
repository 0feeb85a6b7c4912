/*
 * Builds a friend profile card from an inflated layout, showing name, level, honor, a head image
 * and a level progress bar with a current/total label. The constructor caches the compare button,
 * progress bar and label, then fills the card through UpdateFriendInfo, which can be called again
 * to refresh it. The class is a plain View that never shows the inflated tree, so callers must
 * place GetView() in their own hierarchy. Resource IDs are looked up by type and name against the
 * class named in AJGlobalInfo.game_R_className.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.AJHonorCompareGameSelectActivity;
import com.welvaRen.ui.common.AJActivity;
import com.welvaRen.ui.common.AJImageView;

public class AJFriendProfileInfoView extends View {
    private View m_view;
    private Button compareBt;
    private ProgressBar pb;
    private TextView tx;
    /**
     * -1 means no friend is set: the head image is not loaded and head clicks do nothing.
     */
    private long m_friendId = -1;

    public AJFriendProfileInfoView(Context context, String headUrl, String name,
                                   Integer level, Integer honor, long friendId, int currentLevel, int totalLevel) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        m_view = layoutInflater.inflate(
                AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_friend_profile_info"), null);

        compareBt = (Button) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_honorCompare"));
        pb = (ProgressBar) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_progressBar"));
        // Progress starts at 0, and UpdateFriendInfo only overwrites it when the level values pass
        // its range check.
        pb.setProgress(0);
        tx = (TextView) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_ProgressText"));

        UpdateFriendInfo(headUrl, name, level, honor, friendId, currentLevel, totalLevel);

        SetListener();
    }

    public void UpdateFriendInfo(String headUrl, String name, Integer level, Integer honor, long friendId,
                                 int currentLevel, int totalLevel) {
        // Stored first because the image load and the click handler below both read it, and the
        // handler reads it at click time.
        m_friendId = friendId;

        TextView tvName = (TextView) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_info_tv_name"));
        if (tvName != null && name != null) {
            tvName.setText(name);
        }
        TextView tvLevel = (TextView) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_info_tv_level"));
        if (tvLevel != null) {
            // The Integer is joined as is, so a null level or honor shows as ":null".
            tvLevel.setText(":" + level);
        }
        TextView tvHonor = (TextView) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
                "aj_friend_profile_honorText"));
        if (tvHonor != null) {
            tvHonor.setText(":" + honor);
        }
        AJImageView ivHead = (AJImageView) m_view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
                "id", "aj_friend_profile_info_im_head"));
        if (ivHead != null && headUrl != null && m_friendId != -1) {
            ivHead.LoadPersonWithURL(headUrl, AJURLService.UpdateStrategy.TIME_INTERVAL, m_friendId);
        }
        // The guard avoids division by zero and keeps the bar within 0..100 for non-negative
        // input; for example, 30 of 120 gives 3000 / 120 = 25. When the guard fails, the bar keeps
        // its earlier value while the label below still shows the raw pair.
        if (currentLevel <= totalLevel && totalLevel != 0) {
            pb.setProgress(currentLevel * 100 / totalLevel);
        }
        tx.setText(new StringBuilder(String.valueOf(currentLevel)).append("/").append(totalLevel).toString());
        // A new listener replaces the old one on each update. The cast requires the view's Context
        // to be an AJActivity, and the friend id is passed to the compare screen under "Uin".
        ivHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_friendId != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("Uin", m_friendId);
                    ((AJActivity) getContext()).PushActivity(AJHonorCompareGameSelectActivity.class, bundle);
                }
            }
        });
    }

    private void SetListener() {
    }

    public View GetView() {
        return m_view;
    }

    /**
     * No listener is attached here, so callers wire the compare action themselves.
     */
    public Button getCompareBt() {
        return compareBt;
    }

}
