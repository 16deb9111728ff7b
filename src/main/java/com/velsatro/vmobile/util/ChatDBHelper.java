/*
 * Keeps a local store of chat messages in a prebuilt SQLite file under external storage.
 * createDataBase copies the bundled asset of the same name only when that file is absent.
 * openDataBase then opens it read-write into vmobileDB, and every chat method reads or writes the
 * ChatMessage table through that handle, so openDataBase must run before them. Rows with a
 * negative Id and rows with a positive Id are queried separately, and updateLocalMessageSent
 * rewrites a row's Id in place. The chat methods log errors instead of throwing them, so callers
 * see null, empty or unchanged results.
 */
package com.velsatro.vmobile.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.helper.IoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChatDBHelper extends SQLiteOpenHelper {

	public static final int DB_VERSION = 3;
	/**
	 * Names both the bundled asset and the file created from it in the storage directory, so the
	 * copy and the open always refer to the same name.
	 */
	public static String DB_NAME = "vmobile.sqlite";
	private Context context;
	/**
	 * Handle opened by openDataBase on the external file. The chat methods use it directly instead
	 * of the superclass's own database, and it stays null until openDataBase runs.
	 */
	private SQLiteDatabase vmobileDB;
	
	public ChatDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}
	/**
	 * Left empty because the ChatMessage table arrives with the copied asset file rather than from
	 * a schema built here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Closes the directly opened handle as well as any database the superclass opened, since the
	 * two are separate objects.
	 */
	@Override
	public synchronized void close() {
		if (vmobileDB != null)
			vmobileDB.close();
		super.close();
	}
	/**
	 * Opens the file at the same path copyDataBase writes to. It throws if the file is missing, so
	 * createDataBase is expected to run first.
	 */
	public void openDataBase() throws SQLException {
		String FILE_PATH = IoHelper.getExternalStorageDirectory()+ VMApplication.getInstance().getString(R.string.file_dir_path);
		vmobileDB = SQLiteDatabase.openDatabase(FILE_PATH+"/"+DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Copies the asset named DB_NAME byte by byte into the storage directory, creating that
	 * directory first. Any failure is only logged, and a partly written file is deleted so a later
	 * call copies again.
	 */
	public void copyDataBase() throws IOException {
		String writtenPath = null;
		try {
			byte[] buffer = new byte[1024];
			int length;
			String FILE_PATH = IoHelper.getExternalStorageDirectory()+ VMApplication.getInstance().getString(R.string.file_dir_path);
			String fullPath = FILE_PATH+"/"+DB_NAME;
			IoHelper.createDir(FILE_PATH);
			InputStream fis = context.getAssets().open(DB_NAME);
			OutputStream fos = new FileOutputStream(fullPath);
			writtenPath = fullPath;
			
		    while((length = fis.read(buffer)) > 0)
		    {
		    	fos.write(buffer, 0, length);
		    }
		    //Close the streams
		    fos.flush();
		    fos.close();
		    fis.close();
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
			if (writtenPath != null)
				new File(writtenPath).delete();
		}
	}
	
	/**
	 * Copies the asset only when no file exists at the target path, so an existing database and
	 * the messages stored in it are not overwritten by this call.
	 */
	public void createDataBase() throws IOException {
		try {
			if (!checkDataBaseExists()) {
				this.copyDataBase();
			}
		} catch (IOException e) {
			Log.e("vmobile", e.getMessage());
		}
	}
	
	/**
	 * Also reports false when building the path fails, which makes createDataBase attempt a copy.
	 */
	private boolean checkDataBaseExists() {
		Boolean exists = false;
		try {
			String FILE_PATH = IoHelper.getExternalStorageDirectory() + VMApplication.getInstance().getString(R.string.file_dir_path);
			String fullPath = FILE_PATH + "/" + DB_NAME;

			File dbFile = new File(fullPath);
			exists = dbFile.exists();

		}catch(Exception ex) {
			Log.e("vmobile", ex.getMessage());
		}
		return exists;
	}
	
	/*************************************************************************************************************
	 * CHAT METHODS 
	 *************************************************************************************************************/
	
	
	public List<Messages> getLocalMessages(String roomId){
		// Stays null, and is returned as null, if the query cannot run, for instance before
		// openDataBase has set vmobileDB. A room with no rows yields an empty list.
		List<Messages> listOfMessages = null;
		SQLiteDatabase db = vmobileDB;
		try{
			// Takes the 15 newest rows by CreatedOn. With fixed-width timestamps in the parse
			// pattern used below, text order equals time order. For example, rows at 10:00, 10:05
			// and 10:10 come back newest first.
			Cursor cursor = db.rawQuery("select * from ChatMessage where RoomId = ?"+" order by CreatedOn desc limit 15", new String[] { roomId });
			if(cursor == null)
				return null;
			
			listOfMessages= new ArrayList<Messages>();
			if(cursor.moveToFirst()){
		        do {
		        	Messages message = new Messages();
		        	message.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
		        	message.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
		        	message.setId(cursor.getInt(cursor.getColumnIndex("Id")));
		        	message.setType(cursor.getString(cursor.getColumnIndex("Type")));
		        	message.setName(cursor.getString(cursor.getColumnIndex("Name")));
		        	message.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
		        	message.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
		        	message.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));
		        	
		        	listOfMessages.add(message);
			    } while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
		
		if(listOfMessages!=null && listOfMessages.size()>0){
			// Re-sorts the rows oldest first by parsing CreatedOn, so the three rows above end as
			// 10:00, 10:05, 10:10. A timestamp that fails to parse makes that comparison return 0,
			// meaning equal.
			Collections.sort(listOfMessages, new Comparator<Messages>() {
		    @Override
		    public int compare(Messages o1, Messages o2) {
		    	
		    	// The pattern has no zone, so both sides parse in the default time zone and their
		    	// relative order is unaffected.
		    	SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");
		    	int comp = 0;
				try {
					Date start = dateFormat.parse(o1.getCreatedOn());
					Date end= dateFormat.parse(o2.getCreatedOn());
					comp = start.compareTo(end);
				} catch (ParseException e) {
					e.printStackTrace();
				}  
		        return comp;
		    }
		});
		}
		return listOfMessages;
	}
	
	public Messages getLastMessageNotSent(String roomId){
		Messages lastMessageNotSent = null;
		SQLiteDatabase db = vmobileDB;
		try{
			// Selects the row with the most negative Id in the room. With Ids -1, -3 and 5 it
			// returns -3. It returns null when the room has no negative Id.
			Cursor cursor = db.rawQuery("select * from ChatMessage where RoomId = ? "+" and Id < 0 order by Id limit 1", new String[] { roomId });
			if(cursor == null)
				return null;
			
			if(cursor.moveToFirst()){
		        	lastMessageNotSent = new Messages();
		        	lastMessageNotSent.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
		        	lastMessageNotSent.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
		        	lastMessageNotSent.setId(cursor.getInt(cursor.getColumnIndex("Id")));
		        	lastMessageNotSent.setType(cursor.getString(cursor.getColumnIndex("Type")));
		        	lastMessageNotSent.setName(cursor.getString(cursor.getColumnIndex("Name")));
		        	lastMessageNotSent.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
		        	lastMessageNotSent.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
		        	lastMessageNotSent.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));
			}
			cursor.close();
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
		return lastMessageNotSent;
	}
	
	public Messages getLastMessage(String roomId){
		Messages lastMessage = null;
		SQLiteDatabase db = vmobileDB;
		try{
			// Picks the highest positive Id in the room, ignoring rows with negative Ids. The
			// result is null if there is none.
			Cursor cursor = db.rawQuery("select * from ChatMessage where Id>0 "+" and RoomId = ? order by Id desc limit 1", new String[] { roomId });
			if(cursor == null)
				return null;
			
			if(cursor.moveToFirst()){
		        	lastMessage = new Messages();
		        	lastMessage.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
		        	lastMessage.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
		        	lastMessage.setId(cursor.getInt(cursor.getColumnIndex("Id")));
		        	lastMessage.setType(cursor.getString(cursor.getColumnIndex("Type")));
		        	lastMessage.setName(cursor.getString(cursor.getColumnIndex("Name")));
		        	lastMessage.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
		        	lastMessage.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
		        	lastMessage.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));
			}
			cursor.close();
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
		return lastMessage;
	}
	public void storeLocalMessages(List<Messages> listOfMessages){
		SQLiteDatabase db = vmobileDB;
		try{
			// Each message is inserted only if no row already has the same Id and RoomId, so
			// storing the same list twice adds nothing. An exception on one message ends the loop,
			// and later messages stay unstored.
			for (Messages m : listOfMessages) {
				Cursor cursor = db.rawQuery("select * from ChatMessage where Id = ? "+" and RoomId = ?", new String[] { String.valueOf(m.getId()), String.valueOf(m.getRoomId())});
				if(cursor!=null && !cursor.moveToFirst()){
					ContentValues cv = new ContentValues();
					
					cv.put("Id", m.getId());
					cv.put("RoomId", m.getRoomId());
					cv.put("Message",m.getMessage());
					cv.put("Type",m.getType());
					cv.put("CreatedBy",m.getCreatedBy());
					cv.put("Name",m.getName());
					cv.put("SentOn",m.getSentOn());
					cv.put("CreatedOn",m.getCreatedOn());
					
					db.insert("ChatMessage", null, cv);
				}
				cursor.close();
			}
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
	}
	
	/**
	 * Finds the row by the old message's Id and RoomId, gives it the new message's Id and uses the
	 * new message's CreatedOn as SentOn. For example, a row stored with Id -2 becomes Id 57 when
	 * newMessage has Id 57. RoomId is left unchanged.
	 */
	public void updateLocalMessageSent(Messages newMessage, Messages oldMessage){
		SQLiteDatabase db = vmobileDB;
		try{
			ContentValues cv = new ContentValues();
			cv.put("SentOn",newMessage.getCreatedOn());
			cv.put("Id",newMessage.getId());
			db.update("ChatMessage",cv,"Id = ?"+" AND RoomId = ?", new String[] { String.valueOf(oldMessage.getId()) , String.valueOf(oldMessage.getRoomId()) });
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
	}
	
	/**
	 * Changes only SentOn, taken from the message itself, on the row matching its Id and RoomId.
	 * No row changes if none matches.
	 */
	public void updateLocalMessageUnSent(Messages message){
		SQLiteDatabase db = vmobileDB;
		try{
			ContentValues cv = new ContentValues();
			cv.put("SentOn",message.getSentOn());
			db.update("ChatMessage",cv,"Id = ?"+" AND RoomId = ?", new String[] { String.valueOf(message.getId()) , String.valueOf(message.getRoomId()) });
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
	}
	
	/**
	 * Pages backward with the same 15-row limit and oldest-first sort as getLocalMessages, but
	 * only over rows whose Id is below id. Passing 40 yields up to 15 rows with Id under 40, and
	 * negative Ids are included.
	 */
	public List<Messages> getLastEarlyLocalMessages(String roomId,String id){
		List<Messages> listOfMessages = null;
		SQLiteDatabase db = vmobileDB;
		try{
			Cursor cursor = db.rawQuery("select * from ChatMessage where RoomId = ? and Id < ?"+" order by CreatedOn desc limit 15", new String[] { roomId,id });
			if(cursor == null)
				return null;
			
			listOfMessages= new ArrayList<Messages>();
			if(cursor.moveToFirst()){
		        do {
		        	Messages message = new Messages();
		        	message.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
		        	message.setRoomId(cursor.getInt(cursor.getColumnIndex("RoomId")));
		        	message.setId(cursor.getInt(cursor.getColumnIndex("Id")));
		        	message.setType(cursor.getString(cursor.getColumnIndex("Type")));
		        	message.setName(cursor.getString(cursor.getColumnIndex("Name")));
		        	message.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
		        	message.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
		        	message.setSentOn(cursor.getString(cursor.getColumnIndex("SentOn")));
		        	
		        	listOfMessages.add(message);
			    } while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception ex){
			Log.e("vmobile", ex.getMessage());
		}
		if(listOfMessages!=null && listOfMessages.size()>0){
			Collections.sort(listOfMessages, new Comparator<Messages>() {
		    @Override
		    public int compare(Messages o1, Messages o2) {
		    	
		    	SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss");
		    	int comp = 0;
				try {
					Date start = dateFormat.parse(o1.getCreatedOn());
					Date end= dateFormat.parse(o2.getCreatedOn());
					comp = start.compareTo(end);
				} catch (ParseException e) {
					e.printStackTrace();
				}  
		        return comp;
		    }
		});
		}
		return listOfMessages;
	}
	
}
