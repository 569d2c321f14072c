/*
 * Builds article list query urls from the shared base url, fetches them with the shared requester
 * and parses each reply with Gson into ArticleData.
 */
package unnamed;

import com.dalritro.ierp.bean.article.ArticleData;

/**
 * The article service of the article lists: pages of articles by category, and a keyword search.
 * Both calls block, so callers run them off the main thread. Each returns null when the request
 * gives no result.
 */
public class CrazyEnglishManager extends ApiClient {

    /**
     * category goes in as given; start is a row offset.
     */
    public ArticleData getArticlesByCategory(String category, int start, int length) {
        ArticleData data = null;

        // With start 20 and length 10 the query asks for the third page of ten; category is not
        // encoded, so it must already be url-safe.
        String url = baseUrl + "/phone/enjoyreading/listPage.json?category=" + category + "&start=" + start + "&length=" + length;

        String result = requester.get(url);
        if (result != null) {
            data = gson.fromJson(result, ArticleData.class);
        }
        return data;
    }

    /**
     * Only the keyword is URL-encoded. An empty keyword matches every article.
     */
    public ArticleData searchArticles(String keyword, int start, int length) {
        ArticleData data = null;

        // The keyword is encoded before concatenation, so spaces or '&' in it cannot split the
        // query.
        keyword = AppUtils.urlEncode(keyword);
        String url = baseUrl + "/phone/enjoyreading/listPage.json?keyword=" + keyword + "&start=" + start + "&length=" + length;

        String result = requester.get(url);
        if (result != null) {
            data = gson.fromJson(result, ArticleData.class);
        }
        return data;
    }
}
