package com.drarefen.epos.models.asyncOperation;

import com.drarefen.epos.events.Event;
import com.drarefen.epos.extension.ByteArrayExtKt;
import com.drarefen.epos.listeners.EPAsyncSingleOperationListener;
import com.drarefen.epos.listeners.EventListener;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.models.EposError;
import com.drarefen.epos.models.EventPoll;
import com.drarefen.epos.parsers.JSONOidParser;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.requests.EPRequestManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One change of one server object (create, update or delete), carried out in three steps:
 * <ol>
 * <li>{@link #startOperation()} sends the change; its request id goes to
 * {@link #setCreateObjectReqId(int)}. For a creation, the answer gives the new object's OID
 * ({"oid": "..."}); otherwise the subclass sets {@link #setCurrentObjectId(String)} itself.</li>
 * <li>The operation waits for one of {@link #getWaitingEvents()} whose
 * {@link #getObjectId(EventPoll)} is the object's OID (events that come before the OID is known
 * are kept until then), then calls {@link #getOperation()}.</li>
 * <li>{@link #getOperation()} fetches the object; its request id goes to
 * {@link #setGetObjectReqId(int)} and {@link #parseObject(byte[])} reads the answer: the object
 * ends the operation with success, an {@link EPError} or null with failure. An operation with
 * nothing to fetch ends itself with {@link #finishOperation(boolean, String, EPError)}.</li>
 * </ol>
 * A request error on either request ends the operation with failure. The end is told to the
 * listener, which stops the events from reaching the operation.
 */
public abstract class EPAsyncSingleOperation implements EPRequestManager.EPRequestManagerListener, EventListener {

    private final String mUuid;
    private final Object mObjectToHandle;
    private final EPAsyncSingleOperationListener mListener;
    private final List<EventPoll> mEarlyEvents = new ArrayList<>();
    private String mCurrentObjectId;
    private int mCreateObjectReqId = -1;
    private int mGetObjectReqId = -1;
    private boolean mWaitingEventReceived;
    private boolean mFinished;

    public EPAsyncSingleOperation(String uuid, Object objectToHandle, EPAsyncSingleOperationListener listener) {
        mUuid = uuid;
        mObjectToHandle = objectToHandle;
        mListener = listener;
    }

    public String getUuid() {
        return mUuid;
    }

    public Object getObjectToHandle() {
        return mObjectToHandle;
    }

    /**
     * OID of the object handled, null until known.
     */
    public String getCurrentObjectId() {
        return mCurrentObjectId;
    }

    public void setCurrentObjectId(String currentObjectId) {
        mCurrentObjectId = currentObjectId;
    }

    public int getCreateObjectReqId() {
        return mCreateObjectReqId;
    }

    public void setCreateObjectReqId(int createObjectReqId) {
        mCreateObjectReqId = createObjectReqId;
    }

    public int getGetObjectReqId() {
        return mGetObjectReqId;
    }

    public void setGetObjectReqId(int getObjectReqId) {
        mGetObjectReqId = getObjectReqId;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /**
     * Listens to the request answers; subclasses send the change after calling this.
     */
    public void startOperation() {
        mCurrentObjectId = null;
        EPRequestManager.getInstance().registerListener(this);
    }

    /**
     * Reads the answer of the fetch request: the object, an {@link EPError}, or null when the
     * object is not in it.
     */
    public abstract Object parseObject(byte[] data);

    /**
     * OID of the object an event is about.
     */
    public abstract String getObjectId(EventPoll event);

    /**
     * Names of the events that tell the change is done.
     */
    public abstract List<String> getWaitingEvents();

    /**
     * Fetches the changed object, or ends the operation when there is nothing to fetch.
     */
    public abstract void getOperation();

    /**
     * Ends the operation once: stops listening to the request answers and tells the listener.
     */
    protected void finishOperation(boolean success, String objectId, EPError error) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        EPRequestManager.getInstance().unregisterListener(this);
        mListener.onSingleOperationFinished(mUuid, success, objectId, error);
    }

    @Override
    public void onRequestStarted(int requestID, String path) {
    }

    @Override
    public void onRequestComplete(int requestID, byte[] data, String path, Map<String, String> requestHeaders) {
        if (mFinished) {
            return;
        }
        if (requestID == mCreateObjectReqId && mCreateObjectReqId != -1) {
            mCreateObjectReqId = -1;
            if (mCurrentObjectId == null) {
                JSONOidParser parser = new JSONOidParser();
                if (data == null || !parser.parse(new ByteArrayInputStream(data))) {
                    finishOperation(false, null, parser.hasError() ? parser.getError() : new EPError("", "no object id in answer"));
                    return;
                }
                mCurrentObjectId = parser.getOid();
            }
            List<EventPoll> earlyEvents = new ArrayList<>(mEarlyEvents);
            mEarlyEvents.clear();
            for (EventPoll event : earlyEvents) {
                onEventReceived(event);
            }
        } else if (requestID == mGetObjectReqId && mGetObjectReqId != -1) {
            mGetObjectReqId = -1;
            Object result = data != null ? parseObject(data) : null;
            if (result instanceof EPError) {
                finishOperation(false, mCurrentObjectId, (EPError) result);
            } else if (result == null) {
                finishOperation(false, mCurrentObjectId, new EPError("", "object not found"));
            } else {
                finishOperation(true, mCurrentObjectId, null);
            }
        }
    }

    @Override
    public void onRequestError(EposError.Network requestError) {
        if (mFinished) {
            return;
        }
        int requestId = requestError.getRequestId();
        if ((requestId == mCreateObjectReqId || requestId == mGetObjectReqId) && requestId != -1) {
            byte[] content = requestError.getContent();
            finishOperation(false, mCurrentObjectId, content != null ? ByteArrayExtKt.toEPError(content) : new EPError("", ""));
        }
    }

    @Override
    public void onEventReceived(EventPoll eventPoll) {
        if (mFinished || mWaitingEventReceived || !getWaitingEvents().contains(eventPoll.getEventName())) {
            return;
        }
        if (mCurrentObjectId == null) {
            mEarlyEvents.add(eventPoll);
            return;
        }
        if (mCurrentObjectId.equalsIgnoreCase(getObjectId(eventPoll))) {
            mWaitingEventReceived = true;
            getOperation();
        }
    }

    @Override
    public void onEventReceived(Event event) {
    }

    @Override
    public void onFetchError(EPRequest.Error error, int errorCode, String details, EPError epError) {
    }
}
