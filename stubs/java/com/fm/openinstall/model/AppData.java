// Stand-in for the OpenInstall SDK, written for this project: install or wake-up parameters
// (channel, and the custom data as a JSON string, "" when there is none).
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel == null ? "" : channel;
        this.data = data == null ? "" : data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
