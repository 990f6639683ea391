/*
 * Collects device commands or ready-made actions under a label and runs them through
 * ExecutionManager as one group. Constructors fill either the device URL and command lists or the
 * action list, and the chained setters add delayed groups, a type and snackbar settings. apply()
 * first starts every delayed group, each of which posts its own run after its delay, then sends
 * the main group at once. The snackbar fields are only stored and read back here.
 */
package com.drarefen.atlantic.models;

import android.os.Handler;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.helpers.ActionHelper;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.epos.manager.ExecutionManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;

import java.util.ArrayList;
import java.util.List;

public class ActionGroupWrapper {
    protected String label;
    protected List<String> deviceUrls = new ArrayList<>();

    protected List<Command> commands = new ArrayList<>();
    protected List<DelayedAction> delayedActions = new ArrayList<>();
    protected boolean showSnackbar = true;
    protected CustomSnackBar snackBar;
    protected ActionType actionType;
    protected List<Action> actions = new ArrayList<>();

    public ActionGroupWrapper() {
    }

    public ActionGroupWrapper(String label, String deviceUrl, Command command) {
        this.label = label;
        deviceUrls.add(deviceUrl);
        commands.add(command);
    }

    public ActionGroupWrapper(String label, String deviceUrl, List<Command> commands) {
        this.label = label;
        deviceUrls.add(deviceUrl);
        this.commands.addAll(commands);
    }

    /**
     * Takes ready-made actions and copies their device URLs into deviceUrls, so getDeviceUrls
     * still reports them. buildActions then returns these actions unchanged and ignores commands.
     */
    public ActionGroupWrapper(String label, List<Action> actions) {
        this.label = label;
        this.actions = actions;

        for (Action action : actions) {
            deviceUrls.add(action.getDeviceUrl());
        }
    }

    /**
     * Keeps the caller's lists themselves rather than copies, so adding to them later, through
     * addCommand or by the caller, changes this group too.
     */
    public ActionGroupWrapper(String label, List<String> deviceUrls, List<Command> commands) {
        this.label = label;
        this.deviceUrls = deviceUrls;
        this.commands = commands;
    }

    public ActionGroupWrapper type(ActionType type) {
        this.actionType = type;
        return this;
    }

    /**
     * Appends to the delayed list, while delayedActions(List) replaces the whole list, so calling
     * the list form afterwards drops anything appended before.
     */
    public ActionGroupWrapper delayedAction(DelayedAction delayedAction) {
        this.delayedActions.add(delayedAction);
        return this;
    }

    public ActionGroupWrapper delayedActions(List<DelayedAction> delayedActions) {
        this.delayedActions = delayedActions;
        return this;
    }

    public ActionGroupWrapper snackBar(CustomSnackBar snackBar) {
        this.snackBar = snackBar;
        return this;
    }

    public ActionGroupWrapper showSnackbar(boolean showSnackbar) {
        this.showSnackbar = showSnackbar;
        return this;
    }

    public boolean shouldShowSnackbar() {
        return showSnackbar;
    }

    public CustomSnackBar getSnackBar() {
        return snackBar;
    }

    public List<String> getDeviceUrls() {
        return deviceUrls;
    }

    public String getLabel() {
        return label;
    }

    public ActionGroupWrapper addCommand(Command command) {
        this.commands.add(command);
        return this;
    }

    public String apply() {
        // Delayed groups are scheduled before the main group is sent; each one only posts a
        // callback here, so this loop does not wait for them.
        for (DelayedAction delayedAction : delayedActions) {
            delayedAction.apply();
        }

        return ExecutionManager.getInstance()
                .apply(buildActions(), getActionGroupLabel(label), false, Atlantic.isInDemoMode());
    }

    protected List<Action> buildActions() {
        // A non-empty action list wins over commands: if both were set, the commands are never
        // used.
        if (!actions.isEmpty()) {
            return actions;
        }

        List<Action> actionList = new ArrayList<>();

        // Builds the same command list for each device in turn, so two URLs and three commands
        // give the actions for both devices, first URL first.
        for (String deviceUrl : deviceUrls) {
            actionList.addAll(ActionHelper.buildActions(deviceUrl, commands));
        }

        return actionList;
    }

    /**
     * Prefixes the label with the app version name and code, e.g. label Heat gives "Android
     * <name>#<code> Heat".
     */
    private static String getActionGroupLabel(String label) {
        StringBuilder actionGroupLabel = new StringBuilder();
        actionGroupLabel.append("Android ");
        actionGroupLabel.append(Atlantic.getVersionName());
        actionGroupLabel.append("#");
        actionGroupLabel.append(Atlantic.getVersionCode());
        actionGroupLabel.append(" ");
        actionGroupLabel.append(label);

        return actionGroupLabel.toString();
    }

    /**
     * A group that runs later: apply() posts the run to a Handler and returns null at once rather
     * than the execution result.
     */
    public static class DelayedAction extends ActionGroupWrapper {
        /**
         * Delay in milliseconds, handed to postDelayed; every constructor overwrites this default.
         */
        private int delay = 2000;

        public DelayedAction(String deviceUrl, Command command, int delay) {
            deviceUrls.add(deviceUrl);
            commands.add(command);
            this.delay = delay;
        }

        public DelayedAction(String deviceUrl, List<Command> commands, int delay) {
            deviceUrls.add(deviceUrl);
            this.commands.addAll(commands);
            this.delay = delay;
        }

        public DelayedAction(String label, List<String> deviceUrls, List<Command> commands,
                             int delay) {
            super(label, deviceUrls, commands);
            this.delay = delay;
        }

        @Override
        public String apply() {
            // new Handler() binds to the calling thread's Looper, so apply() must be called on a
            // thread that has one, such as the main thread, and the run happens on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExecutionManager.getInstance()
                            .apply(buildActions(), getActionGroupLabel(label), false, Atlantic.isInDemoMode());
                }
            }, delay);

            return null;
        }
    }

    public enum ActionType {
        TEMPERATURE,
        MODE;
    }
}
