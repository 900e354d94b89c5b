package com.ellevik.txaflyer.map;

/** Where map tiles come from: the URL pattern, the server in it, and the servers to spread over. */
public class MapResourceResult {
    public final String url;
    public final String server;
    public final String[] servers;

    public MapResourceResult(String url, String server, String[] servers) {
        this.url = url;
        this.server = server;
        this.servers = servers;
    }
}
