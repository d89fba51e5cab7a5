package com.tp.inappbilling.model;

import r.y.d.g_2;
import r.y.d.l_2;

/**
 * Result wrapper whose status decides which of data or code/message/dataError is meaningful.
 */
public final class ApiResult<T> {
    public static final Companion Companion = new Companion(null);
    private final T data;
    private final Integer code;
    private final String message;
    private final Object dataError;
    private final Status status;
    
    public ApiResult(Status status, T data, Integer code, String message, Object dataError) {
        l_2.e(status, "status");
        this.status = status;
        this.data = data;
        this.code = code;
        this.message = message;
        this.dataError = dataError;
    }
    
    public final Integer getCode() {
        return this.code;
    }
    
    public final T getData() {
        return this.data;
    }
    
    public final Object getDataError() {
        return this.dataError;
    }
    
    public final String getMessage() {
        return this.message;
    }
    
    public final Status getStatus() {
        return this.status;
    }
    
    public static final class Companion {
        private Companion() {
        }
        
        public Companion(g_2 marker) {
            this();
        }
        
        // Fills in defaults for the arguments whose bits are set in mask
        public static ApiResult error$default(Companion companion, int code, String message, Object dataError, int mask, Object marker) {
            return companion.error((mask & 1) != 0 ? -1 : code, (mask & 2) != 0 ? "Something went wrong" : message, (mask & 4) != 0 ? null : dataError);
        }
        
        public final <T> ApiResult<T> error(int code, String message, Object dataError) {
            // Error results always carry null data.
            return new ApiResult<>(Status.ERROR, null, code, message, dataError);
        }
        
        public final <T> ApiResult<T> success(T data) {
            // Success always reports code 200 and no message or error.
            return new ApiResult<>(Status.SUCCESS, data, 200, null, null);
        }
    }
    
    /**
     * Two results are equal only when all five fields match, nulls included.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ApiResult) {
                ApiResult<?> apiResult = (ApiResult<?>) o;
                if (l_2.a(this.status, apiResult.status) && l_2.a(this.data, apiResult.data) && l_2.a(this.code, apiResult.code) && l_2.a(this.message, apiResult.message) && l_2.a(this.dataError, apiResult.dataError)) {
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
        Status status = this.status;
        int hashCode = 0;
        int hashCode2 = (status != null ? status.hashCode() : 0) * 31;
        T obj = this.data;
        int hashCode3 = (hashCode2 + (obj != null ? obj.hashCode() : 0)) * 31;
        Integer num = this.code;
        int hashCode4 = (hashCode3 + (num != null ? num.hashCode() : 0)) * 31;
        String str = this.message;
        int hashCode5 = (hashCode4 + (str != null ? str.hashCode() : 0)) * 31;
        Object obj2 = this.dataError;
        if (obj2 != null) {
            hashCode = obj2.hashCode();
        }
        return hashCode5 + hashCode;
    }
    
    @Override
    public String toString() {
        return "ApiResult(status=" + this.status + ", data=" + this.data + ", code=" + this.code + ", message=" + this.message + ", dataError=" + this.dataError + ")";
    }
}
