/*
 * Stands in for the JavaScript side of cordova.exec. Every PluginResult the plugin sends lands in
 * results, in arrival order, and nothing reaches a web view. event turns a result into one
 * comparable string: the eventName of a JSON result, the raw text of a string result, or the
 * message of any other type. The tests compare events() lists and read fields through json(index).
 */
package com.beltatra.ygoth;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The web page's side of the plugin: a callback that records what the plugin sends back.
 */
public class Page extends CallbackContext {

    /**
     * Public and mutable so tests can clear it between steps and read keep-callback and status
     * flags directly.
     */
    public final List<PluginResult> results = new ArrayList<PluginResult>();

    public Page() {
        // No web view is passed because sendPluginResult below never forwards anything.
        super("page", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    /**
     * The event name of a JSON result, else the result's own text.
     */
    public static String event(PluginResult result) {
        try {
            if (result.getMessageType() == PluginResult.MESSAGE_TYPE_JSON) {
                // A JSON result without an eventName key, or with bad JSON, raises an
                // IllegalStateException here rather than yielding a string.
                return new JSONObject(result.getMessage()).getString("eventName");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // String results give their unquoted text, for example the "OK" acknowledgements; other
        // types such as numbers give their message text, such as "0".
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                ? result.getStrMessage() : result.getMessage();
    }

    public List<String> events() {
        List<String> events = new ArrayList<String>();
        for (PluginResult result : results) {
            events.add(event(result));
        }
        return events;
    }

    public JSONObject json(int index) throws JSONException {
        // Works only for results whose message is a JSON object; an index beyond the list throws
        // IndexOutOfBoundsException.
        return new JSONObject(results.get(index).getMessage());
    }
}
