/*
 * Fetches album pages and audio lists over GET with the inherited requester and parses the JSON
 * with gson, returning null when the request yields null.
 */
package unnamed;

import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumResponse;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudioResponse;

public class CrazyEnglishApi extends ApiClient {

    public CrazyEnglishAlbumResponse getAlbumPage(String stage, int start, int length) {
        CrazyEnglishAlbumResponse response = null;

        // The stage is URL-encoded, while the numeric paging values are appended as they are.
        stage = AppUtils.urlEncode(stage);
        String url = baseUrl + "/phone/ce/page.json?stage=" + stage + "&start=" + start + "&length=" + length;
        String result = requester.get(url);

        if (result != null) {
            response = gson.fromJson(result, CrazyEnglishAlbumResponse.class);
        }
        return response;
    }

    public CrazyEnglishAudioResponse getAudioList(String ceId, int start, int length) {
        CrazyEnglishAudioResponse response = null;
        ceId = AppUtils.urlEncode(ceId);
        // Only the encoded album id goes into the query; start and length are not added to the
        // URL.
        String url = baseUrl + "/phone/ce/listAudio.json?crazyEnglishId=" + ceId;
        String result = requester.get(url);
        if (result != null) {
            response = gson.fromJson(result, CrazyEnglishAudioResponse.class);
        }
        return response;
    }
}
