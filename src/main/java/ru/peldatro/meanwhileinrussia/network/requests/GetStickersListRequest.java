/*
 * Fetches the sticker sets with images in the size chosen by Utils.getImageSize and returns the
 * service result unchanged.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import ru.peldatro.meanwhileinrussia.models.stickers.Stickers;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class GetStickersListRequest extends BaseRequest<Stickers> {

    public GetStickersListRequest() {
        super(Stickers.class);
    }

    @Override
    public Stickers loadDataFromNetwork() throws Exception {
        String imageSize = Utils.getImageSize();
        return getService().getStickers(getToken(), imageSize);
    }
}
