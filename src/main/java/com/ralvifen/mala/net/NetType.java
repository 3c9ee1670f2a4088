/*
 * Resolves the HTTP and TCP server addresses on each configNet call and writes them into
 * Constants. The same shared instance is returned whatever context is passed.
 */
package com.ralvifen.mala.net;

import android.content.Context;

import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

/**
 * 配置服务器地址: 向分配服务器(功能0001, type=H,S)询问HTTP服务器和TCP服务器,
 * 先问NetConn.getServer(), 不成再问getServer_second(), 都不成或缺项时用Constants.DEFAULT_*。
 * 分配服务器的回复(XML, 与其他接口一样status为1表示成功):
 * <root><status>1</status><http_url>http://host:port/tuke_mala/port.do</http_url>
 * <socket_url>host</socket_url><server_port>20010</server_port></root>
 */
public class NetType {

	private static NetType netType = new NetType();

	public static NetType getNetType(Context ctx) {
		return netType;
	}

	public synchronized void configNet() {
		Hashtable ha = ask(NetConn.getServer());
		if (ha == null) {
			ha = ask(NetConn.getServer_second());
		}
		// Neither server succeeded, so an empty table sends every field to its default below.
		if (ha == null) {
			ha = new Hashtable();
		}
		String http = Util.getUnNull(ha.get("http_url"));
		String socket = Util.getUnNull(ha.get("socket_url"));
		int port = Util.toInt(ha.get("server_port"));
		Constants.HTTP_URL = Util.isNull(http) ? Constants.DEFAULT_HTTP_URL : http;
		Constants.SOCKET_URL = Util.isNull(socket) ? Constants.DEFAULT_SOCKET_URL : socket;
		// A port of 0 or less uses the default port.
		Constants.Server_PORT = port > 0 ? port : Constants.DEFAULT_SERVER_PORT;
	}

	/**
	 * 成功(status为1)时返回回复的各项, 否则null
	 */
	private Hashtable ask(String url) {
		Hashtable ha = new Hashtable();
		Util.parseXml(NetConnection.getHtml(url, "utf-8"), ha);
		// Any status other than 1 makes configNet try the next server.
		return Util.toInt(ha.get("status")) == 1 ? ha : null;
	}
}
