package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the JieLi streaming SDK's ICommandApi: the command client's contract, as
 * com.fh.util.UdpClintInplC implements it.
 */
public interface ICommandApi {
    void createClient(String host, int port);

    void closeClient();

    void sendCommand(String id, String cmd, String... params);
}
