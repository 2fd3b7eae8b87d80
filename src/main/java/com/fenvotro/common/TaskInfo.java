package com.fenvotro.common;

import android.app.Activity;
import android.widget.Toast;

import com.fenvotro.core.AppManager;
import com.fenvotro.core.UserDbHelper;

/**
 * The task of a gift group: praise claimed from it is added to the user's praise to give.
 */
public class TaskInfo implements ScoreManager.ScoreObtainedListener {

    private final Activity activity;

    public TaskInfo(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScoreObtained(int groupType, int scoreObtained) {
        UserDbHelper user = AppManager.getInstance().getUserDbHelper();
        user.setItem(user.userZanCountKey, String.valueOf(user.userZanCount + scoreObtained));
        Toast.makeText(activity, "获得" + scoreObtained + "个赞", Toast.LENGTH_SHORT).show();
    }
}
