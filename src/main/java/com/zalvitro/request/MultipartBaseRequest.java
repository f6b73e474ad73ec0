/*
 * Base class for requests whose body is a multipart form instead of name-value pairs. Subclasses
 * fill the entity in buildMultipartRequestBody. getBody delegates to getPostBody, which builds the
 * parts on its first call and serializes the entity on every call. getBodyContentType reports the
 * same entity's content type, which carries its boundary, so header and body match.
 */
package com.zalvitro.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class MultipartBaseRequest<T> extends BaseRequest<T> {
	private MyMultipartEntity entity = new MyMultipartEntity();
	/**
	 * The same entity is reused, so this flag stops the parts from being added again when the body
	 * is asked for more than once.
	 */
	private boolean partsBuilt = false;

	public MultipartBaseRequest(Context context, int method, String url,
			Listener<T> listener, ErrorListener errorListener) {
		super(context, method, url, listener, errorListener);
	}

	@Override
	public byte[] getBody() {
		return getPostBody();
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	@Deprecated
	protected List<NameValuePair> getRequestBody() {
		// Returns each part name with a null value, in the order added; the list is empty until
		// the body has been built once.
		return entity.getFieldNames();
	}

	/**
	 * Builds the multipart entity and writes it to a byte array.
	 */
	@Override
	public byte[] getPostBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (!partsBuilt) {
				buildMultipartRequestBody(entity);
				partsBuilt = true;
			}
			entity.writeTo(bos);
		} catch (IOException e) {
			// buildMultipartRequestBody may throw IOException, for example while reading an image;
			// it is rethrown unchecked because this override declares no checked exceptions.
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	protected abstract void buildMultipartRequestBody(MultipartEntity entity)
			throws IOException;

	private class MyMultipartEntity extends MultipartEntity {
		private List<NameValuePair> fields = new ArrayList<NameValuePair>();

		@Override
		public void addPart(String field, ContentBody body) {
			super.addPart(field, body);
			// Records the part name alongside the real part so getRequestBody can list it.
			fields.add(new BasicNameValuePair(field, null));
		}

		public List<NameValuePair> getFieldNames() {
			return fields;
		}
	}
}
