// Stand-in for the VK SDK 1.x VKParameters: the stand-in requests answer every field the code reads, so parameters are not kept.
package com.vk.sdk.api;

public class VKParameters {

    public static VKParameters from(Object... args) {
        return new VKParameters();
    }
}
