package com.telrania.superpowerseffects.photomontages.model;

import android.util.Log;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrania.superpowerseffects.photomontages.pojo.MoreAppsPOJO;
import com.telrania.superpowerseffects.photomontages.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.superpowerseffects.photomontages.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a more-apps list: finds the AppXML row with the given refCode, fetches the JSON file it
 * points to and hands the parsed apps to the listener. Nothing is reported when a step fails.
 */
public class LoadMoreApps {
    private static final String TAG = LoadMoreApps.class.getSimpleName();

    public LoadMoreApps(ExitAppsLoadingFinishedListener listener, int refCode) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.whereEqualTo("refCode", refCode);
        query.getFirstInBackground((object, e) -> {
            if (e == null) {
                String url = object.getParseFile("jsonFile").getUrl();
                MyApplication.getInstance().addToRequestQueue(new JsonObjectRequest(url,
                        response -> {
                            try {
                                listener.onLoadingFinished(parse(response));
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        },
                        error -> VolleyLog.d(TAG, "Error: " + error.getMessage())));
            } else {
                Log.d(TAG, "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Joins the iconUrl and appUrl prefixes to each entry's icon and appId, leaving out the same
     * excluded app id as the other more-apps lists.
     */
    private static ArrayList<MoreAppsPOJO> parse(JSONObject response) throws JSONException {
        ArrayList<MoreAppsPOJO> moreApps = new ArrayList<>();
        String iconUrl = response.getString("iconUrl");
        String appUrl = response.getString("appUrl");
        JSONArray promoAds = response.getJSONArray("promoAds");
        for (int i = 0; i < promoAds.length(); i++) {
            JSONObject ad = promoAds.getJSONObject(i);
            String appId = ad.getString("appId");
            if (!appId.equals("com.telrania.imageblureffect.background.editor")) {
                MoreAppsPOJO app = new MoreAppsPOJO();
                app.setName(ad.getString("name"));
                app.setIcon(iconUrl + ad.getString("icon"));
                app.setLink(appUrl + appId);
                moreApps.add(app);
            }
        }
        return moreApps;
    }
}
