package info.syvoro.lekarstvo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import apk.tool.patcher.RemoveAds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Promotions screen, opened from the menus of main, lekar, analog and isbran. It shows the ad
 * block.
 */
public class reklama extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reklama);

        AdView mAdView = findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder()
                .build();

        RemoveAds.Zero();
    }
}
