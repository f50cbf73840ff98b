/*
 * Holds an FTP server address and login, set only in the constructor and read back through
 * getters, as FtpHandlerThread does before connecting and logging in.
 */
package com.fh.util;

/**
 * Where and as whom to log in to an FTP server.
 */
public class FTPLoginInfo {
    private String host;
    private int port;
    private String user;
    private String password;

    public FTPLoginInfo(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
