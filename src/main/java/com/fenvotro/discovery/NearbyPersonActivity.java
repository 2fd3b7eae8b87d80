/*
 * Hosts NearPeopleFragment in a generic fragment-container layout under a visible title. The
 * activity only wires up the fragment, the analytics page events and the exit path. The back key
 * and the title back button each return RESULT_OK with an empty intent and pop the activity
 * through the app router.
 */
package com.fenvotro.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendafen.yuezan.R;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseActivity;
import com.fenvotro.yuezan.NearPeopleFragment;
import com.umeng.analytics.MobclickAgent;

public class NearbyPersonActivity extends BaseActivity implements View.OnClickListener
{
    public static final String logTag = NearbyPersonActivity.class.getSimpleName();
    private NearPeopleFragment personFragment = null;
    private Button backButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xdfragment_layout);

        this.backButton = (Button)this.findViewById(R.id.xdfragment_activity_title_back);
        this.backButton.setOnClickListener(this);
        TextView title = (TextView)this.findViewById(R.id.xdfragment_activity_title);
        title.setVisibility(View.VISIBLE);
        title.setText("附近的人");

        this.personFragment = new NearPeopleFragment();
        // Fragment transactions commit asynchronously, so setPageActive is called on the fragment
        // before it is attached.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.personFragment).commit();
        this.personFragment.setPageActive(true);

        // Registered with the app router so that popActivity in both exit paths can remove it.
        AppManager.getInstance().getAppRouter().addActivity(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("NearbyAc");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("NearbyAc");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key returns an empty RESULT_OK intent and consumes the event; other keys get
        // default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            this.setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        // Only the back button registers this listener, so any click here leaves the same way the
        // back key does.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        AppManager.getInstance().getAppRouter().popActivity();
    }
}
