/*
 * Keeps puzzle progress in step with a remote store, keyed by a short per-user sync id and an app
 * id. syncWithServer downloads the server's JSON and merges each puzzle into local storage and
 * Preferences by its solved flag and change time. It then clears the remembered last game if that
 * game is now solved, and uploads the merged set. Both transfers send gzip-compressed bodies over
 * HttpURLConnection. Load and save address the server with the id that makeSyncId stores in
 * Preferences.
 */
package com.telralin.crossme.utils;

import android.content.Context;

import com.telralin.crossme.CrossMe;
import com.telralin.crossme.Crossword;
import com.telralin.crossmecolor.premium.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
	
	/**
	 * Server-side game ids; getSyncAppId picks 2 for the color variant and 1 otherwise, so the two
	 * apps keep separate saves under one user id.
	 */
	public static final int SYNC_CROSSME_ID = 1;
	public static final int SYNC_CROSSME_COLOR_ID = 2;
	
	/**
	 * Length of a generated sync id: makeSyncId keeps the first six characters of a random UUID,
	 * which are all hex digits.
	 */
	public static final int ID_COUNT = 6;
	
	/**
	 * NO_CONNECTION is returned for any failure caught here, including malformed JSON or a non-200
	 * reply, not only for network loss.
	 */
	public static final int SYNC_ERROR_NONE = 0;
	public static final int SYNC_ERROR_NO_CONNECTION = 1;
	
	public static int syncWithServer(Context context) {
		// The upload runs only after a clean download, so a failed or partial merge never replaces
		// the server copy with local data.
		int result = loadFromServer(context); 
		if (result == SYNC_ERROR_NONE) {			
			CrossMe.cw.init();
			checkLastPuzzle(context);
			result = saveToServer(context);
		}
		return result;
	}
	
	private static void checkLastPuzzle(Context context) {
		// A downloaded solved state may cover the puzzle last played; its id is then reset to -1
		// so it is no longer the game in progress.
		boolean solved = Preferences.getSolved(context, Preferences.getLastGame(context));
		if (solved)
			Preferences.setLastGame(context, -1);
	}
	
	public static int saveToServer(Context context) {
		int result = SYNC_ERROR_NONE;
		
		try
		{			
			JSONObject json = new JSONObject();
			
			ArrayList<Crossword> cws = CrossMe.cw.getAllCrosswords();
			for (Crossword cw : cws) {
				byte[] puzzle = CrossMe.cw.loadPuzzle(cw.id);
				// Puzzles with nothing stored locally are left out, and so are entries whose name
				// is the random-puzzle string.
				if (puzzle == null)
					continue;
				
				if (cw.name != R.string.random) {
					try {
						JSONObject cw_json = new JSONObject();
						cw_json.put("solved", Preferences.getSolved(context, cw.id));
						cw_json.put("changed", Preferences.getChanged(context, cw.id));
						cw_json.put("data", new String(puzzle));
						
						json.put( String.valueOf(cw.id), cw_json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}		
		
			String url = getSaveSyncUrl(getSyncId(context), getSyncAppId());
			result = writeStringToServer(json.toString(), url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = SYNC_ERROR_NO_CONNECTION;
		}
		
		return result;
	}
	
	public static int loadFromServer(Context context) {
		int result = SYNC_ERROR_NONE;
		
		try
		{
			String url = getLoadSyncUrl(getSyncId(context), getSyncAppId());
			JSONObject json = new JSONObject(readStringFromServer(url));
			
			Iterator<?> keys = json.keys();
			while( keys.hasNext() ){
				String key = (String) keys.next();
				try {			
					JSONObject cw_json = json.getJSONObject(key);
						
					boolean solved = cw_json.getBoolean("solved");
					long changed = cw_json.getLong("changed");
					
					int id = Integer.parseInt(key);
					// The local copy wins when both are solved and the server's is older, when
					// only the local one is solved, or when neither is solved and the server's is
					// older; otherwise the server entry replaces it. Example: server unsolved at
					// 100 against local unsolved at 200 keeps local, server solved at 100 against
					// local unsolved at 200 takes the server's, and equal times also take the
					// server's.
					long changed_saved = Preferences.getChanged(context, id);
					boolean solved_saved = Preferences.getSolved(context, id);
					
					// Save current
					if ((solved && solved_saved && changed < changed_saved) ||
						(!solved && solved_saved) ||
						(!solved && !solved_saved && changed < changed_saved))
							continue;
					
					String data =cw_json.getString("data");
	
					CrossMe.cw.savePuzzle(id, data.getBytes());
					Preferences.setSolved(context, id, solved);
					Preferences.setChanged(context, id, changed);
				} catch (Exception e) {
					e.printStackTrace();
					// The rest is still taken, but the sync fails and uploads nothing over it.
					result = SYNC_ERROR_NO_CONNECTION;
				}
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
			result = SYNC_ERROR_NO_CONNECTION;	
		}
		
		return result;
	}
	
	public static String readStringFromServer(String url) {
		
		String result = null;
		HttpURLConnection connection = null;
		try
		{
			URL urlObj = new URL(url);
			connection = (HttpURLConnection) urlObj.openConnection();
			connection.setConnectTimeout(30000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("GET");
			
			int responseCode = connection.getResponseCode();
			if (responseCode == 200)
			{
				int length = connection.getContentLength();
				// A zero Content-Length means nothing is stored and yields an empty JSON object.
				// An unknown length (-1) still reads the body, which must be gzip data or
				// GZIPInputStream throws and null is returned.
				if(length != 0)
				{
					InputStream input = connection.getInputStream();
					GZIPInputStream gzipInput = new GZIPInputStream(input);
	
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					
					byte[] buf = new byte[1024];
					int len;
					while ((len = gzipInput.read(buf)) != -1) 
						outputStream.write(buf, 0, len);
					
					result = new String(outputStream.toByteArray());
					
					gzipInput.close();				
				}
				else
				{
					result = "{}";
				}
			}
			else
			{
				// A non-200 reply is raised as an IOException so it takes the same path as a
				// network error and the method returns null.
				throw new IOException("No connection (respone code " + responseCode + ")");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}
	
	public static int writeStringToServer(String data, String url) {
		// Starts as failure and becomes SYNC_ERROR_NONE only when the server answers 200 after the
		// whole body is sent.
		int result = SYNC_ERROR_NO_CONNECTION;
		HttpURLConnection connection = null;
		try
		{
			URL urlObj = new URL(url);
		    connection = (HttpURLConnection) urlObj.openConnection();
		    connection.setConnectTimeout(30000);
		    connection.setDoOutput(true);
		    connection.setDoInput(true);
		    connection.setRequestMethod("POST");
		    
		    OutputStream outputStream = connection.getOutputStream();  
		    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);   
		    byte[] buffer = data.getBytes();
		    int size = 1024;
		    // Writes the bytes in 1024-byte slices and shrinks the last one, so a 2500-byte
		    // payload goes out as 1024, 1024 and 452.
		    for (int i = 0; i < buffer.length; i += size) {
		    	if (buffer.length - i < size)
		    		size = buffer.length - i;
		    	gzipOutputStream.write(buffer, i, size);
		    }
		    gzipOutputStream.flush();
		    gzipOutputStream.close();
		    
		    if(connection.getResponseCode() == 200)
		    {
		    	result = SYNC_ERROR_NONE;
		    }
		}
		catch (IOException e)	
		{
			e.printStackTrace();
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}
	
    public static int makeSyncId(Context context) {
    	int result = SYNC_ERROR_NONE;
    	
		try
		{
			// The candidate is looked up on the server for the current app; a non-empty save under
			// it means the id is taken, so another random id is tried recursively.
			String id = UUID.randomUUID().toString().substring(0,ID_COUNT);
			
			String url = getLoadSyncUrl(id, getSyncAppId());
			JSONObject json = new JSONObject(readStringFromServer(url));
			
			if(json != null && json.length() != 0)
			{
				result = makeSyncId(context);
			}
			else
			{				
				Preferences.setSyncId(context, id);
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
			result = SYNC_ERROR_NO_CONNECTION;
		}
		
		return result;	
    }
    
    public static String getSyncId(Context context) {
		return Preferences.getSyncId(context);
    }
	
    public static String getSaveSyncUrl(String id, int appId) {
    	String URL_SET = "http://sync.example/gamesaver/set.php?user_id=";
    	
    	return URL_SET + id + "&game_id=" + appId;
    }
    
    public static String getLoadSyncUrl(String id, int appId) {
    	String URL_GET = "http://sync.example/gamesaver/get.php?user_id=";
    	
    	return URL_GET + id + "&game_id=" + appId;
    }
    
    public static int getSyncAppId() {
    	return CrossMe.isColor() ? SYNC_CROSSME_COLOR_ID : SYNC_CROSSME_ID;
    }
}
