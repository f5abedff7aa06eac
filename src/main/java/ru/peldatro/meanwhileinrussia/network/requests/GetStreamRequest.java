/*
 * Loads one page of the main post stream. pageNumber and pageCount are passed through as the
 * paging values, and images come in the size from Utils.getImageSize.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import ru.peldatro.meanwhileinrussia.models.posts.Stream;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class GetStreamRequest extends BaseRequest<Stream> {

    private int pageNumber;
    private int pageCount;

    public GetStreamRequest(int pageNumber, int pageCount) {
        super(Stream.class);
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
    }

    @Override
    public Stream loadDataFromNetwork() throws Exception {
        String imageSize = Utils.getImageSize();
        return getService().getStream(getToken(), pageNumber, pageCount, imageSize);
    }
}
