/*
 * Hosts ChooseTypeFragment for picking a device type, shown as a dialog. If the intent asks for a
 * transition, the shared-element enter transition runs first, then the shared target is hidden and
 * the header is revealed in a circle. In that case the fragment is inserted only when the reveal
 * starts. Otherwise the target is hidden and the fragment is inserted at once. A listener handed
 * to the fragment records whether a type was chosen, and finish uses that record.
 */
package com.drarefen.atlantic.activities.pairing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.adapters.ChooseDeviceTypeAdapter;
import com.drarefen.atlantic.fragments.pairing.ChooseTypeFragment;
import com.drarefen.atlantic.models.DeviceType;
import com.drarefen.atlantic.utils.AnimationUtils;

public class ChooseTypeActivity extends DefaultActivity {
    /**
     * Set by the fragment's selection callback and reset in onCreate. finish reads it to decide
     * whether the shared target is faded back in.
     */
    private boolean selectedDevice = false;

    private ChooseDeviceTypeAdapter.OnDeviceTypeSelectedListener onDeviceTypeSelectedListener = new ChooseDeviceTypeAdapter.OnDeviceTypeSelectedListener() {
        @Override
        public void onDeviceTypeSelected(DeviceType deviceType) {
            selectedDevice = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        initToolbar("");
        selectedDevice = false;

        // With no extras neither branch runs, so no fragment is ever inserted.
        if (getIntent().getExtras() != null) {
            // getBooleanExtra defaults to true, so a caller must pass transition=false to skip the
            // animation.
            if (getIntent().getBooleanExtra("transition", true)) {
                setupEnterAnimations();
            } else {
                hideTarget();
                findViewById(R.id.choose_type_header).setVisibility(View.VISIBLE);
                replaceFragment(getFragment(getIntent().getExtras()));
            }
        }
    }

    @Override
    protected boolean shouldAddFragment() {
        return true;
    }

    @Override
    protected boolean showInDialog() {
        return true;
    }

    @Override
    protected Fragment getFragment(Bundle arguments) {
        ChooseTypeFragment fragment = new ChooseTypeFragment();
        fragment.setOnDeviceTypeSelectedListener(onDeviceTypeSelectedListener);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return Atlantic.APP_RESOURCES.getString(R.string.select_equipment);
    }

    private void setupEnterAnimations() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arc_motion);
        getWindow().setSharedElementEnterTransition(transition);

        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // Removed at the first end, so the reveal and the fragment insertion run once for
                // this registration.
                transition.removeListener(this);
                // Posted so the reveal runs on a later pass of the UI thread's queue, after the
                // transition has ended.
                findViewById(R.id.choose_type_header).post(new Runnable() {
                    @Override
                    public void run() {
                        hideTarget();
                        animateRevealShow(findViewById(R.id.choose_type_header));
                    }
                });
            }

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    private void hideTarget() {
        // Posted to the view's queue, so the hide runs after the work already waiting on the UI
        // thread.
        findViewById(R.id.shared_target).post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.shared_target).setVisibility(View.INVISIBLE);
            }
        });
    }

    private void animateRevealShow(View viewRoot) {
        int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
        int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;
        // The reveal grows from radius 0 to the larger side; for a 1080x300 header the final
        // radius is 1080.
        float finalRadius = (float) Math.max(viewRoot.getWidth(), viewRoot.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, finalRadius);
        viewRoot.setVisibility(View.VISIBLE);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // In the transition path this is the only place the fragment is added, so its
                // content appears while the header expands.
                replaceFragment(getFragment(getIntent().getExtras()));
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    @Override
    public void finish() {
        // Only when the user leaves without choosing a type is the shared target faded in over 200
        // ms before finishing.
        if (!selectedDevice) {
            AnimationUtils.startDisplayTechnique(findViewById(R.id.shared_target), Techniques.FadeIn, 200);
        }
        super.finish();
    }
}
