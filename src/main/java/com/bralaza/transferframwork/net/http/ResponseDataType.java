/*
 * Enums describing a request: response data type, plus nested HTTP method, transfer direction and
 * compression setting.
 */
package com.bralaza.transferframwork.net.http;

public enum ResponseDataType {
	JSON, XML, CONTENT, FILE, RAWSTREAM;

	public enum HttpMethod {
		POST, GET
	}

	// the type when send request
	public enum RequestType {
		UPLOAD, DOWNLOAD, CDATA
	}

	public enum Encrypt {
		NONE, GZIP
	}
}
