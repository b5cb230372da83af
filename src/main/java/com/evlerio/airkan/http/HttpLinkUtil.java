package com.evlerio.airkan.http;

import android.content.Context;

import com.evlerio.airkan.common.AirkanLog;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

final public class HttpLinkUtil {
	
	private static final String TAG = "Link";
    /**
     * Together with RETRY_DELAY_MS this caps the wait for the port at about 40 × 50 ms = 2
     * seconds.
     */
    private static final int MAX_RETRIES = 40;
	private static final int RETRY_DELAY_MS = 50;
	public static String rootPath = "";
	private static String rootDir = ".airkan/";
	private static Random random = new Random();

	/**
	 * Returns null when the IP or the port is unavailable; the file is linked only after both are
	 * known.
	 */
	public static String buildUrl(Context context, String filePath)
	{
		String url = null;
		String serverIP = HttpServerManager.getLocalIp(context);
		if(serverIP == null)
		{
			AirkanLog.logError(TAG, "can not get ip address of http server");
			return url;
		}
		int serverPort = -1;
		boolean portReady = false;
		for(int try_cnt=0; try_cnt<MAX_RETRIES; ++try_cnt)
		{
			serverPort = HttpServerManager.getPort();
			if(serverPort <= 0)
			{
				try {
					Thread.sleep(RETRY_DELAY_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag and stops polling, so portReady stays false and
					// null is returned.
					Thread.currentThread().interrupt();
					break;
				}
			}
			else
			{
				portReady = true;
				break;
			}
		}
		if(!portReady)
		{
			AirkanLog.logError(TAG, "can not get server port");
			return url;
		}
		
		String prefix = "http://";
		String delimiter = "/";
		return prefix + serverIP + ":" + serverPort + delimiter + linkFile(filePath);
	}
    
	public static ArrayList<String> buildUrls(Context context, ArrayList<String> rawurls)
	{
		ArrayList<String> newUrlList = null;
		
		String serverIP = HttpServerManager.getLocalIp(context);
		if(serverIP == null)
		{
			AirkanLog.logError(TAG, "can not get ip address of http server");
			return newUrlList;
		}
		int serverPort = -1;
		boolean portReady = false;
		for(int try_cnt=0; try_cnt<MAX_RETRIES; ++try_cnt)
		{
			serverPort = HttpServerManager.getPort();
			if(serverPort <= 0)
			{
				try {
					Thread.sleep(RETRY_DELAY_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
			}
			else
			{
				portReady = true;
				break;
			}
		}
		if(!portReady)
		{
			AirkanLog.logError(TAG, "can not get server port");
			return newUrlList;
		}
		
		String prefix = "http://";
		String delimiter = "/";
		String urlPrefix = prefix + serverIP + ":" + serverPort + delimiter;
		
		newUrlList = new ArrayList<String>();
		
		for(String rawurl: rawurls)
		{
			newUrlList.add(urlPrefix + rawurl);
		}
		new StringBuilder("NewUrlList = :").append(newUrlList);
		
		return newUrlList;
	}
	
    /**
     * Returns one generated name per input, in input order, built as index + random int +
     * extension. For example, entry 2 with random -55 and /x/clip.mkv gives 2-55.mkv. Only the
     * text after the last slash is examined, and a name with no dot gets no extension.
     */
    public static ArrayList<String> randomizeNames(ArrayList<String> orgUrlList)
    {
    	ArrayList<String> newUrlList = new ArrayList<String>(orgUrlList.size());
    	for(int i = 0; i < orgUrlList.size(); ++i)
    	{
    		String url = orgUrlList.get(i).trim();
    		String name = url.substring(url.lastIndexOf("/") + 1); 
    		int dot = name.lastIndexOf(".");
    		String ext = dot >= 0 ? name.substring(dot) : "";
    		name = i + String.valueOf(random.nextInt()) + ext;
    		newUrlList.add(name);
    	}
    	new StringBuilder("orgFileList ").append(orgUrlList);
    	new StringBuilder("newFileList ").append(newUrlList);
    	return newUrlList;
    }
    
    /**
     * Creates a symlink rootDir/<random long>.<ext> that points at filePath and returns the new
     * name. The extension is the text after the last dot, so a.mp4 gives mp4, while a name with no
     * dot such as movie yields movie itself.
     */
    private static String linkFile(String filePath)
	{
		Runtime runtime = Runtime.getRuntime();
		// file name without its directory
		String trimmedPath = filePath.trim();
		String fileName = trimmedPath.substring(trimmedPath.lastIndexOf("/")+1); 
		
		// file extension
		String extName = fileName.substring(fileName.lastIndexOf(".")+1);
		
		String newFileName = random.nextLong()+"."+extName;
		// single-quoted so the shell takes the path literally
		String cmd = "ln -s '" + filePath.replace("'", "'\\''") + "' " + rootDir + newFileName;
		new StringBuilder("new filename:").append(rootDir).append(newFileName);
        Process process = null;
        try
        {
            // The commands go to the shell's stdin, and the trailing exit ends the shell so that
            // waitFor returns.
            process = runtime.exec("sh");
            OutputStreamWriter out = new OutputStreamWriter(process.getOutputStream());
            out.write(cmd);
            out.write("\n");
            out.flush();
            out.write("exit\n");
            out.flush();
            process.waitFor();
        }
        catch (Exception e) {
        	AirkanLog.logError(TAG, "Fails to link");
        }
        finally {
            if (process != null) process.destroy();
        }
		return newFileName;
	}
	   
	/**
	 * Deletes everything matched by the shell glob in rootDir, which includes the links made by
	 * linkFile.
	 */
	public static void cleanRoot()
	{
		Runtime runtime = Runtime.getRuntime();
		String cmd = "rm "+rootDir+"*";
        Process process = null;
        try
        {
            process = runtime.exec("sh");
            OutputStreamWriter out = new OutputStreamWriter(process.getOutputStream());
            out.write(cmd);
            out.write("\n");
            out.flush();
            out.write("exit\n");
            out.flush();
            process.waitFor();
        }
        catch (Exception e) {
        	AirkanLog.logError(TAG, "Fails to clean");
        }
        finally {
            if (process != null) process.destroy();
        }
	}
	
	public static void ensureRootDir(Context context)
	{
		// rootPath is fixed once, from the first Context passed in; rootDir keeps a trailing slash
		// so names can be appended directly.
		if(rootPath.equals("")) {
			rootPath = context.getFilesDir().getAbsolutePath()+"/.airkan";
			rootDir = rootPath+"/";
			new StringBuilder("http root:").append(rootPath);
		}	
		//check dir
		try
		{
			if(new File(rootDir).isDirectory())
				return;
		}
		catch (SecurityException se)
		{
			se.printStackTrace();
		}
		//mkdir
		Runtime runtime = Runtime.getRuntime();
		String cmd = "mkdir "+rootDir;
		new StringBuilder("mkdir:").append(rootDir);
        Process process = null;
        try
        {
            process = runtime.exec("sh");
            OutputStreamWriter out = new OutputStreamWriter(process.getOutputStream());
            out.write(cmd);
            out.write("\n");
            out.flush();
            out.write("exit\n");
            out.flush();
            process.waitFor();
        }
        catch (Exception e) {
        	AirkanLog.logError(TAG, "Fails to makeRootDir");
        }
        finally {
            if (process != null) process.destroy();
        }
	}
	
	/**
	 * Any string whose trimmed text does not start with http, in any letter case, counts as local,
	 * so https URLs count as remote. Trimmed text shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static boolean isLocalFile(String url)
	{
	    return !url.trim().substring(0, 4).equalsIgnoreCase("http");
	}
}
