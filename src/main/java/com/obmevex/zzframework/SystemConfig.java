/*
 * All fields are public, static and non-final, so any code can change the protocol, server
 * endpoints, port, timeout and packet header size at run time.
 */
package com.obmevex.zzframework;

public class SystemConfig {
    public static String protocolType = "HTTP";

    public static String HttpServer = "http://203.0.113.1/messageProcessor?";

    public static String SERVERTYPE= "BS";
    public static String APP_TAG = "ZZ_APP";

    public static String ASSERVERADDRESS = "http://www.server.example/accessserver";
    public static String SERVERIP = "203.0.113.2";
    public static int SERVERPORT = 9001;
    public static int NETTIMEOUT = 2000;
    public static int PACKETHEADSIZE = 4;
}
