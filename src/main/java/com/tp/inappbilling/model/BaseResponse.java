/*
 * Generic envelope for a JSON reply that Gson fills through the @Expose and @SerializedName
 * fields: a message, a status, a typed data payload and an untyped dataError tree. The getters
 * give read-only access, and equals, hashCode and toString cover all four fields.
 */
package com.tp.inappbilling.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

import java.util.Objects;

public final class BaseResponse<T> {
	@Expose
	@SerializedName("message")
	private String message;
	@Expose
	@SerializedName("status")
	private int status;
	@Expose
	@SerializedName("data")
	private T data;
	@Expose
	@SerializedName("dataError")
	private JsonElement dataError;
	
	public final T getData() {
		return data;
	}
	
	public final JsonElement getDataError() {
		return dataError;
	}
	
	public final String getMessage() {
		return message;
	}
	
	public final int getStatus() {
		return status;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof BaseResponse) {
				BaseResponse<?> baseResponse = (BaseResponse<?>) other;
				// Nullable fields go through Objects.equals, so two null payloads count as equal.
				if (Objects.equals(message, baseResponse.message) && status == baseResponse.status && Objects.equals(data, baseResponse.data) && Objects.equals(dataError, baseResponse.dataError)) {
					return true;
				}
				return false;
			}
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		String str = message;
		// Worked example: with message null, status 1, and data and dataError null, this gives
		// 31*(0*31+1)=31, then (31+0)*31=961, then 961+0=961.
		int hashCode = 31 * ((str != null ? str.hashCode() : 0) * 31 + status);
		T obj = data;
		int hashCode2 = (hashCode + (obj != null ? obj.hashCode() : 0)) * 31;
		JsonElement error = dataError;
		return hashCode2 + (error != null ? error.hashCode() : 0);
	}
	
	@Override
	public String toString() {
		return "BaseResponse(message=" + message + ", status=" + status + ", data=" + data + ", dataError=" + dataError + ")";
	}
}
