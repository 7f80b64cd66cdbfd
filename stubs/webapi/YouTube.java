// Stand-in for the parts of YouTube Data API v3 the app calls (playlistItems, search, videos),
// answering from the JSON file named by System property "webapi.youtube":
// {"videos": {"<id>": {"title", "publishedAt", "duration", "channelId"?, "thumbnail"?}},
//  "playlists": {"<playlistId>": ["<id>", ...]}}
package webapi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class YouTube {

    private static JSONObject data() throws Exception {
        return WebApi.load("webapi.youtube", "stubs/data/youtube.json");
    }

    /** The playlist's videos in playlist order; an unknown playlist has none. */
    static String playlistItems(Map<String, String> query) throws Exception {
        JSONObject data = data();
        // An unknown playlist gives an empty page here, where YouTube answers 404
        // playlistNotFound.
        JSONArray ids = data.getJSONObject("playlists").optJSONArray(query.get("playlistId"));
        List<String> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(ids.getString(i));
        }
        return page(list, data.getJSONObject("videos"), query, true);
    }

    /**
     * Videos of channelId (if given) whose title holds every word of q (if given), case
     * ignored, newest first (the app asks order=date).
     */
    static String search(Map<String, String> query) throws Exception {
        final JSONObject videos = data().getJSONObject("videos");
        String channelId = query.get("channelId");
        String[] words = query.containsKey("q") ? query.get("q").toLowerCase().split("\\s+") : new String[0];
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = videos.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject video = videos.getJSONObject(id);
            boolean match = channelId == null || channelId.equals(video.optString("channelId"));
            for (String word : words) {
                match = match && video.getString("title").toLowerCase().contains(word);
            }
            if (match) {
                list.add(id);
            }
        }
        list.sort((a, b) -> videos.optJSONObject(b).optString("publishedAt").compareTo(videos.optJSONObject(a).optString("publishedAt")));
        return page(list, videos, query, false);
    }

    /** contentDetails.duration of each id in the comma list, in the order asked; unknown and empty ids are left out. */
    static String videos(Map<String, String> query) throws Exception {
        JSONObject videos = data().getJSONObject("videos");
        JSONArray items = new JSONArray();
        for (String id : query.getOrDefault("id", "").split(",")) {
            JSONObject video = videos.optJSONObject(id);
            if (video != null) {
                // Each item carries only contentDetails.duration, without the id YouTube puts on
                // every item.
                items.put(new JSONObject().put("contentDetails", new JSONObject().put("duration", video.getString("duration"))));
            }
        }
        return new JSONObject().put("pageInfo", new JSONObject().put("totalResults", items.length())).put("items", items).toString();
    }

    /**
     * One page of maxResults (default 5) from index pageToken (empty: 0); nextPageToken, the
     * next start index, only when more items remain.
     */
    private static String page(List<String> ids, JSONObject videos, Map<String, String> query, boolean playlist) throws JSONException {
        String token = query.getOrDefault("pageToken", "");
        // pageToken here is a plain start index, unlike YouTube's opaque tokens.
        int start = token.isEmpty() ? 0 : Integer.parseInt(token);
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(ids.size(), start + max); i++) {
            String id = ids.get(i);
            JSONObject video = videos.getJSONObject(id);
            JSONObject thumbnails = new JSONObject().put("medium", new JSONObject().put("url", video.optString("thumbnail", "https://img.example/vi/" + id + ".jpg")));
            JSONObject snippet = new JSONObject().put("title", video.getString("title")).put("publishedAt", video.getString("publishedAt")).put("thumbnails", thumbnails);
            JSONObject videoId = new JSONObject().put("videoId", id);
            items.put(playlist ? new JSONObject().put("snippet", snippet.put("resourceId", videoId)) : new JSONObject().put("id", videoId).put("snippet", snippet));
        }
        JSONObject answer = new JSONObject().put("pageInfo", new JSONObject().put("totalResults", ids.size())).put("items", items);
        if (start + max < ids.size()) {
            answer.put("nextPageToken", String.valueOf(start + max));
        }
        return answer.toString();
    }
}
