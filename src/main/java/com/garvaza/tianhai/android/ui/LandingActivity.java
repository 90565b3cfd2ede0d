/*
 * Entry screen that shows its layout, calls the API singleton, and then opens AccountActivity when
 * no session key is stored or SelectGameActivity otherwise.
 */
package com.garvaza.tianhai.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.garvaza.tianhai.android.ui.general.AccountActivity;

public class LandingActivity extends AppCompatActivity {

    private static final String TAG = LandingActivity.class.getCanonicalName();
    Storage storage = Storage.get();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        TianhaiApi.get();
        Intent intent = new Intent(this, TextUtils.isEmpty(storage.getSkey()) ? AccountActivity.class : SelectGameActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the current task, this screen included, so pressing
        // back on the next screen does not return here.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
