/*
 * Shows the user's score, money and withdrawable amount, fetched with one HTTP GET in onCreate and
 * filled in when the reply with the matching task id arrives. Its buttons open web pages through
 * AppJumper. The cash button only does so once the amount from that reply is at least 1000.
 * Request errors and parse failures show a short toast.
 */
package com.fenvotro.discovery;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rendafen.yuezan.R;
import com.fenvotro.common.AppJumper;
import com.fenvotro.core.AppManager;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.fenvotro.yuezan.CommonFunction;
import com.fenvotro.yznative.YzCommonEvent;
import com.fenvotro.yznative.YzCommonNative;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends BaseStatusBarActivity implements View.OnClickListener, YzCommonEvent {

    private Button getCashButton = null;

    private Button titleBackButton = null;

    private TextView changeMoneyView = null;

    private TextView rulesView = null;

    private TextView problemsView = null;

    private TextView praiseView = null;

    private TextView priceView = null;

    private TextView cashView = null;

    /**
     * Task id of the money info request; callbacks carrying any other id are ignored.
     */
    private long requestId = -1;

    /**
     * Withdrawable amount from the last successful reply. It stays 0 until then, so the cash
     * button refuses before the data loads.
     */
    private double canPayed = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_money);

        getCashButton = (Button) findViewById(R.id.get_cash);
        // This activity handles clicks for the cash button, the back button and three text views,
        // dispatched by view id in onClick.
        getCashButton.setOnClickListener(this);

        titleBackButton = (Button)findViewById(R.id.user_detail_titleback);
        titleBackButton.setOnClickListener(this);

        changeMoneyView = (TextView) findViewById(R.id.change_money);
        changeMoneyView.setOnClickListener(this);

        rulesView = (TextView) findViewById(R.id. rules);
        rulesView.setOnClickListener(this);

        problemsView = (TextView) findViewById(R.id.problems);
        problemsView.setOnClickListener(this);


        // These three views only display values and get no click listener.
        praiseView = (TextView) findViewById(R.id.praise);

        priceView = (TextView) findViewById(R.id.price);

        cashView = (TextView) findViewById(R.id.cash);

        String url=AppManager.getInstance().getApiUrls().getUrl(AppManager.getInstance().getApiUrls().moneyInfoPath);
        requestId =YzCommonNative.getCommon().httpGetRequest(url,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_detail_titleback:
                super.finish();
                break;

            // change_money, rules and an eligible get_cash all open the same rule page; problems
            // opens a separate FAQ page.
            case R.id.change_money:
                AppJumper jumper = new AppJumper(this,"http://www.app.example/rule.html");
                jumper.doJump();
                break;
            case R.id.get_cash:
                // The break inside the if leaves the switch, so below 1000 only the toast appears.
                // For example 999.5 is refused, while 1000 opens the page.
                if(canPayed<1000) {
                    Toast.makeText(this,"您未达到提现条件，请阅读提现规则",Toast.LENGTH_SHORT).show();
                    break;
                }
                jumper = new AppJumper(this,"http://www.app.example/rule.html");
                jumper.doJump();
                break;
            case R.id.rules:
                jumper = new AppJumper(this,"http://www.app.example/rule.html");
                jumper.doJump();
                break;
            case R.id.problems:
                jumper = new AppJumper(this,"http://www.app.example/faq.html");
                jumper.doJump();
                break;
        }

    }

    @Override
    public void OnNativeHttpRequestCompleted(long task_id, String data) {
        if(requestId == task_id) {
            try {
                JSONObject obj = new JSONObject(data);
                String score = CommonFunction.identity(obj.getString("score"));
                double price = obj.getDouble("money");
                canPayed = obj.getDouble("canPayed");
                // Whole amounts print without a decimal part, so 1500.0 shows "1500". For 12.5,
                // (int) gives 12 and 12 - 12.5 is not 0, so it shows "12.5".
                if((int)canPayed - canPayed == 0)
                    cashView.setText(Integer.toString((int)canPayed));
                else
                    cashView.setText(Double.toString(canPayed));
                praiseView.setText(score);
                priceView.setText(Double.toString(price));
            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void OnNativeDownCompleted(long task_id){
    }

    @Override
    public void OnNativeHttpRequestError(long task_id, int errorcode, String errormessage) {
        // Both error callbacks show the toast only for this screen's request id.
        if(task_id == requestId)
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void OnNativeDownError(long task_id, int errorcode) {
        if(task_id == requestId)
            Toast.makeText(this,"网络不给力~",Toast.LENGTH_SHORT).show();
    }


}
