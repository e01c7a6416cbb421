/*
 * Finds a local IPv4 address by walking the network interfaces and their addresses, falling back
 * to the loopback text.
 */
package net.quatenex.szxy.nx.android.util.pay;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * 支付相关工具
 */
public abstract class PayUtils {

	/** The device's first non-loopback IPv4 address; "127.0.0.1" when it has none. */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null, for example when no interface is configured,
			// so the loop is guarded.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped; the first remaining address in
					// enumeration order wins, even if that interface is down.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// An error listing the interfaces is logged, and the loopback text is returned.
			LogUtils.error(e);
		}
		return "127.0.0.1";
	}
}
