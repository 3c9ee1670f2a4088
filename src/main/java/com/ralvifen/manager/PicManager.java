/*
 * Loads bitmaps by looking each one up in four places in turn: an LRU memory cache, a map of weak
 * references, a JPEG file in a temp folder on external storage, and finally the network through
 * HttpManager. Both caches are static and are created by the first getInstance call, so that call
 * has to come before any lookup or store. setHttpBitMap queues a "pic" TaskManager on the
 * ThreadPoolManager. A ThreadManager worker later calls getBitmapPicture and posts the bitmap back
 * to the Handler built here, which hands it to the ImageCallback. init and clean remove old files
 * from the temp folder by age.
 */
package com.ralvifen.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.ralvifen.mala.utils.Util;

public class PicManager { 
	
	/**
	 * Folder name under external storage that holds the temp and download subfolders.
	 */
	public static String root = "kklive";
	
	private static PicManager cache;

	private static int threadCount = 0;
	
	private static LruCache<String, Bitmap> mMemoryCache;
	
	private static HashMap<String,WeakReference<Bitmap>> imageCache;

	public static PicManager getInstance()
	{
		if(cache == null)
		{
			cache = new PicManager();
			// maxMemory is in kilobytes, and half of it becomes the cache budget, so a 65536 KB
			// heap limit gives a 32768 KB cache.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 2;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
			{
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					// Size is counted in kilobytes to match the budget unit: a 100x100 RGB_565
					// bitmap has 200 row bytes, so 200*100/1024 = 19.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
			imageCache = new HashMap<String,WeakReference<Bitmap>>();
		}
		return cache;
	}

	/**
	 * The constructor does all the lookup work, so building one may block on disk or network and
	 * has to run off the UI thread.
	 */
	public class BitmapPicture
	{
		private String url;

		private int position;

		public Bitmap bm;

		public BitmapPicture(String key, String url, int reqWidth, int reqHeight) throws OutOfMemoryError, IOException
		{
			// Cache keys are key and url joined, so the same url under two keys is cached twice.
			bm = getBitmapFromMemCache(key + url);
			if (bm == null)
			{
				bm = getBitmapToImageCache(key + url);
				if (bm == null)
				{
					// A disk hit is returned without being put back into either memory cache.
					bm = loadBitmap(key,url,reqWidth,reqHeight);
					if (bm == null)
					{
						// Only a network result is stored in both caches and written to disk; the
						// network result may still be null, which leaves bm null.
						bm = new HttpManager('i').connectHttpGet(url, reqWidth, reqHeight);
						if(bm != null)
						{
							setBitmapToMemoryCache(key + url, bm);
							setBitmapToImageCache(key + url, new WeakReference<Bitmap>(bm));
							
							saveBitmap(key, url,bm);
						}
					}
				}
			}
		}
		
		public String getUrl()
		{
			return url;
		}
		
		public int getPosition()
		{
			return position;
		}
	}

	public interface ImageCallback
	{
		public void imageLoaded(Bitmap bit, int position);
	}
	
	/**
	 * Handler() created here binds to the calling thread's Looper, so this method must be called
	 * from a thread that has one, and the callback runs on that thread.
	 */
	public void setHttpBitMap(final Context context,final String key,final String url, final int position,int reqWidth, int reqHeight,int priority,final ImageCallback imageCallback)
	{
		final Handler myHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				Bitmap bit = null;
				// A String payload marks an out-of-memory failure in the worker: garbage
				// collection is requested and the callback gets a null bitmap.
				if(msg.obj instanceof String)
				{
					System.gc();
				}else {
					bit = (Bitmap)msg.obj;	
				}
				imageCallback.imageLoaded(bit, position);
			}
		};
		
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		// With a blank url nothing is queued and the callback is never called.
		if (!Util.isBlankOrNull(url))
		{
			TaskManager taskManager = new TaskManager();
			taskManager.setKey(key);
			taskManager.setUrl(url);
			taskManager.setPosition(position);
			taskManager.setWidth(reqWidth);
			taskManager.setHeight(reqHeight);
			taskManager.setTaskType("pic");
			taskManager.setPriority(priority);
			pool.addTask(taskManager,myHandler);
		}	
	}
	
	public BitmapPicture getBitmapPicture(String key,String url,int reqWidth,int reqHeight) throws OutOfMemoryError, IOException
	{
		return new BitmapPicture(key,url,reqWidth,reqHeight);
	}
	
	public void init()
	{
		threadCount = 0;
		// One hour in milliseconds, so temp JPEGs older than an hour are deleted.
		cleanSdcard(1000 * 60 * 60);
	}
	
	public void clean()
	{
		// An age limit of 0 deletes every temp JPEG last modified before now.
		cleanSdcard(0);
	}
	
	private void cleanSdcard(int time)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdDir = Environment.getExternalStorageDirectory();
			delAllFile(sdDir.toString() + "/" + root + "/" + "temp/",time);
		}
	}
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with the
	 * sample size from calculateInSampleSize in RGB_565, which uses two bytes per pixel instead of
	 * four. A missing or unreadable file makes decodeFile return null, which sends the caller on
	 * to the network. Out-of-memory errors are caught here and also yield null.
	 */
	public static Bitmap loadBitmap(String key,String url,int reqWidth, int reqHeight)
	{
		Bitmap bm = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdDir = Environment.getExternalStorageDirectory();
			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sdDir.toString() + "/" + root + "/temp/" + key + getFileName(url), opts);
				opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bm = BitmapFactory.decodeFile(sdDir.toString() + "/" + root + "/temp/" + key + getFileName(url), opts);
			}
			catch (OutOfMemoryError err)
			{
				err.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Reports whether the file for url exists: flagSavedWhere 0 checks the temp folder, and any
	 * other value checks the download folder. Returns false for a null url or unmounted storage.
	 */
	public boolean isSaved(String key,String url,int flagSavedWhere)
	{
		boolean flag = false;
		if(url == null || !isSdcardExists())
			return flag;
		
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir == null)
			return flag;
		
		String fileName = "";
		if(flagSavedWhere == 0)
			fileName = sdDir.toString() + "/" + root + "/" + "temp/" + key + getFileName(url);
		else 
			fileName = sdDir.toString() + "/" + root + "/" + "download/" + key + getFileName(url);	
		File file = new File(fileName);
		if (file.exists())
		{
			flag = true;
		}else {
			flag = false;
		}
		return flag;
	}
	
	private boolean isSdcardExists()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Writes bm as a quality-100 JPEG in the temp folder, named key plus getFileName(url), and
	 * leaves an existing file untouched. Returns -1 when storage isn't mounted, otherwise 0.
	 */
	public int saveBitmap(String key,String url,Bitmap bm) throws IOException
	{
		int i = 0;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return -1;
		
		File sdDir = Environment.getExternalStorageDirectory();
		
		File folder = new File(sdDir.toString() + "/" + root + "/" + "temp");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		File f = new File(sdDir.toString() + "/" + root + "/temp/" + key + getFileName(url));
		
		if (!f.exists())
		{
			f.createNewFile();
			FileOutputStream fOut = null;
			try
			{	
				fOut = new FileOutputStream(f);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			
			try
			{
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				fOut.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * Returns the download-folder file for url, creating the folder and an empty file when they
	 * are missing; returns null when storage isn't mounted.
	 */
	public File getFile(String url) throws IOException
	{
		File f = null;
		if(!isSdcardExists())
			return f;
		
		File sdDir = Environment.getExternalStorageDirectory();
		File folder = new File(sdDir.toString() + "/" + root + "/" + "download");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		
		f = new File(sdDir.toString() + "/" + root + "/download/" + getFileName(url));
		if (!f.exists())
		{
			f.createNewFile();
		}
		
		return f;
	}
	
	/**
	 * Walks path recursively and deletes files whose name contains ".jpg" and whose last change is
	 * more than time milliseconds ago. A missing path, or a path that is not a directory, is
	 * ignored.
	 */
	private void delAllFile(String path,int time)
	{
		File file = new File(path);
		if (!file.exists())
		{
			return;
		}
		if (!file.isDirectory())
		{
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++)
		{
			if (path.endsWith(File.separator))
			{
				temp = new File(path + tempList[i]);
			}
			else
			{
				temp = new File(path + File.separator + tempList[i]);
			}
			
			if (temp.isFile())
			{
				long modifiedTime = temp.lastModified();
				long curSystemTime = System.currentTimeMillis();
				if((curSystemTime - modifiedTime) > time)
				{
					if(temp.getName().indexOf(".jpg") != -1)
					{
						temp.delete();
					}
				}	
			}
			if (temp.isDirectory())
			{
				delAllFile(path + "/" + tempList[i],time);
			}
		}
	}
	
	private static String getFileName(String url)
	{
		String fileName = url.replace("http://", "").replace("/", ".");
		if (fileName.indexOf(".jpg") == -1)
		{
			fileName += ".jpg";
		}
		return fileName;
	}
	
	/**
	 * Recycles bit unless it is already recycled; entries in both caches are left as they are.
	 */
	public void destory(Bitmap bit)
	{
		if(bit != null && !bit.isRecycled())
		{
			bit.recycle();
		}
	}
	
	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already
	 * fits. For a 1000-high, 800-wide image and a 200x200 target, the ratios are 5 and 4, so 4 is
	 * used.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight)
	{
		// 原始图片的宽高   
		final int height = options.outHeight;   
		final int width = options.outWidth;   
		int inSampleSize = 1;   
		if (height > reqHeight || width > reqWidth)
		{   
			// 计算出实际宽高和目标宽高的比率   
			final int heightRatio = Math.round((float) height / (float) reqHeight);   
			final int widthRatio = Math.round((float) width / (float) reqWidth);   
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * Stores bitmap only when no live bitmap is held under key, so a live entry is never replaced.
	 */
	public void setBitmapToImageCache(final String key,final WeakReference<Bitmap> bitmap)
	{
		Bitmap bm = null;
		if(imageCache.containsKey(key))
		{
			WeakReference<Bitmap> weakReference = imageCache.get(key);
			bm = weakReference.get();
		}
		if(bm == null)
			imageCache.put(key, bitmap);
	}
	
	public static Bitmap getBitmapToImageCache(String key)
	{
		Bitmap bm = null;
		if(imageCache.containsKey(key))
		{
			WeakReference<Bitmap> weakReference = imageCache.get(key);
			bm = weakReference.get();
		}
		return bm;
	}  
	
	public void setBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Skips the put when key is already cached, keeping the existing entry.
		if (getBitmapFromMemCache(key) == null)
		{
			mMemoryCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemCache(String key)
	{
		return mMemoryCache.get(key);
	}
}
