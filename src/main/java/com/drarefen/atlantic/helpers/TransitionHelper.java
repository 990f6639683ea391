package com.drarefen.atlantic.helpers;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {

    /**
     * Add status bar and navigation bar if not null to the safe transition participants.
     *
     * @param activity        activity in which statusBar and navigationBar will be acquired
     * @param needStatusBar   flag that indicate if current {@code activity} needs statusBar safe transition
     * @param participants    all {@link Pair} of views,  that should be sent along transition participants which could be null if we don't have
     *                        UI animation
     *
     * Give {@link Pair} of all the safe participants for the given {@code activity}.
     * It is important to call this when the transition to happen involves status bar or navigation bar
     */

    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean needStatusBar, Pair... participants) {
        // The system bar background views live in the window's decor view.
        View decor = activity.getWindow().getDecorView();

        View statusBar = null;
        // The status bar takes part only when requested.
        if (needStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }

        // Either bar lookup can return null. The helper below skips those, so no pair ever holds a
        // null view.
        View navigationBar = decor.findViewById(android.R.id.navigationBarBackground);
        List<Pair> safeParticipants = new ArrayList<>(3);

        addNonNullViewToTransitionParticipants(statusBar,safeParticipants);
        addNonNullViewToTransitionParticipants(navigationBar,safeParticipants);

        // Add our participants if any.
        if (participants != null && !(participants.length == 1 && participants[0] == null)) {
            // A varargs call with a single null arrives as a one-element array holding null. The
            // check above keeps that null out of the result.
            safeParticipants.addAll(Arrays.asList(participants));
        }

        return safeParticipants.toArray(new Pair[safeParticipants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        if (view == null) {
            return;
        }
        // The pair uses the view's own transition name, which the target screen must share for the
        // shared-element transition to match.
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

}
