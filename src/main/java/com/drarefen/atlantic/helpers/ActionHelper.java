/*
 * Wraps a list of commands into Action objects. buildActions makes one action labelled with the
 * given name. getActionsFromCommands makes one action per device URL and gives each the same
 * commands list reference, so every device in the batch receives identical commands.
 */
package com.drarefen.atlantic.helpers;

import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionHelper {

    public static List<Action> buildActions(String name, List<Command> commands) {
        Action launchAction = new Action(name);
        launchAction.setCommands(commands);

        List<Action> list = new ArrayList<>();
        list.add(launchAction);

        return list;
    }

    /**
     * Single-URL shortcut that delegates to the list overload and yields a one-element list.
     */
    public static List<Action> getActionsFromCommands(List<Command> commands, String deviceUrl) {
        return getActionsFromCommands(commands, Collections.singletonList(deviceUrl));
    }

    public static List<Action> getActionsFromCommands(List<Command> commands, List<String> deviceUrlList) {
        List<Action> actionList = new ArrayList<>();
        for (String url : deviceUrlList) {
            Action action = new Action(url);
            action.setCommands(commands);
            actionList.add(action);
        }
        return actionList;
    }
}
