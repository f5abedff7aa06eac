package ru.peldatro.meanwhileinrussia.models.posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <li>{@code user_can_pay} - User can pay only if flag is true</li>
 * <li>{@code count_user_within_circle} - How many users will get push after payment</li>
 * <li>{@code user_status} - Status of user. Actual information about the current user that prepare to pay</li>
 */
public class PaidPush {

    @Expose
    @SerializedName("user_can_pay")
    private boolean canUserPay;

    @Expose
    @SerializedName("count_user_within_circle")
    private int userCountCanGetPush;

    @Expose
    @SerializedName("user_status")
    private PushUserInfo userInfo;

    /**
     * Server flag. The count below is how many users would receive the push after payment.
     */
    public boolean isUserCanPay() {
        return canUserPay;
    }

    public void setUserCanPay(boolean isUserCanPay) {
        canUserPay = isUserCanPay;
    }

    public int getUserCountCanGetPush() {
        return userCountCanGetPush;
    }

    public void setUserCountCanGetPush(int userCountCanGetPush) {
        this.userCountCanGetPush = userCountCanGetPush;
    }

    /**
     * These three getters need "user_status" in the JSON. They throw NullPointerException when it
     * is absent.
     */
    public UserPaymentType getUserPaymentType() {
        return userInfo.getUserPaymentType();
    }

    public String getGoodsSku() {
        return userInfo.getGoodsSku();
    }

    public int getPushesAmount() {
        // This reads the inner field directly and gives the same value as
        // PushUserInfo.getPushesAmount.
        return userInfo.pushesAmount;
    }

    private class PushUserInfo {
        /**
         * id=4 - Business User
         * any other id - Simple User
         */
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("goods_sku")
        private String goodsSku;

        @Expose
        @SerializedName("number_access_push")
        private int pushesAmount;

        /**
         * This has no Expose annotation and is not read from JSON. It is recomputed from id on
         * every call.
         */
        private UserPaymentType userPaymentType;

        public UserPaymentType getUserPaymentType() {
            // Only id "4" maps to BUSINESS_USER, and every other id to SIMPLE_USER. A null id
            // throws NullPointerException.
            if (id.equalsIgnoreCase("4")) {
                userPaymentType = UserPaymentType.BUSINESS_USER;
            }
            else {
                userPaymentType = UserPaymentType.SIMPLE_USER;
            }
            return userPaymentType;
        }

        public String getGoodsSku() {
            return goodsSku;
        }

        public int getPushesAmount() {
            return pushesAmount;
        }
    }

    public enum UserPaymentType {
        SIMPLE_USER,
        BUSINESS_USER
    }

}
