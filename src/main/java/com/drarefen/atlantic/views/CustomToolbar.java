/*
 * A RelativeLayout that inflates custom_toolbar into itself and wraps the inner Toolbar.
 * initWithActivity installs that Toolbar as the activity's action bar with an up arrow and a
 * title, and the navigation click pops the host's last fragment. On API 21 and up, each size
 * change installs a CustomOutline built from the new width and height.
 */
package com.drarefen.atlantic.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;

public class CustomToolbar extends RelativeLayout {
    private Toolbar mToolbar;

    public CustomToolbar(Context context) {
        super(context);

        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Called by every constructor so mToolbar is bound before any other method uses it.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_toolbar, this);
        mToolbar = findViewById(R.id.toolbar);
    }

    public void initWithActivity(AppCompatActivity appCompatActivity, String titleText) {
        // A null activity makes the whole call a no-op, with no title or navigation handler set.
        if(appCompatActivity != null) {
            appCompatActivity.setSupportActionBar(mToolbar);
            if(appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            mToolbar.setTitle(titleText);

            // The click casts the activity to DefaultActivity, so a host of any other type fails
            // at the first navigation tap.
            mToolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DefaultActivity)appCompatActivity).popLastFragment();
                }
            });
        }
    }

    public void setTitle(String titleText) {
        mToolbar.setTitle(titleText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setOutlineProvider(new CustomOutline(w, h));
        }
    }
}
