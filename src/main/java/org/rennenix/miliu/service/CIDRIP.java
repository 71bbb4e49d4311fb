/*
 * Holds a dotted IPv4 address with a prefix length and can clear the address's host bits.
 */
package org.rennenix.miliu.service;

import java.util.Locale;

public class CIDRIP  {
    String mIp;
    int len;

    public CIDRIP(String ipWithPrefix){
        String [] ipt = ipWithPrefix.split("/");
        len=Integer.parseInt(ipt[1]);
        mIp=ipt[0];
    }

    public CIDRIP(String ip,String mask){
        mIp=ip;
        long netmask = getInt(mask) + 0x100000000L;
        int lenZeros = 0;
        // 右移,直至有一个'1'了退出
        while ( ((netmask & 0x1) == 0) ){
            lenZeros++;
            netmask = netmask >> 1;
        }

        if(netmask != (0x1FFFFFFFFL >> lenZeros)) {
            len = 32;
        }else{
            len=32-lenZeros;
        }
    }

    public CIDRIP(String address,
                  int prefix_length) {
        len = prefix_length;
        mIp = address;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,"%s/%d",mIp,len);
    }

    public boolean normalise() {
        long ip  = getInt(mIp);
        long new_ip = ip & (0xFFFFFFFFL << (32- len));
        if(new_ip != ip){
            mIp = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (new_ip&0xFF000000 ) >> 24
                    , (new_ip&0xFF0000 ) >> 16
                    , (new_ip & 0xFF00 ) >> 8
                    , (new_ip & 0xFF ) );

            return true;
        }
        return false;
    }
    static  long getInt(String ipaddr) {
        String [] ipt = ipaddr.split("\\.");
        long ip =0;
        // The first octet is parsed as a long so that shifting it by 24 cannot turn negative.
        ip += (Long.parseLong(ipt[0]) << 24);
        ip += (Integer.parseInt(ipt[1]) << 16);
        ip += (Integer.parseInt(ipt[2]) << 8);
        ip+= Integer.parseInt(ipt[3]);
        return ip;
    }

    public long getInt() {
        return getInt(mIp);
    }
}
