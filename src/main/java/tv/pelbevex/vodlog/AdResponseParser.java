/*
 * Turns the ad answer text into a list of CategoryNode, three levels deep: nodes, each node's
 * items, and each item's media. The result is all or nothing: a JSONException at any depth clears
 * the list, so a partial parse is never returned. localCached is never read from the JSON and
 * stays 0.
 */
package tv.pelbevex.vodlog;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.pelbevex.been.AdMedia;
import tv.pelbevex.been.CategoryItem;
import tv.pelbevex.been.CategoryNode;

/**
 * Reads the ad answer: a JSON array of {"title", "children":[{"id","type","name","url","items":[media]}]},
 * each medium {"type","url","length","playTime","materialTypeId"} (length and playTime in seconds).
 * Missing strings and lists come out empty, never null; text that is not such an array gives an
 * empty list.
 */
public class AdResponseParser {

    public static List<CategoryNode> parseAdResponse(String response) {
        List<CategoryNode> nodes = new ArrayList<CategoryNode>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the whole parse
                // in the catch.
                JSONObject nodeJson = array.getJSONObject(i);
                CategoryNode node = new CategoryNode();
                node.title = nodeJson.optString("title");
                node.children = new ArrayList<CategoryItem>();
                JSONArray children = nodeJson.optJSONArray("children");
                // optJSONArray returns null when the key is missing or its value is not an array;
                // the null check then leaves an empty list.
                for (int j = 0; children != null && j < children.length(); j++) {
                    JSONObject itemJson = children.getJSONObject(j);
                    CategoryItem item = new CategoryItem();
                    // optInt gives 0 when the key is missing and also reads numeric strings, so
                    // "7" becomes 7.
                    item.id = itemJson.optInt("id");
                    item.type = itemJson.optInt("type");
                    item.name = itemJson.optString("name");
                    item.url = itemJson.optString("url");
                    item.items = new ArrayList<AdMedia>();
                    JSONArray medias = itemJson.optJSONArray("items");
                    for (int k = 0; medias != null && k < medias.length(); k++) {
                        JSONObject mediaJson = medias.getJSONObject(k);
                        AdMedia media = new AdMedia();
                        // optString gives "" for a missing key, which keeps the fields non-null.
                        media.type = mediaJson.optString("type");
                        media.url = mediaJson.optString("url");
                        media.length = mediaJson.optInt("length");
                        media.playTime = mediaJson.optInt("playTime");
                        media.materialTypeId = mediaJson.optInt("materialTypeId");
                        item.items.add(media);
                    }
                    node.children.add(item);
                }
                nodes.add(node);
            }
        } catch (JSONException e) {
            Log.e("AdResponseParser", "parseAdResponse: " + e.getMessage());
            // Discards any nodes added before the failure.
            nodes.clear();
        }
        return nodes;
    }
}
