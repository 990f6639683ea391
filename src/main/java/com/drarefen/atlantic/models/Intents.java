/*
 * Gathers string constants used as keys, so code that stores a value and code that reads it can
 * name the value through the same constant.
 */
package com.drarefen.atlantic.models;

/**
 * Fields of an interface are implicitly public, static and final, so each is a compile-time
 * constant. Changing a value changes the key for every user of that constant at once.
 */
public interface Intents {
    /**
     * Every value here is distinct from every other, so no two constants name the same entry.
     */
    String INTENT_MODE_TO_SEE = "modeToSee";
    String INTENT_DEVICE_SUB_TYPE = "deviceSubType";
    String INTENT_DEVICE_TYPE = "deviceType";
    String INTENT_I2G_SUB_TYPE = "i2gSubType";
    String INTENT_USER_ID = "userId";
    String INTENT_PLACE_OID = "placeOid";
    String INTENT_PLACE_TYPE = "placeType";
    String INTENT_PLACE_NAME = "placeName";
    String INTENT_IS_ASSISTANCE = "isAssistance";
    String INTENT_IS_UPDATE = "isUpdate";
    String INTENT_IS_PAIRING = "isPairing";
    String INTENT_DEVICE_URL = "deviceUrl";
    String INTENT_SSID = "ssid";
    String INTENT_MESSAGE = "message";
    String INTENT_BRIDGE_NUMBER = "bridgeNumber";
    String INTENT_PRODUCT_TYPE = "productType";
    String INTENT_SHOW_RETRY = "showRetry";
    String INTENT_NEXT_PROGRESS = "nextProgress";
    String INTENT_LAST_PROGRESS = "lastProgress";
    String INTENT_IS_LAST = "isLast";
    String INTENT_FORCE_FINISH = "forceFinish";
    String INTENT_STEPS = "steps";
    String INTENT_LAST_STEPS = "lastSteps";
    String INTENT_OPEN_URL = "openUrl";
    String INTENT_ADD_NEW_DEVICE = "addNewDevice";
    String INTENT_SELECTED_EMPTY_PLACE = "selectedEmptyPlace";
    String INTENT_TARIFF_MODE = "tariffMode";
    /**
     * Its value differs from the constant name and is distinct from pairingType, which
     * INTENT_PAIRING_TYPE uses.
     */
    String INTENT_QR_CODE_PAIRING_TYPE = "newPairingType";
    String INTENT_CURRENT_SSID = "currentSSID";
    String INTENT_PAIRING_TYPE = "pairingType";
    String INTENT_SUCCESS = "success";
    String INTENT_WIFI_OPERATION = "wifiOperation";
    String INTENT_PAIRING_ERROR = "pairingError";
    String INTENT_WIFI_PROCESS = "wifiProcess";
    String INTENT_PAIRING_ERROR_IMAGE = "pairingErrorImage";
    String INTENT_EMAIL = "email";
    String INTENT_PASSWORD = "password";
    String INTENT_CAN_GO_BACK = "canGoBack";
    String INTENT_UPDATE_WIFI = "updateWifi";
    String INTENT_PAGER_POSITION = "pagerPosition";
    String INTENT_TIME_SLOT = "timeSlot";
    String INTENT_PAC_EDIT_INDEX = "pacEditIndex";
    String INTENT_COUNT = "count";
    /**
     * This key differs from deviceUrl only by the final s.
     */
    String INTENT_DEVICE_URLS = "deviceUrls";
    String INTENT_IS_SCHEDULED_ABSENCE = "isScheduledAbsence";
    String INTENT_FINISH_ACTIVITY = "finishActivity";
    /**
     * The value drops the tariff part of the name.
     */
    String INTENT_TARIFF_IS_FULL_HOURS = "isFullHours";
    String INTENT_PROGRESS_STATUS = "progressStatus";
    String INTENT_FROM_EDITION = "fromEdition";
    String INTENT_OPEN_TUTORIAL = "openTutorial";
    String INTENT_SINGLE_TUTORIAL = "singleTutorial";
    String INTENT_TUTORIALS = "tutorials";
    String INTENT_VENTIL_PROGRAM = "ventilProgram";
    String INTENT_USED_PLACE_CREATION = "usedPlaceCreation";
    String INTENT_CREATE_ACCOUNT = "createAccount";
    String INTENT_CONSUMPTION_TYPE = "consumptionType";
    String INTENT_SELECTED_DAY = "selectedDay";
    /**
     * The value carries an enable prefix that the name lacks.
     */
    String INTENT_SLOT_CLICK = "enableSlotClick";
    String INTENT_SEE_ACTUAL_DAY = "seeActualDay";
    String INTENT_SEE_WEEK_VIEW = "seeWeekView";
    /**
     * The value is seeProgDetails, not seeDetails.
     */
    String INTENT_SEE_DETAILS = "seeProgDetails";
    String INTENT_SELECTED_DAY_FROM_USER = "selectedDayFromUser";
    String INTENT_SELECT_DEVICE = "selectDevice";
    String INTENT_EDIT_PROFILE = "editProfile";
}
