package com.telrania.superpowerseffects.photomontages.presenter;

import com.telrania.superpowerseffects.photomontages.pojo.MoreAppsPOJO;

import java.util.ArrayList;

/**
 * Receives the more-apps list once LoadMoreApps has fetched and parsed it.
 */
public interface ExitAppsLoadingFinishedListener {
    void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsList);
}
