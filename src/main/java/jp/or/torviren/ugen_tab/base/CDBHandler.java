/*
 * Manages one SQLite database file in the app's files directory through a lazily created shared
 * instance. openDB must succeed before use; while no handle is open, the query and write methods
 * return early with null, -1, false, 0 or an untouched list. If the file cannot be opened, openDB
 * extracts the first entry of a zipped raw resource over it and retries once. Rows move between
 * the database and plain holder objects: game records in t_gibo, problems in t_problems and chat
 * sentences in t_chatwords. Writes run inside transactions that commit only when the statement
 * raises no exception.
 */
package jp.or.torviren.ugen_tab.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.chat.CChatSentence;

public class CDBHandler {
	
	static CDBHandler _instance;
	public CDBHandler(){
		_db = null;
	}
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static CDBHandler getInstance(){
		if(_instance==null) _instance = new CDBHandler();
		return _instance;
	}
	
	public boolean isOpen(){
		return (_db!=null)?_db.isOpen():false;
	}
	
	/**
	 * Returns true only when the copy and all three closes finish without an IOException; an
	 * existing file at that path is overwritten.
	 */
	public boolean unzipDB(){
		boolean RESULT =  false;
		InputStream is = OroBaduk.__rootActivity.getResources().openRawResource(R.raw.ibaduk_db);
		FileOutputStream fos = null;
		try{
			ZipInputStream   zis = new ZipInputStream(is);
			// The entry's name is ignored; later reads from zis return -1 at the end of this first
			// entry.
			zis.getNextEntry();
			final String     outputFilePath = OroBaduk.__rootActivity.getFilesDir() +"/"+ DB_NAME;
		    fos = new FileOutputStream(outputFilePath);
			final int BUFF_SIZE = 4096;
			byte buffer[] = new byte[BUFF_SIZE];		
			while (true) {
		        final int readSize = zis.read(buffer, 0, buffer.length);
		        if (readSize == -1) break;	       
		        fos.write(buffer, 0, readSize);
		    }
			fos.close();
			zis.close();
			is.close();
			RESULT = true;
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally{
			// a failed copy still lets go of both files
			try{ is.close(); if(fos!=null) fos.close(); }catch(IOException e){}
		}
		return RESULT;
	}
	
	SQLiteDatabase _db;
	/**
	 * An open handle counts as success as is; false means extraction failed or the second open
	 * also threw.
	 */
	public boolean openDB(){
		boolean RESULT = true;
		if(_db!=null) return RESULT;

		String dbPath = OroBaduk.__rootActivity.getFilesDir() +"/"+ DB_NAME;
		try{
			_db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch(Exception e){
			if(unzipDB()){
				try{
					_db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
				}
				catch(Exception e2){
					RESULT = false;
				}
			}
			else RESULT = false;
		}
		return RESULT;
	}
	public void closeDB(){
		if(_db!=null){_db.close(); _db=null;}
	}
	
	public void queryGiboList(ArrayList<CGibo> array){
		// Appends to the caller's list without clearing it, newest ID first; the GIBO text and the
		// two int columns are left for queryGibo.
		if(_db==null) return;
		Cursor c = null;
		try{
			String sql = "select ID, TE, RD, PC, TM, LT, LC, KO, RE, PB, BR, PW, WR, GK, TC from t_gibo order by ID desc";
			c = _db.rawQuery(sql, null);
			if(c==null ||  !c.moveToFirst()) return;
			do{
				CGibo g = new CGibo();
				g._ID = c.getInt(0);
				g._TE = c.getString(1); g._RD = c.getString(2); g._PC = c.getString(3);
				g._TM = c.getString(4); g._LT = c.getString(5); g._LC = c.getString(6);
				g._KO = c.getString(7); g._RE = c.getString(8); g._PB = c.getString(9);
				g._BR = c.getString(10); g._PW = c.getString(11); g._WR = c.getString(12);
				g._GK = c.getString(13); g._TC = c.getString(14);
				
				array.add(g);				
			}while(c.moveToNext());
		}
		catch(Exception e){e.printStackTrace();}
		finally{
			if(c!=null) c.close();
		}
		return;
	}
	
	public boolean queryGibo(CGibo g){
		boolean RESULT = true;
		if(_db==null) return false;
		Cursor c = null;
		try{
			// Fills only the three columns the list query skips, into the same object, matched by
			// its _ID.
			String sql = "select GIBO, board_type, handi from t_gibo where ID =" + g._ID;
			c = _db.rawQuery(sql, null);
			if(c!=null){
				// The result of moveToFirst is not checked; with no matching row getString throws
				// and the catch returns false.
				c.moveToFirst();
				g._GIBO = c.getString(0);
				g._board_type = c.getInt(1);
				g._handi = c.getInt(2);
			}			
		}catch(Exception e){
			RESULT = false;
			e.printStackTrace();
		}finally{if(c!=null) c.close();}
		return RESULT;
	}

	/**
	 * Returns -1 when no database is open or the insert fails, otherwise 0; the new row ID is not
	 * reported.
	 */
	public int saveGibo(CGibo g){
		int pk = -1;
		if(_db==null) return pk;
		pk = 0;

		String sql = "insert into t_gibo (TE, RD, PC, TM, LT, LC, KO, RE, PB, BR, PW, WR, GK, TC, GIBO, board_type, handi) values(";
		// board_type and handi are concatenated into the SQL as ints, while the fifteen
		// placeholders take the args below, where String.valueOf turns a null field into the text
		// "null".
		sql += "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+g._board_type+","+g._handi+")";
		// text values are bound as parameters so quotes in them cannot break the statement
		Object[] args = {
			String.valueOf(g._TE), String.valueOf(g._RD), String.valueOf(g._PC), String.valueOf(g._TM),
			String.valueOf(g._LT), String.valueOf(g._LC), String.valueOf(g._KO), String.valueOf(g._RE),
			String.valueOf(g._PB), String.valueOf(g._BR), String.valueOf(g._PW), String.valueOf(g._WR),
			String.valueOf(g._GK), String.valueOf(g._TC), String.valueOf(g._GIBO)
		};
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction in finally
		// rolls the insert back.
		_db.beginTransaction();
		try{
			_db.execSQL(sql, args);
			_db.setTransactionSuccessful();
		}
		catch(Exception e){
			pk = -1;
			e.printStackTrace();
		}
		finally{
			_db.endTransaction();
		}
		return pk;
	}
	
	/**
	 * Returns true even when no row has that ID, because execSQL reports no affected-row count.
	 */
	public boolean deleteGibo(int pk){
		if(_db==null) return false;
		String sql = "delete from t_gibo where ID = " + pk;
		_db.beginTransaction();
		try{
			_db.execSQL(sql);
			_db.setTransactionSuccessful();
		}
		catch(Exception e){
			// Returning here still runs the finally block, so the transaction is ended and rolled
			// back.
			return false;
		}
		finally{
			_db.endTransaction();
		}
		return true;
	}

	
	public void queryProblems(ArrayList<CProblem> array, int lvl, int type){
		if(_db==null) return;
		Cursor c = null;
		int rcount = 0;
		// Row cap for type 0: 20 when CMyInfo._lang is 2, otherwise 10.
		int max = (CMyInfo._lang==2)?20:10;
		try{
			String sql = "select id, p_tn, p_no, p_ltime, p_level, p_type from t_problems where p_level = ";
			sql += lvl;
			sql += " order by id";
			c = _db.rawQuery(sql, null);
			if(c==null ||  !c.moveToFirst()) return;

			do{
				CProblem pro = new CProblem();
				// Column p_tn goes into _state, the same column updateProblemState writes.
				pro._id = c.getInt(0); pro._state = c.getInt(1); pro._no = c.getInt(2);
				pro._ltime = c.getInt(3); pro._level = c.getInt(4); pro._type = c.getInt(5);				
				array.add(pro);
				rcount++;
				// Any other type lists every problem of the level; for example type 0 with _lang 1
				// stops after the tenth row.
				if(type==0 && rcount>=max) break;
			}while(c.moveToNext());
		}
		catch(Exception e){e.printStackTrace();}
		finally{
			if(c!=null) c.close();
		}
		return;
	}
	
	public void queryProblemByKey(int pk, CProblem.TProblem prob){
		if(_db==null) return;

		Cursor c = null;
		try{
			// Columns are read by position from select *, so the t_problems column order must
			// match indexes 1 to 11.
			String sql = "select * from t_problems where id = ";
			sql += pk;
			c = _db.rawQuery(sql,  null);
			if(c!=null){
				c.moveToFirst();
				// p only carries the two encoded strings to the CUtils decoders, which fill prob.
				CProblem.TDbProblem p = new CProblem.TDbProblem();
				prob.tn = c.getInt(1); prob.no = c.getInt(2); prob.title = c.getString(3);
				prob.ltime = c.getInt(4); prob.level = c.getInt(5); prob.type = c.getInt(6);
				prob.quest = c.getString(7); prob.base_n = c.getInt(8);
				p.base = c.getString(9);
				prob.diag_n = c.getInt(10);
				p.diagrams = c.getString(11);
				CUtils.decordC2F_base(p.base, prob);
				CUtils.decordC2F_diagrams(p.diagrams, prob);
			}			
		}catch(Exception e){e.printStackTrace();}
		finally{if(c!=null) c.close();}
		return;
	}
	
	public void updateProblemState(int pk, int state){
		if(_db==null) return;
		String sql = "update t_problems set p_tn = " + state + " where id = " + pk;
		_db.beginTransaction();
		try{
			_db.execSQL(sql);
			_db.setTransactionSuccessful();
		}
		catch(Exception e){e.printStackTrace();}
		finally{
			_db.endTransaction();
		}
		return;
	}
	
	public int queryProblemCount(int lvl){
		int result = 0;
		if(_db==null) return result;
		Cursor c = null;
		try{
			// count(*) always gives one row, so a result of 0 means no problems at that level.
			String sql = "select count(*) from t_problems where p_level = " + lvl;
			c = _db.rawQuery(sql, null);
			if(c!=null){
				c.moveToFirst();
				result = c.getInt(0);
			}			
		}catch(Exception e){e.printStackTrace();}
		finally{if(c!=null) c.close();}
		return result;
	}
	
	public void queryChatwords(ArrayList<CChatSentence> array, int step, int type){
		if(_db==null) return;
		String sql = "SELECT * FROM t_chatwords where step=" + step + " and type=" + type;
		Cursor c = null;
		try{
			c = _db.rawQuery(sql, null);
			if(c==null) return;
			// On an empty result the first getInt throws, the catch logs it, and the list stays
			// unchanged.
			c.moveToFirst();
			do{
				CChatSentence cs = new CChatSentence();
				cs._pk = c.getInt(0);cs._step = c.getInt(1); cs._type = c.getInt(2);
				cs._text = c.getString(3);
				array.add(cs);
			}while(c.moveToNext());
		}catch(Exception e){e.printStackTrace();}
		finally{if(c!=null) c.close();}
		return;
	}
	
	public String querySentense(int key, int step, int type){
		if(_db==null) return null;
		
		String text = null;
		String sql = "SELECT * FROM t_chatwords where id = " + key + " and step = " + step;
		Cursor c = null;
		try{
			c = _db.rawQuery(sql, null);
			if(c==null) return text;
				c.moveToFirst();
				// Column 3 holds the sentence text, as in queryChatwords; with no matching row
				// getString throws and null is returned.
				text = c.getString(3);
		}catch(Exception e){e.printStackTrace();}
		finally{if(c!=null) c.close();}
		return text;
	}	

	public int insertNewSentence(String ns){
		if(_db==null) return -1;
		
		ContentValues val = new ContentValues();
		val.put("step", 0);
		val.put("type", 0);
		val.put("text", ns);
		
		// insert gives the new row ID, or -1 on failure, and the cast keeps -1 as -1; new
		// sentences always get step 0 and type 0.
		final int pk = (int)_db.insert("t_chatwords", null, val);
		
		val.clear();
		return pk;
	}
	
	public boolean updateChatSentence(int pk, String nw){
		boolean RESULT = true;
		if(_db==null) return false;
		_db.beginTransaction();
		try{
			String sql = "update t_chatwords set text = ? where id = " + pk;
			// A null nw is stored as the text "null", not as SQL NULL.
			_db.execSQL(sql, new Object[]{String.valueOf(nw)});
			_db.setTransactionSuccessful();
		}
		catch(Exception e){
			RESULT = false;
			e.printStackTrace();
		}finally{
			_db.endTransaction();
		}
		return RESULT;
	}
	
	public boolean deleteChatSentence(int pk){
		boolean RESULT = true;
		if(_db==null) return false;
		_db.beginTransaction();
		try{
			String sql = "delete from t_chatwords where id = " + pk;
			_db.execSQL(sql);
			_db.setTransactionSuccessful();
		}catch(Exception e){RESULT = false; e.printStackTrace();}
		finally{_db.endTransaction();}
		return RESULT;
	}
	
	/**
	 * File name that unzipDB writes and openDB opens, inside getFilesDir.
	 */
	final String DB_NAME = "ibaduk.db";
	/**
	 * Evaluated when the instance is constructed, so OroBaduk.__rootActivity must be set before
	 * getInstance first runs.
	 */
	final String DB_PATH = "/data/data/" + OroBaduk.__rootActivity.getPackageName() + "/databases/";
}
