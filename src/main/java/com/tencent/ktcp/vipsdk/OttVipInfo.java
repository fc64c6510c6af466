/*
 * Holds one membership entry, filled from each element of the server's vipInfos array.
 */
package com.tencent.ktcp.vipsdk;

public class OttVipInfo {
    /**业务ID*/
    public int vipBid = 0;
    /**是否是VIP*/
    public int isVip = 0;
    public int isLost = 0;
    /**开始时间*/
    public long startTime;
    /**过期时间*/
    public long endTime;
}
