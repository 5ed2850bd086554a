/* Stand-in for the stats service's log sending strategies (com.baidu.mobstat.SendStrategyEnum). */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
