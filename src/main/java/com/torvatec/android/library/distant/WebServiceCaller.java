/*
 * HTTP helpers shared by the API classes. GET and form POST through Apache HttpClient return the
 * response entity, and a second POST path through URLConnection returns the body as a String. The
 * getStringResponse and getInputStreamResponse methods turn an entity into a String or a stream.
 * Every I/O, parse or URL error is replaced by a CallException that carries no cause or message.
 */
package com.torvatec.android.library.distant;

import android.content.ContentValues;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebServiceCaller {	
	private static final String LOG_TAG = WebServiceCaller.class.getSimpleName();
	private static final boolean DEBUG_LOGS_ENABLED = false;
	private static final boolean DEBUG_LOGS_FILE_ENABLED = false;

	protected String getStringResponse(HttpEntity e) throws CallException {
		try {
			// Reads the whole entity into a String, using the entity's declared charset, or
			// ISO-8859-1 if it declares none.
			return EntityUtils.toString(e);
		} catch (ParseException e1) {
			throw new CallException();
		} catch (IOException e1) {
			throw new CallException();
		}
	}
	
	protected String getStringResponse(HttpEntity e, String charset) throws CallException {
		try {
			return EntityUtils.toString(e, charset);
		} catch (ParseException e1) {
			throw new CallException();
		} catch (IOException e1) {
			throw new CallException();
		}
	}
	
	protected InputStream getInputStreamResponse(HttpEntity e) throws CallException {
		try {
			// Returns the live content stream, so the body is read only as the caller consumes it.
			return e.getContent();
		} catch (ParseException e1) {
			throw new CallException();
		} catch (IOException e1) {
			throw new CallException();
		}
	}

	protected HttpEntity sendGetRequest(Uri url) throws CallException {
		try {
			HttpGet httpGet = new HttpGet();
			URI uri = new URI(url.toString());
			httpGet.setURI(uri);
			HttpParams httpParameters = new BasicHttpParams();  
			// Both the connect timeout and the read timeout are 15000 ms, and a new client is
			// built for every request.
			int timeoutConnection = 15000;  
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
			int timeoutSocket = 15000;  
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = client.execute(httpGet);
			return httpResponse.getEntity();
		} catch (Exception e) {
			throw new CallException();
		}
	}

	protected HttpEntity sendPostRequest(Uri url, List<BasicNameValuePair> parametres) throws CallException {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 15000;  
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
			int timeoutSocket = 15000;  
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url.toString());
			// The parametres list is form-encoded as the request body.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parametres);
			post.setEntity(entity);
			HttpResponse httpResponse = client.execute(post);		
			return httpResponse.getEntity();
		}
		catch(Exception e){
			throw new CallException();
		}
	}

	protected String sendPostRequest(Uri url, ContentValues values) throws CallException{
		StringBuffer buffer = new StringBuffer();   		
		String datas = computePostData(values);
		URL u;
		try {
			u = new URL(url.toString());
		} catch (MalformedURLException e2) {
			throw new CallException();
		}

		URLConnection conn;
		try {
			conn = u.openConnection();
			// setDoOutput(true) makes the connection send a body, which turns an HTTP connection
			// into a POST.
			conn.setDoOutput(true);
			// The writer uses the platform default charset; computePostData has already
			// percent-encoded the body.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			try {
				wr.write(datas);
				wr.flush();
			} finally {
				wr.close();
			}
		} catch (IOException e1) {
			throw new CallException();
		} 

		BufferedReader br = null;

		try { 
			InputStream in;
			try {
				in = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(in), 1024);
			} catch (IOException e) {
				throw new CallException();
			}

			String line = br.readLine();

			// Lines are appended without separators, so line breaks in the response are dropped.
			while(line != null) {
				buffer.append(line);
				line = br.readLine();
			}
		} 
		catch (IOException e) {
			throw new CallException();
		}
		finally {
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
					throw new CallException();
				}
			}
		}	

		return buffer.toString();
	}

	/**
	 * Joins entries as key=value pairs separated by "&", escaping both sides with Uri.encode, so a
	 * password "a b" gives "password=a%20b". The trailing "&" is cut off, and an empty
	 * ContentValues gives an empty result.
	 */
	private String computePostData(ContentValues datas) {		
		StringBuffer s = new StringBuffer();
		for(Map.Entry<String, Object> entry : datas.valueSet()) {
			s.append(Uri.encode(entry.getKey())+"=");
			s.append(Uri.encode(String.valueOf(entry.getValue()))+"&");
		}

		return s.length() == 0 ? "" : s.substring(0,s.length()-1);
	}
	
	
	/**
	 * A non-static inner Throwable, so each instance needs an enclosing WebServiceCaller; the
	 * instance methods here and in subclasses supply it implicitly.
	 */
	public class CallException extends Throwable {
		private static final long serialVersionUID = -843238503872048556L;
	}
}
