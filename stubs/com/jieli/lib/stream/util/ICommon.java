package com.jieli.lib.stream.util;

/**
 * Stand-in for the JieLi streaming SDK's ICommon: a constants interface that the app's classes
 * implement; none of its members are used by name, so it holds none.
 */
public interface ICommon {
}
