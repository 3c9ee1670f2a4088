/*
 * Holds one message that MessageDispatcher.dispatch hands to every registered listener: a type, a
 * result code, an int parameter, two string parameters and an arbitrary payload, all public and
 * mutable.
 */
package com.galmeto.meshow.util;

/**
 * <pre>
 * 文件名称: AppMessage
 * 文件描述: 封装消息的对象
 * </pre>
 * 
 */
public final class AppMessage {
	public int messageType;
	public int resultCode;
	public int intParam;
	public String stringParamH;
	public String stringParamL;
	public Object data;

	public AppMessage(int messageType, int resultCode, int intParam, String stringParamH, String stringParamL, Object data) {
		this.messageType = messageType;
		this.resultCode = resultCode;
		this.intParam = intParam;
		this.stringParamH = stringParamH;
		this.stringParamL = stringParamL;
		this.data = data;
	}

	@Override
    public final String toString() {
	    // The labels differ from the field names, so "rc" is resultCode and "miLParam" is intParam
	    // when reading this output.
	    return "AppMessage [mMessageType=" + messageType + ", rc=" + resultCode + ", miLParam=" + intParam
	            + ", mstrHParam=" + stringParamH + ", mstrLParam=" + stringParamL + ", mData=" + data
	            + "]";
    }
}
