/*
 * Submits a phone number without an auth token. Success is reported only when the server replies
 * 204; any other status gives false.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import retrofit.client.Response;

public class SendPhoneNumberRequest extends BaseRequest<Boolean> {

    private String mPhoneNumber;

    public SendPhoneNumberRequest(String phoneNumber) {
        super(Boolean.class);
        mPhoneNumber = phoneNumber;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        Response response = getService().sendPhoneNumber(mPhoneNumber);
        return (response.getStatus() == 204);
    }
}
