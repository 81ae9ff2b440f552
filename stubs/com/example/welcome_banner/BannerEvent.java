// Stand-in for the maker's welcome-banner ad module (com.example.welcome_banner): no registry serves it.
package com.example.welcome_banner;

/**
 * Posted on EventBus when the banner is done: type TYPE_CLOSE when it timed out or was skipped,
 * TYPE_WEB with the banner's url when it was tapped.
 */
public class BannerEvent {

    public static final int TYPE_CLOSE = 0;
    public static final int TYPE_WEB = 5;

    private final int type;
    private final String url;

    public BannerEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
