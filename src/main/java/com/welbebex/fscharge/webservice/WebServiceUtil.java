package com.welbebex.fscharge.webservice;

import com.welbebex.fscharge.BuildConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The app's shared state: the server address, the logged-in user and the loaded home data.
 */
public class WebServiceUtil {
	// MainActivity replaces both with the server setting saved by IPSetActivity.
	public static String IP = BuildConfig.HTTP_BASE;
	public static String UPDATE_APP_URL = IP + "update.xml";

	public static String phone;
	public static String token;
	public static String city;
	public static String consume;
	public static String station_charge_state;
	public static String device_id;
	public static boolean isUpdate = false;

	public static List<String> bannersList;
	public static String adboard;
	public static List<String> newsList;

	// No location service is linked, so searches start from the centre of the default city.
	public static double lat = 39.9087;
	public static double lng = 116.3975;

	public static int pageSize = 10;

	/**
	 * The device's first non-loopback IPv4 address, or null when it has no network.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
