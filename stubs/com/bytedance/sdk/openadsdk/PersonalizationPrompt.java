// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk, not served): the personalised-ads prompt
// shown in a dislike dialog.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
