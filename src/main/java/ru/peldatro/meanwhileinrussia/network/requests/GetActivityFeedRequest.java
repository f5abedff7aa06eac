/*
 * Loads one page of the activity feed and maps the HTTP status to a result: 204 yields an empty
 * ActivityFeed, and 200 parses the body with Gson.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

import ru.peldatro.meanwhileinrussia.models.activity_feed.ActivityFeed;

public class GetActivityFeedRequest extends BaseRequest<ActivityFeed> {

    private int pageNumber;

    public GetActivityFeedRequest(int pageNumber) {
        super(ActivityFeed.class);
        this.pageNumber = pageNumber;
    }

    @Override
    public ActivityFeed loadDataFromNetwork() throws Exception {
        ActivityFeed feed = null;
        Response response = getService().getActivityFeed(getToken(), pageNumber);
        // Any other status, or a body that cannot be read or parsed, leaves feed null. A null
        // result therefore means a failed load, while an empty object means there was no content.
        switch (response.getStatus()) {
            case 204:
                feed = new ActivityFeed();
                break;
            case 200:
                try {
                    String result = IOUtils.toString(response.getBody().in());
                    feed = new Gson().fromJson(result, ActivityFeed.class);
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
        return feed;
    }
}
