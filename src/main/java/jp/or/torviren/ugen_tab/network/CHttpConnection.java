/*
 * Fetches a URL's body on a background thread and passes it as text to a parent fragment. open
 * starts a CDownloadThread that copies the response into one 16 KB array, then posts -1 on failure
 * or 0 on success to a Handler, which decodes the array and calls url_handleData or
 * url_handleError. close only sets the thread's stop flag.
 */
package jp.or.torviren.ugen_tab.network;

import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CHttpConnection {
	public interface IHttpHandler {
		public void url_handleError(int stat);
		public void url_handleData(String s);
	}	
	CBaseFragment _parent;
	CDownloadThread _dl;
	
	// Delivers the download result to the parent on the handler's thread
    Handler _downAfter = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	if(msg.what == -1)
        		_parent.url_handleError(-1);
        	else {
        		boolean er = true;
        		String data = null;

				try {
					String e = CUtils.getEncoder();
					// Decodes the whole array; trim strips the unwritten zero bytes left at its
					// end.
					data = new String(_dl._wdata, e).trim(); 
				} catch (UnsupportedEncodingException e) { er = false; }

				if(er)
					_parent.url_handleData(data);
				else
					_parent.url_handleError(-1);
        	}
        }  
    };
	
	public boolean open(CBaseFragment parent, String url) {
		_parent = parent;
		_dl = new CDownloadThread(url);
		_dl.start();
		return true;
	}
	
	public void close() {
		if(_dl!=null)
			_dl._stop = true;
	}
	
	class CDownloadThread extends Thread {
		String _url, _data;
		int pos, len;
		boolean _stop = false;
		/**
		 * Caps the body at 16384 bytes; a chunk that would run past the end counts as an error.
		 */
		byte[] _wdata = new byte[2048*8];
		byte[] _buffer = null;
		DataInputStream _isReader = null;
		
		CDownloadThread(String url) {
			_url = url;
		}
		
		@Override
		public void run() {
			 boolean err = false;
			 _buffer = new byte[2048];
			 HttpURLConnection conn = null;
			
			try {
				URL url = new URL(_url);
				conn = (HttpURLConnection)url.openConnection();
	            if (null != conn) {
	            	conn.setConnectTimeout(10000);
	            	conn.setUseCaches(false);
	            	_isReader = new DataInputStream(conn.getInputStream()); 
	                len = 0;
	                pos = 0;
	                
	                if(conn.getResponseCode() == 200) {
		                // Stops at end of stream or once close sets _stop; after eight full
		                // 2048-byte chunks pos is 16384, so any more data fails.
		                while(!_stop && (len=_isReader.read(_buffer, 0, _buffer.length))>0) {
		                	if(len > _wdata.length - pos) {
		                		err = true;
		                		break;
		                	}
		                	System.arraycopy(_buffer, 0, _wdata, pos, len);
		                	pos += len;
		                }
	                }
	                
	                conn.disconnect();               
	                _isReader.close();  
	            }
			} catch (Exception e) {  
				err = true;
				// A failed open or read releases the connection, and its stream with it.
				if (conn != null)
					conn.disconnect();
			}  
			
			// A non-200 reply copies nothing and still sends 0.
			_downAfter.sendEmptyMessage(err ? -1 : 0);
	    }
	}
}
