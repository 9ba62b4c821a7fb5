/*
 * Turns a Graph API response listing the user's Facebook groups into UserFacebookGroup objects in
 * StreamingConst's shared group list. The list is replaced with an empty one first, then each
 * entry of the "data" array gives an id, name, privacy, administrator flag and an optional cover
 * picture. UI work goes through runOnUiThread on FloatingPanelActivity.instance, so run can be
 * called from a background thread. The dialog redraws its group list only if its stream-target
 * spinner is at position 2.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import com.facebook.GraphResponse;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.UserFacebookGroup;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.StreamingConst;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FbGroupsLoader implements Runnable {
    /**
     * Dialog whose spinner and group list are updated once parsing succeeds.
     */
    final  FloatingPanelActivity.StreamingistDialog dialog;
    final GraphResponse response;

    FbGroupsLoader(FloatingPanelActivity.StreamingistDialog dialog, GraphResponse response) {
        this.dialog = dialog;
        this.response = response;
    }

    @Override
    public void run() {
        JSONObject jobj = response.getJSONObject();
        // The old groups are dropped before parsing, so a failed parse leaves only the groups read
        // before the failure.
        StreamingConst.Companion.setUserFbGroups(new ArrayList<>());
        // Any missing required field or JSON error ends the loop quietly. Groups added so far stay
        // in the list, and the UI refresh is skipped.
        try {
            JSONArray datas = jobj.getJSONArray("data");
            for (int i=0;i<datas.length();i++) {
                UserFacebookGroup fGroup = new UserFacebookGroup();
                JSONObject item = datas.getJSONObject(i);
                fGroup.setId(item.getString("id"));
                fGroup.setName(item.getString("name"));
                fGroup.setPrivacy(item.getString("privacy"));
                fGroup.setAdministrator(item.getBoolean("administrator"));
                JSONObject cover = null;
                // A group without a "cover" object is still added, just with no picture URL.
                try
                {
                    cover = item.getJSONObject("cover");
                }
                catch (Exception e) {}
                if (cover != null)
                {
                    fGroup.setPictureUrl(cover.getString("source"));
                }
                // Each group is appended as soon as it is built, not in one batch after the loop.
                StreamingConst.Companion.getUserFbGroups().add(fGroup);
            }
            FloatingPanelActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Position 2 of the spinner is the group target; the list is shown only while
                    // that option is selected.
                    if (dialog.streamToOptionSpinner.getSelectedItemPosition() == 2) {
                        dialog.showFbGroupList();
                    }
                }
            });
        }
        catch (Exception e) {

        }
    }
}
