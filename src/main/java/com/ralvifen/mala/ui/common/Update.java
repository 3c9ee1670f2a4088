/*
 * Checks a server for a newer app version and sends the answer back to the UI. getUpdate hands out
 * one shared instance. update() optionally shows a note, then a background thread downloads an XML
 * reply, reads update_able, prompt and update_url, and posts a message code to mHandler. The
 * handler reacts on the thread that built the instance, either opening UpdateActivity with the
 * prompt and URL or showing a result note.
 */
package com.ralvifen.mala.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.UpdateActivity;
import com.ralvifen.mala.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Update
{
	/**
	 * These byte codes travel as Message.what between the worker thread and mHandler, so each one
	 * must stay distinct.
	 */
	public static final byte UPDATE_NO = 3;
	public static final byte UPDATE_SUC = 4;
	public static final byte UPDATE_FAIL = 5;
	public static final byte UPDATE_HAS = 2;
	private Dialog mProgressDlg;
	private Context context;
	private boolean showinfo = false;// 是否提示

	private static Update update;

	public static Update getUpdate(Context ctx, Dialog mp, boolean showinfo)
	{
		// The cached instance is replaced only when showinfo differs. Otherwise it is kept and
		// given the context and dialog passed in.
		if (update == null || update.showinfo != showinfo)
			update = new Update(ctx, mp, showinfo);
		else
		{
			update.context = ctx;
			update.mProgressDlg = mp;
		}
		return update;
	}

	private Update(Context ctx, Dialog mp, boolean showinfo)
	{
		this.context = ctx;
		this.mProgressDlg = mp;
		this.showinfo = showinfo;
	}

	public boolean isShowinfo()
	{
		return showinfo;
	}

	public void setShowinfo(boolean showinfo)
	{
		this.showinfo = showinfo;
	}

	public void update()
	{
		if (isShowinfo())
			Util.unConfirmMsg(context, "正在检测新版本，请稍候...   " );

		new Thread(new Runnable()
		{

			public void run()
			{
				String xml = NetConnection.getHtml(NetConn.upDate(), "utf-8");
				// If Util.isNull judges the reply empty, no message is posted at all, so the user
				// gets no answer even when showinfo is set.
				boolean z = Util.isNull(xml);
				try
				{
					if (!z)
					{
						InputStream inStream = new ByteArrayInputStream(xml.getBytes());

						// 得到DocumentBuilderFactory对象
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// 禁止DOCTYPE，防止外部实体注入
						try
						{
							// A parser that does not know this feature throws
							// ParserConfigurationException, which is swallowed so that the version
							// check still runs.
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored)
						{
						}
						// 得到DocumentBuilder对象
						DocumentBuilder builder = factory.newDocumentBuilder();
						// 得到Document
						Document dom = builder.parse(inStream);
						// 得到文档根元素
						Element root = dom.getDocumentElement();
						// Any update_able that does not convert to 1, for example 0, counts as no
						// update, and that answer is posted only when showinfo is set; a missing
						// update_url is posted as UPDATE_FAIL whatever showinfo is.
						if (Util.toInt(Util.getValue(root, "update_able")) != 1)
						{
							if (isShowinfo())
								Util.setMsg(mHandler, "info", null, UPDATE_NO);
						} else
						{
							String note = Util.getValue(root, "prompt");
							if (Util.isNull(note))
								note = "检测到新版本，是否立即升级";

							String url = Util.getValue(root, "update_url");

							if (!Util.isNull(url))
							{
								Message msg = mHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("msg", note);
								b.putString("url", url);
								msg.setData(b);
								msg.what = UPDATE_HAS;
								mHandler.sendMessage(msg);
							} else
							{
								Util.setMsg(mHandler, "info", null, UPDATE_FAIL);
							}
						}

						inStream.close();
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					Util.setMsg(mHandler, "info", null, UPDATE_FAIL);
				}

			}
		}).start();

	}

	/**
	 * Created in the field initializer with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread that constructed this Update; that thread needs a Looper for the
	 * messages to be handled.
	 */
	Handler mHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case UPDATE_HAS:
				try
				{
					Bundle bd = msg.getData();
					String note = bd.getString("msg");
					String url = bd.getString("url");
					Bundle bdi = new Bundle();
					bdi.putString("msg", note);
					bdi.putString("url", url);
					Intent it = new Intent(context, UpdateActivity.class);
					it.putExtras(bdi);
					// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not
					// itself an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} catch (Exception e)
				{
					e.printStackTrace();
					Util.unConfirmMsg(context, "升级失败!");
				}
				break;
			case UPDATE_NO:
				if (isShowinfo())
				{
					Util.unConfirmMsg(context, "已经是最新版本！");
				}
				break;
			case UPDATE_SUC:
				// UPDATE_SUC and UPDATE_FAIL dismiss mProgressDlg first, so a dialog must have
				// been passed to getUpdate before either code arrives; UPDATE_SUC also casts the
				// context to Activity in order to finish it.
				mProgressDlg.dismiss();
				Util.unConfirmMsg(context, "升级成功!");
				((Activity) context).finish();
				break;
			case UPDATE_FAIL:
				mProgressDlg.dismiss();
				Util.unConfirmMsg(context, "升级失败!");
				break;
			}
			super.handleMessage(msg);
		}
	};

}
