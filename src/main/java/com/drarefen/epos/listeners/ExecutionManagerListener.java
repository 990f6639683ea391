package com.drarefen.epos.listeners;

import com.drarefen.epos.enums.EPExecutionState;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.FailedCommand;

import java.util.List;

/**
 * Progress of an execution sent through the execution manager.
 */
public interface ExecutionManagerListener {

    /** The execution moved to another state. */
    void onExecutionChangeState(String uuid, String execId, EPExecutionState state);

    /** The execution completed on every device. */
    void onExecutionCompleted(String uuid, String execId);

    /**
     * The execution failed; failure names the cause and failedCommands the commands that did not
     * run. Each of the last three may be null.
     */
    void onExecutionFailed(String uuid, String execId, String failure, List<FailedCommand> failedCommands, EPError error);
}
