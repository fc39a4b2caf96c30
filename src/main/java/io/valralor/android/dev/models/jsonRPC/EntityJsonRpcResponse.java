package io.valralor.android.dev.models.jsonRPC;

import com.google.gson.JsonElement;

/**
 * Backend answer: result, or a null result with error.code when the call failed.
 */
public class EntityJsonRpcResponse {
    public JsonElement result;
    public EntityJsonRpcError error;

    public static class EntityJsonRpcError {
        public int code;
    }
}
