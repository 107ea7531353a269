package com.drarovel.all_in_one.multiService.baseClass;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovel.all_in_one.multiService.model.ModelAddMoney;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.SingletonGson;

/**
 * The app's base activity. As an API listener it shows the server's message, and a result "1"
 * also closes the screen.
 */
public class BaseActivity extends AppCompatActivity implements ApiManagerNew.APIFETCHER {
    @Override
    public void onAPIRunningState(int state, String apiname) {
    }

    @Override
    public void onFetchComplete(Object response, String apiname) {
        Toast.makeText(this, "" + SingletonGson.getInstance().fromJson("" + response, ModelAddMoney.class).getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFetchResultZero(String result, String apiname) {
        Toast.makeText(this, "" + result, Toast.LENGTH_SHORT).show();
    }
}
