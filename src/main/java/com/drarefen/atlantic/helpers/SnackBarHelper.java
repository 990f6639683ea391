/*
 * Builds preconfigured CustomSnackBar instances and shows them, and keeps a persisted list of
 * message ids already seen. The list is stored as one JSON array string under the key
 * "snackBarMessages" in LocalDataManager. Every read or write loads the whole array, changes it in
 * memory and saves the whole string back, so nothing is cached between calls. getGenericId scopes
 * an id to the current end user before it is checked or saved.
 */
package com.drarefen.atlantic.helpers;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.middleware.model.MiddlewareError;
import com.drarefen.atlantic.views.CustomSnackBar;
import com.drarefen.epos.manager.AccountManager;

import fr.drarefen.core.LocalDataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *Helper to manage SnackBar display in all the app.
 *Seen message ids are saved in preference.
 */
public class SnackBarHelper {

    public static CustomSnackBar getSimpleSnackBar(){
        // A null title gives a short snack bar with no title text.
        return getSimpleSnackBar(null);
    }

    public static CustomSnackBar getSimpleSnackBar(String title){
        // Uses the application context, not an activity, so the builder holds no activity
        // reference; the view to attach to is set later with setView.
        return new CustomSnackBar()
                .setDuration(CustomSnackBar.SnackBarDuration.SHORT)
                .setContext(Atlantic.getAppContext())
                .setTitle(title);
    }

    public static CustomSnackBar getHideableSnackBar(String signItemId, int strRes){
        return getHideableSnackBar(signItemId,strRes,null);
    }

    public static CustomSnackBar getHideableSnackBar(String signItemId, int strRes, CustomSnackBar.OnCustomSnackBarActionListener onClickListener){
        // The hideable variant carries an id and an OK action, so the caller can record the id as
        // seen when it is dismissed.
        return new CustomSnackBar()
                .setDuration(CustomSnackBar.SnackBarDuration.SHORT)
                .setContext(Atlantic.getAppContext())
                .setSnackbarId(signItemId)
                .setTitle(Atlantic.getAppContext().getString(strRes))
                .setOnClickListener(onClickListener)
                .setActionText(android.R.string.ok)
                .setIsSnackbarHideable(true);
    }

    public static CustomSnackBar getCustomActionSnackBar(String signItemId, int strRes, int strActionTextRes,int cancelStrResId,boolean sendActionOnCancel){
        // INDEFINITE duration keeps the bar on screen until the action or cancel button is used.
        return new CustomSnackBar()
                .setDuration(CustomSnackBar.SnackBarDuration.INDEFINITE)
                .setContext(Atlantic.getAppContext())
                .setSnackbarId(signItemId)
                .setTitle(Atlantic.getAppContext().getString(strRes))
                .setActionText(strActionTextRes)
                .setSendActionOnCancel(sendActionOnCancel)
                .setCancelText(cancelStrResId);
    }

    /**
     * Reads the stored array, falling back to an empty array when the value is null, empty or not
     * valid JSON, so callers never receive null.
     */
    private static JSONArray getMessagesPreference() {
        JSONArray messagesArray = new JSONArray();
        String messageArrayStr = LocalDataManager.Companion.getInstance().getCrypte("snackBarMessages");

        if (messageArrayStr!=null && !"".equals(messageArrayStr)) {
            try {
                messagesArray = new JSONArray(messageArrayStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messagesArray;
    }

    /**
     * true if the message has already been seen
     *
     * @param messageId
     * @return boolean
     */
    public static boolean hasSeenMessage(String messageId) {
        // Linear scan with exact string equality; a null messageId never matches.
        JSONArray messagesArray = getMessagesPreference();

        for (int i = 0; i < messagesArray.length(); i++) {
            try {
                if (messagesArray.getString(i).equals(messageId)){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getGenericId(String targetId){
        // For example, user id "42" and target "tip" give "42#tip"; with no end user the target id
        // is returned unchanged.
        return AccountManager.getInstance().getEndUser()!=null ? AccountManager.getInstance().getEndUser().getUserId()+"#"+targetId : targetId;
    }

    public static void saveToPreference(String messageId) {
        JSONArray messagesArray = getMessagesPreference();
        // Appends without checking for an existing entry, so calling this twice stores the id
        // twice.
        messagesArray.put(messageId);

        LocalDataManager.Companion.getInstance().saveCrypte("snackBarMessages",messagesArray.toString());
    }

    public static void removePreferences() {
        // Clears the whole seen list for every user; on the next read a null or empty value yields
        // an empty array.
        LocalDataManager.Companion.getInstance().saveCrypte("snackBarMessages",null);
    }

    public static void removeMessageId(String messageId) {
        try {
            JSONArray messagesArray = getMessagesPreference();
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < messagesArray.length(); i++) {
                // Drops every copy of the id, including duplicates left by saveToPreference, and
                // rewrites the whole array.
                if (!messagesArray.get(i).equals(messageId)){
                    newArray.put(messagesArray.get(i));
                }
            }
            LocalDataManager.Companion.getInstance().saveCrypte("snackBarMessages",newArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeMessageId(List<String> savedMessageIdList) {
        // Each id causes its own read and write of the stored array.
        for (String signMessageId : savedMessageIdList) {
            removeMessageId(signMessageId);
        }
    }

    //region SHOW SNACK BARS
    public static void showSuccessSnackBar(View view, String msg){
        showSuccessSnackBar(view,msg,null);
    }

    public static void showSuccessSnackBar(View view, String msg, final Activity activity){
        CustomSnackBar customSnackBar = getSimpleSnackBar(msg).setView(view);
        customSnackBar.show();
        if (activity!=null){
            // The delay equals the snack bar's duration, so the activity closes once the message
            // has been shown. Handler() binds to the calling thread's Looper, so this must run on
            // a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, customSnackBar.getDuration());
        }
    }

    public static void showErrorSnackBar(View view, String msg){
        getSimpleSnackBar(msg).setView(view).show();
    }

    public static void showErrorSnackBar(View view){
        // The cast picks the MiddlewareError overload; a bare null would be ambiguous with the
        // String overload.
        showErrorSnackBar(view,(MiddlewareError) null);
    }

    public static void showErrorSnackBar(View view, MiddlewareError error){
        // The generic error string is used when the error is null or its message is empty.
        String defaultErrorStr = view.getContext().getString(R.string.error);
        getSimpleSnackBar(error!=null && !TextUtils.isEmpty(error.getErrorMessage()) ? error.getErrorMessage() : defaultErrorStr)
                .setView(view).show();
    }
    //endregion
}
