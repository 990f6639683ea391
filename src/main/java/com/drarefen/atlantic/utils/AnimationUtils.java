package com.drarefen.atlantic.utils;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * The AnimationUtils class proposes common methods for animations.
 */
public class AnimationUtils {
    /**
     * Hide a view at the end of the technique.
     *
     * @param containerView the view
     * @param technique the technique chose
     * @param duration the duration
     */
    public static void startHideTechnique(@NonNull final View containerView, @Nullable Techniques technique, int duration) {
        // Visibility changes only when the animation ends, so the view stays visible while the
        // hide technique plays. A view that is already INVISIBLE still runs the animation.
        YoYo.with(technique)
                .duration(duration)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        containerView.setVisibility(View.INVISIBLE);
                    }
                })
                .playOn(containerView);
    }

    /**
     * Display a view at the start of the technique.
     *
     * @param containerView the view
     * @param technique the technique chose
     * @param duration the duration
     */
    public static void startDisplayTechnique(@NonNull final View containerView, @Nullable Techniques technique, int duration) {
        // VISIBLE is set when the technique starts, so a hidden view appears together with its
        // entry animation rather than before it.
        YoYo.with(technique)
                .duration(duration)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        containerView.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(containerView);
    }
    public static boolean sStartedWithTransition;
}
