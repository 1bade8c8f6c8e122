package com.pritelor.core.pojo;

/**
 * A friend on the social network that share my schedule goes through; id is the network's id.
 */
public class Friend {
    public final String id;
    public final String name;
    public final String thumbUrl;
    public final String picUrl;

    public Friend(String id, String name, String thumbUrl, String picUrl) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.picUrl = picUrl;
    }
}
