/*
 * Nested classes mirror the JSON of a play-url answer so a JSON parser can fill them by field
 * name, which is why the snake_case names must stay as they are. Any level can be null when its
 * key is missing, so callers walk getData, getVideo_list and getVideo_2 with null checks.
 */
package com.evdanix.video.bean;

/**
 * Answer of the LeTV play-url request; data.video_list.video_2.main_url is the base64-encoded
 * download address.
 */
public class LeTVPlayUrlBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private VideoListBean video_list;

        public VideoListBean getVideo_list() {
            return video_list;
        }
    }

    public static class VideoListBean {
        private VideoBean video_2;

        public VideoBean getVideo_2() {
            return video_2;
        }
    }

    public static class VideoBean {
        private String main_url;

        public String getMain_url() {
            return main_url;
        }
    }
}
