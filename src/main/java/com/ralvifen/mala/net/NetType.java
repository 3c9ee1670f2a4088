package com.ralvifen.mala.net;

import android.content.Context;

import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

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
		Element root = ask(NetConn.getServer());
		if (root == null) {
			root = ask(NetConn.getServer_second());
		}
		String http = root == null ? null : Util.getValue(root, "http_url");
		String socket = root == null ? null : Util.getValue(root, "socket_url");
		int port = root == null ? 0 : Util.toInt(Util.getValue(root, "server_port"));
		Constants.HTTP_URL = Util.isNull(http) ? Constants.DEFAULT_HTTP_URL : http;
		Constants.SOCKET_URL = Util.isNull(socket) ? Constants.DEFAULT_SOCKET_URL : socket;
		Constants.Server_PORT = port > 0 ? port : Constants.DEFAULT_SERVER_PORT;
	}

	/**
	 * 成功(status为1)时返回回复的根元素, 否则null
	 */
	private Element ask(String url) {
		String xml = NetConnection.getHtml(url, "utf-8");
		if (Util.isNull(xml)) {
			return null;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("utf-8"))).getDocumentElement();
			return Util.toInt(Util.getValue(root, "status")) == 1 ? root : null;
		} catch (Exception e) {
			return null;
		}
	}
}
