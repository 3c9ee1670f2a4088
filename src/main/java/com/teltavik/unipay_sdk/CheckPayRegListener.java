/*
 * Handles the reply to the pay-registration check. It parses the first row of the "checkPayReg"
 * table into a CheckPayReg and stores it on the UniPay instance, then branches on the stored
 * value. A null stream, unparsable data or a null stored result only logs a data failure. HRet 1
 * logs a server failure. Status 0 sets the check flag to "false", and any other status sets it to
 * "true" and shows the other payment choices. Exceptions while parsing or branching are logged and
 * stop handling.
 */
package com.teltavik.unipay_sdk;

import com.teltavik.beans.CheckPayReg;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.wostore.tabledata.DataAdapter;
import com.teltavik.wostore.tabledata.DataUtil;
import com.teltavik.wostore.tabledata.WoRowData;

import java.io.InputStream;
import java.util.Vector;

/**
 * 检查支付名单请求的监听
 */
class CheckPayRegListener implements AsyncMultimode.RequestListener 
{
	final UniPay pay;
	CheckPayRegListener(UniPay pay)
	{
		this.pay = pay;
	}
	@Override
	public void onComplete(InputStream is) 
	{

		if (is == null)
		{
			LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28", "获取数据失败", "true");
		}
		else
		{
			DataAdapter da = pay.getDataFromInputStream(is);
			try
			{
				// Only the first row is read. An empty table makes elementAt throw, and the catch
				// below logs that as a server failure rather than a data failure.
				if (da == null)
				{
					LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28", "获取数据失败", "true");
				}
				else
				{
					// 取得标签值——数据
					Vector<WoRowData> rows = DataUtil.getTableData(da, "checkPayReg").rows;
					// 提取数据
					WoRowData rowdata0 = rows.elementAt(0);
					String imsi = DataUtil.getString(rowdata0, "Imsi");
					int smsUp = DataUtil.getInt(rowdata0, "smsUp");
					int hRet = DataUtil.getInt(rowdata0, "HRet");
					String mdn = DataUtil.getString(rowdata0, "Mdn");
					String passwd = DataUtil.getString(rowdata0, "Passwd");
					int usertype = DataUtil.getInt(rowdata0, "Usertype");
					int status = DataUtil.getInt(rowdata0, "Status");
					UniPay.setCheckPayReg(pay, new CheckPayReg(imsi, mdn, passwd, smsUp, hRet, status, usertype));
				}

				// 根据解析返回的数据，对数据进行分析、校验
				if (UniPay.getCheckPayReg(pay) == null) 
				{
					LogUtils.writeLog_pay(UniPay.getContext(pay), "", "28", "获取数据失败", "true");
				} 
				else 
				{
					// 服务器请求失败
					if (UniPay.getCheckPayReg(pay).getHRet() == 1) 
					{
						LogUtils.writeLog_pay(UniPay.getContext(pay), "", "7", "请求服务器失败", "true");
					} 
					else 
					{
						if (UniPay.getCheckPayReg(pay).getStatus() == 0) 
						{
							UniPay.setCheckPayFlag(pay, "false");
							// A follow-up checkPayReg call runs only when the server sent both a
							// non-empty Mdn and a non-empty Passwd.
							if(!UniPay.getCheckPayReg(pay).getMdn().equals("")&&!UniPay.getCheckPayReg(pay).getPasswd().equals(""))
							{
								UniPay.checkPayReg(pay,UniPay.getCheckPayReg(pay).getMdn(),UniPay.getCheckPayReg(pay).getPasswd());
							}
						} 
						else 
						{
							UniPay.setCheckPayFlag(pay, "true");
							UniPay.showOtherPayChoice(pay);
						}
					}
				}
			}
			catch (Exception e)
			{
				LogUtils.writeLog_pay(UniPay.getContext(pay), "", "7", "服务器请求失败", "false");
			}
		}
	}
	@Override
	public void onError(Exception arg0) 
	{
		// Unlike a bad response, a transport error still goes on to offer the other payment
		// choices.
		LogUtils.writeLog_pay(UniPay.getContext(pay), "", "7", "服务器请求失败", "false");
		UniPay.showOtherPayChoice(pay);
	}
}
