/*
 * Sends app analytics to Flurry. Each public method maps one user action or purchase to a fixed
 * event name. Methods that carry data pass one name/value pair through sendEventWithParameter,
 * which wraps it in a map. Only textEditingEvent hands back whether Flurry recorded the event;
 * every other method drops that result.
 */
package com.peldatec.chinascanandtranslate.utils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.HashMap;
import java.util.Map;

public class EventsUtils
{

    /**
     * Event names for successful purchases. purchaseEvent accepts any of these as its event
     * argument and adds the product id under the parameter name product_id.
     */
    public static final String PURCHASE_DAILY_2 = "Purchase_daily_2_success";
    public static final String PURCHASE_DAILY_1 = "Purchase_daily_1_success";
    public static final String PURCHASE_SETTINGS = "Purchase_settings_success";
    public static final String PURCHASE_DECK = "Purchase_deck_success";
    public static final String PURCHASE_ON_START = "Purchase_sn_start_success";
    public static final String PURCHASE_GDPR = "GDPR_purchase_success";

    public static final String PURCHASE_5_TRIES = "purchase_5_tries";


    public static void purchaseEvent(String event, String productId)
    {
        sendEventWithParameter(event, "product_id", productId);
    }

    public static void shareEvent()
    {
        FlurryAgent.logEvent("Sharing");
    }

    public static void helpOpenEvent()
    {
        FlurryAgent.logEvent("Help");
    }

    public static void recognitionEvent(String languageName)
    {
        sendEventWithParameter("Recognition", "Language_name", languageName);
    }

    public static void translateEvent(String languageName)
    {
        sendEventWithParameter("Translate", "Language_name", languageName);
    }

    public static void lingvanexTranslateErrorEvent(String errorMessage)
    {
        sendEventWithParameter("LingvanexTranslateError", "ErrorMessage", errorMessage);
    }

    public static void googleTranslateErrorEvent()
    {
        FlurryAgent.logEvent("GoogleTranslateError");
    }

    /**
     * The returned flag is the result of sendEventWithParameter, so callers can tell whether
     * Flurry actually recorded the editing event.
     */
    public static boolean textEditingEvent(String languageName)
    {
        return sendEventWithParameter("Text_editing", "Language_name", languageName);
    }

    public static void cropColorChangedEvent(String newColorName)
    {
        sendEventWithParameter("Crop_color_changed", "Color_name", newColorName);
    }

    /**
     * The float is sent as text, so the default rate 0.5F arrives at Flurry as "0.5".
     */
    public static void speechRateEvent(float newValue)
    {
        sendEventWithParameter("Speech_rate", "Speed", String.valueOf(newValue));
    }

    public static void textSizeEvent(int newValue)
    {
        sendEventWithParameter("Text_size", "Value", String.valueOf(newValue));
    }

    /**
     * Builds a one-entry map so Flurry stores the value as an event parameter. It returns true
     * only when Flurry reports kFlurryEventRecorded; any other status gives false.
     */
    private static boolean sendEventWithParameter(String event, String parameterName, String parameterValue)
    {
        Map<String, String> params = new HashMap<>();
        params.put(parameterName, parameterValue);
        return FlurryAgent.logEvent(event, params) == FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
