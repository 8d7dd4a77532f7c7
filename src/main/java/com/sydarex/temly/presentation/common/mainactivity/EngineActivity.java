package com.sydarex.temly.presentation.common.mainactivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ui.web.engine.client.GameChromeClient;
import app.core.ui.web.engine.client.GameWebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.sydarex.temly.R;
import com.sydarex.temly.presentation.common.App;
import com.sydarex.temly.presentation.common.puzzle.Xaxun;

public class EngineActivity extends AppCompatActivity {

    private Xaxun gameView;
    private boolean gameTheme;

    public static Xaxun getGameView(EngineActivity activity) {
        return activity.gameView;
    }

    private void applyImmersiveIfNeeded() {
        if (gameTheme) {
            setImmersiveMode(this);
        }
    }

    private void setImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
        // hide navigation, fullscreen, immersive
        decorView.setSystemUiVisibility(0x1406);
    }

    private void setupWebView() {
        gameView = findViewById(R.id.wshWeb);
        gameView.setViewClient(new GameWebViewClient());
        gameView.setChromeClient(new GameChromeClient());
        gameView.configure();


        String param = getIntent().getStringExtra("param");
        String format = String.format(param, App.companion.getInstance().getUserId(), AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()));

        if(gameTheme) {
            gameView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGameView(EngineActivity.this).loadPage(format);
                }
            }, 1000);
        }else {
            gameView.loadPage(format);
        }
    }

    private void applyGameOrientation() {
        if (gameTheme) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        gameTheme = getIntent().getBooleanExtra("gameTheme", false);
        applyGameOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine);
        applyImmersiveIfNeeded();
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && gameView.canGoBack()) {
            gameView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
