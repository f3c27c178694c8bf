/*
 * Turns JSON response strings into lists of model objects. Each method parses the string as an
 * object and reads one named array. Every element is mapped field by field into a new item, added
 * in array order. A JSONException from malformed text, a missing array or a missing field stops
 * parsing, and the method returns whatever items were added before it. An empty result can
 * therefore mean either an empty array or unreadable input.
 */
package com.valviza.talklive.util;

import com.valviza.talklive.model.AgentItem;
import com.valviza.talklive.model.AstrologerItem;
import com.valviza.talklive.model.Broadcast;
import com.valviza.talklive.model.PlanItem;
import com.valviza.talklive.model.RateItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {

    public static ArrayList<AstrologerItem> parseAstrologers(String jsonString) {
        ArrayList<AstrologerItem> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("astrologers");
            for (int i=0; i<array.length(); i++) {
                // getString throws when a key is absent and turns non-string values into text, so
                // a numeric minuteValue of 25 becomes "25"; keys are case-sensitive and must match
                // exactly, including "imageURl".
                JSONObject jsonObject = array.getJSONObject(i);
                AstrologerItem item = new AstrologerItem();
                item.setId(jsonObject.getString("astrologerId"));
                item.setTempleName(jsonObject.getString("templename"));
                item.setName(jsonObject.getString("name"));
                item.setBio(jsonObject.getString("poojabio"));
                item.setPhoto(jsonObject.getString("imageURl"));
                item.setStatus(jsonObject.getString("status"));
                item.setPrice(jsonObject.getString("minuteValue"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

    public static ArrayList<AgentItem> parseAgents(String jsonString) {
        ArrayList<AgentItem> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("agents");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                AgentItem item = new AgentItem();
                item.setId(jsonObject.getString("agentId"));
                item.setName(jsonObject.getString("name"));
                item.setPhoto(jsonObject.getString("imageURl"));
                item.setStatus(jsonObject.getString("status"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

    public static ArrayList<Broadcast> parseBroadcasts(String jsonString) {
        ArrayList<Broadcast> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("broadcasts");
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Broadcast item = new Broadcast();
                item.setBroadcastId(jsonObject.getString("broadcastID"));
                item.setName(jsonObject.getString("broadcastName"));
                item.setStatus(jsonObject.getString("status"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

    /**
     * Reuses AgentItem for call log entries and stores their fields in its setters by position:
     * startTime as id, callCost as name, duration as photo, serviceType as status and callType as
     * price. Code that reads these items must use this same mapping.
     */
    public static ArrayList<AgentItem> parseCallLogs(String jsonString) {
        ArrayList<AgentItem> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("callLogs");
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                AgentItem item = new AgentItem();
                item.setId(jsonObject.getString("startTime"));
                item.setName(jsonObject.getString("callCost"));
                item.setPhoto(jsonObject.getString("duration"));
                item.setStatus(jsonObject.getString("serviceType"));
                item.setPrice(jsonObject.getString("callType"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

    public static ArrayList<PlanItem> parsePackages(String jsonString) {
        ArrayList<PlanItem> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("packages");
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                PlanItem item = new PlanItem();
                // The package id goes into the description and the package name into the title, so
                // a PlanItem's description holds an identifier rather than prose.
                item.setDescription(jsonObject.getString("packageId"));
                item.setPrice(jsonObject.getString("amount"));
                item.setCredits(jsonObject.getString("credits"));
                item.setTitle(jsonObject.getString("name"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

    public static ArrayList<RateItem> parseSubscriptions(String jsonString) {
        ArrayList<RateItem> _list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONArray array = object.getJSONArray("subscriptions");
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                RateItem item = new RateItem();
                // The transaction id goes into the id, the amount into the rate, the trimmed
                // transaction date into the description and the status into the title.
                item.setId(jsonObject.getString("transactionId"));
                item.setRate(jsonObject.getString("amount"));
                // Keeps only the first ten characters of the date text. A shorter value throws
                // StringIndexOutOfBoundsException, which is not a JSONException, so it is not
                // caught here and leaves the method.
                item.setDescription(jsonObject.getString("transactionDate").substring(0,10));
                item.setTitle(jsonObject.getString("status"));
                _list.add(item);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return _list;
    }

}
