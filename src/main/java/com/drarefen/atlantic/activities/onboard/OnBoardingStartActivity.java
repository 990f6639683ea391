/*
 * Shows the start screen of the onboarding flow. Its one button marks the first launch as done
 * through LocalDataManager. It then opens OnBoardingPagerActivity with this screen's extras and
 * finishes, so back does not return here.
 */
package com.drarefen.atlantic.activities.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.drarefen.atlantic.R;

import fr.drarefen.core.LocalDataManager;

public class OnBoardingStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_start);

        Button mSkipButton = (Button) findViewById(R.id.activivity_onboarding_start_button);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDataManager.Companion.getInstance().saveCrypte("isFirstLaunch", "false");

                Intent intent = new Intent(OnBoardingStartActivity.this,OnBoardingPagerActivity.class);
                // Passes on the extras this screen was started with, so the pager receives the
                // same arguments.
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        });
    }

}
