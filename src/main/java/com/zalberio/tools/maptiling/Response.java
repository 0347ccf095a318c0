/*
 * Immutable record of one query's outcome: the originating query, its status code, message,
 * duration and raw body bytes, all fixed at construction.
 */
package com.zalberio.tools.maptiling;

public final class Response {
	
	private final int m_status;
	private final String m_responseMessage;
	private final long m_duration;
	private final byte[] m_data;
	private final Query m_request;
	
	public Response(final Query request, final int status, final String responseMessage, final long duration, final byte[] data) {
		m_request = request;
		m_status = status;
		m_responseMessage = responseMessage;
		m_duration = duration;
		m_data = data;
	}

	public int getStatus() {
		return m_status;
	}

	public long getDuration() {
		return m_duration;
	}

	/**
	 * Returns the very array the constructor received, so any change made through it is seen by
	 * every holder of this response.
	 */
	public byte[] getData() {
		return m_data;
	}

	public String getResponseMessage() {
		return m_responseMessage;
	}

	public Query getRequest() {
		return m_request;
	}

}
