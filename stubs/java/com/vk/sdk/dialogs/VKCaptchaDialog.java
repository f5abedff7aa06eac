// Stand-in for the VK SDK 1.x VKCaptchaDialog: no captcha is ever asked, so it shows nothing.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
