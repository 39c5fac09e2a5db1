/*
 * Base for typed HTTP requests: a subclass supplies the host and path, may override the method,
 * data type, request type, save path, resume offset and md5, and declares its request parameters
 * as public fields. exec builds an HttpRequest from these hooks, and every response event it
 * reports goes through doCallBack. doCallBack creates a fresh result object of the subclass's type
 * argument, fills it by event kind and hands it to the caller's IReturnCallback. The HttpRequest
 * is kept in a field so cancel can reach it; calling cancel before exec does nothing.
 */
package com.bralaza.transferframwork.api.base;

import com.bralaza.transferframwork.net.base.IRequestCallBack;
import com.bralaza.transferframwork.net.base.IResponseItem;
import com.bralaza.transferframwork.net.base.ProtocolType;
import com.bralaza.transferframwork.net.base.ResultItem;
import com.bralaza.transferframwork.net.http.HttpRequest;
import com.bralaza.transferframwork.net.http.ResponseDataType;
import com.bralaza.transferframwork.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基类请求
 * 
 */
public abstract class BaseRequest<T extends CommonResult> {

	/**
	 * Simple name of the concrete subclass, used as the log tag.
	 */
	protected String TAG = this.getClass().getSimpleName();

	protected IReturnCallback<T> callback;

	protected HttpRequest request;

	public BaseRequest(IReturnCallback<T> callBack) {
		this.callback = callBack;
	}

	/**
	 * A new result is built for each event, except START, where none is created and the callback
	 * receives null. Progress info is attached only for DOWNLOAD or UPLOAD requests, so a PROGRESS
	 * event on any other request type is logged and dropped without a callback. Any exception
	 * while building or filling the result is logged and the callback is skipped.
	 */
	private void doCallBack(ProtocolType.ResponseEvent event, IResponseItem response) {
		try {
			T t = null;
			if (event != ProtocolType.ResponseEvent.START) {
				t = getResultObj();
				if (ResponseDataType.RequestType.DOWNLOAD == request.getRequestType() || ResponseDataType.RequestType.UPLOAD == request.getRequestType()) {
					t.progress = new ProgressInfo();
				}
			}
			if (event == ProtocolType.ResponseEvent.SUCCESS) // 成功返回
			{
				parseSuccess(t, response);
			} else if (event == ProtocolType.ResponseEvent.ERROR || event == ProtocolType.ResponseEvent.CANCEL) // 错误或取消
			{
				parseError(t, response);
			} else if (event == ProtocolType.ResponseEvent.PROGRESS) // 上传、下载进度
			{
				if (t.progress == null) {
					Logger.d(TAG, "no progress no docallBack:" + t);
					return;
				} else {
					parseProgress(t, response);
				}
			}
			// 通知回调
			callback.onReturn(event, t);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "doCallBack Exception:" + e.toString());
		}
	}

	/**
	 * With a null response the result keeps its defaults; otherwise the ResultItem, when present,
	 * is parsed into it and urlMd5 is set from the response.
	 */
	protected void parseSuccess(T t, IResponseItem response) {
		if (response == null) {
			return;
		}

		ResultItem resultItem = response.getResultItem(ResultItem.class);
		if (resultItem != null) {
			t.parseData(resultItem);
		}
		t.urlMd5 = response.getUrlMd5();
	}

	protected void parseError(T t, IResponseItem response) {
		if (response == null) {
			return;
		}
		t.error = response.getErrorItem();
		t.urlMd5 = response.getUrlMd5();
	}

	protected void parseProgress(T t, IResponseItem response) {
		t.progress.totalSize = response.getTotalSize();
		t.progress.completeSize = response.getCompleteSize();
		t.progress.speedTime = response.getSpeedTime();
		t.urlMd5 = response.getUrlMd5();
	}

	/**
	 * Order matters: request must be assigned before the set hooks run because they write to it,
	 * and parameters are added after configuration, just before send. Save path and md5 are set
	 * only when non-null, and the download offset only when positive.
	 */
	public final void exec() {
		request = new HttpRequest(new IRequestCallBack() {
			@Override
			public void onResponseEvent(ProtocolType.ResponseEvent event, IResponseItem response) {
				doCallBack(event, response);
			}
		});
		request.setEncode("UTF-8");
		request.setUrl(getHostUrl() + getTypeURL());
		setMethod();
		setDataType();
		setRequestType();
		if (getSavePath() != null) {
			request.setSavePath(getSavePath());
		}
		if (getCurrentDownloadSize() > 0) {
			request.setCurrentDownloadSize(getCurrentDownloadSize());
		}
		if (getMd5Code() != null) {
			request.setMd5Code(getMd5Code());
		}
		buildParams();
		request.send();
	}

	public final void cancel() {
		if (request != null) {
			request.cancel();
		}
	}

    protected abstract String getHostUrl();

    protected abstract String getTypeURL();

	protected void setMethod() {
		request.setMethod(ResponseDataType.HttpMethod.POST);
	}

	protected void setDataType() {
		request.setDataType(ResponseDataType.JSON);
	}

	protected void setRequestType() {
		request.setRequestType(ResponseDataType.RequestType.CDATA);
	}

	protected long getCurrentDownloadSize() {
		return 0;
	}

	protected String getSavePath() {
		return null;
	}

	protected String getMd5Code() {
		return null;
	}

	/**
	 * Reads the type argument from the direct generic superclass. It works only when the concrete
	 * class itself extends BaseRequest with a concrete result class that has a public no-arg
	 * constructor; otherwise the exception is printed and null is returned.
	 */
	@SuppressWarnings("unchecked")
	protected T getResultObj() {
		T t = null;
		try {
			Type genType = this.getClass().getGenericSuperclass();
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			Class<T> clazz = (Class<T>) params[0];
			t = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	// 将子类的公有字段作为请求参数
	protected void buildParams() {
		// getFields returns only public fields, including inherited and static ones, so the
		// protected fields here are never sent; fields whose value is null are skipped.
		Class<?> clazz = this.getClass();
		Field[] fs = clazz.getFields();
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (Field f : fs) {
			String name = f.getName();
			Object value = null;
			try {
				value = f.get(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (value != null) {
				request.addParam(name, value);
			}
		}
	}
}
