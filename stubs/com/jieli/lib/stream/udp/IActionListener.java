package com.jieli.lib.stream.udp;

/**
 * Stand-in for the JieLi streaming SDK's IActionListener: result callback of an asynchronous job.
 */
public interface IActionListener<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}
