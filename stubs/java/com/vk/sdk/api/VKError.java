// Stand-in for the VK SDK 1.x VKError.
package com.vk.sdk.api;

public class VKError {

    public String errorMessage;
}
