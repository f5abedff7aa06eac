/*
 * Submits an SMS code together with its phone number, without a token, and returns the User that
 * the service yields.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import ru.peldatro.meanwhileinrussia.models.user.User;

public class SendSmsCodeRequest extends BaseRequest<User> {

    private String mPhoneNumber;
    private String mCode;

    /**
     * The code comes before the phone number here, the same order as in the service call.
     */
    public SendSmsCodeRequest(String code, String phoneNumber) {
        super(User.class);
        mPhoneNumber = phoneNumber;
        mCode = code;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        return getService().sendSmsCode(mCode, mPhoneNumber);
    }
}
